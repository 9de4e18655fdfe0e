/*
 * Shows the photos of one NAS album in a four-column grid, with one header row per sub-album at
 * the top and the photos grouped under date title rows, and lets the user open, select, download
 * and delete them. Every clickable view sends its clicks to PhotoController, which loads data and
 * reports back through the IPhotoView methods here: sucessLoad rebuilds the display list from a
 * full load, successLoadMore appends a page, and the fail and delete callbacks update the screen.
 * Three lists share state. mPhotoBeens is what the adapter draws, mOrginPhotoBeens holds only the
 * real photos in order, and mHeaderPhotoBeens holds the header rows. The header rows are taken out
 * of mPhotoBeens while edit mode is on and put back when it ends. The device confirms file
 * removals later through the NetSDK message callback invoke, and the alarm module listens for it
 * only between onResume and onPause.
 */
package com.velvara.nas_phone.photo.photo;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_NAS_FILE_REMOVE_STATUS_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.device.photo_back.PhotoBackupSelectAlbumActivity;
import com.velvara.nas_phone.file.ui.AlarmListenModule;
import com.velvara.nas_phone.file.ui.FileMainActivity;
import com.velvara.nas_phone.main.TransportActivity;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.photo.album.album_face.AlbumFaceRenameActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.photo.image.WeakDataHolder;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.DownloadModeSelectPopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements IPhotoView so PhotoController can hand its results and clicks back to this screen,
 * and CB_fMessageCallBack so the alarm module can deliver device messages to invoke.
 */
public class PhotoActivity extends BaseActivity implements IPhotoView, CB_fMessageCallBack {
    public static final String TAG = "PhotoActivity";
    /**
     * Extra key for the AlbumList parcelable that opens this screen. The same key is used when a
     * header row opens a sub-album in a new instance of this activity and when the rename screen
     * is started.
     */
    public static final String ALBUMLIST = "AlbumList";
    /**
     * Request code for the album picker started from the download popup. Its result queues the
     * selected photos to the chosen path in onActivityResult.
     */
    public static final int SELECT_PHOTO_ALBUM = 10001;
    /**
     * Extra key that carries this album's path to UploadLocalPhotoActivity.
     */
    public static final String UPLOAD_PATH = "UPLOAD_PATH";

    /**
     * Request codes for the photo viewer and the face-album rename screen, matched in
     * onActivityResult.
     */
    private static final int IMAGEACTIVITY = 256;
    private static final int RENAME_ALBUM_NAME = 257;

    private RecyclerView mRecyclerView;
    private RefreshLayout refreshLayout;
    private DetailRecyclerViewAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Display list handed to the adapter: the sub-album header rows first, then, for each date, a
     * title row followed by that date's photos. Adapter positions index into this list, and it is
     * the same object for the whole life of the activity.
     */
    private ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
    /**
     * Holds only the real photos, in load order, with no header or title rows. Its size is the
     * offset for the next page and the total that the select-all check compares against, and the
     * viewer's start position is an index into it.
     */
    private ArrayList<PhotoBean> mOrginPhotoBeens = new ArrayList<>();
    /**
     * Header rows built from the album list on the last full load. They are removed from
     * mPhotoBeens when edit mode starts and reinserted at index 0 when it ends.
     */
    private ArrayList<PhotoBean> mHeaderPhotoBeens = new ArrayList<>();
    /**
     * Photos the user has ticked in edit mode. Both download paths and delete build their lists of
     * original paths from this list.
     */
    private ArrayList<PhotoBean> mSelectPhotos = new ArrayList<>();
    private ArrayList<AlbumList> mAlbumLists = new ArrayList<>();
    /**
     * Album shown on this screen, read from the launching intent. Its attribute decides the
     * face-album behaviour, its name fills the title and it is passed to every full load.
     */
    private AlbumList mAlbumList;

    private TextView mTitleName;
    /**
     * Date key of the last title row added, taken from the first ten characters of createTime. A
     * full load resets it, and it is kept between pages so that a page continuing the same date
     * adds no new title.
     */
    private String handle_date;
    private ImageView mBack, mUpload, mTransPort, mChoice, mSelectAll, mDownload, mDelete;
    private LinearLayout mPhotoContainer;
    private TextView mCancel;

    private LinearLayout mBottom;
    private View mSpliteView;
    private ImageView mFailImg;
    private TextView mFailContent;
    private RelativeLayout mNoContent;
    private int count;
    /**
     * True when every loaded photo is selected. Photos on the next page are then selected as they
     * arrive, and the select-all button clears the selection instead of adding to it.
     */
    private boolean selectAllMode = false;
    /**
     * True while the selection UI is shown. Item clicks, long-press, back and full loads all
     * branch on it.
     */
    private boolean editMode = false;
    /**
     * Set once photos have been deleted here, so that leaving by back or finishActivity returns
     * RESULT_OK to the caller.
     */
    private boolean backRefresh = false;
    private PhotoController mPhotoController;
    /**
     * True during pull-to-refresh. It keeps startLoad from showing the progress dialog and blocks
     * long-press until a load callback clears it.
     */
    private boolean onRefresh;
    /**
     * False for face albums, which keep the upload and transport buttons hidden in both modes.
     */
    private boolean isCustomAlbum = true;
    /**
     * Cleared when the storage permission is denied so that onResume stops prompting. It is set
     * again after a grant or when the user is sent to the app settings screen.
     */
    private boolean isRequireCheck = true;
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    private CustomDialog mRequestPermissionTipDialog;
    private Dialog mDeleteDeviceDialog;
    private DownloadModeSelectPopup mDownloadModeSelectPopup;
    /**
     * Photos the viewer reported as deleted, read from its result intent.
     */
    private ArrayList<PhotoBean> mDeletePhotoBeans;
    /**
     * Scratch list of date titles that filteDeleteData finds empty. It is cleared at the start of
     * each pass and in deleteSucess.
     */
    private ArrayList<PhotoBean> mDeleteNeedRemovPhotoBeens = new ArrayList<>();
    private AlarmListenModule mAlarmModule;
    private CustomDialog mShowMissingPermissionDialog;
    public static final String ALBUM_NAME_RENAME = "album_name_rename";
    public static final String DOWNLOAD_CUSTOM_PATH = "download_custom_path";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        // The controller must exist before initView, because each clickable view registers it as
        // its click listener.
        mPhotoController = new PhotoController(this);
        // initData runs before initView so that the title and the face-album flag can read
        // mAlbumList.
        initData();
        initView();
        // Starts the first full load for the album read from the intent.
        mPhotoController.getPhotoData(mAlbumList);

