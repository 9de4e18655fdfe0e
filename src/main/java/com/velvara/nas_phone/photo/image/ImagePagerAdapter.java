/*
 * Shows PhotoBeans in a ViewPager using plain inflated views instead of fragments. instantiateItem
 * inflates item_image, tags it with its position and attaches a tap listener that forwards to the
 * optional OnImageClickListener. It then starts a Glide load into the PhotoView and adds the view
 * to the container. destroyItem removes that view again, and isViewFromObject matches pages by
 * identity. setData replaces the list, and with getItemPosition returning POSITION_NONE, every
 * page is rebuilt.
 */
package com.velvara.nas_phone.photo.image;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.photo.GlidePhotoImageUrl;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<PhotoBean> mPhotoBeans;     // 图片数据
    private ImageActivity.OnImageClickListener listener;

    /**
     * Selects how the image source is built in instantiateItem; a value other than TYPE_LOCAL,
     * TYPE_ALBUM or 1003 leaves the PhotoView without any load.
     */
    private int type;

    public ImagePagerAdapter(Context context, ArrayList<PhotoBean> photoBeen, int type) {
        this.mContext = context;
        this.mPhotoBeans = photoBeen;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Yields 0 for a null list, so the pager shows no pages until setData supplies one.
        return mPhotoBeans != null == true ? mPhotoBeans.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        LogUtil.d(ImagePagerAdapter.class,"destroyItem");
        // The object is the inflated page view returned by instantiateItem, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check suffices because instantiateItem returns the page view itself as the
        // key.
        return view == o;
    }

    /**
     * 设置图片点击监听回调
     */
    public void setOnImageListener(ImageActivity.OnImageClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<PhotoBean> mPhotoBeans) {
        this.mPhotoBeans = mPhotoBeans;
        notifyDataSetChanged();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LogUtil.d(ImagePagerAdapter.class,"instantiateItem position" + position);
        View view = View.inflate(container.getContext(), R.layout.item_image, null);
        // The tag takes the form "position3" for page 3.
        view.setTag("position" + position);
        ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.item_image);
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                if (listener != null) listener.onImageClick();
            }

            // Treats taps outside the drawn image the same as taps on it.
            public void onOutsidePhotoTap() {
                if (listener != null) listener.onImageClick();
            }
        });
        // Clears any rotation left on the view before the new image loads.
        photoView.setRotationTo(0);
        String url = "";
        // The remote types use the XlThumb path when it is present and the original path
        // otherwise; local photos ignore this value and load the original path.
        if (mPhotoBeans.get(position).getXlThumb() != null && !mPhotoBeans.get(position).getXlThumb().isEmpty()) {
            url = mPhotoBeans.get(position).getXlThumb();
        } else {
            url = mPhotoBeans.get(position).getOriginalPath();
        }
        if (type == ImageActivity.TYPE_LOCAL) {
            Glide.with(mContext)
                    .load(mPhotoBeans.get(position).getOriginalPath())
                    .placeholder(R.drawable.photo_body_initialize_big_n)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        } else if (type == ImageActivity.TYPE_ALBUM) {
            Glide.with(mContext)
                    .load(new GlidePhotoImageUrl(Uri.encode("http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() + "/" + url, "-![.:/,%?&=]")))
                    .placeholder(R.drawable.photo_body_initialize_big_n)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        } else if (type == 1003) {
            Glide.with(mContext)
                    .load(new GlidePhotoImageUrl(Uri.encode("http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() + "/" + url, "-![.:/,%?&=]")))
                    .placeholder(R.drawable.photo_body_initialize_big_n)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(photoView);
        }
        // The view must be added to the container here because destroyItem removes it again.
        container.addView(view);
        return view;
    }
}
