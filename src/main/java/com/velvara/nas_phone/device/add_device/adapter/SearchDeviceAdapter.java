/*
 * Feeds a ListView with the devices found on the LAN, one inflated row per device, and keeps each
 * row's two text views in a holder stored as the row's tag so that reused rows skip the lookups.
 * The list is kept as passed, not copied, and a null list shows no rows.
 */
package com.velvara.nas_phone.device.add_device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.velvara.nas_phone.R;

import java.util.ArrayList;

/**
 * Rows of AutoSearchActivity: one device found on the LAN per row, its serial number and IP.
 */
public class SearchDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DEVICE_NET_INFO_EX> mDevices;

    public SearchDeviceAdapter(Context context, ArrayList<DEVICE_NET_INFO_EX> devices) {
        mContext = context;
        mDevices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position.
        return mDevices != null ? mDevices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated against parent to get its layout params, but not attached (false)
        // because ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_device, parent, false);
            holder = new ViewHolder();
            holder.serial = (TextView) convertView.findViewById(R.id.item_search_device_serial);
            holder.ip = (TextView) convertView.findViewById(R.id.item_search_device_ip);
            convertView.setTag(holder);
        } else {
            // Every row this adapter inflates gets a holder tag above, so a recycled row always
            // has one.
            holder = (ViewHolder) convertView.getTag();
        }
        DEVICE_NET_INFO_EX info = mDevices.get(position);
        // The byte arrays are NUL-padded; trim drops the padding, as AutoSearchActivity does.
        holder.serial.setText(new String(info.szSerialNo).trim());
        holder.ip.setText(new String(info.szIP).trim());
        return convertView;
    }

    class ViewHolder {
        TextView serial;
        TextView ip;
    }
}
