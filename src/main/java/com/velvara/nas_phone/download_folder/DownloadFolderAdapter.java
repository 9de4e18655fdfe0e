/*
 * Feeds a list of folder names and gives each row an icon picked by comparing the name with the
 * home_photo, home_video, home_music, download and home_sur strings; any other name gets a generic
 * file icon. Rows are recycled through a ViewHolder kept in the view's tag. There is no setter, so
 * the list shown is the one passed to the constructor, and changes to it appear only after
 * notifyDataSetChanged.
 */
package com.velvara.nas_phone.download_folder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import java.util.ArrayList;

public class DownloadFolderAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null gives an empty list through getCount, so getView, which reads this list unchecked, is
     * not reached.
     */
    private ArrayList<String> mFolderDatas;

    public DownloadFolderAdapter(Context mContext, ArrayList<String> mFolderDatas) {
        super();
        this.mContext = mContext;
        this.mFolderDatas = mFolderDatas;
    }

    @Override
    public int getCount() {
        return mFolderDatas != null ? mFolderDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mFolderDatas != null ? mFolderDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_folder, null);
            holder.name = (TextView) convertView.findViewById(R.id.item_download_folder_name);
            holder.iv = (ImageView) convertView.findViewById(R.id.item_download_folder_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Matching uses exact equals against the current locale's strings, so a folder named in
        // another language or in different case gets the generic icon.
        holder.name.setText(mFolderDatas.get(position));
        // Calls get(position) again for each comparison; a null entry throws here because equals
        // is called on it.
        if(mFolderDatas.get(position).equals(mContext.getResources().getString(R.string.home_photo))) {
            holder.iv.setImageResource(R.drawable.common_list_picture_n);
        }else if(mFolderDatas.get(position).equals(mContext.getResources().getString(R.string.home_video))) {
            holder.iv.setImageResource(R.drawable.common_list_video_n);
        }else if(mFolderDatas.get(position).equals(mContext.getResources().getString(R.string.home_music))) {
            holder.iv.setImageResource(R.drawable.common_list_music_n);
        }else if(mFolderDatas.get(position).equals(mContext.getResources().getString(R.string.download))) {
            holder.iv.setImageResource(R.drawable.common_list_download_n);
        }else if(mFolderDatas.get(position).equals(mContext.getResources().getString(R.string.home_sur))) {
            holder.iv.setImageResource(R.drawable.common_list_sur_n);
        }else {
            // Fallback for any name that matches none of the five strings.
            holder.iv.setImageResource(R.drawable.common_list_file_n);
        }
        return convertView;
    }
    
    /**
     * Cached child views; one instance is stored in each inflated row's tag.
     */
    class ViewHolder {
        ImageView iv;
        TextView name;
    }

}
