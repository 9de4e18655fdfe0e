/*
 * Backs a pinned-section list of uploads in which header rows (types 0 and 1) and file rows (types
 * 2 and 3) sit in one flat list of UploadInfo, and each row's type is used directly as its view
 * type. The constructor registers a callback with the UploadManager singleton. Each callback finds
 * the rows whose url and upload path both match the event, updates their speed, sizes or status in
 * place, and usually calls notifyDataSetChanged so getView redraws them. A finished upload is
 * retyped and moved to the end of the list under an uploaded header. Buttons on headers and rows
 * call back into the manager, after startCheckState passes, or into the UploadSectionListener.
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
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.manager.upload.UploadManager;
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

// Item types: 0 = uploaded header, 1 = uploading header, 2 = uploaded item, 3 = uploading item.
// Item status: 0 = waiting, 1 = uploading, 2 = uploaded, 3 = paused, 4 = error.
public class UploadSectionAdapter  extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * The constructor and setData store the caller's list reference rather than a copy, so the
	 * callbacks below mutate rows that the caller's list also holds.
	 */
	private ArrayList<UploadInfo> adapterUploadInfos;
	/**
	 * When true, header buttons are hidden and unclickable, and the selection mark on each file
	 * row is shown.
	 */
	private boolean editMode;
	private Context mContext;
	/**
	 * May be null; every use below checks it first.
	 */
	private UploadSectionListener mOnAdapterDetailClick;
	private UploadManager uploadManager;
	/**
	 * True while at least one type 3 row exists; it gates the uploading header's pause/resume
	 * click and picks its icon.
	 */
	private volatile boolean uploadingheaderClickable;
	/**
	 * True while at least one type 2 row exists; it enables the uploaded header's delete button
	 * and gates its click.
	 */
	private volatile boolean uploadedheaderClickable;
	public UploadSectionAdapter(Context context, ArrayList<UploadInfo> uploadInfos, UploadSectionListener listener){
		this.mContext = context;
		this.adapterUploadInfos = uploadInfos;
		this.mOnAdapterDetailClick = listener;
		// The flags are computed before the first getView so the header buttons reflect the
		// initial list.
		getHeaderStatus();
		uploadManager = UploadManager.getInstance(mContext);
		uploadManager.setOnUploadListener(new UploadManager.OnUploadListener() {
			@Override
			public void uploadStart(UploadInfo info) {
				// Every row whose url and upload path are non-null and equal to the event's gets
				// the total size and status 1; there is no redraw here, so it waits for the next
				// callback that notifies.
				for(int i=0;i<adapterUploadInfos.size();i++){
					if(adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(info.getUrl())
					&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(info.getUploadPath()) ) {
						adapterUploadInfos.get(i).setTotalSize(info.getTotalSize());
						adapterUploadInfos.get(i).setStatus(1);
					}

				}
			}

			@Override
			public void uploading(UploadInfo info) {
				// Progress event: matching rows get the new speed and total, and the view is
				// redrawn after all rows are updated.
				LogUtil.d(UploadSectionAdapter.class,"uploading--" + info.getKbps()+"--" + info.getTotalSize()+"--" + info.getSendSize());
				for(int i=0;i<adapterUploadInfos.size();i++){
					if(adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(info.getUrl())
							&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(info.getUploadPath()) ) {
						LogUtil.d(UploadSectionAdapter.class,"uploading i:"+i+"--" + info.getKbps()+"--" + info.getTotalSize()+"--" + info.getSendSize());
						adapterUploadInfos.get(i).setKbps(info.getKbps());
						adapterUploadInfos.get(i).setTotalSize(info.getTotalSize());
						// The sent size only grows, so a smaller count arriving later never moves
						// the ring back; a row at 500 given an event with 400 stays at 500.
						if(adapterUploadInfos.get(i).getSendSize() <= info.getSendSize()) {
							adapterUploadInfos.get(i).setSendSize(info.getSendSize());
						}
						adapterUploadInfos.get(i).setStatus(1);
					}
				}
				notifyDataSetChanged();

			}

			@Override
			public void uploaded(UploadInfo info) {
				// The Iterator allows removal during traversal. A matching type 3 row is retyped
				// to 2 with status 2, then removed and re-added at the end. For example, [1, A(3),
				// B(3)] with A finished becomes [1, B(3), 0, A(2)], and [1, A(3), 0, C(2)] becomes
				// [1, 0, C(2), A(2)].
				UploadInfo selectUploadInfo = null;
				for(Iterator<UploadInfo> iterator = adapterUploadInfos.iterator(); iterator.hasNext();){
					UploadInfo uploadInfo = iterator.next();
					if(uploadInfo != null && uploadInfo.getType() == 3 &&  uploadInfo.getUrl().equals(info.getUrl()) && uploadInfo.getUploadPath().equals(info.getUploadPath())) {
						selectUploadInfo = uploadInfo;
						selectUploadInfo.setType(2);
						selectUploadInfo.setStatus(2);
						iterator.remove();
					}
				}
				// The header is added before the moved row so that the header comes first in the
				// finished section.
				if(!checkIsHasUploadedHeader(adapterUploadInfos)){
					UploadInfo info_uploaded_header = new UploadInfo();
					info_uploaded_header.setType(0);
					adapterUploadInfos.add(info_uploaded_header);
				}
				if(selectUploadInfo != null) {
					adapterUploadInfos.add(selectUploadInfo);
				}
				// Row counts by type have changed, so both header flags are recomputed before the
				// redraw.
				getHeaderStatus();
				notifyDataSetChanged();
			}

			@Override
			public void uploadPause(UploadInfo info) {

				// The listener is told that preparation is over even when info is null; only the
				// row update and redraw depend on info.
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepared();
				}
				if(info != null) {
					for(int i=0;i<adapterUploadInfos.size();i++){
						if(adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(info.getUrl())
						&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(info.getUploadPath())) {
							// Paused rows get a zero speed string; getView shows the pause text
							// for status 3 in any case.
							adapterUploadInfos.get(i).setKbps("0KB/s");
							adapterUploadInfos.get(i).setStatus(3);
						}
					}
					notifyDataSetChanged();
				}
			}

			@Override
			public void uploadPauseInfos(ArrayList<UploadInfo> infos) {
				if(infos != null) {
					for(int j=0;j<infos.size();j++) {
						for (int i = 0; i < adapterUploadInfos.size(); i++) {
							if (adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(infos.get(j).getUrl())
									&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(infos.get(j).getUploadPath())) {
								adapterUploadInfos.get(i).setKbps("0KB/s");
								adapterUploadInfos.get(i).setStatus(3);
							}
						}
					}
					notifyDataSetChanged();
				}
			}

			@Override
			public void uploadResume(UploadInfo info) {
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepared();
				}
				for(int i=0;i<adapterUploadInfos.size();i++){
					if(adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(info.getUrl())
					&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(info.getUploadPath())) {
						adapterUploadInfos.get(i).setKbps("0KB/s");
						// Resume returns the row to status 0, which getView shows as waiting until
						// a progress event sets it to 1.
						adapterUploadInfos.get(i).setStatus(0);
					}

				}
				notifyDataSetChanged();
			}

			@Override
			public void uploadError(UploadInfo info) {

				for(int i=0;i<adapterUploadInfos.size();i++){
					if(adapterUploadInfos.get(i).getUrl() != null && adapterUploadInfos.get(i).getUrl().equals(info.getUrl())
							&& adapterUploadInfos.get(i).getUploadPath() != null && adapterUploadInfos.get(i).getUploadPath().equals(info.getUploadPath()) ) {
						LogUtil.d(UploadSectionAdapter.class,"uploadError i:"+i+"--" + info.getKbps()+"--" + info.getTotalSize()+"--" + info.getSendSize());
						adapterUploadInfos.get(i).setKbps("0KB/s");
						// Status 4 makes getView show the error icon and text and hide the size.
						adapterUploadInfos.get(i).setStatus(4);
					}

				}
				notifyDataSetChanged();
			}

			@Override
			public void uploadErrorPausedAll() {
				notifyDataSetChanged();
			}

			@Override
			public void uploadPrepareing() {
				// Both preparing callbacks only notify the listener and redraw.
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepareing();
				}
				notifyDataSetChanged();
			}

			@Override
			public void uploadResumeAllPrepareing() {
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepareing();
				}
				notifyDataSetChanged();
			}

			@Override
			public void uploadPrepared() {
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepared();
				}
				// Every type 3 row becomes waiting, whatever its previous status.
				for (int i = 0; i < adapterUploadInfos.size(); i++) {
					if (adapterUploadInfos.get(i).getType() == 3) {
						adapterUploadInfos.get(i).setStatus(0);
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void pauseAll() {
				LogUtil.d(UploadSectionAdapter.class,"pauseAll is enter");
				if (mOnAdapterDetailClick != null) {
					mOnAdapterDetailClick.onUploadPrepared();
				}
				// Every type 3 row becomes paused; unlike the single-upload pause, the speed
				// string is left as it was.
				for (int i = 0; i < adapterUploadInfos.size(); i++) {
					if (adapterUploadInfos.get(i).getType() == 3) {
						adapterUploadInfos.get(i).setStatus(3);
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void allUploadComplete() {
				LogUtil.d(UploadSectionAdapter.class,"allUploadComplete is enter");
				// Counts the rows still of type 3.
				int count = 0;
				if(adapterUploadInfos != null && adapterUploadInfos.size() > 0) {
					for (int i = 0; i < adapterUploadInfos.size(); i++) {
						if (adapterUploadInfos.get(i).getType() == 3) {
							count++;
						}
					}
				}
				// No uploads left: drop the uploading header at the top
				if(count == 0) {
					// Only index 0 is removed, and only if it is type 1, so this depends on the
					// uploading header being the first row; the header flags are not recomputed
					// here.
					if(adapterUploadInfos != null && adapterUploadInfos.size() > 0 && adapterUploadInfos.get(0).getType() == 1) {
						adapterUploadInfos.remove(0);
					}
				}
				notifyDataSetChanged();
			}

			@Override
			public void uploadErrorPauseAll(int error) {
				// Shows a toast for each of the three known codes; any other code produces
				// nothing, and there is no redraw.
				if (error == ConstantUtils.MANAGER_NETWORK_ERROR) {
					Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
				} else if (error == ConstantUtils.MANAGER_EXCESS_ERROR) {
					Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.download_access_phone_capacity),Toast.LENGTH_SHORT).show();
				} else if(error == ConstantUtils.MANAGER_DEVICE_OFFLINE_ERROR) {
					Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_device_offline_tip),Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns true at the first type 0 row; a null or empty list gives false.
	 */
	private boolean checkIsHasUploadedHeader(ArrayList<UploadInfo> infos){
		boolean isHasUploadedHeader = false;
		if(infos != null) {
			for(int i=0;i<infos.size();i++) {
				if(infos.get(i).getType() == 0) {
					isHasUploadedHeader = true;
					return isHasUploadedHeader;
				}
			}

		}
		return isHasUploadedHeader;
	}

	/**
	 * Header rows (types 0 and 1) are not counted. For example, [1, A(3), 0] sets uploading to
	 * true and uploaded to false.
	 */
	private synchronized void getHeaderStatus(){
		int uploadingCount = 0;
		int uploadedCount = 0;
		for(int i =0;i<adapterUploadInfos.size();i++){
			if(adapterUploadInfos.get(i).getType() == 3){
				uploadingCount++;
			}else if(adapterUploadInfos.get(i).getType() == 2){
				uploadedCount++;
			}
		}
		if(uploadingCount > 0){
			uploadingheaderClickable = true;
		}else{
			uploadingheaderClickable = false;
		}
		if(uploadedCount > 0){
			uploadedheaderClickable = true;
		}else{
			uploadedheaderClickable = false;
		}
		LogUtil.d(UploadSectionAdapter.class,"getHeaderStatus is enter uploadingHeader:"+uploadingCount+"--uploadedHeader:"+uploadedCount);
	}




	/**
	 * Redraws so that the visibility of the buttons and selection marks follows the new mode.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * The flags are recomputed on the new list before the redraw, so getView never reads flags
	 * that belong to the old list.
	 */
	public void setData(ArrayList<UploadInfo> info) {
		this.adapterUploadInfos = info;
		getHeaderStatus();
		notifyDataSetChanged();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Both header types stay pinned while their section scrolls.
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
		// Four view types match the row type codes 0 to 3 that getItemViewType returns directly,
		// so every row type must stay in that range.
		return 4;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return adapterUploadInfos != null ? adapterUploadInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return adapterUploadInfos != null && position < adapterUploadInfos.size() ? adapterUploadInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An out-of-range position falls back to the BaseAdapter default.
		return adapterUploadInfos != null && position < adapterUploadInfos.size() ? 
				adapterUploadInfos.get(position).getType() : super.getItemViewType(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is cast by the row's type on the assumption that the ListView only
		// reuses views of the same view type. Both header types share one layout and one holder
		// class.
		final UploadInfo uploadInfo = adapterUploadInfos.get(position); 
		DownloadingHeaderViewHolder downloadingHeaderholder = null;
		DownloadingViewHolder downloadingholder = null;
		DownloadViewHolder downloadholder = null;
		// Each type inflates its own layout with no parent and keeps the looked-up child views in
		// a holder stored as the view's tag.
		if (convertView == null) {
			if (uploadInfo.getType() == 1) {
				downloadingHeaderholder = new DownloadingHeaderViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_downing_header, null);
				downloadingHeaderholder.pause = (ImageView) convertView.findViewById(R.id.item_downloading_header_pause);
				downloadingHeaderholder.tv = (TextView) convertView.findViewById(R.id.item_downloading_header_tv);
				convertView.setTag(downloadingHeaderholder);
			}else if (uploadInfo.getType() == 0) {
				downloadingHeaderholder = new DownloadingHeaderViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_downing_header, null);
				downloadingHeaderholder.pause = (ImageView) convertView.findViewById(R.id.item_downloading_header_pause);            
				downloadingHeaderholder.tv = (TextView) convertView.findViewById(R.id.item_downloading_header_tv);
				convertView.setTag(downloadingHeaderholder);
			}else if (uploadInfo.getType() == 2) {
				downloadholder = new DownloadViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_download, null);
				downloadholder.name = (TextView) convertView.findViewById(R.id.item_download_name);
				downloadholder.select = (ImageView) convertView.findViewById(R.id.item_download_select);
				downloadholder.size = (TextView) convertView.findViewById(R.id.item_download_size);
				downloadholder.iv = (ImageView) convertView.findViewById(R.id.item_download_iv);
				convertView.setTag(downloadholder);
			}else if (uploadInfo.getType() == 3) {
				downloadingholder = new DownloadingViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_downloading, null);
				downloadingholder.progress = (RoundProgressBar) convertView.findViewById(R.id.item_downloading_progress);
				downloadingholder.pause = (ImageView) convertView.findViewById(R.id.item_downloading_pause_start);
				downloadingholder.name = (TextView) convertView.findViewById(R.id.item_downloading_name);   
				downloadingholder.speed = (TextView) convertView.findViewById(R.id.item_downloading_speed);
				downloadingholder.select = (ImageView) convertView.findViewById(R.id.item_downloading_select);   
				downloadingholder.size = (TextView) convertView.findViewById(R.id.item_downloading_size);  
				convertView.setTag(downloadingholder);
			}
		} else {
			if (uploadInfo.getType() == 1) {
				downloadingHeaderholder = (DownloadingHeaderViewHolder) convertView.getTag();
			}else if (uploadInfo.getType() == 0) {
				downloadingHeaderholder = (DownloadingHeaderViewHolder) convertView.getTag();
			}else if (uploadInfo.getType() == 2) {
				downloadholder = (DownloadViewHolder)convertView.getTag();
			}else if (uploadInfo.getType() == 3) {
				downloadingholder = (DownloadingViewHolder)convertView.getTag();
			}
		}

		// Each fill branch also requires its holder to be non-null; a type outside 0 to 3 returns
		// convertView without filling it.
		if (uploadInfo.getType() == 1 && downloadingHeaderholder != null) {
			downloadingHeaderholder.tv.setText(mContext.getString(R.string.uploading));
			if (editMode) {
				downloadingHeaderholder.pause.setVisibility(View.INVISIBLE);
				downloadingHeaderholder.pause.setClickable(false);
			}else{
				downloadingHeaderholder.pause.setVisibility(View.VISIBLE);
				downloadingHeaderholder.pause.setClickable(true);
			}
			// The first icon shows only when the manager reports all started and uploading rows
			// exist; otherwise the second one shows.
			if(uploadManager.isStartAll() && uploadingheaderClickable){
				downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_n));
			}else {
				downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause1_h));
			}
			// The click listener is set again on each bind. With no uploading rows the click does
			// nothing. Otherwise it pauses all uploads, or resumes all of them, but only after the
			// network, Wi-Fi and login checks pass.
			downloadingHeaderholder.pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(UploadSectionAdapter.class, "pause is onClick isStartAll:" + uploadManager.isStartAll());
					if(uploadingheaderClickable) {
						if (uploadManager.isStartAll()) {
							uploadManager.pauseAll();
						} else {
							if(!startCheckState(mContext)){
								return;
							}
							uploadManager.resumeAll();
						}
						notifyDataSetChanged();
					}
				}
			});
		}else if (uploadInfo.getType() == 0 && downloadingHeaderholder != null ) {
			// The finished header reuses the same holder, with a delete image in place of
			// pause/resume.
			downloadingHeaderholder.tv.setText(mContext.getString(R.string.complete));
			if (editMode) {
				downloadingHeaderholder.pause.setVisibility(View.INVISIBLE);
				downloadingHeaderholder.pause.setClickable(false);
			}else{
				downloadingHeaderholder.pause.setVisibility(View.VISIBLE);
				downloadingHeaderholder.pause.setClickable(true);
			}
			// Keeping the button enabled only when finished rows exist, and checking the flag
			// again on click, means delete does nothing on an empty section.
			if(uploadedheaderClickable) {
				downloadingHeaderholder.pause.setEnabled(true);
			}else{
				downloadingHeaderholder.pause.setEnabled(false);
			}
			downloadingHeaderholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selector_transport_delete));
			downloadingHeaderholder.pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(uploadedheaderClickable) {
						if (mOnAdapterDetailClick != null) {
							mOnAdapterDetailClick.onDeleteClick();
						}
					}
				}
			});
		}else if (uploadInfo.getType() == 2 && downloadholder != null){
			if (editMode) {
				downloadholder.select.setVisibility(View.VISIBLE);
			}else {
				downloadholder.select.setVisibility(View.INVISIBLE);
			}
			if(uploadInfo.isSelected()){
				downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
			}else {
				downloadholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
			}
			// The shown name is the text after the last '/': "/a/b/photo.jpg" gives "photo.jpg",
			// and with no '/' lastIndexOf returns -1, so the whole url is used.
			String name = uploadInfo.getUrl().substring(uploadInfo.getUrl().lastIndexOf("/") + 1,uploadInfo.getUrl().length());
			downloadholder.name.setText(name);
			downloadholder.size.setText(UIUtility.sizeToShow(uploadInfo.getTotalSize()));
			// The icon comes from the first extension array that the name ends with, tested in
			// this order, and falls back to the unknown-file icon.
			if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingImage))){
				downloadholder.iv.setImageResource(R.drawable.file_list_photo_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPdf))){
				downloadholder.iv.setImageResource(R.drawable.file_list_pdf_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingWord))){
				downloadholder.iv.setImageResource(R.drawable.file_list_w_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingExcel))){
				downloadholder.iv.setImageResource(R.drawable.file_list_x_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText))){
				downloadholder.iv.setImageResource(R.drawable.file_list_txt_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText2))){
				downloadholder.iv.setImageResource(R.drawable.file_list_file_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingAudio))){
				downloadholder.iv.setImageResource(R.drawable.file_list_music_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPPT))){
				downloadholder.iv.setImageResource(R.drawable.file_list_ppt_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingVideo))){
				downloadholder.iv.setImageResource(R.drawable.file_list_video_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPackage))){
				downloadholder.iv.setImageResource(R.drawable.file_list_android_n);
			}else if(Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingZip))){
				downloadholder.iv.setImageResource(R.drawable.file_list_zip_n);
			}else {
				downloadholder.iv.setImageResource(R.drawable.file_list_unknown_n);
			}
		}else if (uploadInfo.getType() == 3 && downloadingholder != null){
			int progress = 0;
			// The total is checked to avoid division by zero. Multiplying by 100 before the
			// integer division keeps small fractions: 250 of 1000 gives 25, while 250 / 1000 * 100
			// would give 0.
			if(uploadInfo.getTotalSize() != 0){
				long complete = uploadInfo.getSendSize();
				long total = uploadInfo.getTotalSize();
				progress =  (int)Math.abs(100 * complete / total);
			}
			downloadingholder.progress.setProgress(progress);
			if (editMode) {
				downloadingholder.select.setVisibility(View.VISIBLE);
			}else {
				downloadingholder.select.setVisibility(View.INVISIBLE);
			}
			if(uploadInfo.isSelected()){
				downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_h));
			}else {
				downloadingholder.select.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_list_select_n));
			}

			// Status 3 is paused, 4 is error, 0 is waiting, and any other status, such as 1, shows
			// the live speed string.
			if(uploadInfo.getStatus() == 3){
				downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_play_n));
				downloadingholder.speed.setText(mContext.getResources().getString(R.string.pause));
				downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
				downloadingholder.size.setVisibility(View.VISIBLE);
				downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
			}else if(uploadInfo.getStatus() == 4){
				downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_fail_n));
				downloadingholder.speed.setText(mContext.getResources().getString(R.string.upload_error));
				downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.pause_tips));
				downloadingholder.size.setVisibility(View.INVISIBLE);
				downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.pause_tips));
			}else if(uploadInfo.getStatus() == 0){
				downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
				downloadingholder.size.setVisibility(View.VISIBLE);
				downloadingholder.speed.setText(mContext.getResources().getString(R.string.upload_wait));
				downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
				downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
			}else{
				downloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
				downloadingholder.size.setVisibility(View.VISIBLE);
				downloadingholder.speed.setText(uploadInfo.getKbps());
				downloadingholder.speed.setTextColor(mContext.getResources().getColor(R.color.common_sub_title));
				downloadingholder.progress.setCricleProgressColor(mContext.getResources().getColor(R.color.progress_finish));
			}
			// The size text is set in every status, even when the error branch has hidden it.
			downloadingholder.size.setText(UIUtility.sizeToShow(uploadInfo.getTotalSize()));
			String name = uploadInfo.getUrl().substring(uploadInfo.getUrl().lastIndexOf("/") + 1,uploadInfo.getUrl().length());
			downloadingholder.name.setText(name);

			// The click listener captures this bind's row and holder; a later rebind of the view
			// replaces the listener.
			final DownloadingViewHolder finalDownloadingholder = downloadingholder;
			downloadingholder.pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.d(UploadSectionAdapter.class, "pause onClick position:" + position + "--downloadInfo.getStatus():" + uploadInfo.getStatus() + "uploadInfo: " + uploadInfo);
					// Uploading or waiting rows are paused; paused or failed rows are resumed
					// after the checks pass.
					if (uploadInfo.getStatus() == 1 || uploadInfo.getStatus() == 0) {
						uploadManager.pause(uploadInfo);
					} else if (uploadInfo.getStatus() == 3 || uploadInfo.getStatus() == 4) {
						if(!startCheckState(mContext)){
							return;
						}
						uploadManager.resume(uploadInfo);
						// The row is shown as waiting at once, before any manager callback
						// arrives.
						finalDownloadingholder.pause.setImageDrawable(mContext.getResources().getDrawable(R.drawable.home_transmit_body_list_pause_n));
						finalDownloadingholder.speed.setText(mContext.getResources().getString(R.string.upload_wait));
						finalDownloadingholder.size.setVisibility(View.VISIBLE);
						// Setting status 0 here means a second click before the callback pauses
						// the upload rather than resuming it again.
						uploadInfo.setStatus(0);
					}

				}
			});

		}
		return convertView;
	}

	/**
	 * The checks run in order: network available, then the Wi-Fi-only preference against a network
	 * state other than "WIFI", then a non-null login handle. The first one that fails shows its
	 * toast and returns false.
	 */
	private boolean startCheckState(Context context){
		boolean canStart = false;
		if (!NetWorkUtils.isNetWorkAvailable(context)) {
			Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
		}else if(PreferenceUtils.getWifiOpen("wifi") && !(NetWorkUtils.getNetWorkState(mContext).equals("WIFI")) ){
			Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.wifi_tips), Toast.LENGTH_SHORT).show();
		}else if(LoginManager.getInstance().getDmssLoginHandle() == null){
			Toast.makeText(mContext.getApplicationContext(), mContext.getApplicationContext().getResources().getString(R.string.common_device_offline_tip),Toast.LENGTH_SHORT).show();
		}else {
			canStart = true;
		}
		return  canStart;
	}

	/**
	 * Caches the header's views so that rebinding skips findViewById.
	 */
	class DownloadingHeaderViewHolder{
		TextView tv;
		ImageView pause;
	}
	
	/**
	 * Views of a finished-upload row.
	 */
	class DownloadViewHolder{
		TextView name;
		TextView size;
		ImageView iv;
		ImageView select;
	}
	
	/**
	 * Views of an in-progress row, including the progress ring and the pause/resume button.
	 */
	class DownloadingViewHolder{
		RoundProgressBar progress;
		TextView name;
		TextView speed;
		TextView size;
		ImageView select;
		ImageView pause;
	}

	/**
	 * onDeleteClick comes from the finished header. onUploadPrepared fires on pause, resume,
	 * pause-all and prepared events, and onUploadPrepareing fires on the two preparing events.
	 */
	public interface UploadSectionListener {
		public void onDeleteClick();
		public void onUploadPrepared();
		public void onUploadPrepareing();

	}

}
