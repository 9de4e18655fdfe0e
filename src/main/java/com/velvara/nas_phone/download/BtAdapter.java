/*
 * Feeds a ListView with the .torrent entries, one inflated row each, and keeps a holder in the
 * row's tag so that reused rows skip findViewById. The list is kept as passed, not copied, and a
 * null list shows no rows.
 */
package com.velvara.nas_phone.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import java.util.List;

/**
 * Rows of EnterBTActivity: one .torrent file per row, its name and its path on the phone.
 */
public class BtAdapter extends BaseAdapter {
    private Context mContext;
    private List<LocalBt> mBts;

    public BtAdapter(Context context, List<LocalBt> bts) {
        mContext = context;
        mBts = bts;
    }

    @Override
    public int getCount() {
        return mBts != null ? mBts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mBts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated against parent to get its layout params, without attaching it,
            // because the ListView adds the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_bt, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_local_bt_name);
            holder.path = (TextView) convertView.findViewById(R.id.item_local_bt_path);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalBt bt = mBts.get(position);
        // Both texts are set on every bind, so a recycled row never shows the previous entry's
        // name or path.
        holder.name.setText(bt.getName());
        holder.path.setText(bt.getPath());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView path;
    }
}
