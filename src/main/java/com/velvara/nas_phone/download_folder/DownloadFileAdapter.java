/*
 * Feeds a list view of DownloadInfo entries. Each row shows an icon chosen from the file name's
 * ending, the name, a size text built from the end position, and the download date. setData swaps
 * the list and setEditMode toggles the selection image, and both call notifyDataSetChanged so that
 * every visible row is rebound. Rows are recycled through a holder kept in the view's tag, so
 * getView sets every row field on each call to keep a previous row's state from showing.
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
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.RoundProgressBar;

import java.util.List;

public class DownloadFileAdapter extends BaseAdapter {
    private Context mContext;
    
    /**
     * Null is allowed: getCount then returns 0, so the list asks for no rows, and getView, which
     * reads this list without a null check, is not called.
     */
    private List<DownloadInfo> infos;
    /**
     * Starts false; it only decides whether each row's select image is visible.
     */
    private boolean editMode;
    
    /**
     * Keeps the given list reference without copying it, so later changes to that list show only
     * after notifyDataSetChanged runs.
     */
    public DownloadFileAdapter(Context mContext, List<DownloadInfo> infos) {
        super();
        this.mContext = mContext;
        this.infos = infos;
    }
    /**
     * Rebinds all rows so that each one shows or hides its select image to match the new mode.
     */
    public void setEditMode(boolean editMode) {
    	this.editMode = editMode;
    	notifyDataSetChanged();
	}
    /**
     * Replaces the backing list; passing null makes the view empty.
     */
    public void setData(List<DownloadInfo> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return infos != null ? infos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; otherwise an out-of-range position throws from List.get.
        return infos != null ? infos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a different entry after setData
        // changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingViewHolder downloadingholder;
        // Fetched once here and used for every field bound below.
        DownloadInfo downloadInfo = infos.get(position);
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the tag; later calls reuse that holder and
        // skip findViewById.
        if (convertView == null) {
            downloadingholder = new DownloadingViewHolder();
            // Inflated without a parent, so the layout parameters on the layout's root element are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_downloading, null);
            downloadingholder.progress = (RoundProgressBar) convertView
                    .findViewById(R.id.item_downloading_progress);
            downloadingholder.icon = (ImageView) convertView
                    .findViewById(R.id.item_downloading_pause_start);
            downloadingholder.name = (TextView) convertView
                    .findViewById(R.id.item_downloading_name);
            downloadingholder.sizeText = (TextView) convertView
                    .findViewById(R.id.item_downloading_speed);
            downloadingholder.select = (ImageView) convertView
                    .findViewById(R.id.item_downloading_select);
            downloadingholder.dateText = (TextView) convertView
                    .findViewById(R.id.item_downloading_size);
            convertView.setTag(downloadingholder);
        } else {
            downloadingholder = (DownloadingViewHolder) convertView.getTag();
        }
        // The arrays are checked in this order and the first match wins, so an ending listed in
        // two arrays takes the earlier icon.
        if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                            mContext.getResources().
                                            getStringArray(R.array.fileEndingImage))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_photo_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingPdf))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_pdf_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingWord))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_w_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingExcel))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_x_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingText))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_txt_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingText2))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_file_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingAudio))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_music_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingPPT))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_ppt_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingVideo))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_video_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingPackage))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_android_n);
        }else if(Utils.checkEndsWithInStringArray(downloadInfo.getFileName(),
                                                  mContext.getResources().
                                                  getStringArray(R.array.fileEndingZip))) {
            downloadingholder.icon.setImageResource(R.drawable.file_list_zip_n);
        }else{
            // Reached when none of the eleven arrays matches. Each branch reads its array from
            // resources again, so a name of unknown type costs eleven lookups each time a row is
            // bound.
            downloadingholder.icon.setImageResource(R.drawable.file_list_unknown_n);
        }
        // Hidden on every bind, so this adapter never shows progress even though the layout
        // contains the ring.
        downloadingholder.progress.setVisibility(View.INVISIBLE);
        downloadingholder.name.setText(downloadInfo.getFileName());
        // The end position serves as the size shown; there is no separate size field.
        downloadingholder.sizeText.setText(UIUtility.sizeToShow(downloadInfo.getEndPos()));
        downloadingholder.dateText.setText(downloadInfo.getDownload_date());
        // Both branches set visibility explicitly because a recycled row may still carry the other
        // mode's state.
        if(editMode){
        	downloadingholder.select.setVisibility(View.VISIBLE);
        }else{
        	downloadingholder.select.setVisibility(View.INVISIBLE);
        }
        // Read from the entry itself, so a row's selection follows its data across recycling and
        // scrolling rather than staying with the reused view.
        if(downloadInfo.isSelected){
        	downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
        }else{
        	downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
        }
        return convertView;
    }
    
    /**
     * Caches a row's child views; one instance lives in each inflated row's tag.
     */
    class DownloadingViewHolder {
        RoundProgressBar progress;
        ImageView icon;
        TextView name;
        TextView dateText;
        TextView sizeText;
        ImageView select;
    }

}