        // Created here but connected only in onResume, which sets this activity as its callback
        // and turns listening on.
        mAlarmModule = new AlarmListenModule();
    }

    /**
     * Looks up the views, sends their clicks to PhotoController, sets the title from the album and
     * wires pull-to-refresh and load-more.
     */
    private void initView() {
        mPhotoContainer = (LinearLayout) findViewById(R.id.activity_photo_container);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_photo_recyclerview);
        mSpliteView = findViewById(R.id.activity_photo_view);
        mNoContent = (RelativeLayout) findViewById(R.id.activity_photo_nocontent);
        mNoContent.setOnClickListener(mPhotoController);
        mFailImg = (ImageView) findViewById(R.id.no_content_img);
        mFailContent = (TextView) findViewById(R.id.no_content_title);

        mBack = (ImageView) findViewById(R.id.activity_photo_back);
        mBack.setOnClickListener(mPhotoController);

        mUpload = (ImageView) findViewById(R.id.activity_photo_upload);
        mChoice = (ImageView) findViewById(R.id.activity_photo_choice);

        mTitleName = (TextView) findViewById(R.id.activity_photo_name);
        if (null != mAlbumList) {
            // Face albums show their custom name as the title. When the name still starts with
            // face_album_, a placeholder text in the rename colour is shown instead; tapping the
            // title opens the rename screen for these albums.
            if (mAlbumList.attribute.equals("face")) {
                if (mAlbumList.getCustomName().startsWith("face_album_")) {
                    mTitleName.setText(getResources().getText(R.string.add_album_name));
                    mTitleName.setTextColor(getResources().getColor(R.color.color_photo_rename));
                } else {
                    mTitleName.setText(mAlbumList.getCustomName());
                }
                // This flag later hides upload and transport, both here and whenever edit mode
                // ends.
                isCustomAlbum = false;
            } else {
                mTitleName.setText(mAlbumList.getCustomName());
                isCustomAlbum = true;
            }


        }
        mTitleName.setOnClickListener(mPhotoController);

        mSelectAll = (ImageView) findViewById(R.id.activity_photo_select_all);
        mSelectAll.setOnClickListener(mPhotoController);
        mUpload.setOnClickListener(mPhotoController);
        mChoice.setOnClickListener(mPhotoController);
        mCancel = (TextView) findViewById(R.id.activity_photo_cancel);
        mCancel.setOnClickListener(mPhotoController);

        mTransPort = (ImageView) findViewById(R.id.activity_photo_transport);
        mTransPort.setOnClickListener(mPhotoController);

        refreshLayout = (RefreshLayout) findViewById(R.id.photo_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks this load as a pull-to-refresh, so startLoad shows no progress dialog and
                // long-press stays off until a load callback resets the flag.
                onRefresh = true;
                mPhotoController.getPhotoData(mAlbumList);
                // The refresh animation ends after a fixed 1000 ms delay, not when the data
                // arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The next page starts after the photos already loaded. Header and title rows are
                // not counted, because mOrginPhotoBeens holds photos only: with 60 photos shown
                // under 5 titles the offset is 60, not 65.
                mPhotoController.getPhotoMoreData(mOrginPhotoBeens.size());
            }
        });


        mDownload = (ImageView) findViewById(R.id.activity_photo_download);
        mDelete = (ImageView) findViewById(R.id.activity_photo_delete);
        mDelete.setOnClickListener(mPhotoController);
        mDownload.setOnClickListener(mPhotoController);

        mBottom = (LinearLayout) findViewById(R.id.activity_photo_bottom);
        // Face albums hide upload and transport from the start. showEditMode(false) brings them
        // back only when isCustomAlbum is true.
        if (!isCustomAlbum) {
            mUpload.setVisibility(View.GONE);
            mTransPort.setVisibility(View.GONE);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            // Header rows on this screen launch a new instance with their sub-album stored under
            // ALBUMLIST, so a nested album takes the same path.
            mAlbumList = intent.getExtras().getParcelable(ALBUMLIST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered on every resume because onPause turns listening off.
        mAlarmModule.setCallback(PhotoActivity.this);
        mAlarmModule.listen(true);
        // While isRequireCheck holds, the tip dialog is shown when both storage permissions are
        // missing. After a denial the check is skipped until the user goes to the settings screen.
        if (isRequireCheck) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                            != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            }
        } else {
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    /**
     * Explains why storage access is needed, with the app name filled into the text, and asks the
     * system only after the user taps next. The dialog hides the cancel and confirm pair and shows
     * the single next-step button.
     */
    private void showRequestPermissionTipDialog() {
        String msgStr = String.format(getString(R.string.permission_storage_pic_cache_tips), getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);
        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                // The outcome arrives in onRequestPermissionsResult under
                // REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
                ActivityCompat.requestPermissions(PhotoActivity.this, ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });

        mRequestPermissionTipDialog = new CustomDialog(PhotoActivity.this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves edit mode and clears every selection instead of closing the
        // screen.
        if (editMode) {
            // showEditMode(false) also puts the header rows back at the front of mPhotoBeens
            // before the adapter gets the list.
            showEditMode(false);
            for (int i = 0; i < mPhotoBeens.size(); i++) {
                mPhotoBeens.get(i).setSelected(false);
            }
            selectAllMode = false;
            mSelectPhotos.clear();
            if (mAdapter != null)
                mAdapter.setData(mPhotoBeens);
        } else {
            // Tells the caller to refresh when photos were deleted here.
            if (backRefresh)
                setResult(RESULT_OK);
            super.onBackPressed();
        }

    }

    /**
     * Swaps between the grid and the empty view. When nothing is shown, the choice button is
     * greyed and disabled so edit mode cannot start on an empty list.
     */
    public void showNoContent(boolean isShow) {
        if (isShow) {
            mNoContent.setVisibility(View.VISIBLE);
            mPhotoContainer.setVisibility(View.INVISIBLE);
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
            mChoice.setEnabled(false);
        } else {
            mNoContent.setVisibility(View.INVISIBLE);
            mPhotoContainer.setVisibility(View.VISIBLE);
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_selector));
            mChoice.setEnabled(true);
        }
    }

    /**
     * Reuses the empty view as a retry prompt: the failure text and image are set, the image is
     * sized to 65 dp and choice is disabled. The view's clicks go to the controller, and
     * clickNoContent here hides the view and reloads.
     */
    private void showFailContent() {
        mPhotoContainer.setVisibility(View.INVISIBLE);
        mSpliteView.setVisibility(View.GONE);
        mNoContent.setVisibility(View.VISIBLE);
        mFailContent.setText(getResources().getString(R.string.common_get_failed_retry));
        mFailImg.setImageDrawable(getResources().getDrawable(R.drawable.common_body_refresh_fail_n));
        ViewGroup.LayoutParams layoutParams = mFailImg.getLayoutParams();
        layoutParams.width = UIUtility.dip2px(this, 65);
        layoutParams.height = UIUtility.dip2px(this, 65);
        mFailImg.setLayoutParams(layoutParams);
        mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
        mChoice.setEnabled(false);
    }

    /**
     * Switches the toolbar, the bottom bar, the adapter and the refresh layout between browsing
     * and selection. Entering expects the caller to have already removed the header rows from
     * mPhotoBeens. Leaving reinserts them and clears mSelectPhotos, but the callers reset the
     * beans' selected flags themselves.
     */
    private void showEditMode(boolean mode) {
        if (mode) {
            editMode = true;
            // The title shows the selection count, starting from the current size of
            // mSelectPhotos.
            mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectPhotos.size()));
            mBack.setVisibility(View.INVISIBLE);
            mSelectAll.setVisibility(View.VISIBLE);
            mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
            mCancel.setVisibility(View.VISIBLE);
            mUpload.setVisibility(View.INVISIBLE);
            mTransPort.setVisibility(View.INVISIBLE);
            mChoice.setVisibility(View.INVISIBLE);
            mBottom.setVisibility(View.VISIBLE);
            // Delete and download start in their disabled look until a photo is selected.
            mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
            mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_d));
            // Bottom padding equal to the bar's height keeps the last grid row out from under the
            // bar. The padding is reset to 0 when edit mode ends.
            mRecyclerView.setPadding(0, 0, 0, mBottom.getHeight());
            if (mAdapter != null)
                mAdapter.setEditMode(true);
            // Refresh and load-more are turned off, so a pull cannot rebuild the list while a
            // selection is in progress.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableAutoLoadmore(false);
            refreshLayout.setEnableLoadmore(false);
            mSpliteView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleName.getLayoutParams();
            // The title's side margins shrink from the 130 dp used while browsing to 47 dp, giving
            // the count text more width between select-all and cancel.
            layoutParams.setMargins(UIUtility.dip2px(this, 47), 0, UIUtility.dip2px(this, 47), 0);
            mTitleName.setLayoutParams(layoutParams);
        } else {
            editMode = false;
            selectAllMode = false;
            // Restores the album name as the title, using the same face-album rule as initView.
            if (null != mAlbumList) {
                if (mAlbumList.attribute.equals("face")) {
                    if (mAlbumList.getCustomName().startsWith("face_album_")) {
                        mTitleName.setText(getResources().getText(R.string.add_album_name));
                        mTitleName.setTextColor(getResources().getColor(R.color.color_photo_rename));
                    } else {
                        mTitleName.setText(mAlbumList.getCustomName());
                    }
                } else {
                    mTitleName.setText(mAlbumList.getCustomName());
                }
            }
            mBack.setVisibility(View.VISIBLE);
            mSelectAll.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            // Upload and transport come back only for albums that are not face albums.
            if (isCustomAlbum) {
                mUpload.setVisibility(View.VISIBLE);
                mTransPort.setVisibility(View.VISIBLE);
            }
            mChoice.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.INVISIBLE);
            // The splitter under the headers comes back only when the album has sub-albums.
            if (mAlbumLists != null && mAlbumLists.size() > 0)
                mSpliteView.setVisibility(View.VISIBLE);
            // the album headers taken out for edit mode go back to the front, whichever way it ends
            mPhotoBeens.removeAll(mHeaderPhotoBeens);
            mPhotoBeens.addAll(0, mHeaderPhotoBeens);
            mRecyclerView.setPadding(0, 0, 0, 0);
            if (mAdapter != null)
                mAdapter.setEditMode(false);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableAutoLoadmore(true);
            refreshLayout.setEnableLoadmore(true);
            mSelectPhotos.clear();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleName.getLayoutParams();
            layoutParams.setMargins(UIUtility.dip2px(this, 130), 0, UIUtility.dip2px(this, 130), 0);
            mTitleName.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pull-to-refresh already shows its own indicator, so the progress dialog appears only for the
     * other loads.
     */
    @Override
    public void startLoad() {
        if (!onRefresh)
            showProgressDialog(false);
    }

    @Override
    public void sucessLoad(ArrayList<PhotoBean> photoBeen, GetAlbumListResponse response) {
        LogUtil.d(PhotoActivity.class, "sucessLoad is enter photoBeen:" + photoBeen);
        hideProgressDialog();
        if (editMode) {
            onRefresh = false;
        } else {
            // Clearing handle_date makes the first photo always open a new title group.
            handle_date = null;
            mPhotoBeens.clear();
            if (mAlbumLists != null)
                mAlbumLists.clear();
            mOrginPhotoBeens.clear();
            mHeaderPhotoBeens.clear();
            if (response != null && response.result) {
                // The response's own list becomes mAlbumLists. Header i is built from entry i and
                // the headers lead the list, so a header's adapter position is also its index in
                // mAlbumLists.
                mAlbumLists = response.params.list;
                if (mAlbumLists != null) {
                    for (int i = 0; i < mAlbumLists.size(); i++) {
                        PhotoBean bean = new PhotoBean();
                        bean.setHeader(true);
                        bean.setAlbumList(mAlbumLists.get(i));
                        mPhotoBeens.add(bean);
                        mHeaderPhotoBeens.add(bean);
                    }
                } else mSpliteView.setVisibility(View.GONE);
            } else {
                mSpliteView.setVisibility(View.GONE);
            }
            if (photoBeen != null && photoBeen.size() > 0) {
                for (int i = 0; i < photoBeen.size(); i++) {
                    photoBeen.get(i).setHandle_date(photoBeen.get(i).createTime.substring(0, 10));
                }
                count = 0;
                // The first photo's date opens the first group, so the loop below adds that photo
                // without a second title.
                if (handle_date == null && photoBeen != null) {
                    handle_date = photoBeen.get(0).handle_date;
                    PhotoBean bean = new PhotoBean();
                    bean.setTitle(true);
                    bean.setHandle_date(handle_date);
                    mPhotoBeens.add(bean);
                }
                // A title is added at each change of key from one photo to the next, so photos of
                // the same date are grouped only when they are adjacent. Example: keys A, A, B, A
                // give title A, photo, photo, title B, photo, title A, photo.
                for (int j = 0; j < photoBeen.size(); j++) {
                    // Marks the bean as a real photo. Long-press and select-all act only on beans
                    // marked this way.
                    photoBeen.get(j).setNormalPhoto(true);
                    if (photoBeen.get(j).handle_date.equals(handle_date)) {
                        mPhotoBeens.add(photoBeen.get(j));
                        mOrginPhotoBeens.add(photoBeen.get(j));
                    } else {
                        count = 1;
                        handle_date = photoBeen.get(j).handle_date;
                        PhotoBean bean = new PhotoBean();
                        bean.setTitle(true);
                        bean.setHandle_date(handle_date);
                        mPhotoBeens.add(bean);
                        mPhotoBeens.add(photoBeen.get(j));
                        mOrginPhotoBeens.add(photoBeen.get(j));
                    }
                }
            }
            onRefresh = false;
            // The grid, the adapter and the decoration are built on the first load only; later
            // loads hand the rebuilt list to the existing adapter.
            if (mAdapter == null) {
                mAdapter = new DetailRecyclerViewAdapter(this, mPhotoBeens);
                mLayoutManager = new GridLayoutManager(this, 4);
                mRecyclerView.addItemDecoration(new GridDividerItemDecoration(this, mPhotoBeens));
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header and title rows span all 4 columns and photos take one, so each
                        // date group starts on a new row. Example: 6 photos under one title fill a
                        // row of 4 and a row of 2.
                        return mPhotoBeens.get(position).isHeader() ? 4 : mPhotoBeens.get(position).isTitle() ? 4 : 1;
                    }
                });
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
            } else mAdapter.setData(mPhotoBeens);
            // The listener is set again after every full load. It reads the activity's fields at
            // click time, so it always acts on the current lists.
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    if (position >= 0) {
                        if (!editMode) {
                            // Outside edit mode a header opens its sub-album in a new
                            // PhotoActivity.
                            if (mPhotoBeens.get(position).isHeader()) {
                                if (mAlbumLists != null && !editMode) {
                                    Intent intent = new Intent(PhotoActivity.this, PhotoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable(ALBUMLIST, mAlbumLists.get(position));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                            } else if (!mPhotoBeens.get(position).isTitle()) {
                                // The viewer receives, through WeakDataHolder, a new list holding
                                // a clone() of every loaded photo. Its start position is the
                                // photo's index in the photo-only list, not the adapter position:
                                // with 2 headers and one title, adapter position 3 is photo 0.
                                ArrayList<PhotoBean> photoBeans = new ArrayList<>();
                                for (PhotoBean info : mOrginPhotoBeens) {
                                    photoBeans.add(info.clone());
                                }
                                WeakDataHolder.getInstance().saveData("2", photoBeans);
                                Intent intent = new Intent(PhotoActivity.this, ImageActivity.class);
                                intent.putExtra("open_type", ImageActivity.TYPE_ALBUM);
                                intent.putExtra("position", mOrginPhotoBeens.indexOf(mPhotoBeens.get(position)));
                                // Started for a result so that photos deleted in the viewer can be
                                // taken out of the grid here.
                                startActivityForResult(intent, IMAGEACTIVITY);
                            }

                        } else {
                            // In edit mode only photo rows toggle. The header rows are out of the
                            // list and title rows are ignored.
                            if (!mPhotoBeens.get(position).isHeader() &&
                                    !mPhotoBeens.get(position).isTitle()) {
                                boolean isSelect = mPhotoBeens.get(position).isSelected();
                                if (isSelect) {
                                    mPhotoBeens.get(position).setSelected(false);
                                    mSelectPhotos.remove(mPhotoBeens.get(position));
                                } else {
                                    mPhotoBeens.get(position).setSelected(true);
                                    mSelectPhotos.add(mPhotoBeens.get(position));
                                }
                                // After every toggle the count, the button looks and the
                                // select-all state are computed again.
                                mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectPhotos.size()));
                                if (mSelectPhotos.size() > 0) {
                                    mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                                    mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_selector));
                                } else {
                                    mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                                    mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_d));
                                }
                                // Every photo is selected when the selection size equals the
                                // number of loaded photos. Select-all then turns on, so later
                                // pages are selected too.
                                if (mSelectPhotos.size() == mOrginPhotoBeens.size()) {
                                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoActivity.this, R.drawable.common_title_check_all_h));
                                    selectAllMode = true;
                                } else {
                                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoActivity.this, R.drawable.common_title_check_all_n));
                                    selectAllMode = false;
                                }
                                mAdapter.notifyDataSetChanged();

                            }
                        }
                    }
                }

                @Override
                public void onItemLongClick(View itemView, int position) {
                    // Long-press acts only when no refresh is running and the pressed row is a
                    // real photo, or when the list is null or the position is past its end. Header
                    // and title rows do nothing.
                    if (position >= 0 && !onRefresh &&
                            (mPhotoBeens == null || (position >= mPhotoBeens.size()) || mPhotoBeens.get(position).isNormalPhoto())) {
                        if (editMode) {
                            // Long-press in edit mode leaves it. showEditMode(false) removes the
                            // headers again before it reinserts them, so they still end up once at
                            // the front.
                            if (mHeaderPhotoBeens != null && mHeaderPhotoBeens.size() > 0) {
                                mPhotoBeens.addAll(0, mHeaderPhotoBeens);
                            }
                            showEditMode(false);
                            for (int i = 0; i < mPhotoBeens.size(); i++) {
                                mPhotoBeens.get(i).setSelected(false);
                            }
                            selectAllMode = false;
                            mSelectPhotos.clear();
                            if (mAdapter != null)
                                mAdapter.setData(mPhotoBeens);
                        } else {
                            // headers are removed in edit mode, so shift the position accordingly
                            int nowPosition = position - mHeaderPhotoBeens.size();
                            mPhotoBeens.removeAll(mHeaderPhotoBeens);
                            showEditMode(true);
                            // Example: with 3 headers, a press at position 7 selects the bean now
                            // at index 4.
                            boolean isSelect = mPhotoBeens.get(nowPosition).isSelected();
                            if (isSelect) {
                                mPhotoBeens.get(nowPosition).setSelected(false);
                                mSelectPhotos.remove(mPhotoBeens.get(nowPosition));
                            } else {
                                mPhotoBeens.get(nowPosition).setSelected(true);
                                mSelectPhotos.add(mPhotoBeens.get(nowPosition));
                            }
                            mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectPhotos.size()));
                            if (mSelectPhotos.size() > 0) {
                                mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                                mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_selector));
                            } else {
                                mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                                mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_d));
                            }
                            if (mSelectPhotos.size() == mOrginPhotoBeens.size()) {
                                mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoActivity.this, R.drawable.common_title_check_all_h));
                                selectAllMode = true;
                            } else {
                                mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoActivity.this, R.drawable.common_title_check_all_n));
                                selectAllMode = false;
                            }
                            mAdapter.setData(mPhotoBeens);
                        }

                    }
                }
            });

            // The empty view appears only when there are neither rows nor sub-albums.
            if ((mPhotoBeens != null && mPhotoBeens.size() != 0) || (mAlbumLists != null && mAlbumLists.size() != 0))
                showNoContent(false);
            else showNoContent(true);
        }

    }

    @Override
    public void successLoadMore(ArrayList<PhotoBean> photoBeen) {
        LogUtil.d(PhotoActivity.class, "successLoadMore is enter photoBeen:" + photoBeen + "--selectAllMode:" + selectAllMode);
        onRefresh = false;
        // Ends the load-more footer as a success.
        refreshLayout.finishLoadmore(true);
        for (int i = 0; i < photoBeen.size(); i++) {
            photoBeen.get(i).setHandle_date(photoBeen.get(i).createTime.substring(0, 10));
        }
        for (int j = 0; j < photoBeen.size(); j++) {
            photoBeen.get(j).setNormalPhoto(true);
            if (photoBeen.get(j).handle_date.equals(handle_date)) {
                mPhotoBeens.add(photoBeen.get(j));
                mOrginPhotoBeens.add(photoBeen.get(j));
            } else {
                handle_date = photoBeen.get(j).handle_date;
                PhotoBean bean = new PhotoBean();
                bean.setTitle(true);
                bean.setHandle_date(handle_date);
                mPhotoBeens.add(bean);
                mPhotoBeens.add(photoBeen.get(j));
                mOrginPhotoBeens.add(photoBeen.get(j));
            }
        }
        // When select-all is on, mSelectPhotos is rebuilt from every photo row rather than
        // appended to, so the new page is included and earlier photos are not added twice.
        if (selectAllMode) {
            mSelectPhotos.clear();
            mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_h));
            for (int i = 0; i < mPhotoBeens.size(); i++) {
                if (mPhotoBeens.get(i).isNormalPhoto()) {
                    mPhotoBeens.get(i).setSelected(true);
                    mSelectPhotos.add(mPhotoBeens.get(i));
                }
            }
            mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
            mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_selector));
            mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectPhotos.size()));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void failLoadMore() {
        hideProgressDialog();
        refreshLayout.finishLoadmore(true);
        onRefresh = false;
    }

    @Override
    public void failLoad() {
        hideProgressDialog();
        onRefresh = false;
        showFailContent();
    }

    @Override
    public void finishActivity() {
        if (backRefresh)
            setResult(RESULT_OK);
        finish();
    }

    @Override
    public void startUploadLocal() {
        // Uploads go to this album's path on the device.
        Intent intent = new Intent(this, UploadLocalPhotoActivity.class);
        intent.putExtra(UPLOAD_PATH, mAlbumList.path);
        startActivity(intent);
    }

    @Override
    public void clickChoice() {
        // The headers are removed before showEditMode(true), as that method expects.
        mPhotoBeens.removeAll(mHeaderPhotoBeens);
        showEditMode(true);
    }

    @Override
    public void clickCancel() {
        // The headers go back in first. showEditMode(false) then removes and reinserts them, which
        // leaves a single copy at the front.
        if (mHeaderPhotoBeens != null) {
            if (mHeaderPhotoBeens != null && mHeaderPhotoBeens.size() > 0) {
                mPhotoBeens.addAll(0, mHeaderPhotoBeens);
            }
        }
        showEditMode(false);
        for (int i = 0; i < mPhotoBeens.size(); i++) {
            mPhotoBeens.get(i).setSelected(false);
        }

        selectAllMode = false;
        mSelectPhotos.clear();
        if (mAdapter != null)
            mAdapter.setData(mPhotoBeens);
    }

    @Override
    public void clickSelectAll() {
        if (selectAllMode) {
            mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_n));
            for (int i = 0; i < mPhotoBeens.size(); i++) {
                mPhotoBeens.get(i).setSelected(false);
            }
            mSelectPhotos.clear();
            mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
            mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_d));
        } else {
            mSelectPhotos.clear();
            mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_h));
            for (int i = 0; i < mPhotoBeens.size(); i++) {
                if (mPhotoBeens.get(i).isNormalPhoto()) {
                    mPhotoBeens.get(i).setSelected(true);
                    mSelectPhotos.add(mPhotoBeens.get(i));
                }
            }
            mDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
            mDownload.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_download_selector));
        }
        mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectPhotos.size()));
        mAdapter.notifyDataSetChanged();
        selectAllMode = !selectAllMode;
    }

    @Override
    public void clickDownload() {
        // Without a selection the download button does nothing.
        if (null != mSelectPhotos && mSelectPhotos.size() != 0) {
            showSelectDownlodModeDialog();
        }
    }

    @Override
    public void clickTransport() {
        Intent intent = new Intent(this, TransportActivity.class);
        startActivity(intent);
    }

    @Override
    public void clickNoContent() {
        mNoContent.setVisibility(View.GONE);
        LogUtil.d(PhotoActivity.class, "clickNoContent is enter");
        mPhotoController.getPhotoData(mAlbumList);
    }

    /**
     * Offers two targets: the download queue, through onClickSaveToNas, or a phone album chosen in
     * PhotoBackupSelectAlbumActivity. The window behind is dimmed to alpha 0.8 while the popup
     * shows and set back to 1 when it is dismissed.
     */
    private void showSelectDownlodModeDialog() {
        mDownloadModeSelectPopup = new DownloadModeSelectPopup(this, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mDownloadModeSelectPopup.setOutsideTouchable(true);
        mDownloadModeSelectPopup.setAnimationStyle(R.style.pop_anim);
        // Anchored to the delete button in the bottom bar.
        mDownloadModeSelectPopup.show(mDelete);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        mDownloadModeSelectPopup.setItemOnClickListener(new DownloadModeSelectPopup.OnItemOnClickListener() {
            @Override
            public void onClickCancel() {
                if (mDownloadModeSelectPopup != null)
                    mDownloadModeSelectPopup.dismiss();
            }

            @Override
            public void onClickSaveToNas() {
                // The limit comes from a resource array indexed by the saved folder-size
                // preference. If the current download size divided by 1024 exceeds that entry,
                // nothing is queued and a toast is shown.
                int[] integerSize = getResources().getIntArray(R.array.folder_size_integer);
                int index = PreferenceUtils.getFloderSize("index");
                if ((CacheUtils.getDownloadFileSize(getApplicationContext()) / 1024) > integerSize[index]) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.more_than_download), Toast.LENGTH_SHORT).show();
                } else if (PreferenceUtils.getWifiOpen("wifi")
                        && !NetWorkUtils.getNetWorkState(getApplicationContext()).equals("WIFI")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wifi_tips), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PhotoActivity.this, getString(R.string.add_download_list), Toast.LENGTH_LONG).show();
                    DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
                    ArrayList<String> photos = new ArrayList<>();
                    for (int i = 0; i < mSelectPhotos.size(); i++) {
                        photos.add(mSelectPhotos.get(i).getOriginalPath());
                    }
                    // Queues the original paths with the photo type, then clears the selection,
                    // leaves edit mode and closes the popup.
                    downloadManager.prepare(photos, "photo");
                    for (int i = 0; i < mPhotoBeens.size(); i++) {
                        mPhotoBeens.get(i).setSelected(false);
                    }
                    mSelectPhotos.clear();
                    showEditMode(false);
                    if (mDownloadModeSelectPopup != null)
                        mDownloadModeSelectPopup.dismiss();
                }
            }

            @Override
            public void onClickSaveToPhoto() {
                // The popup stays open. onActivityResult closes it once a folder comes back with
                // RESULT_OK and queues the photos that are still selected.
                Intent intent = new Intent(PhotoActivity.this, PhotoBackupSelectAlbumActivity.class);
                intent.putExtra("open_type", "type_download");
                startActivityForResult(intent, SELECT_PHOTO_ALBUM);
            }
        });
        LogUtil.d(PhotoActivity.class, "width:" + mDownloadModeSelectPopup.getWidth() + "--height:" + mDownloadModeSelectPopup.getHeight());
        mDownloadModeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });

    }

    @Override
    public void clickDelete() {
        if (mSelectPhotos == null || mSelectPhotos.size() == 0) return;
        if (mSelectPhotos.size() > 1024) {
            Toast.makeText(this, R.string.delete_over, Toast.LENGTH_SHORT).show();
        } else {
            View view = View.inflate(this, R.layout.dialog_delete, null);
            TextView info = (TextView) view.findViewById(R.id.dialog_delete_message);
            info.setText(R.string.delete_tip);
            TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
            TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                    ArrayList<String> deletePhotos = new ArrayList<>();
                    for (int i = 0; i < mSelectPhotos.size(); i++) {
                        deletePhotos.add(mSelectPhotos.get(i).getOriginalPath());
                    }
                    // The ANDROID_ID, or "android" when it is unavailable, identifies this phone.
                    // invoke compares the id in the device's remove-status message with the same
                    // value to pick out this phone's deletes.
                    String id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (id == null || id.isEmpty()) {
                        id = "android";
                    }
                    mPhotoController.deletePhoto(deletePhotos, id);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                }
            });
            mDeleteDeviceDialog = new CustomDialog(PhotoActivity.this, 0, 0, view, R.style.settings_style);
            mDeleteDeviceDialog.show();
        }
    }

    @Override
    public void clickTitle() {

        if (!editMode && mAlbumList != null && mAlbumList.attribute.equals("face")) {
            Intent intent = new Intent(this, AlbumFaceRenameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ALBUMLIST, mAlbumList);
            intent.putExtras(bundle);
            startActivityForResult(intent, RENAME_ALBUM_NAME);
        }
    }

    @Override
    public boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort) {
        LogUtil.d(PhotoActivity.class, "invoke lCommand:" + lCommand + "--lLoginID:" + lLoginID
                + "--pchDVRIP:" + pchDVRIP + "--nDVRPort:" + nDVRPort);
        switch (lCommand) {
            // NAS file remove status alarm
            case 13141: {
                LogUtil.d(FileMainActivity.class, "invoke " + 44);
                ALARM_NAS_FILE_REMOVE_STATUS_INFO removeStatus = ((ALARM_NAS_FILE_REMOVE_STATUS_INFO) obj);
                if (removeStatus != null) {
                    String id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (id == null || id.isEmpty()) {
                        id = "android";
                    }
                    // Removals whose id differs from this phone's id are ignored.
                    String removeId = UIUtility.bytesToString(removeStatus.szID);
                    if (removeId != null && removeId.equals(id)) {
                        // Status 2 shows the success toast and reloads the album after a 2 s
                        // pause. Status 1 shows the failure toast after the same pause. Any other
                        // value does nothing.
                        if (removeStatus.emStatus == 2) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PhotoActivity.this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
                                    mPhotoController.getPhotoData(mAlbumList);
                                }
                            });

                        } else if (removeStatus.emStatus == 1) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PhotoActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }

    @Override
    public void deleteSucess() {
        hideProgressDialog();
        mDeleteNeedRemovPhotoBeens.clear();
        Toast.makeText(this, getResources().getString(R.string.file_deleting), Toast.LENGTH_SHORT).show();
        backRefresh = true;
        for (int i = 0; i < mPhotoBeens.size(); i++) {
            mPhotoBeens.get(i).setSelected(false);
        }
        showEditMode(false);
        if ((mPhotoBeens != null && mPhotoBeens.size() != 0) || (mAlbumLists != null && mAlbumLists.size() != 0))
            showNoContent(false);
        else showNoContent(true);

    }

    @Override
    public void deleteFail(int error) {
        hideProgressDialog();
        LogUtil.d(PhotoActivity.class, "deleteFail is enter error:" + error);
        if (error == -1) {
            Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, ErrorHelper.getNasError(error, this), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(PhotoActivity.class, "onActivityResult is enter requestCode:" + requestCode + "--resultCode:" + resultCode);
        // Viewer result: the photos deleted there come back as delete_data and are removed from
        // both lists by original path. Date titles left empty go as well.
        if (requestCode == IMAGEACTIVITY) {
            switch (resultCode) {
                case RESULT_OK:
                    mDeletePhotoBeans = data.getParcelableArrayListExtra("delete_data");
                    if (mDeletePhotoBeans != null) {
                        backRefresh = true;
                        filteDeleteData(mPhotoBeens, mDeletePhotoBeans);
                        filteDeleteData(mOrginPhotoBeens, mDeletePhotoBeans);
                        mAdapter.notifyDataSetChanged();
                        // The empty view appears only when no rows and no sub-albums remain.
                        if (mPhotoBeens.size() == 0 && (mAlbumLists == null || mAlbumLists.size() == 0)) {
                            showNoContent(true);
                        }
                    }
                    break;

            }
        } else if (requestCode == RENAME_ALBUM_NAME) {
            switch (resultCode) {
                case RESULT_OK:
                    // The name returned by the rename screen replaces the album's custom name, and
                    // the title leaves the placeholder colour.
                    String name = data.getStringExtra(ALBUM_NAME_RENAME);
                    mAlbumList.setCustomName(name);
                    mTitleName.setText(name);
                    mTitleName.setTextColor(getResources().getColor(R.color.common_title));
                    break;
            }
        } else if (requestCode == SELECT_PHOTO_ALBUM) {
            switch (resultCode) {
                case RESULT_OK:
                    // The album picker returns a target path, and the photos still in
                    // mSelectPhotos from before the popup are queued to it.
                    String path = data.getStringExtra(PhotoActivity.DOWNLOAD_CUSTOM_PATH);
                    LogUtil.d(PhotoActivity.class, "path:" + path);
                    if (mDownloadModeSelectPopup != null)
                        mDownloadModeSelectPopup.dismiss();
                    // Same wifi-only rule as saving to the queue. When it blocks, the selection
                    // and edit mode are left as they are.
                    if (PreferenceUtils.getWifiOpen("wifi")
                            && !NetWorkUtils.getNetWorkState(getApplicationContext()).equals("WIFI")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.wifi_tips), Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        Toast.makeText(PhotoActivity.this, getString(R.string.add_download_list), Toast.LENGTH_LONG).show();
                        DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
                        ArrayList<String> photos = new ArrayList<>();
                        for (int i = 0; i < mSelectPhotos.size(); i++) {
                            photos.add(mSelectPhotos.get(i).getOriginalPath());
                        }
                        downloadManager.prepareCustomPath(photos, path);
                        for (int i = 0; i < mPhotoBeens.size(); i++) {
                            mPhotoBeens.get(i).setSelected(false);
                        }
                        mSelectPhotos.clear();
                        showEditMode(false);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Works in two passes over the given list. First, each photo row whose original path equals a
     * deleted path is removed through the iterator; header and title rows are never matched. Then
     * a title followed directly by another title, or a title in the last place, has lost all its
     * photos and is removed. Example: title A, p1, title B, p2 with p2 deleted leaves title A, p1,
     * title B, and title B goes.
     */
    private void filteDeleteData(ArrayList<PhotoBean> orginData, ArrayList<PhotoBean> deleteData) {
        if (orginData == null || deleteData == null) return;
        Iterator<PhotoBean> iter = orginData.iterator();
        while (iter.hasNext()) {
            PhotoBean photoBean = iter.next();
            if (photoBean != null && !photoBean.isHeader() && !photoBean.isTitle()) {
                String orUrl = photoBean.getOriginalPath();
                for (int j = 0; j < deleteData.size(); j++) {
                    String deUrl = deleteData.get(j).getOriginalPath();
                    if (orUrl != null && orUrl.equals(deUrl)) {
                        iter.remove();
                    }
                }
            }
        }
        // drop date titles that no longer have any photo under them
        mDeleteNeedRemovPhotoBeens.clear();
        if (null != orginData) {
            // len is taken after the first pass, so i < len - 1 means a next row exists to compare
            // with.
            int len = orginData.size();
            for (int i = 0; i < orginData.size(); i++) {
                if (i < len - 1) {
                    if ((orginData.get(i).isTitle()) && (orginData.get(i + 1).isTitle())) {
                        mDeleteNeedRemovPhotoBeens.add(orginData.get(i));
                    }

                } else {
                    if (orginData.get(i).isTitle())
                        mDeleteNeedRemovPhotoBeens.add(orginData.get(i));
                }
            }
        }
        orginData.removeAll(mDeleteNeedRemovPhotoBeens);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                if (grantResults == null || grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                } else {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shown after a denial. Confirm opens this app's system details page and sets isRequireCheck,
     * so the permission check runs again on the next onResume.
     */
    private void showMissingPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // 启动应用程序设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                isRequireCheck = true;
            }
        });

        mShowMissingPermissionDialog = new CustomDialog(PhotoActivity.this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Alarm listening starts in onResume and is switched off here; the screen below takes
        // it up again in its own onResume, which comes before this one's onDestroy.
        if (mAlarmModule != null) {
            mAlarmModule.listen(false);
        }
    }
}
