/*
 * Lists SMART attributes as rows with the attribute name and a health word: a Predict of 0 shows
 * the good string, any other value the abnormal one. Rows are recycled through a ViewHolder stored
 * in the view tag, and the list passed to the constructor is used as given, with null treated as
 * empty.
 */
package com.velvara.nas_phone.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.SmartValue;

import java.util.ArrayList;

/**
 * smart性能属性列表adapter
 */

public class SmartValueAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SmartValue> smartValue;

    public SmartValueAdapter(Context context, ArrayList<SmartValue> smartValue) {
        this.mContext = context;
        this.smartValue = smartValue;
    }

    @Override
    public int getCount() {
        return smartValue != null ? smartValue.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return smartValue != null ? smartValue.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // New rows are inflated once and their two text views cached; recycled rows take the
        // holder from the tag.
        if (view == null) {
            holder=new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_smart_value, null);
            holder.property = (TextView) view.findViewById(R.id.item_smart_value_property);
            holder.healthy = (TextView) view.findViewById(R.id.item_smart_value_health);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.property.setText(smartValue.get(i).Name);
        // Only 0 counts as healthy; negative and positive values alike show abnormal.
        if (smartValue.get(i).Predict == 0) {
            holder.healthy.setText(mContext.getResources().getString(R.string.good));
        } else {
            holder.healthy.setText(mContext.getResources().getString(R.string.abnormal));
        }
        return view;
    }

    class ViewHolder {
        TextView property;
        TextView healthy;
    }
}
