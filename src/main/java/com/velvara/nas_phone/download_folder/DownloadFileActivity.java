/*
 * Shows the files downloaded to the phone for one category chosen by the title extra, opens a
 * tapped file by its ending, and lets the user select and delete files. onCreate reads the title,
 * wires the views, then runs GetDataAsyncTask. That task fills the shared infos list in the
 * background, either from NAS_SqlTool records for a save type or, for the surveillance title, from
 * .jpg snapshots scanned under the NAS folders on external storage. It sorts the list newest first
 * and hands it to DownloadFileAdapter. In edit mode, entered by the choice button or a long press,
 * mSelectInfos is kept in step with each item's selected flag. The bottom bar then opens a confirm
 * dialog whose DeleteAsyncTask removes files or records, reloads infos the same way and leaves
 * edit mode.
 */
package com.velvara.nas_phone.download_folder;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.music.musicplay.MusicPlayDownloadActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.OpenFiles;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadFileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the category title. initData reads it, and every branch compares it
	 * against the home_* string resources.
	 */
	public static final String DOWNLOAD_TITLE = "download_title";
	/**
	 * Request code for the record playback screen. onActivityResult reloads the list only for this
	 * code with RESULT_OK.
	 */
	public static final int OPEN_FILE_PLAYBACK = 1001;
	/**
	 * Shown in the header outside edit mode and used by both tasks to pick the data source.
	 */
	private String title;
	private ImageView mSelectAll;
	private ImageView mBack;
	private TextView mCancel;
	private TextView mTitle;
	private ImageView mChoice;
	private LinearLayout mBottom;
	private ListView mListView;
	private RelativeLayout mNoContent;
	/**
	 * True while every item is selected. The select-all button toggles from it, item taps
	 * recompute it, and showEditMode resets it.
	 */
	private boolean selectAllMode;
	/**
	 * While true, a tap toggles an item's selection instead of opening the file, and back leaves
	 * edit mode instead of finishing.
	 */
	private boolean editMode;

	private ImageView mDeleteView;

	private CustomDialog mDeleteDeviceDialog;
	/**
	 * Set back to null whenever its dialog is closed, so deleteSur builds a new dialog only when
	 * none is held.
	 */
	private CustomDialog mSurDeleteDeviceDialog;

	/**
	 * The list on display. Both tasks reassign it, and the adapter receives it through the
	 * constructor or setData, so selection flags set on its items show up in the rows.
	 */
	private List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
	/**
	 * Holds the same objects as infos that the user has selected. DeleteAsyncTask works only from
	 * this list.
	 */
	private List<DownloadInfo> mSelectInfos = new ArrayList<DownloadInfo>();

	private final String SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Folder scanned for surveillance recordings. Each .jpg found here becomes an entry for the
	 * .dav file with the same base name.
	 */
	private String VIDEOPATH = SDCARD + "/NAS/snapshot/video/";

	/**
	 * Snapshot folder. Each .jpg found here becomes a picture entry.
	 */
	private String IMGPATH = SDCARD + "/NAS/snapshot/";


	private DownloadFileAdapter mAdapter;

	/**
	 * Output of getFilePath, cleared on each call. The surveillance branches therefore read the
	 * VIDEOPATH result fully before scanning IMGPATH.
	 */
	private ArrayList<String> mVideoFilePath = new ArrayList<String>();

	/**
	 * Whether deleting database records also removes the local files. It starts true, is toggled
	 * in the delete dialog, and is reset to true on cancel and after each delete.
	 */
	private boolean deleteExits = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_file);

		// The order matters: initView writes title into the header, so initData must run first,
		// and getData passes title to the task.
		initData();
		initView();
		getData();
	}

	private void getData() {
		// title becomes the task's only parameter and is read back as type in doInBackground.
		new GetDataAsyncTask().execute(title);
	}

	private void initData() {
		Intent intent = getIntent();
		if(intent != null){
			// Without the extra, title stays null, no branch matches, and the list stays empty.
			title = intent.getStringExtra(DOWNLOAD_TITLE);
		}
	}

	private void initView() {
		mNoContent = (RelativeLayout) findViewById(R.id.activity_download_nocontent);
		mSelectAll= (ImageView) findViewById(R.id.activity_download_select_all);
		mBack = (ImageView) findViewById(R.id.activity_download_iv_menu);
		mTitle = (TextView) findViewById(R.id.activity_download_title);
		mChoice = (ImageView) findViewById(R.id.activity_download_menu_choice);
		mCancel = (TextView) findViewById(R.id.activity_download_menu_cancel);
		mTitle.setText(title);

		mSelectAll.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mChoice.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		mDeleteView = (ImageView) findViewById(R.id.activity_download_delete_img);

		mListView = (ListView) findViewById(R.id.activity_download_listview);
		mBottom = (LinearLayout) findViewById(R.id.activity_download_bottom);
		mBottom.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap flips the item's flag and adds the same object to, or removes
				// it from, mSelectInfos, so the two never disagree.
				if(editMode){
					if(infos.get(position).isSelected()){
						infos.get(position).setSelected(false);
						mSelectInfos.remove(infos.get(position));
					}else {
						infos.get(position).setSelected(true);
						mSelectInfos.add(infos.get(position));
					}
					// Pushes the changed flags to the rows.
					mAdapter.setData(infos);

					// The active delete icon is shown only while at least one item is selected.
					if(mSelectInfos != null && mSelectInfos.size() > 0){
						mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_selector));
					}else {
						mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_d));
					}

					// For example, with 3 items and all 3 selected, the checked icon appears and
					// selectAllMode becomes true, so the next select-all tap clears everything.
					if(mSelectInfos.size() == infos.size()){
						mSelectAll.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_title_check_all_h));
						selectAllMode = true;
					}else{
						mSelectAll.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_title_check_all_n));
						selectAllMode = false;
					}
					// The header shows the selection count, for example "2" after two items are
					// tapped.
					mTitle.setText(getString(R.string.main_top_title_choose_count, "" + mSelectInfos.size()));
				}else{
					// name and path hold the same value, so the file type is judged from the
					// ending of the full path.
					String name = infos.get(position).getPath();
					final String path = infos.get(position).getPath();
					//判断文件是否存在，如果不存在，则提示
					if (new File(path).exists()) {
						try {
							// 图片
							if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingImage))) {

								// The image viewer receives a one-element list holding this file
								// at position 0, with the local open type.
								ArrayList<PhotoBean> mPhotoBeens = new ArrayList<PhotoBean>();
								PhotoBean bean = new PhotoBean();
								bean.setOriginalPath(infos.get(position).getPath());
								mPhotoBeens.add(bean);
								Intent intent = new Intent(DownloadFileActivity.this, ImageActivity.class);
								intent.putExtra("position", 0);
								intent.putParcelableArrayListExtra("urls", mPhotoBeens);
								intent.putExtra("open_type", ImageActivity.TYPE_LOCAL);
								startActivity(intent);
							}//音频
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingAudio))) {
								Intent intent = new Intent(DownloadFileActivity.this,
										MusicPlayDownloadActivity.class);
								intent.putExtra("download_path",path);
								intent.putExtra("play_type",MusicPlayDownloadActivity.TYPE_OFFLINE);
								startActivity(intent);
							}//PDF
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPdf))) {
								// The OpenFiles helpers build a view intent for the file. If no
								// app can handle it, startActivity throws, and the catch below
								// turns that into the file_canot_open toast.
								Intent intent = OpenFiles.getPdfFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							}//WORD
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingWord))) {
								Intent intent = OpenFiles.getWordFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							}//EXCEL
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingExcel))) {
								Intent intent = OpenFiles.getExcelFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							}//TXT
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText))) {
								Intent intent = OpenFiles.getTextFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							} else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText2))) {
								Intent intent = OpenFiles.getTextFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							} else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPPT))) {
								Intent intent = OpenFiles.getPPTFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							}//DAV //录像
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingRecord))) {
								// The ending is swapped for .dav, for example "abc.jpg" becomes
								// "abc.dav", so playback gets the recording that matches the
								// snapshot.
								String recordPath = infos.get(position).getPath();
								recordPath = recordPath.substring(0, recordPath.lastIndexOf(".")) + ".dav";
								Intent intent = OpenFiles.getRecordFileIntent(DownloadFileActivity.this, recordPath);
								// 跳转视频回放，等待回放界面返回
								startActivityForResult(intent, OPEN_FILE_PLAYBACK);
							}//视频
							else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingVideo))) {
								Intent intent = OpenFiles.getVideoFileIntent(DownloadFileActivity.this, new File(path));
								startActivity(intent);
							}//没有相关的文件
							else {
								// Reached when no ending array matched.
								Toast.makeText(DownloadFileActivity.this,
										getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(DownloadFileActivity.this, R.string.file_canot_open, Toast.LENGTH_SHORT).show();
						}

					} else {
						// The stored path no longer exists on disk.
						Toast.makeText(DownloadFileActivity.this,
								getResources().getString(R.string.file_unexist), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// A long press in edit mode leaves edit mode and clears every selection. Otherwise it
		// enters edit mode and toggles the pressed item, the same way a tap does.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(editMode){
					mAdapter.setEditMode(false);
					showEditMode(false);
					for (int i = 0 ; i < infos.size(); i++){
						infos.get(i).setSelected(false);
					}
					mSelectInfos.clear();
					selectAllMode = false;
				}else{
					mAdapter.setEditMode(true);
					showEditMode(true);
					if(infos.get(position).isSelected()){
						infos.get(position).setSelected(false);
						mSelectInfos.remove(infos.get(position));
					}else {
						infos.get(position).setSelected(true);
						mSelectInfos.add(infos.get(position));
					}
					mAdapter.setData(infos);

					if(mSelectInfos != null && mSelectInfos.size() > 0){
						mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_selector));
					}else {
						mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_d));
					}

					if(mSelectInfos.size() == infos.size()){
						mSelectAll.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_title_check_all_h));
						selectAllMode = true;
					}else{
						mSelectAll.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_title_check_all_n));
						selectAllMode = false;
					}
					mTitle.setText(getString(R.string.main_top_title_choose_count, "" + mSelectInfos.size()));
				}
				// Returning true consumes the event, so no item click follows the long press.
				return true;
			}
		});
		// The screen starts in normal mode.
		showEditMode(false);

		// Stays disabled until a load's onPostExecute finds at least one item.
		mChoice.setEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Switches the header buttons, title and bottom bar between edit and normal layouts. It does
	 * not touch item flags or mSelectInfos, so callers clear those themselves.
	 */
	private void showEditMode(boolean mode) {
		if (mode) {
			mSelectAll.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.INVISIBLE);
			mChoice.setVisibility(View.INVISIBLE);
			mCancel.setVisibility(View.VISIBLE);
			mBottom.setVisibility(View.VISIBLE);
			// The bottom padding equals the bar height, so the last rows are not covered by the
			// bar. getHeight returns 0 if the bar has not been laid out yet.
			mListView.setPadding(0, 0, 0, mBottom.getHeight());
			mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
			mTitle.setText(getString(R.string.main_top_title_choose_count, "" + mSelectInfos.size()));
		} else {
			mSelectAll.setVisibility(View.INVISIBLE);
			mBack.setVisibility(View.VISIBLE);
			mChoice.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.INVISIBLE);
			mBottom.setVisibility(View.INVISIBLE);
			mListView.setPadding(0, 0, 0, 0);
			mTitle.setText(title);
		}
		// Runs in both modes, so a fresh edit session starts with select-all unchecked.
		selectAllMode = false;
		editMode = mode;
	}

	/**
	 * Parses strDateTime with strFormat and rewrites it as "yyyy-MM-dd HH:mm:ss", dropping any
	 * milliseconds. If parsing fails, date stays null and the calendar keeps the current time, so
	 * the result is now rather than null. Null is returned only if something in the outer try
	 * throws, such as an invalid pattern.
	 */
	private String getTimeByString(String strDateTime, String strFormat) {
		String strDate = null;
		try {
			// 设定日期
			SimpleDateFormat formatter = new SimpleDateFormat(strFormat, Locale.US);
			Date date = null;
			try {
				date = formatter.parse(strDateTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// 获取年月日

			Calendar calendar = Calendar.getInstance();

			if (date != null) {
				calendar.setTime(date);
			}

			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int seconds = calendar.get(Calendar.SECOND);

			// Every field after the year is zero-padded to two digits, which keeps these strings
			// in lexical order by time for NEWEST_FIRST.
			strDate = String.format(Locale.US, "%4d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, seconds);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDate;
	}

	/**
	 * Compares download_date strings in reverse, so later dates come first when both use the
	 * zero-padded "yyyy-MM-dd HH:mm:ss" layout. A null on one side puts the null item first. When
	 * either date is null, the result is -1 whichever side it is.
	 */
	private static final Comparator<DownloadInfo> NEWEST_FIRST = new Comparator<DownloadInfo>() {
		public int compare(DownloadInfo object1, DownloadInfo object2) {
			int result = -1;
			if (object1 == null && object2 == null)
				result = 0;
			else if (object1 == null)
				result = -1;
			else if (object2 == null)
				result = 1;
			else if (object1.getDownload_date() == null || object2.getDownload_date() == null)
				result = -1;
			else
				result = object2.getDownload_date().compareTo(object1.getDownload_date());
			return result;
		}

	};

	/**
	 * Loads the list off the main thread. onPreExecute and onPostExecute run on the main thread
	 * around it, showing and then hiding the progress dialog.
	 */
	class GetDataAsyncTask extends AsyncTask<String, Void, Void> {

		String type;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(false);
		}

		@Override
		protected Void doInBackground(String... params) {
			type = params[0];

			// Starts a new list; the adapter keeps the old one until onPostExecute hands this one
			// over. The database branches replace it again, the surveillance branch appends to it.
			infos = new ArrayList<DownloadInfo>();

			// The photo, music, video and file titles each map to a save type string for the
			// NAS_SqlTool query, whose result replaces infos.
			if (type != null && type.equals(getApplicationContext().getResources().getString(R.string.home_photo))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("photo");
			} else if (type != null && type.equals(getApplicationContext().getResources().getString(R.string.home_music))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("music");
			} else if (type != null && type.equals(getApplicationContext().getResources().getString(R.string.home_video))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("video");
			} else if (type != null && type.equals(getApplicationContext().getResources().getString(R.string.home_sur))) {

				// Each .jpg under VIDEOPATH stands for a recording. For example,
				// ".../video/abc.jpg" gives the file name "abc.dav" and the path
				// ".../video/abc.dav".
				getFilePath(VIDEOPATH);
				if(mVideoFilePath != null && mVideoFilePath.size() > 0){
					for(int i = 0;i < mVideoFilePath.size(); i++){
						DownloadInfo downloadInfo = new DownloadInfo();
						String name = mVideoFilePath.get(i);
						downloadInfo.setFileName(name.substring(name.lastIndexOf("/") +1, name.lastIndexOf(".")) +".dav");
						downloadInfo.setPath(name.substring(0, name.lastIndexOf(".")) +".dav");
						// The size is taken from the .dav file, not from the snapshot.
						downloadInfo.setEndPos(Utils.getFileSize(new File(name.substring(0, name.lastIndexOf(".")) +".dav")));
						LogUtil.d(DownloadFileActivity.class, "name:" + name);
						File file = new File(name.substring(0, name.lastIndexOf(".")) +".dav");
						// The date comes from the .dav file's modified time when the file exists.
						// Otherwise it is parsed from the base name with the yyyyMMddHHmmssSSS
						// pattern.
						if(file != null && file.exists()){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = new Date(file.lastModified());
							downloadInfo.setDownload_date(sdf.format(date));
						}else {
							name = name.substring(name.lastIndexOf("/") +1, name.lastIndexOf("."));
							downloadInfo.setDownload_date(getTimeByString(name, "yyyyMMddHHmmssSSS"));
						}
						infos.add(downloadInfo);
					}
				}

				// This scan clears the video results. Replacing the ending with .jpg leaves these
				// paths unchanged. The filter accepts only names ending in .jpg, so the video
				// subfolder is not listed here and its snapshots are not counted twice.
				getFilePath(IMGPATH);
				if(mVideoFilePath != null && mVideoFilePath.size() > 0){
					for(int i = 0;i < mVideoFilePath.size(); i++){
						DownloadInfo downloadInfo = new DownloadInfo();
						String name = mVideoFilePath.get(i);
						downloadInfo.setFileName(name.substring(name.lastIndexOf("/") +1, name.lastIndexOf(".")) +".jpg");
						downloadInfo.setPath(name.substring(0, name.lastIndexOf(".")) +".jpg");
						downloadInfo.setEndPos(Utils.getFileSize(new File(name.substring(0, name.lastIndexOf(".")) +".jpg")));
						LogUtil.d(DownloadFileActivity.class, "name:" + name);
						File file = new File(name.substring(0, name.lastIndexOf(".")) +".jpg");
						if(file != null && file.exists()){
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = new Date(file.lastModified());
							downloadInfo.setDownload_date(sdf.format(date));
						}else {
							name = name.substring(name.lastIndexOf("/") +1, name.lastIndexOf("."));
							downloadInfo.setDownload_date(getTimeByString(name, "yyyyMMddHHmmssSSS"));
						}
						infos.add(downloadInfo);
					}
				}
				LogUtil.d(DownloadFileActivity.class, "mVideoFilePath:" + mVideoFilePath.size());
			} else if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_file))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("file");
			}

			// Applies the same newest-first order to every branch.
			Collections.sort(infos, NEWEST_FIRST);


			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			hideProgressDialog();

			// Shows the empty view when there are no items. The choice button is enabled only when
			// there is something to select.
			if(infos != null && infos.size() == 0){
				mNoContent.setVisibility(View.VISIBLE);
				mChoice.setEnabled(false);
			}else if (infos != null && infos.size() > 0){
				mChoice.setEnabled(true);
			}

			// The first load creates the adapter. Later loads pass the new list through setData,
			// because infos is a new object each time.
			if(mAdapter == null){
				mAdapter = new DownloadFileAdapter(DownloadFileActivity.this, infos);
				mListView.setAdapter(mAdapter);
			}else {
				mAdapter.setData(infos);
			}

		}
	}

	/**
	 * Fills mVideoFilePath with the .jpg entries directly in path. A directory is visited only if
	 * its name also passes the .jpg filter.
	 */
	private void getFilePath(String path) {
		mVideoFilePath.clear();
		if (path != null){
			File file = new File(path);
			File[] tempList = file.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					// The ending test ignores case, so ".JPG" is accepted.
					return pathname.getName().toLowerCase(Locale.US).endsWith(".jpg");
				}
			});
			// listFiles returns null when path is missing or is not a directory, and the list then
			// stays empty.
			if(tempList != null){
				LogUtil.d(DownloadFileActivity.class, "getFilePath length:" + tempList.length);
				for (File tempFile : tempList) {
					if (tempFile.isDirectory()) {
						getFilePath(tempFile.getPath());
					} else {
						mVideoFilePath.add(tempFile.getPath());
					}
				}
				// Sorts paths in reverse string order, so timestamp-named files come out with the
				// later names first.
				Collections.sort(mVideoFilePath, new Comparator<String>() {
					public int compare(String object1, String object2) {
						return object2.compareTo(object1);
					}
				});
				LogUtil.d(DownloadFileActivity.class, "4444" );
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.activity_download_iv_menu:
				finish();
				break;
			case R.id.activity_download_select_all:
				// If all items are selected, everything is deselected. Otherwise every item is
				// selected and mSelectInfos becomes a copy of infos; clearing it first keeps the
				// copy free of duplicates.
				if (selectAllMode) {
					for (int i = 0; i < infos.size(); i++) {
						infos.get(i).setSelected(false);
					}
					mSelectInfos.clear();

					mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
				} else {
					for (int i = 0; i < infos.size(); i++) {
						infos.get(i).setSelected(true);
					}
					mSelectInfos.clear();
					mSelectInfos.addAll(infos);

					mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
				}
				mAdapter.setData(infos);
				selectAllMode = !selectAllMode;

				if(mSelectInfos != null && mSelectInfos.size() > 0){
					mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_selector));
				}else {
					mDeleteView.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_d));
				}

				mTitle.setText(getString(R.string.main_top_title_choose_count, "" + mSelectInfos.size()));
				break;

			// Enters edit mode with nothing selected.
			case R.id.activity_download_menu_choice:
				mAdapter.setEditMode(true);
				showEditMode(true);
				break;

			case R.id.activity_download_menu_cancel:
				clickCancel();
				break;

			case R.id.activity_download_bottom:
				// The bar ignores taps while nothing is selected. The surveillance title goes to
				// deleteSur, which deletes files only. Other titles go to delete, which removes
				// records and optionally their files.
				if(mSelectInfos.size() != 0){
					if (title != null && title
							.equals(getApplicationContext().getResources().getString(R.string.home_sur))) {
						// 删除
						deleteSur();
					}else {
						// 删除
						delete();
					}
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case OPEN_FILE_PLAYBACK: {
				// Any other result leaves the current list as it is.
				if (resultCode == RESULT_OK) {
					getData();
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Leaves edit mode and clears every flag and mSelectInfos. Both the cancel button and the back
	 * key use it.
	 */
	private void clickCancel() {
		mAdapter.setEditMode(false);
		showEditMode(false);
		for (int i = 0 ; i < infos.size(); i++){
			infos.get(i).setSelected(false);
		}
		mSelectInfos.clear();
		selectAllMode = false;
	}

	/**
	 * Builds the confirm dialog for surveillance files. Confirm dismisses it and starts
	 * DeleteAsyncTask. Both buttons null the field so a later tap can open a new dialog.
	 */
	private void deleteSur() {
		View view = View.inflate(DownloadFileActivity.this, R.layout.dialog_delete, null);
		TextView alertMessage = (TextView) view.findViewById(R.id.dialog_delete_message);
		alertMessage.setText(R.string.delete_tip);

		TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSurDeleteDeviceDialog.dismiss();
				mSurDeleteDeviceDialog = null;
				new DeleteAsyncTask().execute();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSurDeleteDeviceDialog.dismiss();
				mSurDeleteDeviceDialog = null;

			}
		});

		// Creates and shows a dialog only when none is currently held.
		if (mSurDeleteDeviceDialog == null) {
			mSurDeleteDeviceDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
			mSurDeleteDeviceDialog.show();
		}

	}

	/**
	 * 删除确认对话框，可选择是否同时删除本地文件
	 */
	private void delete() {

		// This layout adds a checkbox image bound to deleteExits.
		View view = View.inflate(DownloadFileActivity.this, R.layout.dialog_delete_origin, null);
		TextView alertMessage = (TextView) view.findViewById(R.id.dialog_delete_message);
		alertMessage.setText(R.string.delete_tip);

		TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDeviceDialog.dismiss();

				// DeleteAsyncTask reads deleteExits in the background, so the checkbox state at
				// the moment of confirming decides whether files go too.
				new DeleteAsyncTask().execute();
			}
		});

		final ImageView mSelect = (ImageView) view.findViewById(R.id.dialog_delete_select);
		// The checkbox image starts from the current value.
		if (deleteExits) {
			mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
		} else {
			mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
		}
		mSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteExits) {
					mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
				} else {
					mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
				}
				deleteExits = !deleteExits;

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores the default, so the next dialog opens checked.
				deleteExits = true;
				mDeleteDeviceDialog.dismiss();
			}
		});

		// Each call builds a new dialog and replaces the field.
		mDeleteDeviceDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
		mDeleteDeviceDialog.show();

	}

	/**
	 * Deletes the selected items, then rebuilds infos from the same sources as GetDataAsyncTask so
	 * the screen matches disk and database.
	 */
	class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// For a .dav entry, both the recording and the .jpg with the same base name are
			// removed; for example, "abc.dav" also removes "abc.jpg". Picture entries remove only
			// their own file.
			if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_sur))) {
				for(int i = 0; i < mSelectInfos.size(); i++){
					String path = mSelectInfos.get(i).getPath();
					if(path.endsWith(".dav")){
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
						File fileImg = new File(path.substring(0, path.lastIndexOf(".")) + ".jpg");
						if (fileImg.exists()) {
							fileImg.delete();
						}
					}else {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}else{
				// Database records are removed by URL before any file is touched.
				for (int i = 0; i < mSelectInfos.size(); i++) {
					NAS_SqlTool.getInstance(getApplicationContext()).deleteDownloadInfoByUrl(mSelectInfos.get(i).getUrl());
				}

				// With the option on, each file is looked up as the download folder for the item's
				// save type plus "/" plus its file name.
				if(deleteExits){
					for(int i = 0; i < mSelectInfos.size(); i++){
						String path = CacheUtils.getDownloadFoldPath(getApplicationContext(), mSelectInfos.get(i).getsaveType()) + "/" + mSelectInfos.get(i).getFileName();
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}

					}
				}
			}

			if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_photo))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("photo");
			} else if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_music))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("music");
			} else if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_video))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("video");
			} else if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_sur))) {

				// A new list: the adapter keeps showing the old one until onPostExecute.
				infos = new ArrayList<DownloadInfo>();
				// Rebuilt as in GetDataAsyncTask, except that every date is parsed from the base
				// name instead of being taken from the file's modified time.
				getFilePath(VIDEOPATH);
				if(mVideoFilePath != null && mVideoFilePath.size() > 0){
					for(int i = 0;i < mVideoFilePath.size(); i++){
						DownloadInfo downloadInfo = new DownloadInfo();
						String name = mVideoFilePath.get(i);
						downloadInfo.setFileName(name.substring(name.lastIndexOf("/") +1, name.lastIndexOf(".")) +".dav");
						downloadInfo.setPath(name.substring(0, name.lastIndexOf(".")) +".dav");
						downloadInfo.setEndPos(Utils.getFileSize(new File(name.substring(0, name.lastIndexOf(".")) +".dav")));
						LogUtil.d(DownloadFileActivity.class, "name:" + name);
						name = name.substring(name.lastIndexOf("/") +1, name.lastIndexOf("."));
						downloadInfo.setDownload_date(getTimeByString(name, "yyyyMMddHHmmssSSS"));
						infos.add(downloadInfo);
					}
				}

				getFilePath(IMGPATH);
				if(mVideoFilePath != null && mVideoFilePath.size() > 0){
					for(int i = 0;i < mVideoFilePath.size(); i++){
						DownloadInfo downloadInfo = new DownloadInfo();
						String name = mVideoFilePath.get(i);
						downloadInfo.setFileName(name.substring(name.lastIndexOf("/") +1, name.lastIndexOf(".")) +".jpg");
						downloadInfo.setPath(name.substring(0, name.lastIndexOf(".")) +".jpg");
						downloadInfo.setEndPos(Utils.getFileSize(new File(name.substring(0, name.lastIndexOf(".")) +".jpg")));
						LogUtil.d(DownloadFileActivity.class, "name:" + name);
						name = name.substring(name.lastIndexOf("/") +1, name.lastIndexOf("."));
						downloadInfo.setDownload_date(getTimeByString(name, "yyyyMMddHHmmssSSS"));
						infos.add(downloadInfo);
					}
				}
				LogUtil.d(DownloadFileActivity.class, "mVideoFilePath:" + mVideoFilePath.size());
			} else if (title != null && title
					.equals(getApplicationContext().getResources().getString(R.string.home_file))) {
				infos = NAS_SqlTool.getInstance(getApplicationContext())
						.getDownloadedInfosBySaveType("file");
			}

			// Same newest-first order as GetDataAsyncTask.
			Collections.sort(infos, NEWEST_FIRST);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Resets the option so the next delete dialog starts checked.
			deleteExits = true;
			hideProgressDialog();

			// The old selection is cleared because the reloaded list holds new objects.
			mSelectInfos.clear();
			LogUtil.d(DownloadFileActivity.class, "onPostExecute infos " + infos.size());

			// The adapter is null only if no load has finished yet.
			if(mAdapter != null){
				mAdapter.setData(infos);
				mAdapter.setEditMode(false);
			}

			if(infos != null && infos.size() == 0){
				mNoContent.setVisibility(View.VISIBLE);
				mChoice.setEnabled(false);
			}else if (infos != null && infos.size() > 0){
				mChoice.setEnabled(true);
			}
			// Restores the normal header and title, and clears editMode.
			showEditMode(false);
		}
	}

	@Override
	public void onBackPressed() {
		if(editMode){
			clickCancel();
		}else {
			super.onBackPressed();
		}
	}
}
