/*
 * Shows download tasks as a sectioned list with pinned section headers: an in-progress header with
 * its rows, and a completed header with its rows. Rows are DownloadInfo records, and each record's
 * type picks the layout. The constructor registers a listener on the shared DownloadManager. Its
 * callbacks change the same list in place (progress, status, moving finished rows between
 * sections) and then call notifyDataSetChanged so getView redraws. In getView, the header buttons
 * pause or resume every download or forward a delete request. Each row's button pauses or resumes
 * one download, but a resume only goes ahead once startCheckState passes. Two volatile flags
 * recomputed by getHeaderStatus decide whether the header buttons respond to clicks.
 */
package com.velvara.nas_phone.transport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.PinnedSectionListView;
import com.velvara.nas_phone.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Item types: 0 completed header, 1 downloading header, 2 downloaded file, 3 downloading file.
 * Item states: 0 waiting, 1 downloading, 2 finished, 3 paused, 4 error.
 */
public class DownloadSectionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * The list is stored as passed in, so the caller and the adapter share one list, and every
     * callback below edits it in place.
     */
    private ArrayList<DownloadInfo> downloadInfos;
    private Context mContext;
    /**
     * Obtained once in the constructor; the header and row buttons send all pause and resume
     * requests through it.
     */
    private DownloadManager downloadManager;
    private OnAdapterDetailClickListener mOnAdapterDetailClick;
    /**
     * When true, rows show their selection icon and both header buttons are hidden.
     */
    private boolean editMode;
    /**
     * Volatile so a write on one thread is seen by readers on another. The flag is set by
     * getHeaderStatus and downloadStart and read when the header is bound and clicked.
     */
    private volatile boolean downloadingheaderClickable;
    /**
     * True only while at least one completed row (type 2) exists; it enables the delete button on
     * the completed header.
     */
    private volatile boolean downloadedheaderClickable;
    /**
     * The list must not be null here, because getHeaderStatus walks it before the listener is
     * registered. The header flags are therefore correct before the first callback arrives.
     */
    public DownloadSectionAdapter(Context context, ArrayList<DownloadInfo> downloadInfo, OnAdapterDetailClickListener listener) {
        this.mContext = context;
        this.downloadInfos = downloadInfo;
        mOnAdapterDetailClick = listener;
        getHeaderStatus();
        downloadManager = DownloadManager.getInstance(this.mContext);
        downloadManager.setOnDownloadListener(new DownloadManager.OnDownloadListener() {
            @Override
            public void downloadStart(String url, long size){
                LogUtil.d(DownloadSectionAdapter.class,"downloadStart is enter url:" + url);
                downloadingheaderClickable = true;
            }
            @Override
            public void downloadProgress(String url, long size, long endPos, String kbps){
                LogUtil.d(DownloadSectionAdapter.class,"downloadProgress is enter --downloadedSize:"+size+"--totalSize:"+endPos+"--url:"+url);
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfos.get(i).getUrl() != null && downloadInfos.get(i).getUrl().equals(url)) {
                        if (downloadInfos.get(i).getCompeleteSize() <= size) {
                            downloadInfos.get(i).setCompeleteSize(size);
                        }
                        downloadInfos.get(i).setKbps(kbps);
                        downloadInfos.get(i).setEndPos(endPos);
                        downloadInfos.get(i).setStatus(1);
                    }
                }
                notifyDataSetChanged();
            }
            @Override
            public void downloadEnd(DownloadInfo downloadInfo){
                if (downloadInfo != null) {
                    LogUtil.d(DownloadSectionAdapter.class,"downloadEnd is enter url:" + downloadInfo.getUrl());
                    DownloadInfo info = null;
                    // An explicit Iterator is used so rows can be removed during the scan without
                    // a ConcurrentModificationException. If several in-progress rows share the
                    // URL, all are removed but only the last one is re-added.
                    Iterator<DownloadInfo> iterator = downloadInfos.iterator();
                    while (iterator.hasNext()) {
                        DownloadInfo temp = iterator.next();
                        if (temp != null && temp.getType() == 3
                                && temp.getUrl().equals(downloadInfo.getUrl())) {
                            info = temp;
                            info.setStatus(2);
                            info.setType(2);
                            iterator.remove();
                        }
                    }
                    // Creates the completed header the first time anything finishes. It is
                    // appended, so it lands before the finished row added just below it.
                    if (!checkIsHasDownloadedHeader(downloadInfos)) {
                        DownloadInfo headerInfo = new DownloadInfo();
                        headerInfo.setType(0);
                        downloadInfos.add(headerInfo);
                    }
                    if (info!=null) {
                        downloadInfos.add(info);
                    }
                    // Recounts the sections after the move, so the pause-all button goes inert
                    // once no in-progress rows remain and delete becomes available.
                    getHeaderStatus();
                    notifyDataSetChanged();
                }
            }
            @Override
            public void downloadError(DownloadInfo downloadInfo){
                if (downloadInfo != null) {
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        if (downloadInfos.get(i).getUrl() != null && downloadInfos.get(i).getUrl().equals(downloadInfo.getUrl())) {
                            downloadInfos.get(i).setStatus(4);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
            @Override
            public void downloadPause(DownloadInfo downloadInfo){
                if (downloadInfo != null) {
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        if (downloadInfos.get(i).getUrl() != null && downloadInfos.get(i).getUrl().equals(downloadInfo.getUrl())) {
                            downloadInfos.get(i).setStatus(3);
                        }
                    }
                    notifyDataSetChanged();
                }
            }
            @Override
            public void downloadErrorPausedAll(int errorCode){
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfos.get(i).getType() == 3) {
                        downloadInfos.get(i).setStatus(3);
                    }
                }
                notifyDataSetChanged();
                if (errorCode == ConstantUtils.MANAGER_EXCESS_FOLDER_ERROR) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.download_access_capacity), Toast.LENGTH_SHORT).show();
                } else if (errorCode == ConstantUtils.MANAGER_EXCESS_ERROR) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.download_access_phone_capacity), Toast.LENGTH_SHORT).show();
                } else if (errorCode == ConstantUtils.MANAGER_NETWORK_ERROR) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
                } else if (errorCode == ConstantUtils.MANAGER_DEVICE_OFFLINE_ERROR) {
                    Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_device_offline_tip), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void downloadPrepareing(){
                if (mOnAdapterDetailClick != null) {
                    mOnAdapterDetailClick.onPrepareing();
                }
            }
            @Override
            public void downloadPrepared(){
                if (mOnAdapterDetailClick != null) {
                    mOnAdapterDetailClick.onPrepared();
                }
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfos.get(i).getType() == 3) {
                        downloadInfos.get(i).setStatus(0);
                    }
                }
                notifyDataSetChanged();
            }
            @Override
            public void downloadPauseAll(){
                if (mOnAdapterDetailClick != null) {
                    mOnAdapterDetailClick.onPrepared();
                }
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfos.get(i).getType() == 3) {
                        downloadInfos.get(i).setStatus(3);
                    }
                }
                notifyDataSetChanged();
            }
            @Override
            public void allDownloadComplete(){
                LogUtil.d(DownloadSectionAdapter.class,"allDownloadComplete is enter");
                int downloading = 0;
                if (downloadInfos != null && downloadInfos.size() > 0) {
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        if (downloadInfos.get(i).getType() == 3) {
                            downloading++;
                        }
                    }
                }
                // drop the downloading header once nothing is left under it
                if (downloading == 0 && downloadInfos != null && downloadInfos.size() > 0 && downloadInfos.get(0).getType() == 1) {
                    downloadInfos.remove(0);
                }
                notifyDataSetChanged();
            }
        });
    }
    /**
     * Returns true if any row is a completed header (type 0). A null or empty list returns false.
     */
    private boolean checkIsHasDownloadedHeader(ArrayList<DownloadInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == 0) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }
    /**
     * Counts in-progress (type 3) and completed (type 2) rows; each flag is true when its count is
     * above zero. Headers and any other types are ignored. The method is synchronized on the
     * adapter, so two calls never run their counts at the same time.
     */
    private synchronized void getHeaderStatus() {
        int downloading = 0;
        int downloaded = 0;
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (downloadInfos.get(i).getType() == 3) {
                downloading += 1;
            } else if (downloadInfos.get(i).getType() == 2) {
                downloaded += 1;
            }
        }
        if (downloading > 0) {
            downloadingheaderClickable = true;
        } else {
            downloadingheaderClickable = false;
        }
        if (downloaded > 0) {
            downloadedheaderClickable = true;
        } else {
            downloadedheaderClickable = false;
        }
    }
    /**
     * Redraws at once so selection icons and header buttons switch visibility together.
     */
    public void setEditMode(boolean mode) {
        editMode = mode;
        notifyDataSetChanged();
    }
    /**
     * Swaps the list the callbacks edit, since they read the field each time, and recomputes the
     * header flags. A null list throws inside getHeaderStatus.
     */
    public void setData(ArrayList<DownloadInfo> downloadInfo) {
        downloadInfos = downloadInfo;
        getHeaderStatus();
        notifyDataSetChanged();
    }
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        switch (viewType) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }
    @Override
    public int getViewTypeCount() {
        return 4;
    }
    @Override
    public int getCount() {
        return downloadInfos != null ? downloadInfos.size(): 0;
    }
    @Override
    public Object getItem(int position) {
        return downloadInfos != null ? downloadInfos.get(position) : null;
    }
    @Override
    public long getItemId(int position) {
        // The position is the ID, so IDs change whenever downloadEnd or allDownloadComplete
        // reorders or removes rows.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // The row's own type is the view type, so a recycled view always comes from a row of the
        // same type. The tag casts in getView rely on this.
        return downloadInfos != null && position < downloadInfos.size() ? downloadInfos.get(position).getType() : super.getItemViewType(position);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DownloadingHeaderViewHolder headerholder = null;
        DownloadViewHolder downloadholder = null;
        DownloadingViewHolder downloadingholder = null;
        final DownloadInfo downloadInfo = downloadInfos.get(position);
        if (convertView == null) {
            // Both header types share one layout and holder. The in-progress title is set only at
            // inflation, since views of that type are only reused for the same header. The
            // completed title is set again on each bind below.
            if (downloadInfo.getType() == 1) {
                headerholder = new DownloadingHeaderViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_downing_header, null);
                headerholder.pause = convertView.findViewById(R.id.item_downloading_header_pause);
                headerholder.tv = convertView.findViewById(R.id.item_downloading_header_tv);
                headerholder.tv.setText(mContext.getString(R.string.downloading));
                convertView.setTag(headerholder);
            } else if (downloadInfo.getType() == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_downing_header, null);
                headerholder = new DownloadingHeaderViewHolder();
                headerholder.pause = convertView.findViewById(R.id.item_downloading_header_pause);
                headerholder.tv = convertView.findViewById(R.id.item_downloading_header_tv);
                convertView.setTag(headerholder);
            } else if (downloadInfo.getType() == 2) {
                downloadholder = new DownloadViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download, null);
                downloadholder.name = convertView.findViewById(R.id.item_download_name);
                downloadholder.select = convertView.findViewById(R.id.item_download_select);
                downloadholder.size = convertView.findViewById(R.id.item_download_size);
                downloadholder.iv = convertView.findViewById(R.id.item_download_iv);
                convertView.setTag(downloadholder);
            } else if (downloadInfo.getType() == 3) {
                downloadingholder = new DownloadingViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_downloading, null);
                downloadingholder.progress = convertView.findViewById(R.id.item_downloading_progress);
                downloadingholder.pause = convertView.findViewById(R.id.item_downloading_pause_start);
                downloadingholder.name = convertView.findViewById(R.id.item_downloading_name);
                downloadingholder.speed = convertView.findViewById(R.id.item_downloading_speed);
                downloadingholder.select = convertView.findViewById(R.id.item_downloading_select);
                downloadingholder.size = convertView.findViewById(R.id.item_downloading_size);
                convertView.setTag(downloadingholder);
            }
        } else {
            if (downloadInfo.getType() == 1) {
                headerholder = (DownloadingHeaderViewHolder) convertView.getTag();
            } else if (downloadInfo.getType() == 0) {
                headerholder = (DownloadingHeaderViewHolder) convertView.getTag();
            } else if (downloadInfo.getType() == 2) {
                downloadholder = (DownloadViewHolder) convertView.getTag();
            } else if (downloadInfo.getType() == 3) {
                downloadingholder = (DownloadingViewHolder) convertView.getTag();
            }
        }
        // Each bind branch also checks that its holder is not null, so a type outside 0–3 gets no
        // binding.
        if (downloadInfo.getType() == 1 && headerholder != null) {
            if (editMode) {
                headerholder.pause.setVisibility(View.INVISIBLE);
            } else {
                headerholder.pause.setVisibility(View.VISIBLE);
            }
            // The first icon is used only when the manager reports everything started and there is
            // something in progress; otherwise the second icon is shown.
            if (downloadManager.isStartAll() && downloadingheaderClickable) {
                headerholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_n));
            } else {
                headerholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_h));
            }
            headerholder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(DownloadSectionAdapter.class,"pause is onClick downloadingheaderClickable:"+ downloadingheaderClickable);
                    // A click does nothing while no rows are in progress. Otherwise it toggles
                    // between pauseAll and resumeAll. Resume first passes startCheckState, and the
                    // redraw refreshes the header icon.
                    if (downloadingheaderClickable) {
                        if (downloadManager.isStartAll()) {
                            downloadManager.pauseAll();
                        } else {
                            if (!startCheckState(mContext)) return;
                            downloadManager.resumeAll();
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (downloadInfo.getType() == 0 && headerholder != null) {
            headerholder.tv.setText(mContext.getString(R.string.complete));
            if (editMode) {
                headerholder.pause.setVisibility(View.INVISIBLE);
            } else {
                headerholder.pause.setVisibility(View.VISIBLE);
            }
            // The button is disabled while nothing is completed. The click handler also checks the
            // same flag before asking the listener to delete.
            if (!downloadedheaderClickable) {
                headerholder.pause.setEnabled(false);
            } else {
                headerholder.pause.setEnabled(true);
            }
            headerholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_transport_delete));
            headerholder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(DownloadSectionAdapter.class,"delete is onClick");
                    if (downloadedheaderClickable) {
                        if (mOnAdapterDetailClick != null) {
                            mOnAdapterDetailClick.onDeleteClick();
                        }
                    }
                }
            });
        } else if (downloadInfo.getType() == 2 && downloadholder != null) {
            if (editMode) {
                downloadholder.select.setVisibility(View.VISIBLE);
            } else {
                downloadholder.select.setVisibility(View.INVISIBLE);
            }
            // The selection icon follows the record's isSelected field. It is set even when
            // hidden, so it is already correct when edit mode turns on.
            if (downloadInfo.isSelected) {
                downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
            } else {
                downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
            }
            downloadholder.name.setText(downloadInfo.getFileName());
            // The end position is shown as the file size.
            downloadholder.size.setText(UIUtility.sizeToShow(downloadInfo.getEndPos()));
            // File-name endings are tested against the resource arrays in this order, and the
            // first match wins. A name matching nothing gets the unknown-file icon.
            if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_photo_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_pdf_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_w_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_x_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingText))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_txt_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingText2))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_file_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_music_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_ppt_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_video_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_android_n);
            } else if (Utils.checkEndsWithInStringArray(downloadInfo.getFileName(), mContext.getResources().getStringArray(R.array.fileEndingZip))) {
                downloadholder.iv.setImageResource(R.drawable.file_list_zip_n);
            } else {
                downloadholder.iv.setImageResource(R.drawable.file_list_unknown_n);
            }
        } else if (downloadInfo.getType() == 3 && downloadingholder != null) {
            // Progress stays 0 unless the end position is positive, which also keeps the divisor
            // at least 2. Example: 250 complete with end position 999 gives a divisor of 1000, so
            // progress is 25. The product is computed in long before the cast to int.
            int progress = 0;
            if (downloadInfo.getEndPos() > 0) {
                long completeSize = downloadInfo.getCompeleteSize();
                long totalSize = downloadInfo.getEndPos() + 1;
                progress = (int) Math.abs(completeSize * 100 / totalSize);
            }
            downloadingholder.progress.setProgress(progress);
            if (editMode) {
                downloadingholder.select.setVisibility(View.VISIBLE);
            } else {
                downloadingholder.select.setVisibility(View.INVISIBLE);
            }
            if (downloadInfo.isSelected) {
                downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
            } else {
                downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
            }
            // Status 3 shows paused and status 4 shows an error; both hide the size. Status 0
            // shows the waiting text. Any other status, such as 1, shows the speed string from the
            // last progress callback.
            if (downloadInfo.getStatus() == 3) {
                downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_play_n));
                downloadingholder.speed.setText(mContext.getResources().getString(R.string.pause));
                downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
                downloadingholder.size.setVisibility(View.INVISIBLE);
                downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
            } else if (downloadInfo.getStatus() == 4) {
                downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_fail_n));
                downloadingholder.speed.setText(mContext.getResources().getString(R.string.download_error));
                downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.pause_tips));
                downloadingholder.size.setVisibility(View.INVISIBLE);
                downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
            } else if (downloadInfo.getStatus() == 0) {
                downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
                downloadingholder.size.setVisibility(View.VISIBLE);
                downloadingholder.speed.setText(mContext.getResources().getString(R.string.download_wait));
                downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
                downloadingholder.size.setVisibility(View.INVISIBLE);
                downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
            } else {
                downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
                downloadingholder.size.setVisibility(View.VISIBLE);
                downloadingholder.speed.setText(downloadInfo.getKbps());
                downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
                downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
            }
            downloadingholder.name.setText(downloadInfo.getFileName());
            downloadingholder.size.setText(UIUtility.sizeToShow(downloadInfo.getEndPos()));
            final DownloadingViewHolder finalDownloadingholder = downloadingholder;
            // Status 1 or 0 pauses this download. The button and speed text are then updated
            // directly on the captured holder, with no list redraw. Status 3 or 4 resumes by URL
            // and save type once startCheckState passes, then marks the row as waiting. Any other
            // status ignores the click.
            downloadingholder.pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(DownloadSectionAdapter.class,"pause onClick position:"+position +"--Status():" + downloadInfo.getStatus()+ "--" + downloadInfo.getUrl());
                    if (downloadInfo.getStatus() == 1
                            || downloadInfo.getStatus() == 0) {
                        downloadManager.pause(downloadInfo);
                        finalDownloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_play_n));
                        finalDownloadingholder.speed.setText(mContext.getResources().getString(R.string.pause));
                    } else if (downloadInfo.getStatus() == 3
                            || downloadInfo.getStatus() == 4) {
                        if (!startCheckState(mContext)) {
                            return;
                        }
                        downloadManager.resume(downloadInfo.getUrl(), downloadInfo.getsaveType());
                        downloadInfo.setStatus(0);
                        finalDownloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
                        finalDownloadingholder.speed.setText(mContext.getResources().getString(R.string.download_wait));
                    }
                }
            });
        }
        return convertView;
    }
    /**
     * Runs three checks in order and stops at the first failure, shows its toast and returns
     * false. The checks are no network, Wi-Fi-only preference set while not on "WIFI", and no
     * login handle. For example, with the preference on and a mobile connection, the user sees the
     * Wi-Fi tip and nothing resumes.
     */
    private boolean startCheckState(Context context) {
        if (!NetWorkUtils.isNetWorkAvailable(context)) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
        } else if (PreferenceUtils.getWifiOpen("wifi") && !NetWorkUtils.getNetWorkState(mContext).equals("WIFI")) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.wifi_tips), Toast.LENGTH_SHORT).show();
        } else if (LoginManager.getInstance().getDmssLoginHandle() == null) {
            Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_device_offline_tip), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }
    /**
     * Holder shared by both header types: the title text and one image button, used for pause-all
     * or delete depending on the header.
     */
    class DownloadingHeaderViewHolder {
        public TextView tv;
        public ImageView pause;
    }
    class DownloadHeaderViewHolder {
        public TextView tv;
        public ImageView pause;
    }
    /**
     * Holder for completed rows: name, selection icon, size, and file-type icon.
     */
    class DownloadViewHolder {
        public TextView name;
        public ImageView select;
        public TextView size;
        public ImageView iv;
    }
    /**
     * Holder for in-progress rows: circular progress, pause/resume button, name, speed or status
     * text, selection icon, and size.
     */
    class DownloadingViewHolder {
        public RoundProgressBar progress;
        public ImageView pause;
        public TextView name;
        public TextView speed;
        public ImageView select;
        public TextView size;
    }
    /**
     * Implemented by the screen that owns the list. onDeleteClick comes from the completed
     * header's button. onPrepareing and onPrepared come from the download manager's callbacks, and
     * onPrepared is also sent when all downloads are paused.
     */
    public interface OnAdapterDetailClickListener {
        void onDeleteClick();
        void onPrepareing();
        void onPrepared();
    }
}
