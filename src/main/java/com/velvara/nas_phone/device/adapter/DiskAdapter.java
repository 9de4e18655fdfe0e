/*
 * Binds a list of DiskBean objects to list rows, each with a display name, a used/total text and a
 * usage progress bar. getView reuses rows through a ViewHolder kept in the view tag, works out the
 * used share from TotalSpace and FreeSpace, and switches to an alternate bar drawable above 90%
 * use. Sizes are treated as MB and shown in GB once above 1024. setData swaps in a new list and
 * refreshes the view.
 */
package com.velvara.nas_phone.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.device.DiskManagerActivity;
import com.velvara.nas_phone.device.bean.DiskBean;
import com.velvara.nas_phone.util.LogUtil;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 设备管理列表adapter
 */

public class DiskAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DiskBean> diskBeans;

    public DiskAdapter(Context context, ArrayList<DiskBean> diskBeans) {
        this.mContext = context;
        this.diskBeans = diskBeans;
    }

    /**
     * Stores the reference rather than a copy, so later changes to the passed list appear after
     * the next refresh.
     */
    public void setData(ArrayList<DiskBean> diskBeans) {
        this.diskBeans = diskBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return diskBeans != null ? diskBeans.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return diskBeans != null ? diskBeans.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id is not tied to one disk across setData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only new rows are inflated and have their views looked up; recycled rows take the holder
        // from the tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_disk, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.activity_disk_manager_name);
            holder.size = (TextView) view.findViewById(R.id.activity_disk_manager_size);
            holder.progress = (ProgressBar) view.findViewById(R.id.activity_disk_manager_progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Used share, e.g. total 2048 and free 102 gives 1946 / 2048 ≈ 0.95, above 0.9 so the
        // alternate drawable is chosen.
        float rate = (float) (diskBeans.get(i).TotalSpace - diskBeans.get(i).FreeSpace) / (float) diskBeans.get(i).TotalSpace;
        LogUtil.d(DiskAdapter.class, "rate:" + rate);
        if (rate > 0.9) {
            setProgressDrawable(holder.progress, R.drawable.bg_disk_progress2);
        } else {
            setProgressDrawable(holder.progress, R.drawable.bg_disk_progress);
        }
        LogUtil.d(DiskAdapter.class, "max:" + diskBeans.get(i).TotalSpace + "prgress:" + (diskBeans.get(i).TotalSpace - diskBeans.get(i).FreeSpace));
        // Max and progress are the raw total and used values cast to int, so the bar fills in the
        // same ratio as rate.
        holder.progress.setMax((int) (diskBeans.get(i).TotalSpace));
        holder.progress.setProgress((int) (diskBeans.get(i).TotalSpace - diskBeans.get(i).FreeSpace));
        // Same name mapping as DiskSpaceActivity: two reserved names get localized labels and the
        // six-character Volume prefix becomes the storage-space label.
        if (diskBeans.get(i).Name.equals("MultiMedia")) {
            holder.name.setText(mContext.getResources().getString(R.string.disk_space1));
        } else if (diskBeans.get(i).Name.equals("Surveillance")) {
            holder.name.setText(mContext.getResources().getString(R.string.disk_space2));
        } else if (diskBeans.get(i).Name.startsWith("Volume")) {
            String disk = mContext.getResources().getString(R.string.storage_space) + diskBeans.get(i).Name.substring(6);
            holder.name.setText(disk);
        } else {
            holder.name.setText(diskBeans.get(i).Name);
        }
        showDeviceFree(diskBeans.get(i).FreeSpace, diskBeans.get(i).TotalSpace, holder.size);
        return view;
    }

    @SuppressLint("NewApi")
    public static void setProgressDrawable(@NonNull ProgressBar progressBar, @DrawableRes int id) {
        Drawable layerDrawable = progressBar.getResources().getDrawable(id);
        if (Build.VERSION.SDK_INT < 21) {//5.0以下
            Object[] obj = new Object[]{layerDrawable, false};
            Drawable drawable = invokeDrawableMethod("tileify", progressBar, obj);
            progressBar.setProgressDrawable(drawable);
        } else {//5.0以上，包含5.0
            progressBar.setProgressDrawableTiled(layerDrawable);
        }
    }

    /**
     * Looks up a ProgressBar method taking (Drawable, boolean), makes it accessible and invokes it
     * on mObject; any exception is printed and null is returned, which the caller then sets as the
     * progress drawable.
     */
    private static Drawable invokeDrawableMethod(String methodName, Object mObject, Object[] objects) {
        Drawable value = null;
        try {
            Class progresBarClass = ProgressBar.class;
            Method method = progresBarClass.getDeclaredMethod(methodName, new Class[]{Drawable.class, boolean.class});
            method.setAccessible(true);
            value = (Drawable) method.invoke(mObject, objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Values over 1024 are divided by 1024 and shown to two decimals with GB, others as whole MB;
     * e.g. total 2048 and free 512 gives 1.50GB used of 2.00GB, while exactly 1024 stays 1024MB.
     */
    public void showDeviceFree(long free, long device_total, TextView mDevice_info) {
        DecimalFormat df = new DecimalFormat("0.00");
        String str_used, str_total;
        if ((device_total - free) > 1024) {
            str_used = df.format((device_total - free) / 1024d) + "GB";
        } else {
            str_used = (device_total - free) + "MB";
        }
        if (device_total > 1024) {
            str_total = df.format(device_total / 1024d) + "GB";
        } else {
            str_total = device_total + "MB";
        }
        LogUtil.d(DiskManagerActivity.class, "showDeviceFree free:" + str_used + "--device_total:" + str_total);
        mDevice_info.setText(mContext.getApplicationContext().getString(R.string.device_free_item, str_used, str_total));
    }

    /**
     * Caches the three row views for each recycled row.
     */
    class ViewHolder {
        TextView name;
        TextView size;
        ProgressBar progress;
    }

}
