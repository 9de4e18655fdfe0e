/*
 * Feeds a pinned-section list of download entries, where the type of each `MsgInfo` picks the row
 * layout and the two header types stay pinned at the top. Item rows show a name, size, progress,
 * status and file-type icon, and edit mode swaps the header buttons for per-row selection marks.
 * Pause and resume clicks, on a row or on the downloading header, write download ids into the
 * shared `selectInfos` map and start a `PauseAndContinueAsyncTask`. That task snapshots and
 * empties the map, calls `GetDataManager` for each id in the background and brackets the work with
 * the listener's start and finish callbacks. The completed header's button hands every finished
 * entry to the listener's `onDeleteClick`.
 */
package com.velvara.nas_phone.download;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.PinnedSectionListView;
import com.velvara.nas_phone.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter  {

    /**
     * Used to inflate rows and to look up strings, drawables and colors.
     */
    private Context mContext;
    /**
     * Rows in display order, headers included. The list is held by reference, so status changes
     * made in the click handlers land on the caller's `MsgInfo` objects.
     */
    private ArrayList<MsgInfo> downloadInfos;
    /**
     * Maps download id to a flag: true goes with status 3, false with status 5. Each
     * PauseAndContinueAsyncTask copies and empties this map in onPreExecute.
     */
    private HashMap<Integer,Boolean> selectInfos = new HashMap<>();
    /**
     * True when at least one downloading item row exists. It is set by `getHeaderStatus` and
     * checked when the downloading header is clicked, so pause-all does nothing on an empty
     * section.
     */
    private volatile boolean downloadingheaderClickable;
    /**
     * True when at least one completed item row exists; it enables or disables the completed
     * header's delete button each time that header is bound.
     */
    private volatile boolean downloadedheaderClickable;
    /**
     * Picks the downloading header's action: true shows one icon and pauses everything on click,
     * false shows the other and resumes. Each header click flips it.
     */
    private boolean isStartAll = true;
    /**
     * When true, item rows show their selection mark and both header buttons are hidden.
     */
    private boolean editMode;
    /**
     * May be null; every call through it is null-checked.
     */
    private OnAdapterDetailClickListener mOnAdapterDetailClick;

    /**
     * `getHeaderStatus` runs here and walks the list, so `downloadInfo` must not be null, even
     * though `getCount` tolerates a null list later.
     */
    public DownloadAdapter(Context context, ArrayList<MsgInfo> downloadInfo, OnAdapterDetailClickListener onAdapterDetailClick){
        this.mContext = context;
        this.downloadInfos = downloadInfo;
        mOnAdapterDetailClick=onAdapterDetailClick;
        getHeaderStatus();
    }

    /**
     * Only stores the flag; the header icon changes on the next bind because nothing is redrawn
     * here.
     */
    public void setStartAll(boolean startAll){
        isStartAll = startAll;
    }

    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        this.notifyDataSetChanged();
    }

    /**
     * Recounts the sections before notifying, so headers bind with current clickability. Like the
     * constructor, it needs a non-null list.
     */
    public void setData(ArrayList<MsgInfo> downloadInfo){
        this.downloadInfos=downloadInfo;
        getHeaderStatus();
        notifyDataSetChanged();
    }



    /**
     * Counts item rows of each kind, leaving headers out, and turns each count into a flag. For
     * example, 0 downloading and 3 completed rows disable pause-all and enable delete.
     */
    private synchronized void getHeaderStatus(){
        int downloading = 0;
        int downloaded = 0;

        for (int i=0;i<downloadInfos.size();i++){
            if (downloadInfos.get(i).getType()==DownloadAdapter.ITEM_TYPE_DOWNLOADING_VIEW){
                downloading++;
            }else if (downloadInfos.get(i).getType()==DownloadAdapter.ITEM_TYPE_DOWNLOAD_VIEW){
                downloaded++;
            }
        }
        if (downloading>0){
            downloadingheaderClickable = true;
        }else {
            downloadingheaderClickable = false;
        }
        if (downloaded>0){
            downloadedheaderClickable = true;
        }else {
            downloadedheaderClickable = false;
        }
    }

    /**
     * Tells `PinnedSectionListView` which rows stick at the top: the header types 4 and 5; item
     * rows and any other type scroll.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        switch (viewType){
            case ITEM_TYPE_DOWNLOADING_HEADER:
            case ITEM_TYPE_DOWNLOADED_HEADER:
                return true;
            case ITEM_TYPE_DOWNLOAD_VIEW:
            case ITEM_TYPE_DOWNLOADING_VIEW:
            default:
                return false;
        }
    }

    /**
     * Row types read from `MsgInfo.getType()` and returned directly as view types. ListView
     * requires each to stay below `getViewTypeCount()`.
     */
    private static final int ITEM_TYPE_DOWNLOADING_VIEW = 1;
    private static final int ITEM_TYPE_DOWNLOAD_VIEW = 2;
    private static final int ITEM_TYPE_DOWNLOADING_HEADER = 4;
    private static final int ITEM_TYPE_DOWNLOADED_HEADER = 5;

    /**
     * Six slots cover type values 0 to 5, so the largest type used, 5, is still a valid index for
     * ListView's view recycler.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
	    return downloadInfos!=null?downloadInfos.size():0;
    }

    @Override
    public Object getItem(int i) {
	    return downloadInfos!=null?downloadInfos.get(i):null;
    }

    /**
     * The position doubles as the id, so an entry's id changes whenever the list shifts.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to `BaseAdapter`'s default type when there is no list, though `getCount` is
        // then 0.
        return downloadInfos!=null?downloadInfos.get(position).getType(): super.getItemViewType(position);
    }

    /**
     * When no view is recycled it inflates the layout for the row type and keeps a holder in the
     * tag; otherwise it takes the holder from the tag. Then it binds by type. Reading the tag this
     * way relies on ListView handing back only views of the same view type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MsgInfo downloadInfo=downloadInfos.get(position);
        DownloadingViewHolder downloadingholder=null;
        DownloadViewHolder downloadholder=null;
        DownloadingHeaderViewHolder downloadingHeaderholder=null;
        // Fresh view: both header types share one layout and one holder class, and differ only in
        // how they are bound below.
        if (convertView==null){
            switch (downloadInfo.getType()){
                case ITEM_TYPE_DOWNLOADING_HEADER:
                    downloadingHeaderholder=new DownloadingHeaderViewHolder();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.item_downing_header,null);
                    downloadingHeaderholder.pause= (ImageView) convertView.findViewById(R.id.item_downloading_header_pause);
                    downloadingHeaderholder.tv= (TextView) convertView.findViewById(R.id.item_downloading_header_tv);
                    convertView.setTag(downloadingHeaderholder);
                    break;
                case ITEM_TYPE_DOWNLOADED_HEADER:
                    downloadingHeaderholder=new DownloadingHeaderViewHolder();
                    convertView= LayoutInflater.from(mContext).inflate(R.layout.item_downing_header,null);
                    downloadingHeaderholder.pause= (ImageView) convertView.findViewById(R.id.item_downloading_header_pause);
                    downloadingHeaderholder.tv= (TextView) convertView.findViewById(R.id.item_downloading_header_tv);
                    convertView.setTag(downloadingHeaderholder);
                    break;
                case ITEM_TYPE_DOWNLOAD_VIEW:
                    downloadholder = new DownloadViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download, null);
                    downloadholder.name= (TextView) convertView.findViewById(R.id.item_download_name);
                    downloadholder.select= (ImageView) convertView.findViewById(R.id.item_download_select);
                    downloadholder.size= (TextView) convertView.findViewById(R.id.item_download_size);
                    downloadholder.img= (ImageView) convertView.findViewById(R.id.item_download_iv);
                    convertView.setTag(downloadholder);
                    break;
                case ITEM_TYPE_DOWNLOADING_VIEW:
                    downloadingholder = new DownloadingViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_downloading, null);
                    downloadingholder.progress= (RoundProgressBar) convertView.findViewById(R.id.item_downloading_progress);
                    downloadingholder.pause= (ImageView) convertView.findViewById(R.id.item_downloading_pause_start);
                    downloadingholder.name= (TextView) convertView.findViewById(R.id.item_downloading_name);
                    downloadingholder.speed= (TextView) convertView.findViewById(R.id.item_downloading_speed);
                    downloadingholder.select= (ImageView) convertView.findViewById(R.id.item_downloading_select);
                    downloadingholder.size= (TextView) convertView.findViewById(R.id.item_downloading_size);
                    convertView.setTag(downloadingholder);
                    break;
            }
        }else {
            switch (downloadInfo.getType()){
                case ITEM_TYPE_DOWNLOADING_HEADER:
                    downloadingHeaderholder= (DownloadingHeaderViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_DOWNLOADED_HEADER:
                    downloadingHeaderholder= (DownloadingHeaderViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_DOWNLOAD_VIEW:
                    downloadholder= (DownloadViewHolder) convertView.getTag();
                    break;
                case ITEM_TYPE_DOWNLOADING_VIEW:
                    downloadingholder= (DownloadingViewHolder) convertView.getTag();
                    break;
            }
        }



        // Downloading header: fixed title, with the button hidden in edit mode and its icon chosen
        // by `isStartAll`.
        if (downloadInfo.getType()==ITEM_TYPE_DOWNLOADING_HEADER){
            if (downloadingHeaderholder!=null){
                downloadingHeaderholder.tv.setText(mContext.getString(R.string.downloading));
                if (editMode){
                    downloadingHeaderholder.pause.setVisibility(View.INVISIBLE);
                }else {
                    downloadingHeaderholder.pause.setVisibility(View.VISIBLE);
                }
                if (isStartAll){
                    downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_n));
                }else {
                    downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_h));
                }
                // The listener is set again on every bind. It reads the adapter's fields when
                // clicked, not values copied at bind time.
                downloadingHeaderholder.pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while no downloading rows exist. The loops walk the whole list,
                        // headers included, and queue every entry whose status is not
                        // `STATUS_FINISHED`.
                        if (downloadingheaderClickable){
                            // items with status 6 are finished and left untouched
                            if(isStartAll){
                                // Pause all: the flag flips first so the next click resumes.
                                // Entries are marked paused locally before the background request
                                // runs, so the next bind already shows them paused.
                                isStartAll=!isStartAll;
                                for (int i=0;i<downloadInfos.size();i++){
                                    if (downloadInfos.get(i).getStatus()!=MsgInfo.STATUS_FINISHED){
                                        selectInfos.put(downloadInfos.get(i).id,true);
                                        downloadInfos.get(i).setStatus(MsgInfo.STATUS_PASUE);
                                    }
                                }
                                // `execute` runs `onPreExecute` at once on this thread, which
                                // copies and clears `selectInfos`, so the next click starts from
                                // an empty map.
                                new PauseAndContinueAsyncTask().execute(selectInfos);
                            }else{
                                // Resume all: each unfinished entry is queued with false and
                                // marked waiting locally.
                                isStartAll=!isStartAll;
                                for (int i=0;i<downloadInfos.size();i++){
                                    if (downloadInfos.get(i).getStatus()!=MsgInfo.STATUS_FINISHED){
                                        selectInfos.put(downloadInfos.get(i).id,false);
                                        downloadInfos.get(i).setStatus(MsgInfo.STATUS_WAITING);
                                    }
                                }
                                new PauseAndContinueAsyncTask().execute(selectInfos);
                            }
                        }
                    }
                });
            }
        }else if (downloadInfo.getType()==ITEM_TYPE_DOWNLOADED_HEADER){
            // Completed header: same layout as the downloading header, but its button is a delete
            // button that is enabled only while completed rows exist.
            if (downloadingHeaderholder!=null){
                downloadingHeaderholder.tv.setText(mContext.getString(R.string.complete));
                if (editMode){
                    downloadingHeaderholder.pause.setVisibility(View.INVISIBLE);
                }else {
                    downloadingHeaderholder.pause.setVisibility(View.VISIBLE);
                }
                if (downloadedheaderClickable){
                    downloadingHeaderholder.pause.setEnabled(true);
                }else {
                    downloadingHeaderholder.pause.setEnabled(false);
                }
                downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_transport_delete));
                downloadingHeaderholder.pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Collects the entries with `STATUS_FINISHED`, in list order, into a new
                        // list for `onDeleteClick`. The result can be empty.
                        if (mOnAdapterDetailClick!=null){
                            ArrayList<MsgInfo>msgInfo=new ArrayList<>();
                            for(int i=0;i<downloadInfos.size();i++){
                                if (downloadInfos.get(i).getStatus()==MsgInfo.STATUS_FINISHED){
                                    msgInfo.add(downloadInfos.get(i));
                                }
                            }
                            mOnAdapterDetailClick.onDeleteClick(msgInfo);
                        }

                    }
                });
            }
        }else if (downloadInfo.getType()==ITEM_TYPE_DOWNLOAD_VIEW){
            // Completed item row: the selection mark shows only in edit mode, and its image
            // follows `isSelected`.
            if (downloadholder!=null){
                if (editMode){
                    downloadholder.select.setVisibility(View.VISIBLE);
                }else {
                    downloadholder.select.setVisibility(View.INVISIBLE);
                }
                if (downloadInfo.isSelected){
                    downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
                }else {
                    downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
                }

                downloadholder.name.setText(downloadInfo.name);
                // Uses the first value in `total` as the size, so `total` must hold at least one
                // value.
                downloadholder.size.setText(UIUtility.sizeToShow(downloadInfo.total.get(0))  );

                // The icon comes from the first file-ending array the name matches, tested in this
                // order; a name matching both an image and a zip ending gets the photo icon. No
                // match gives the unknown icon.
                if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_photo_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_pdf_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_w_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_x_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingText))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_txt_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingText2))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_file_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_music_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_ppt_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_video_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_android_n);
                } else if (Utils.checkEndsWithInStringArray(downloadInfo.name, mContext.getResources().getStringArray(R.array.fileEndingZip))) {
                    downloadholder.img.setImageResource(R.drawable.file_list_zip_n);
                } else {
                    downloadholder.img.setImageResource(R.drawable.file_list_unknown_n);
                }
            }
        }else if (downloadInfo.getType()==ITEM_TYPE_DOWNLOADING_VIEW){
            if (downloadingholder!=null){

                // Percentage from the first downloaded and total values, computed only when total
                // is positive so there is no division by zero. For example, 250 of 1000 gives 25,
                // and `Math.abs` turns a negative quotient positive.
                int progress = 0;
                if (downloadInfo.total.get(0) > 0)
                    progress = (int) Math.abs(100 * downloadInfo.downloaded.get(0) / downloadInfo.total.get(0));

                downloadingholder.progress.setProgress(progress);

                if (editMode){
                    downloadingholder.select.setVisibility(View.VISIBLE);
                }else {
                    downloadingholder.select.setVisibility(View.INVISIBLE);
                }
                if (downloadInfo.isSelected){
                    downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
                }else {
                    downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
                }


                // Paused rows show the play icon, the pause text and the pause color. Failed rows
                // hide the size. Waiting rows show the waiting text, and every other status shows
                // the speed formatted from `downRate`.
                if (downloadInfo.getStatus()==MsgInfo.STATUS_PASUE){
                    downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_play_n));
                    downloadingholder.speed.setText(mContext.getResources().getString(R.string.pause));
                    downloadingholder.size.setText(UIUtility.sizeToShow(downloadInfo.total.get(0)));
                    downloadingholder.size.setVisibility(View.VISIBLE);
                    downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
                }else if (downloadInfo.getStatus()==MsgInfo.STATUS_FAILURE){
                    downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_fail_n));
                    downloadingholder.speed.setText(mContext.getResources().getString(R.string.download_error));
                    downloadingholder.size.setVisibility(View.INVISIBLE);
                    downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
                }else if (downloadInfo.getStatus()==MsgInfo.STATUS_WAITING){
                    downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
                    downloadingholder.size.setVisibility(View.VISIBLE);
                    downloadingholder.speed.setText(mContext.getResources().getString(R.string.waiting));
                    downloadingholder.size.setText(UIUtility.sizeToShow(downloadInfo.total.get(0)));
                    downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
                }else{
                    downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
                    downloadingholder.size.setVisibility(View.VISIBLE);
                    downloadingholder.speed.setText(UIUtility.speedToShow(downloadInfo.downRate));
                    downloadingholder.size.setText(UIUtility.sizeToShow(downloadInfo.total.get(0)));
                    downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
                }
                // A null or empty name falls back to the "unknown" string.
                if (downloadInfo.name!=null&&!downloadInfo.name.isEmpty()){
                    downloadingholder.name.setText(downloadInfo.name);
                }else {
                    downloadingholder.name.setText(mContext.getResources().getString(R.string.unknow));
                }

                // Reads the status at click time from the entry captured for this position.
                // Downloading, resumed or waiting entries queue a pause (true); paused or failed
                // entries queue a resume (false); any other status sends nothing. Unlike the
                // header, this handler leaves the local status unchanged.
                downloadingholder.pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogUtil.d(DownloadAdapter.class,"pause onClick:"+downloadInfo.getStatus());
                        if (downloadInfo.getStatus()==MsgInfo.STATUS_DOWNLOAING||downloadInfo.getStatus()==MsgInfo.STATUS_RESUME|| downloadInfo.getStatus() == MsgInfo.STATUS_WAITING){
                            selectInfos.put(downloadInfo.id,true);
                            new PauseAndContinueAsyncTask().execute(selectInfos);
                        }else if (downloadInfo.getStatus()==MsgInfo.STATUS_PASUE||downloadInfo.getStatus()==MsgInfo.STATUS_FAILURE){
                            selectInfos.put(downloadInfo.id,false);
                            new PauseAndContinueAsyncTask().execute(selectInfos);
                        }
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * Sends the queued pause and resume requests. It must be started with `execute` on the main
     * thread so that `onPreExecute` takes its snapshot there before the background work begins.
     */
    class PauseAndContinueAsyncTask extends AsyncTask<HashMap<Integer,Boolean>,Void,Boolean>{
        /**
         * Private copy of `selectInfos`, so clicks made during the background run fill a fresh map
         * for the next task.
         */
        HashMap<Integer,Boolean> maps;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copy before clearing; the other order would leave this task nothing to send.
            maps = new HashMap<>(selectInfos);
            selectInfos.clear();
            if (mOnAdapterDetailClick!=null){
                mOnAdapterDetailClick.onAdapterClickStart();
            }
        }

        @Override
        protected Boolean doInBackground(HashMap<Integer,Boolean>... hashMaps) {
            // A task cancelled before it starts sends nothing. onCancelled then runs instead of
            // onPostExecute, so the finish callback is skipped.
            if(isCancelled()){
                return false;
            }

            // Only the result of the last request in the map's iteration order is kept. Three ids
            // answering true, true, false give false, and an empty map gives false.
            boolean result = false;
            LogUtil.d(DownloadAdapter.class,"doInBackground status:");
            Iterator<Map.Entry<Integer,Boolean>> iterator = maps.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<Integer,Boolean> entry = iterator.next();
                int key=entry.getKey();
                boolean value=entry.getValue();
                // Passes the flag and the id in that order; the headers queue true when pausing
                // and false when resuming.
                result = GetDataManager.getInstance().pauseOrContinueDownload(value,key);
            }
            return result;
        }

        /**
         * Runs on the main thread after all requests; the adapter does not refresh its rows here.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mOnAdapterDetailClick!=null){
                mOnAdapterDetailClick.onAdapterClickFinish();
            }
            LogUtil.d(DownloadAdapter.class,"PauseAndContinueAsyncTask result:"+aBoolean);
        }
    }


    /**
     * Holders keep the child views found once at inflate time, so later binds skip `findViewById`.
     */
    class DownloadViewHolder {
        ImageView img;
        TextView name;
        TextView size;
        ImageView select;
    }
    class DownloadingViewHolder{
	    RoundProgressBar progress;
        ImageView pause;
        TextView name;
        TextView size;
        TextView speed;
        ImageView select;
    }

    /**
     * Shared by both header types: `pause` is the pause-all button on one and the delete button on
     * the other.
     */
    class DownloadingHeaderViewHolder{
        TextView tv;
        ImageView pause;
    }

    /**
     * `onAdapterClickStart` and `onAdapterClickFinish` bracket each pause or resume task on the
     * main thread. `onDeleteClick` receives the finished entries gathered by the completed header.
     */
    public interface OnAdapterDetailClickListener{
        void onDeleteClick(ArrayList<MsgInfo> msgInfos);
        void onAdapterClickStart();
        void onAdapterClickFinish();
    }
}
