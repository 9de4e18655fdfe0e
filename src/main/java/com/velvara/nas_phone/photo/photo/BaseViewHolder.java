/*
 * Base row holder for the photo list: the constructor finds only the child views of its row kind
 * (2 album header, 1 date title, 0 photo tile) and leaves the other view fields null. It also
 * makes itself the click and long-click handler of the whole row. Both events go to the shared
 * OnItemClickListener with the row's adapter position, and subclasses fill the found views in
 * bindViewHolder.
 */
package com.velvara.nas_phone.photo.photo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener ,View.OnLongClickListener{
    protected OnItemClickListener mOnItemClickListener;
    protected TextView mTitle;
    protected ImageView mImageView;
    protected  ImageView headerPic;
    protected  TextView headerAlbumName;
    protected  ImageView headerNext;
    protected ImageView mSelectedImage;


    public BaseViewHolder(View itemView, int viewType, OnItemClickListener onItemClickListener) {
        super(itemView);
        //得到传递过来的 item 点击监听器
        mOnItemClickListener = onItemClickListener;
        // Any other viewType finds no views, so every view field stays null.
        if(viewType == 2){
            headerPic = (ImageView) itemView.findViewById(R.id.item_photo_album_pic);
            headerAlbumName = (TextView) itemView.findViewById(R.id.item_photo_album_name);
            headerNext = (ImageView) itemView.findViewById(R.id.item_photo_album_next_iv);
        }else   if(viewType == 1){
            mTitle = (TextView) itemView.findViewById(R.id.item_photo_date);
        }else if(viewType == 0){
            mImageView = (ImageView) itemView.findViewById(R.id.item_photo);
            mSelectedImage = (ImageView) itemView.findViewById(R.id.item_photo_select);
        }

//设置监听
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    public abstract void bindViewHolder(T data);

//点击事件的回调
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the layout is pending.
            mOnItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    @Override
    public boolean onLongClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemLongClick(view, getAdapterPosition());
        }
        // Returning true consumes the long press even when no listener is set, so no plain click
        // fires after it.
        return true;
    }
}
