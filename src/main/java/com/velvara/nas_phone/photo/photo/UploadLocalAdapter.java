/*
 * Feeds a grid of local photos. Each cell shows the image file at the bean's original path through
 * Glide, with a selection mark, and is sized as a square a quarter of the screen width. Views are
 * reused through a ViewHolder kept as the view's tag. setData and setChooseMode replace state and
 * redraw every cell.
 */
package com.velvara.nas_phone.photo.photo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.util.UIUtility;

import java.io.File;
import java.util.ArrayList;

public class UploadLocalAdapter extends BaseAdapter {
    private ArrayList<PhotoBean> mPhotoBeans;
    private boolean isChooseMode;
    private Context mContext;
    private int widthPixels;

    public UploadLocalAdapter(Context context, ArrayList<PhotoBean> photoBeen){
        mPhotoBeans = photoBeen;
        mContext = context;
        // The context is cast to Activity, so any other Context throws ClassCastException. The
        // width is read once here and is not updated later.
        widthPixels = UIUtility.getWidthPixels((Activity)mContext);
    }

    public void setData(ArrayList<PhotoBean> photoBeen){
        mPhotoBeans = photoBeen;
        notifyDataSetChanged();
    }
    public void setChooseMode(boolean chooseMode) {
        isChooseMode = chooseMode;
        notifyDataSetChanged();
    }
    /**
     * Used only to divide the screen width into the cell size.
     */
    private int numColumns = 4;
    @Override
    public int getCount() {
        return mPhotoBeans != null ? mPhotoBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoBeans != null ? mPhotoBeans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        if(convertView == null){
            // Inflated with no parent, so the layout params set explicitly below are what size the
            // cell.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo, null);
            mViewHolder = new ViewHolder();
            mViewHolder.pic = (ImageView) convertView.findViewById(R.id.item_photo);
            mViewHolder.select = (ImageView) convertView.findViewById(R.id.item_photo_select);
            convertView.setTag(mViewHolder);
        }else{
            // A reused view already carries its holder as the tag, so no view lookup is repeated.
            mViewHolder = (ViewHolder) convertView.getTag();

        }

        // Both branches set the visibility, so a reused cell does not keep the previous item's
        // mark.
        if(mPhotoBeans.get(position).isSelected()){
            mViewHolder.select.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.select.setVisibility(View.INVISIBLE);
        }
        //设置缩略图
        Glide.with(mContext).load(Uri.fromFile(new File(mPhotoBeans.get(position).getOriginalPath()))).asBitmap().centerCrop()
                .placeholder(R.drawable.photo_body_initialize_n).into(mViewHolder.pic);


        // For example, a width of 1080 px gives 270 by 270 px cells. Integer division drops the
        // remainder, so 1082 px also gives 270.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(widthPixels/numColumns, widthPixels/numColumns);
        convertView.setLayoutParams(param);
        return convertView;

    }

    class ViewHolder{
        ImageView pic;
        ImageView select;
    }
}
