/*
 * Lists the device's videos from MediaStore one page at a time and lets the user pick some to
 * queue for upload to a remote folder. Each resume checks storage permission and either shows a
 * tip dialog that leads to a permission request, or posts MSG_REQUERY_NEXT to mHandler. The
 * handler starts a LoadDataAsyncTask, which queries one page off the UI thread into mPendingItems
 * and uploadedVideo; onPostExecute then moves the pending beans into items, the adapter's list,
 * works out the next page position and refreshes. Load-more callbacks post the same message while
 * mHasMore holds. Selection lives in each VideoBean's flag and in selectedItems, and upload hands
 * their paths to UploadManager.
 */
package com.velvara.nas_phone.video.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvara.library.ui.adapter.HFBaseAdapter;
import com.velvara.library.ui.adapter.MultiItemTypeAdapter;
import com.velvara.library.ui.adapter.ViewHolder;
import com.velvara.library.ui.view.HFLoadMoreWrapper;
import com.velvara.library.ui.view.HFRecyclerView;
import com.velvara.library.ui.view.HFWrapper;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.CommonResponseParams;
import com.velvara.nas_phone.main.SplashActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.SDCardUtil;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.video.beans.VideoBean;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择并上传本地视频文件
 */

public class UploadLocalVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler message meaning "query the next page"; it is posted from onResume, from a granted
     * permission result and from load-more requests.
     */
    public static final int MSG_REQUERY_NEXT = 1000;
    /**
     * loadVideoList reads these columns by array index 0 to 6, so their order matters: DATA,
     * DISPLAY_NAME, DATE_ADDED, _ID, DURATION, TITLE, SIZE.
     */
    private static final String[] VIDEO_PROJECTION = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE};
    /**
     * Columns of the per-video thumbnail query, matched to a video through VIDEO_ID.
     */
    final String[] TNUMB_COLUMNS = {MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID};
    /**
     * Rows asked for per query, and also the test for mHasMore: a page that returns exactly this
     * many keeps paging open.
     */
    private static final int PAGE_SIZE = 50;

    private HFRecyclerView mRv;
    private View mNoFiles;
    private HFBaseAdapter<VideoBean> mAdapter;
    private ImageView mUploadBtn;
    private ImageView mSelectAndCancelAll;
    /**
     * Backing list handed straight to the adapter; it only grows in onPostExecute, on the UI
     * thread.
     */
    private ArrayList<VideoBean> items = new ArrayList<>();
    /**
     * Videos found inside uploadFile; item clicks compare names against this list to refuse
     * selecting them again.
     */
    private ArrayList<VideoBean> uploadedVideo = new ArrayList<>();
    /**
     * Beans whose isSelected flag is set; upload reads paths from it, and its size drives the
     * title count and whether the upload button is enabled.
     */
    private ArrayList<VideoBean> selectedItems = new ArrayList<>();
    private boolean selectAllMode = false;
    private TextView mLocalVideoUploadTitle;

    private HFLoadMoreWrapper mLoadMoreWrapper;
    /**
     * Page index and offset are derived from mRowsRead in caculatePageOffset and passed to the
     * next LoadDataAsyncTask.
     */
    private int mCurPageIndex;
    private int mPageOffset;
    /** MediaStore rows read so far, listed or not: where the next page starts. */
    private int mRowsRead;
    /**
     * Set by loadVideoList from the last page's row count; onLoadMoreRequested posts a query only
     * while this is true.
     */
    private boolean mHasMore;
    /**
     * True from the moment the handler starts a task until its onPostExecute, so messages arriving
     * in between start nothing.
     */
    private boolean mLoading;
    /**
     * Filled in the background and drained into items in onPostExecute, so the adapter's list is
     * changed only on the UI thread.
     */
    private final ArrayList<VideoBean> mPendingItems = new ArrayList<>();
    private HFWrapper mHFWrapper;
    private String uploadPath;
    private File uploadFile;
    /**
     * Makes onResume post the first query only once while permission is held; cleared when
     * onResume skips the check.
     */
    private boolean isGrant_STORAGE_PERMISSIONS = false;

    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;
    private CustomDialog mRequestPermissionTipDialog;
    private CustomDialog mShowMissingPermissionDialog;
    /**
     * False after a refusal, so onResume skips the permission check; set true again by a grant or
     * by the settings button.
     */
    private boolean isRequireCheck;
    private String TAG = "UploadLocalVideoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_video);

        // Start at page 0 with paging open, and arm the permission check for the first onResume.
        mCurPageIndex = 0;
        mHasMore = true;
        isRequireCheck = true;
        initView();
        initUploadFile();
        mHandler.removeMessages(MSG_REQUERY_NEXT);
    }


    /**
     * 获取本地存储地址每个IP下的视频上传路径
     */
    private void initUploadFile() {
        // The folder name is "hvideo" plus the login base IP with every dot removed.
        String baseIp = "hvideo" + LoginManager.getInstance().getBaseIp();
        String replace = baseIp.replace(".", "");
        // loadVideoList treats any video whose path contains this folder's path as already
        // uploaded.
        uploadFile = new File(CacheUtils.getUploadFoldPath(this) + "/" + replace);
        if (!uploadFile.exists()) {
            uploadFile.mkdirs();
        }
    }

    private void initView() {
        mSelectAndCancelAll = (ImageView) findViewById(R.id.activity_upload_check_all);
        mSelectAndCancelAll.setOnClickListener(this);
        mLocalVideoUploadTitle = (TextView) findViewById(R.id.activity_upload_title_name);
        // The title shows the selected count, which is 0 here.
        mLocalVideoUploadTitle.setText(getString(R.string.local_video_upload_select_file, "" + selectedItems.size()));
        findViewById(R.id.activity_upload_title_cancel).setOnClickListener(this);

        mRv = (HFRecyclerView) findViewById(R.id.activity_upload_local_video);
        mNoFiles = findViewById(R.id.fragment_file_tv_nothing);
        mUploadBtn = (ImageView) findViewById(R.id.activity_file_upload_iv);
        mUploadBtn.setOnClickListener(this);
        // Nothing is selected yet, so this leaves the upload button disabled.
        updateUploadUI();
        mRv.setHasFixedSize(true);
        mAdapter = new HFBaseAdapter<VideoBean>(this, R.layout.item_video_grid, items) {
            @Override
            protected void convert(ViewHolder holder, VideoBean info, int position) {
                holder.setIsRecyclable(true);
                ImageView thumb = (ImageView) holder.getView(R.id.item_video_covery);
                Log.d(TAG, "==>holder: " + holder+" thumb: "+thumb);
                if (thumb != null) {
                    // The thumbnail is loaded from the original video path, center-cropped to
                    // 150x150 and cached as the transformed result.
                    Glide.with(UploadLocalVideoActivity.this)
                            .load(info.getOrigpath())
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .crossFade().centerCrop()
                            .override(150, 150)
                            .into(thumb);
                    holder.setText(R.id.item_video_duration, info.duration);
                    // The icon follows the bean's isSelected flag, so a full refresh after
                    // changing flags redraws every checkmark.
                    if (info.isSelected) {
                        holder.setImageResource(R.id.item_video_selected, R.drawable.common_body_edit_select_n);
                    } else {
                        holder.setImageResource(R.id.item_video_selected, R.drawable.common_list_select_n);
                    }
                    holder.setText(R.id.item_video_name, info.name);
                }
            }
        };

        // The adapter is wrapped twice; the outer load-more wrapper is what the RecyclerView holds
        // and what later refreshes notify.
        mHFWrapper = new HFWrapper(mAdapter);
        mLoadMoreWrapper = new HFLoadMoreWrapper<>(mHFWrapper);
        mLoadMoreWrapper.setOnLoadMoreListener(new HFLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d(TAG, "==> onLoadMoreRequested.");
                // Removing any pending message and posting again after 100 ms folds repeated
                // load-more callbacks into one query.
                if (mHasMore) {
                    mHandler.removeMessages(MSG_REQUERY_NEXT);
                    mHandler.sendEmptyMessageDelayed(MSG_REQUERY_NEXT, 100);
                }
            }
        });
        mRv.setAdapter(mLoadMoreWrapper);
        mRv.notifyViewChanged();
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes items directly.
                boolean isSelect = items.get(position).isSelected();
                if (!isSelect) {
                    // An unselected video whose name matches an uploaded one is refused with a
                    // toast and stays unselected.
                    for (int i = 0; i < uploadedVideo.size(); i++) {
                        if (items.get(position).name.equals(uploadedVideo.get(i).getName())) {
                            Toast.makeText(UploadLocalVideoActivity.this, getResources().getString(R.string.local_video_upload_uploaded), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    items.get(position).setSelected(true);
                    selectedItems.add(items.get(position));
                } else {
                    items.get(position).setSelected(false);
                    selectedItems.remove(items.get(position));
                }
                // After each toggle the check-all icon, upload button and title are refreshed,
                // then the list is redrawn.
                updateCheckAllImageButton(isCheckedAll());
                notifyChange();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses are not consumed.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_check_all:
                // If every item is selected, all are cleared; otherwise all are selected, and the
                // icon takes the new state. An empty list counts as all selected, so it takes the
                // clear branch.
                boolean isAllCheckedAll = isCheckedAll();
                if (isAllCheckedAll) {
                    cancelAllChecked();
                } else {
                    checkedAll();
                }
                updateCheckAllImageButton(!isAllCheckedAll);
                notifyChange();
                break;
            case R.id.activity_upload_title_cancel:
                finish();
                break;
            case R.id.activity_file_upload_iv:
                // Queues the selected videos and closes the screen when the network check passes.
                upload();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While armed, permission is checked on every resume, and the tip dialog is shown when the
        // check fails.
        if (isRequireCheck) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                //如果没有获取到权限，弹出提示权限提示框
                showRequestPermissionTipDialog();
            } else {
                // Only the first resume with permission posts a query; later resumes keep the
                // loaded list.
                if (!isGrant_STORAGE_PERMISSIONS) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    mHandler.sendEmptyMessage(MSG_REQUERY_NEXT);
                }
            }
        } else {
            // Clearing this lets a later resume with permission post the first query again, after
            // returning from settings.
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // A grant needs more than one result with the first one granted; the query is then
                // posted at once.
                if (grantResults != null && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                    mHandler.sendEmptyMessage(MSG_REQUERY_NEXT);
                } else {
                    LogUtil.d(SplashActivity.class, "onRequestPermissionsResult refuse");
                    // After a refusal, the permission check on resume stops until the settings
                    // button re-arms it.
                    isRequireCheck = false;
                    //用户拒绝了权限，弹出缺少权限的提示框
                    showMissingPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showMissingPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the activity, since the list cannot load without permission.
                mShowMissingPermissionDialog.dismiss();
                finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // Opens this app's system settings page; re-arming the check makes the next
                // onResume test permission again.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                isRequireCheck = true;
            }
        });
        // Kept in a field so the button listeners above can dismiss it.
        mShowMissingPermissionDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    private void showRequestPermissionTipDialog() {
        // The storage tip is formatted with the app name.
        String msgStr = String.format(getString(R.string.permission_storage_tips), getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        // Hides the cancel and confirm pair and shows a single next-step button instead.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);
        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mRequestPermissionTipDialog.dismiss();

                // The result comes back to onRequestPermissionsResult under
                // REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
                ActivityCompat.requestPermissions(UploadLocalVideoActivity.this, ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);

            }
        });

        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    /**
     * Runs on the thread that created the activity; each message starts one background page query
     * at the current index and offset, unless one is already running.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUERY_NEXT:
                    if (mLoading) {
                        break;
                    }
                    mLoading = true;
                    Log.i(TAG, "==> find file next: index: " + mCurPageIndex + " offset: " + mPageOffset);
                    // The current index and offset become params[0] and params[1] of the task.
                    new LoadDataAsyncTask().execute(mCurPageIndex, mPageOffset);
                    break;
                default:
                    break;
            }
        }
    };

    private void updateCheckAllImageButton(boolean checkedAll) {
        Log.d(TAG, "==> updateCheckAll: " + checkedAll);
        mSelectAndCancelAll.setImageResource(checkedAll ? R.drawable.common_title_check_all_h : R.drawable.common_title_check_all_n);
        // The upload button and title are refreshed along with the icon.
        updateUploadUI();
    }

    private void caculatePageOffset() {
        // Turns the count of rows read (dropped and uploaded ones too) into the next query
        // position, e.g. 120 rows gives page 2, offset 20, and the next query skips 2*50+20 = 120.
        mCurPageIndex = mRowsRead / PAGE_SIZE;
        mPageOffset = mRowsRead % PAGE_SIZE;
        Log.i(TAG, "==> total files " + items.size() + " PageIndex : " + mCurPageIndex + " PageOffset : " + mPageOffset);
    }

    private void checkedAll() {
        int length = items.size();
        // Clearing first keeps beans that were already selected from being added twice.
        selectedItems.clear();
        for (int i = 0; i < length; i++) {
            VideoBean videoBean = items.get(i);
            videoBean.setSelected(true);
            selectedItems.add(videoBean);//将选中的元素都加入到选中的数组中
        }
    }

    private void cancelAllChecked() {
        int length = items.size();
        // Both the list and every bean's flag are cleared, so the two stay in step.
        selectedItems.clear();
        for (int i = 0; i < length; i++) {
            VideoBean videoBean = items.get(i);
            videoBean.setSelected(false);
        }

    }

    /**
     * Returns false at the first unselected bean; with no items it returns true.
     */
    private boolean isCheckedAll() {
        int length = items.size();
        boolean isCheckedAll = true;
        for (int i = 0; i < length; i++) {
            VideoBean videoBean = items.get(i);
            if (!videoBean.isSelected) {
                return false;
            }
        }
        Log.d(TAG, "==> isCheckedAll: " + isCheckedAll);
        return isCheckedAll;
    }

    private void upload() {
        // Nothing happens, and the screen stays open, unless NetWorkUtils.startCheckState returns
        // true.
        if (NetWorkUtils.startCheckState(this)) {
            Toast.makeText(this, R.string.local_video_upload_add, Toast.LENGTH_SHORT).show();
            ArrayList<String> paths = new ArrayList<>();
            UploadManager uploadManager = UploadManager.getInstance(this);
            for (int i = 0; i < selectedItems.size(); i++) {
                paths.add(selectedItems.get(i).getOrigpath());
            }
            // All selected original paths go to the remote folder "/lv/MultiMedia/Movie" in one
            // prepare call; the screen then closes.
            uploadManager.prepare(paths, "/lv/MultiMedia/Movie");
            finish();
        }
    }


    /**
     * Loads one page: a background query, then a merge into items and a refresh on the UI thread.
     */
    private class LoadDataAsyncTask extends AsyncTask<Integer, Void, Void> {

        private CommonResponseParams fileList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
            // Hides the empty-state view while loading; onPostExecute shows it again if nothing
            // was found.
            mRv.setVisibility(View.VISIBLE);
            mNoFiles.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // A media scan runs before each page query, off the UI thread.
            SDCardUtil.scanFile(UploadLocalVideoActivity.this);
            // Both the page index and the offset are needed to place the query.
            if (params.length >= 2) {
                loadVideoList(false, PAGE_SIZE, params[0], params[1]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Pending beans are merged here on the UI thread, and only then is mLoading cleared so
            // the next message can start a task.
            items.addAll(mPendingItems);
            mPendingItems.clear();
            mLoading = false;
            // The next query position is worked out again from mRowsRead.
            caculatePageOffset();
            // Same refresh steps as notifyChange: clear the recycled views, reset the load-more
            // view, then notify the outer wrapper.
            mRv.getRecycledViewPool().clear();
            mLoadMoreWrapper.setLoadMoreView(0);
            mLoadMoreWrapper.notifyDataSetChanged();
            // The empty state shows only when items is still empty after this page.
            if (items.size() == 0) {
                mNoFiles.setVisibility(View.VISIBLE);
            }
            hideProgressDialog();
        }
    }

    private void notifyChange() {
        mRv.getRecycledViewPool().clear();
        mLoadMoreWrapper.setLoadMoreView(0);
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    private void updateUploadUI() {
        mUploadBtn.setEnabled(selectedItems.size() > 0);
        mLocalVideoUploadTitle.setText(getString(R.string.local_video_upload_select_file, "" + selectedItems.size()));

    }

    /**
     * Adds one page of videos to mPendingItems or uploadedVideo. Runs in doInBackground, off the UI
     * thread.
     */
    private void loadVideoList(boolean ascent, int pageSize, int pageIndex, int pageOffset) {
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();
        // Newest DATE_TAKEN comes first, and SQL "limit skip,count" is appended to the sort
        // string; for example index 2 and offset 20 give "limit 120,50".
        String sortOdrer = MediaStore.Video.Media.DATE_TAKEN + (ascent ? " asc " : " desc ") + " limit " + (pageIndex * pageSize + pageOffset) + "," + pageSize;
        Log.i(TAG, "==>sortOdrer: " + sortOdrer);

        Cursor cursor = mContentResolver.query(videoUri, VIDEO_PROJECTION, null, null, sortOdrer);
        if (cursor != null) {
            // The count is added before filtering, so dropped and uploaded rows still move the
            // next start.
            mRowsRead += cursor.getCount();
            // Fewer than PAGE_SIZE rows, including none, ends paging; exactly PAGE_SIZE leaves
            // it open.
            if (cursor.getCount() == PAGE_SIZE) {
                mHasMore = true;
            } else {
                mHasMore = false;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[0]));
                String DISPLAY_NAME = cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[1]));
                cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[2]));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[4]));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(VIDEO_PROJECTION[3]));
                String name = cursor.getString(cursor.getColumnIndex(VIDEO_PROJECTION[5]));
                long size = cursor.getLong(cursor.getColumnIndex(VIDEO_PROJECTION[6]));
                Log.d(TAG, "path:" + path + "--DISPLAY_NAME:" + DISPLAY_NAME + "--size:" + size);

                // Rows whose file is missing or whose size is 0 are skipped, but they were still
                // counted above.
                if (new File(path).exists() && size > 0) {
                    // 不在本机上传目录中的视频可供选择，其余记为已上传
                    if (!path.contains(uploadFile.getAbsolutePath())) {
                        VideoBean bean = new VideoBean(path, "", false, size, DISPLAY_NAME);
                        bean.setTitle(name);
                        bean.setDuration(Utils.timeParse(duration));
                        // Each listed video gets its own thumbnail query by id; the first row's
                        // DATA is used if present, and the cursor is closed either way.
                        Cursor thumbCursor = mContentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, TNUMB_COLUMNS,
                                MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                        if (thumbCursor != null) {
                            if (thumbCursor.moveToFirst()) {
                                String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                                bean.setThumbpath(thumbPath);
                            }
                            thumbCursor.close();
                        }
                        mPendingItems.add(bean);
                    } else {
                        // Uploaded videos are kept only for name matching, so they get no
                        // thumbnail lookup.
                        VideoBean bean = new VideoBean(path, "", false, size, DISPLAY_NAME);
                        bean.setTitle(name);
                        bean.setDuration(Utils.timeParse(duration));
                        uploadedVideo.add(bean);
                    }
                }
            }
            cursor.close();
        }
    }
}
