/*
 * Backs a list of photo albums, binding each album's name, photo count, cover image and selection
 * mark into a recycled row. setData swaps in a new list and refreshes the list view. setOpenType
 * decides whether the selection mark is hidden, and the change takes effect the next time getView
 * binds a row. Covers load through Glide from the first photo's file path.
 */
package com.velvara.nas_phone.device.photo_back;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvara.nas_phone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumSelectListAdapter extends BaseAdapter {

    /**
     * Replaced by the list given to the constructor, and getCount calls size() on it without a
     * null check, so callers must pass a non-null list.
     */
    private List<PhotoAlbum> directories = new ArrayList<>();
    private Context mContext;
    /**
     * Only the value type_download changes behaviour, by hiding the selection mark; null or any
     * other value shows it.
     */
    private String mOpenType;

    public PhotoAlbumSelectListAdapter(Context ctx, List<PhotoAlbum> directories) {
        this.directories = directories;
        mContext=ctx;
    }

    public void setData(List<PhotoAlbum> directories) {
        this.directories = directories;
        notifyDataSetChanged();
    }

    public void setOpenType(String type) {
        mOpenType = type;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int position) {
        return directories != null ? directories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they do not stay tied to an album when setData replaces the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoAlbum directory = directories.get(position);

        List<Photo> photos = directory.getPhotos();
        ViewHolder vh;
        // New rows inflate the layout and cache their child views in a ViewHolder tag. Recycled
        // rows reuse that tag, so each bound field must be set again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_photo_backup_directory, parent, false);
            vh = new ViewHolder();
            vh.ivCover = (ImageView) convertView.findViewById(R.id.photo_album_cover);
            vh.tvName = (TextView) convertView.findViewById(R.id.photo_album_name);
            vh.tvCount = (TextView) convertView.findViewById(R.id.photo_album_count);
            vh.select = (ImageView) convertView.findViewById(R.id.photo_album_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvName.setText(directories.get(position).getName());
        // Concatenating with an empty string turns the int count into text; passing the int
        // directly would make setText treat it as a string resource id.
        vh.tvCount.setText(""+directories.get(position).getPhotos().size());
        // The cover comes from the first photo's file path; albums with no photos get an empty cover.
        if (photos != null && photos.size() > 0) {
            Glide.with(mContext).load(new File(photos.get(0).getPath())).into(vh.ivCover);
        } else {
            // A null load for an empty album replaces any image request left over from the
            // recycled row's previous album.
            Glide.with(mContext).load((File) null).into(vh.ivCover);
        }
        if ("type_download".equals(mOpenType)) {
            vh.select.setVisibility(View.INVISIBLE);
        } else {
            // The mark reflects the album's select flag at bind time, so a changed flag shows only
            // after the adapter is notified.
            if (directories.get(position).isSelect()) {
                vh.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_body_edit_select_n));
            } else {
                vh.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvCount;
        public ImageView select;
    }
}
