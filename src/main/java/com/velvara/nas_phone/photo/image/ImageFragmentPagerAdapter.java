/*
 * Supplies one ImageViewPagerFragment per PhotoBean to a ViewPager, building the URL that each
 * fragment loads from the photo list and the type given at construction. Fragments are kept in a
 * SparseArray keyed by position so callers can reach a created page. When a page is destroyed, its
 * entry is dropped and the photo's curRotation is reset to 0. Each getItem also tells the optional
 * OnShowOriginalImageListener whether that photo's thumbnail path equals its original path.
 * setData swaps the list, and because getItemPosition returns POSITION_NONE, the pager rebuilds
 * every page.
 */
package com.velvara.nas_phone.photo.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;

public class ImageFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PhotoBean> mPhotoBeans;     // 图片数据
    private OnShowOriginalImageListener onShowOriginalImageListener;
    /**
     * Holds only pages that currently exist: filled in getItem and cleared in destroyItem.
     */
    private SparseArray<ImageViewPagerFragment> fragments = new SparseArray<>();
    private ImageActivity.OnImageClickListener listener;
    /**
     * Compared with ImageActivity.TYPE_LOCAL, ImageActivity.TYPE_ALBUM and 1003; any other value
     * leaves the URL empty.
     */
    private int type;

    public ImageFragmentPagerAdapter(FragmentManager fm, ArrayList<PhotoBean> photoBeen, int type) {
        super(fm);
        this.mPhotoBeans = photoBeen;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        LogUtil.d(ImageFragmentPagerAdapter.class, "getItem position: " + position);
        String url = "";
        String imUrl = "";
        // Prefers the XlThumb path and falls back to the original path when XlThumb is null or
        // empty.
        if (mPhotoBeans.get(position).getXlThumb() != null && !mPhotoBeans.get(position).getXlThumb().isEmpty()) {
            imUrl = mPhotoBeans.get(position).getXlThumb();
        } else {
            imUrl = mPhotoBeans.get(position).getOriginalPath();
        }
        if (type == ImageActivity.TYPE_LOCAL) {
            url = mPhotoBeans.get(position).getOriginalPath();
        } else if (type == ImageActivity.TYPE_ALBUM) {
            url = "http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() + "/" + imUrl;
        } else if (type == 1003) {
            url = "http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() + "/" + imUrl;
        }
        ImageViewPagerFragment imageViewPagerFragment = ImageViewPagerFragment.newInstance(url, type);
        LogUtil.d(ImageFragmentPagerAdapter.class, "getItem position: " + position + " url: " + url);
        // newInstance already stored the URL as an argument; this also sets the field on the new
        // instance directly.
        imageViewPagerFragment.setUrl(url);

        fragments.put(position, imageViewPagerFragment);
        // A null original path throws NullPointerException here. The listener is told, for this
        // position, whether the thumbnail and original paths are identical.
        if (mPhotoBeans.get(position).getOriginalPath().equals(mPhotoBeans.get(position).getXlThumb())) {
            if (onShowOriginalImageListener != null) {
                onShowOriginalImageListener.onSHowOriginalImage(true, position);
            }
        } else {
            if (onShowOriginalImageListener != null) {
                onShowOriginalImageListener.onSHowOriginalImage(false, position);
            }
        }
        return imageViewPagerFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        LogUtil.d(ImageFragmentPagerAdapter.class, "destroyItem position:" + position);
        // Skips positions past the end of the list, which can occur after setData shrinks it. For
        // a position in range, the photo's rotation is reset so it reopens unrotated, and the
        // fragment entry is removed.
        if (position < mPhotoBeans.size()) {
            mPhotoBeans.get(position).curRotation = 0;
            fragments.remove(position);
        }
    }

    public SparseArray<ImageViewPagerFragment> getFragments() {
        return fragments;
    }

    @Override
    public int getCount() {
        return (mPhotoBeans != null) ? mPhotoBeans.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard and recreate every page on notifyDataSetChanged, so setData
        // always yields fresh fragments.
        return POSITION_NONE;
    }

    /**
     * 设置图片点击监听回调
     */
    public void setOnImageListener(ImageActivity.OnImageClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<PhotoBean> mPhotoBeans) {
        this.mPhotoBeans = mPhotoBeans;
        LogUtil.d(ImageFragmentPagerAdapter.class, "mPhotoBeans size:" + mPhotoBeans.size());
        notifyDataSetChanged();
    }

    public void setOnShowOriginalImageListener(OnShowOriginalImageListener onShowOriginalImageListener) {
        this.onShowOriginalImageListener = onShowOriginalImageListener;
    }

    public interface OnShowOriginalImageListener {
        void onSHowOriginalImage(boolean isShow, int position);
    }
}
