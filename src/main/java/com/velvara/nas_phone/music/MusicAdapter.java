/*
 * Binds each MusicBean to a reused item_music row through a ViewHolder. The info line is built
 * from the album and the length parsed from text. The selection icon follows each bean's isSelect
 * and is shown only in edit mode. setData and setEditMode both redraw the list.
 */
package com.velvara.nas_phone.music;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

/**
 * List rows of songs: title, album and length; in edit mode each row shows whether it is selected.
 */
public class MusicAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MusicBean> mMusicBeans;
    private boolean editMode = false;

    public MusicAdapter(Context context, ArrayList<MusicBean> musicBeans) {
        mContext = context;
        // Keeps the caller's list itself. Later changes to that list show after the next
        // notifyDataSetChanged.
        mMusicBeans = musicBeans;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<MusicBean> musicBeans) {
        mMusicBeans = musicBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, though getItem would still fail on it.
        return mMusicBeans == null ? 0 : mMusicBeans.size();
    }

    @Override
    public MusicBean getItem(int position) {
        return mMusicBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled one. Otherwise the holder saved in
        // its tag saves the findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_music, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_music_name);
            holder.info = (TextView) convertView.findViewById(R.id.item_music_info);
            holder.select = (ImageView) convertView.findViewById(R.id.item_music_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicBean bean = getItem(position);
        holder.name.setText(bean.title);
        // The length is kept as milliseconds in text; an unknown or zero length is left out.
        String info = bean.album == null ? "" : bean.album;
        long duration = 0;
        try {
            // Long.parseLong also throws NumberFormatException for null, so a missing duration
            // ends up as 0 too.
            duration = Long.parseLong(bean.duration);
        } catch (NumberFormatException e) {
            duration = 0;
        }
        if (duration > 0) {
            // Milliseconds become whole seconds before formatting. For example, 215000 becomes
            // 215, and 999 becomes 0 even though it passed the check above.
            String time = UIUtility.timeIntMToMM((int) (duration / 1000));
            // With an album the result is album, two spaces, then time. Without one it is the time
            // alone.
            info = TextUtils.isEmpty(info) ? time : info + "  " + time;
        }
        holder.info.setText(info);
        holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The icon is set even while hidden, so a recycled row never keeps another song's
        // selection.
        holder.select.setImageResource(bean.isSelect() ? R.drawable.common_body_edit_select_n : R.drawable.common_list_select_n);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView info;
        ImageView select;
    }
}
