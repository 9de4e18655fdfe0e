/*
 * Shows a flat list of PhotoBean as three row kinds: album header (2), date title (1) and photo
 * tile (0). getItemViewType picks the kind from the bean's flags, getLayoutId and getHolder turn
 * that kind into a layout and a DetailViewHolder, and bindViewHolder fills the row. Thumbnails
 * load with Glide from an HTTP address built from LoginManager's host and P2P port. When the port
 * is not positive, a local drawable is loaded instead. Replacing the list and toggling edit mode
 * both redraw every row.
 */
package com.velvara.nas_phone.photo.photo;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.photo.GlidePhotoImageUrl;

import java.util.List;

public class DetailRecyclerViewAdapter extends BaseRecyclerAdapter<PhotoBean> {

    private boolean mEditMode;
    private Context mContext;

    public DetailRecyclerViewAdapter(Context context, List<PhotoBean> list) {
        super(context, list);
        mContext = context;
    }

    /**
     * Keeps the given reference rather than a copy; a null list gives a count of zero through
     * getItemCount.
     */
    public void setData(List<PhotoBean> list){
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Edit mode hides album header rows in bindViewHolder, so every bound row is redrawn to apply
     * it.
     */
    public void setEditMode(boolean mode) {
        mEditMode = mode;
        notifyDataSetChanged();
    }

    @Override

    public int getItemViewType(int position) {
        // Positions outside the list fall back to the photo tile kind instead of throwing.
        if(position < 0 || position >= mList.size()){
            return 0;
        }


        // The header flag is tested before the title flag, so a bean with both set is treated as a
        // header (2).
        if(mList.get(position).isHeader()){
            return 2;
        }else if(mList.get(position).isTitle()){
            return 1;
        }else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public BaseViewHolder getHolder(View view, int viewType, OnItemClickListener listener) {
        return new DetailViewHolder(view, viewType, listener);
    }

    @Override
    public int getLayoutId(int viewType) {

        // Any kind other than 2 or 1 uses the photo tile layout, which matches the fallback in
        // getItemViewType.
        if(viewType == 2){
            return  R.layout.item_photo_line_album;
        }else   if(viewType == 1){
            return  R.layout.item_photo_header;
        }else{
            return  R.layout.item_rect_photo;
        }
    }
    public class DetailViewHolder extends BaseViewHolder<PhotoBean> {

        private View itemView;

        public DetailViewHolder(View itemView, int viewType, OnItemClickListener onItemClickListener) {
            super(itemView, viewType, onItemClickListener);
            this.itemView = itemView;
        }

        @Override
        public void bindViewHolder(PhotoBean photoBean) {

            // The same three-way test as getItemViewType, so each branch only touches the views
            // the constructor found for that kind.
            if(photoBean.isHeader()){
                if(mEditMode){
                    // Only the row's own visibility changes; a recycled row gets VISIBLE again in
                    // the other branch.
                    itemView.setVisibility(View.GONE);
                }else{
                    itemView.setVisibility(View.VISIBLE);
                    // Only a positive P2P port gives a usable address. Otherwise the drawable is
                    // loaded straight into the view, so a recycled row does not keep an old
                    // thumbnail.
                    if(LoginManager.getInstance().getP2PPort() > 0)
                    {
                        String imgPath = "http://" + LoginManager.getInstance().baseIp + ":" + LoginManager.getInstance().getP2PPort() + "/" + photoBean.getAlbumList().thumb;
                        // Uri.encode keeps the listed characters as they are, so the scheme,
                        // separators, query marks and existing percent escapes survive, while
                        // spaces and non-ASCII characters in the path are percent-encoded.
                        Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode(imgPath, "-![.:/,%?&=]"))).asBitmap().centerCrop().placeholder(R.drawable.photo_body_bg)

                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(headerPic);
                    }
                    else
                    {
                        Glide.with(mContext).load(R.drawable.photo_body_bg).asBitmap().centerCrop().placeholder(R.drawable.photo_body_bg)

                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(headerPic);
                    }


                    headerAlbumName.setText(photoBean.getAlbumList().getCustomName());
                }
            }else if(photoBean.isTitle()){
                // handle_date is shown unformatted.
                mTitle.setText(photoBean.handle_date);
            }else{
                if(LoginManager.getInstance().getP2PPort() > 0)
                {
                    // Same address form as the header, using the bean's middle-size thumbnail
                    // path.
                    String imgPath = "http://" + LoginManager.getInstance().getBaseIp() + ":" + LoginManager.getInstance().getP2PPort() + "/" + photoBean.getMiddleThumb();
                    Glide.with(mContext).load(new GlidePhotoImageUrl(Uri.encode(imgPath, "-![.:/,%?&=]"))).centerCrop().placeholder(R.drawable.photo_body_initialize_n)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(mImageView);
                }
                else
                {
                    Glide.with(mContext).load(R.drawable.photo_body_initialize_n).centerCrop().placeholder(R.drawable.photo_body_initialize_n)
                            .skipMemoryCache(false)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)

                            .into(mImageView);
                }

                // INVISIBLE keeps the mark's space in the layout, and setting it in both branches
                // clears the state a recycled holder had.
                if(photoBean.isSelected()){
                    mSelectedImage.setVisibility(View.VISIBLE);
                }else{
                    mSelectedImage.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
