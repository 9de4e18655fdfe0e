package com.velvara.nas_phone.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;

import java.util.ArrayList;

/**
 * Rows of FolderSizeActivity: the size label, greyed when the size cannot be chosen, and a mark on
 * the chosen row.
 */
public class SizeAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SizeBean> mSizeBeans;

    public SizeAdapter(Context context, ArrayList<SizeBean> sizeBeans) {
        mContext = context;
        mSizeBeans = sizeBeans;
    }

    /**
     * Makes position the only selected row.
     */
    public void setSelectSize(int position) {
        for (int i = 0; i < mSizeBeans.size(); i++) {
            mSizeBeans.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    /**
     * The selected row's position. 0 when no row is selected (an empty list, no SD card), so the
     * caller can always index the size arrays with it.
     */
    public int getSelectItem() {
        for (int i = 0; i < mSizeBeans.size(); i++) {
            if (mSizeBeans.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mSizeBeans != null ? mSizeBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSizeBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_folder_size, parent, false);
            holder = new ViewHolder();
            holder.size = (TextView) convertView.findViewById(R.id.item_folder_size_name);
            holder.select = (ImageView) convertView.findViewById(R.id.item_folder_size_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SizeBean bean = mSizeBeans.get(position);
        holder.size.setText(bean.getSize());
        holder.size.setEnabled(bean.isEnable());
        holder.select.setVisibility(bean.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView size;
        ImageView select;
    }
}
