/*
 * Feeds a list view from a list of discovered devices that the owner can replace with setData.
 * Each row is inflated only once. Its two text views are cached in a ViewHolder stored as the
 * row's tag, so a recycled row only gets new text.
 */
package com.velvara.nas_phone.sur.preview.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.RemoteDeviceBean;

import java.util.ArrayList;

/**
 * Rows of ChannelAutoAddActivity: one camera found by the NAS's device discovery per row, its
 * name (the device type when it has none) and its address with the protocol it speaks.
 */
public class ChannelAutoAddAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is held by reference, not copied. It may be null, which getCount treats as
     * an empty list.
     */
    private ArrayList<RemoteDeviceBean> mDevices;

    public ChannelAutoAddAdapter(Context context, ArrayList<RemoteDeviceBean> devices) {
        mContext = context;
        mDevices = devices;
    }

    /**
     * Replacing the list and notifying makes the list view ask getCount and getView again; passing
     * null shows no rows.
     */
    public void setData(ArrayList<RemoteDeviceBean> devices) {
        mDevices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes mDevices directly, so it relies on the list view asking only for positions below
        // getCount.
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once setData swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse, so one is inflated and its holder
        // attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_channel_auto_add, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_channel_auto_add_name);
            holder.address = (TextView) convertView.findViewById(R.id.item_channel_auto_add_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RemoteDeviceBean device = mDevices.get(position);
        // TextUtils.isEmpty treats null and "" alike, so a device whose machineName is either
        // shows its DeviceType instead.
        holder.name.setText(TextUtils.isEmpty(device.machineName) ? device.DeviceType : device.machineName);
        holder.address.setText(device.IP + "  " + device.ProtocolType);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
    }
}
