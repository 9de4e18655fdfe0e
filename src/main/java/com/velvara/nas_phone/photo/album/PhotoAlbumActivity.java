/*
 * Shows the NAS photo albums in two tabs, common albums and face albums, sorted by each album's
 * attribute string. A PhotoAlbumController loads, creates and deletes albums, and reports back
 * through the IPhotoAlbumView callbacks, which refill the two lists and their adapters. A long
 * press or the choice button enters an edit mode, where common albums are collected in mSelectList
 * and deleted after a confirm dialog. The delete request carries the device's Android ID. invoke
 * later matches that ID in a removal-status alarm and posts a delayed message to mHandler, which
 * shows a toast and reloads. Each resume re-registers the alarm listener and checks storage
 * permission.
 */
package com.velvara.nas_phone.photo.album;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_NAS_FILE_REMOVE_STATUS_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.file.ui.AlarmListenModule;
import com.velvara.nas_phone.photo.album.album_face.AlbumFaceActivity;
import com.velvara.nas_phone.photo.photo.PhotoActivity;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

/**
 * Serves as the click listener for the header, tab, retry, create and delete controls, as the view
 * the controller reports to, and as the SDK message callback registered in startListener.
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener, IPhotoAlbumView, CB_fMessageCallBack {
    /**
     * Pull-to-refresh reloads from offset 0 and load-more asks for the page after the albums
     * already held; showEditMode turns both off while selecting.
     */
    private RefreshLayout mRefreshLayout;

    private RelativeLayout mCommonContainer;
    private RelativeLayout mFaceContainer;

    private LinearLayout mDeleteAlbum;
    private ImageView mDeleteAlbumImg;
    private LinearLayout mFailContainer;
    private ImageView mFailImg;
    private TextView mFailContent;
    private TextView mTitleName;
    private ImageView mBack;
    private TextView mCancel;
    private ImageView mChoice;
    private ImageView mSelectAll;
    private RelativeLayout mAlbumCommonBtn;
    private View mAlbumCommonLine;
    private RelativeLayout mAlbumFaceBtn;
    private View mAlbumFaceLine;

    private TextView mAlbumCommonTv;
    private TextView mAlbumFaceTv;

    private ImageView mCreateAlbum;
    private RelativeLayout mCreateAlbumContainer;
    private TextView mCreateAlbumText;

    /**
     * Set to the size of the last non-empty full result, counting every album returned, whatever
     * its attribute.
     */
    private int mTotal;
    private ListView mListView;
    private ListView mFaceListView;

    /**
     * Common albums, those whose attribute is "common", shown in mListView; the adapter is built
     * with and reset to this same list object, so edits here reach it after setData or
     * notifyDataSetChanged.
     */
    private ArrayList<AlbumList> list = new ArrayList<>();
    /**
     * Albums picked in edit mode; entries are objects taken from list, and each one's isSelected
     * flag is kept in step with whether it is in here, so toggling stays consistent.
     */
    private ArrayList<AlbumList> mSelectList = new ArrayList<>();
    /**
     * Face albums, those whose attribute is "face_root", shown in mFaceListView; they can be
     * opened but not selected or deleted here.
     */
    private ArrayList<AlbumList> mFaceList = new ArrayList<>();

    /**
     * Handler message codes posted from invoke after a removal-status alarm; OPEN_PHOTO_ACTIVITY
     * is the request code used to spot PhotoActivity results.
     */
    private static final int SUCESS = 10001;
    private static final int FAIL = 10002;
    private static final int OPEN_PHOTO_ACTIVITY = 10015;

    private PhotoAlbumController mPhotoAlbumController;
    private PhotoAlbumAdapter mAlbumAdapter;
    private PhotoAlbumAdapter mAlbumFaceAdapter;

    /**
     * Dialogs kept as fields so their button listeners can dismiss them; each show method builds a
     * new one and replaces the field.
     */
    private CustomDialog mShowMissingPermissionDialog;
    private CustomDialog mCreateAlbumDialog;
    private Dialog mDeleteAlbumDialog;
    private CustomDialog mRequestPermissionTipDialog;
    /**
     * True while a pull refresh, load-more or reload request is in flight: startLoadAlbum then
     * skips the progress dialog, and long presses are ignored; each of the four load result
     * callbacks sets it back to false.
     */
    private boolean onRefresh = false;
    /**
     * Changed only through showEditMode; blocks the face tab and the create dialog while true, and
     * changes what back does.
     */
    private boolean mEditMode;
    /**
     * Kept after the create request so createAlbumResult can compare it with loaded album names
     * when creation fails.
     */
    private String createNewAlbumName;
    /**
     * Whether every common album is selected; the select-all button flips it, and item clicks
     * recompute it from the counts.
     */
    private boolean selectAllMode = false;
    /**
     * Which tab is showing; showCommonMode sets it last, and the load callbacks use it to decide
     * which list drives the empty state.
     */
    private boolean isAlbumCommonMode = true;
    /**
     * False after failLoadAlbum and true after sucessLoadAlbum; a tab switch reads it to choose
     * between the retry view and the empty or content view.
     */
    private boolean getDataResult = true;
    private AlarmListenModule mAlarmModule;

    /**
     * When false, onResume skips the permission check; it is cleared after a denial and set again
     * when permission is granted or the user opens the settings page.
     */
    private boolean isRequireCheck = true;
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * activity, the main thread; invoke can therefore post here and the toast and reload run on
     * the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SUCESS:
                    Toast.makeText(PhotoAlbumActivity.this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
                    // autoRefresh shows the header animation, onRefresh stops startLoadAlbum from
                    // also showing the progress dialog, the list reloads from offset 0, and
                    // finishRefresh closes the header after 1000 ms.
                    mRefreshLayout.autoRefresh();
                    onRefresh = true;
                    mPhotoAlbumController.loadAlbumList(0);
                    mRefreshLayout.finishRefresh(1000);
                    break;
                case FAIL:
                    Toast.makeText(PhotoAlbumActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        // Views must be bound before initData, because the controller's callbacks write into them.
        initView();
        initData();
    }

    /**
     * Registers this activity for alarms so invoke learns when a requested album removal finishes.
     * Done on every resume: an album screen opened from here takes the callback and stops the
     * listening when it goes.
     */
    private void startListener() {
        mAlarmModule = new AlarmListenModule();
        mAlarmModule.setCallback(this);
        // AlarmListenModule.listen(true) starts delivery of SDK messages to invoke; onDestroy
        // calls listen(false) on the last module created.
        mAlarmModule.listen(true);
    }

    private void initView() {
        mTitleName = (TextView) findViewById(R.id.activity_photo_album_title_name);
        mBack = (ImageView) findViewById(R.id.activity_photo_album_back);
        mBack.setOnClickListener(this);
        mCommonContainer = (RelativeLayout) findViewById(R.id.activity_photo_album_common_container);
        mFaceContainer = (RelativeLayout) findViewById(R.id.activity_photo_album_face_container);
        mAlbumCommonBtn = (RelativeLayout) findViewById(R.id.activity_photo_album_common);
        mAlbumCommonLine = (View) findViewById(R.id.activity_photo_album_common_line);
        mAlbumFaceBtn = (RelativeLayout) findViewById(R.id.activity_photo_album_face);
        mAlbumFaceLine = (View) findViewById(R.id.activity_photo_album_face_line);
        mAlbumCommonBtn.setOnClickListener(this);
        mAlbumFaceBtn.setOnClickListener(this);
        mAlbumCommonTv = (TextView) findViewById(R.id.activity_photo_album_common_tv);
        mAlbumFaceTv = (TextView) findViewById(R.id.activity_photo_album_face_tv);

        mSelectAll = (ImageView) findViewById(R.id.activity_photo_album_select_all);
        mSelectAll.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.activity_photo_album_listview);
        // In edit mode a tap toggles the album's selection; otherwise it opens the album's photos.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAlbumAdapter != null && mAlbumAdapter.isEditMode()) {
                    // Flag and membership change together, so the item's check mark and
                    // mSelectList never disagree.
                    if (list.get(position).isSelected()) {
                        list.get(position).setSelected(false);
                        mSelectList.remove(list.get(position));
                    } else {
                        list.get(position).setSelected(true);
                        mSelectList.add(list.get(position));
                    }
                    // The delete icon uses the active drawable only when at least one album is
                    // selected.
                    if (mSelectList != null && mSelectList.size() > 0) {
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                    } else {
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                    }

                    // Counts decide select-all: with 3 common albums and 3 selected, the icon
                    // turns checked and selectAllMode becomes true; deselecting one makes it 2 of
                    // 3, which clears both.
                    if (mSelectList.size() == list.size()) {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.common_title_check_all_h));
                        selectAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.common_title_check_all_n));
                        selectAllMode = false;
                    }
                    mTitleName.setText(getString(R.string.selct_album_count, mSelectList.size()));
                    mAlbumAdapter.notifyDataSetChanged();
                } else {
                    // Guards against a quick second tap starting PhotoActivity twice.
                    if (!UIUtility.isFastDoubleClick()) {
                        Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
                        Bundle bundle = new Bundle();
                        // The album goes across as a parcelable under "AlbumList"; if
                        // PhotoActivity returns RESULT_OK, onActivityResult reloads the albums.
                        bundle.putParcelable("AlbumList", list.get(position));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, OPEN_PHOTO_ACTIVITY);
                    }
                }
            }
        });

        // A long press during a refresh does nothing; otherwise it enters edit mode and toggles
        // the pressed album, or, if already editing, leaves edit mode and clears every selection.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onRefresh) {
                    return false;
                }
                if (!mEditMode) {
                    // showEditMode runs first because it resets the select-all icon and the title;
                    // the lines below then set both from the toggled selection.
                    showEditMode(true);
                    if (list.get(position).isSelected()) {
                        list.get(position).setSelected(false);
                        mSelectList.remove(list.get(position));
                    } else {
                        list.get(position).setSelected(true);
                        mSelectList.add(list.get(position));
                    }
                    if (mSelectList != null && mSelectList.size() > 0) {
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                    } else {
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                    }
                    if (mSelectList.size() == list.size()) {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.common_title_check_all_h));
                        selectAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(PhotoAlbumActivity.this, R.drawable.common_title_check_all_n));
                        selectAllMode = false;
                    }
                    mTitleName.setText(getString(R.string.selct_album_count, mSelectList.size()));
                    if (mAlbumAdapter != null) {
                        mAlbumAdapter.setData(list);
                    }
                } else {
                    showEditMode(false);
                    mSelectList.clear();
                    selectAllMode = false;
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                    mAlbumAdapter.setData(list);
                }
                // Returning true consumes the long press, so the list does not also deliver an
                // item click for it.
                return true;
            }
        });

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A manual pull sets onRefresh so the header animation stands in for the progress
                // dialog.
                LogUtil.d(PhotoAlbumActivity.class, "onRefresh is enter");
                onRefresh = true;
                mPhotoAlbumController.loadAlbumList(0);
                // The header is closed on a fixed 1000 ms timer rather than when the result
                // arrives.
                refreshlayout.finishRefresh(1000);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                LogUtil.d(PhotoAlbumActivity.class, "onLoadmore is enter");
                refreshlayout.finishLoadmore(1000);
                onRefresh = true;
                // The offset is the number of common and face albums already held: with 20 common
                // and 2 face albums the next page starts at 22.
                mPhotoAlbumController.loadMoreAlbumList(list.size() + mFaceList.size());
            }
        });

        mFailContainer = (LinearLayout) findViewById(R.id.activity_photo_album_fail);
        // The same container shows both the retry view and the empty view, so tapping either one
        // reloads from offset 0.
        mFailContainer.setOnClickListener(this);
        mFailImg = (ImageView) findViewById(R.id.activity_photo_album_fail_img);
        mFailContent = (TextView) findViewById(R.id.activity_photo_album_fail_content);

        mCreateAlbumContainer = (RelativeLayout) findViewById(R.id.activity_photo_album_create_album_title);
        mCreateAlbumContainer.setOnClickListener(this);
        mCreateAlbum = (ImageView) findViewById(R.id.activity_photo_album_create_album_iv);
        mCreateAlbumText = (TextView) findViewById(R.id.activity_photo_album_create_album);

        mChoice = (ImageView) findViewById(R.id.activity_photo_album_choice);
        mCancel = (TextView) findViewById(R.id.activity_photo_album_cancel);
        mChoice.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mDeleteAlbum = (LinearLayout) findViewById(R.id.activity_photo_album_delete);
        mDeleteAlbum.setOnClickListener(this);
        mDeleteAlbumImg = (ImageView) findViewById(R.id.activity_photo_album_delete_iv);

        mFaceListView = (ListView) findViewById(R.id.activity_photo_album_face_listview);
        // Face albums have no edit mode; a tap opens AlbumFaceActivity with the album under the
        // "album" extra, guarded against double taps.
        mFaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                if (!UIUtility.isFastDoubleClick()) {
                    Intent intent = new Intent(PhotoAlbumActivity.this, AlbumFaceActivity.class);
                    intent.putExtra("album", mFaceList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        mPhotoAlbumController = new PhotoAlbumController(this);
        // The first load starts at offset 0 with onRefresh false, so startLoadAlbum shows the
        // progress dialog.
        mPhotoAlbumController.loadAlbumList(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume.
        startListener();
        // If either storage permission is already granted nothing happens; otherwise the tip
        // dialog explains why before the system prompt appears.
        if(isRequireCheck){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            } else {
                showRequestPermissionTipDialog();
            }
        } else {
            // After a denial the check is skipped, so the tip is not shown again on the resume
            // that follows the system permission prompt.
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    private void showRequestPermissionTipDialog() {

        // The tip text takes the app name as its format argument.
        String msgStr = String.format(getString(R.string.permission_storage_pic_cache_tips),
                getResources().getString(R.string.app_name));

        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        // The shared dialog_permission layout holds two button rows; the tip shows only the
        // next-step row, and showMissingPermissionDialog uses the cancel/confirm row.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);
        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip is dismissed before the system prompt is requested; the answer arrives
                // in onRequestPermissionsResult under REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
                mRequestPermissionTipDialog.dismiss();
                ActivityCompat.requestPermissions(PhotoAlbumActivity.this, ActionUtils
                        .EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0,
                view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only a RESULT_OK from PhotoActivity triggers a reload; the null checks cover a
            // result that arrives before the controller and refresh layout exist.
            case OPEN_PHOTO_ACTIVITY:
                if (resultCode == RESULT_OK) {
                    if(mPhotoAlbumController != null && mRefreshLayout != null){
                        mRefreshLayout.autoRefresh();
                        onRefresh = true;
                        mPhotoAlbumController.loadAlbumList(0);
                        mRefreshLayout.finishRefresh(1000);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON: {
                // Counted as granted only when at least two results came back and the first one is
                // granted: {GRANTED, DENIED} passes, while {DENIED, GRANTED} or a single result
                // goes to the denial branch.
                if (grantResults != null
                        && grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                } else {
                    // Turning the check off stops onResume from showing the tip again right after
                    // this denial.
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    private void showMissingPermissionDialog() {
        // Uses the layout's default cancel/confirm row: cancel just closes the dialog, and confirm
        // opens the app's system settings page.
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
                // 引导用户到应用设置页
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package:" URI with this app's package name makes the settings intent open
                // this app's details page.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Re-enables the check so permission is examined again when the user comes back
                // from settings.
                isRequireCheck = true;
            }
        });

        mShowMissingPermissionDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    @Override
    public void onClick(View v) {
        // A single fast-double-click guard covers every button handled here.
        if(!UIUtility.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.activity_photo_album_back:
                    finish();
                    break;
                case R.id.activity_photo_album_select_all:
                    // Select-all toggles: when everything is selected it clears all flags and the
                    // list; otherwise it marks every common album and copies them all into
                    // mSelectList, which is cleared first to avoid duplicates.
                    if (selectAllMode) {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_n));
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setSelected(false);
                        }
                        mSelectList.clear();
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                    } else {
                        mSelectList.clear();
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_h));
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setSelected(true);
                        }
                        mSelectList.addAll(list);
                        mDeleteAlbumImg.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                    }
                    mTitleName.setText(getString(R.string.selct_album_count, mSelectList.size()));
                    mAlbumAdapter.setData(list);
                    // The flag is flipped after both branches so it matches the icon just set.
                    selectAllMode = !selectAllMode;
                    break;
                case R.id.activity_photo_album_choice:
                    showEditMode(true);
                    break;
                // Cancel leaves edit mode, drops every selection and restores the plain title.
                case R.id.activity_photo_album_cancel:
                    showEditMode(false);
                    mSelectList.clear();
                    selectAllMode = false;
                    mTitleName.setText(getString(R.string.home_photo));
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelected(false);
                    }
                    mAlbumAdapter.setData(list);
                    break;
                case R.id.activity_photo_album_common:
                    // Switching tabs happens only when the tapped tab is not already showing.
                    if (!isAlbumCommonMode) {
                        showCommonMode(true);
                    }
                    break;
                case R.id.activity_photo_album_face:
                    // The face tab cannot be opened while selecting, because selections apply only
                    // to common albums.
                    if (!mEditMode && isAlbumCommonMode) {
                        showCommonMode(false);
                    }
                    break;
                case R.id.activity_photo_album_fail:
                    mPhotoAlbumController.loadAlbumList(0);
                    break;
                case R.id.activity_photo_album_create_album_title:
                    // Album creation is blocked in edit mode, on top of the disabled create
                    // controls.
                    if (!mEditMode) {
                        showCreateAlbumDialog();
                    }
                    break;
                case R.id.activity_photo_album_delete:
                    // showDeleteDialog returns at once when nothing is selected.
                    showDeleteDialog();
                    break;
            }
        }
    }

    /**
     * Swaps the visible container, underline and tab colours, then shows the retry view if the
     * last load failed, or the empty state of the list for the chosen tab; the mode flag is stored
     * last.
     */
    private void showCommonMode(boolean common) {
        if (common) {
            mFaceContainer.setVisibility(View.INVISIBLE);
            mAlbumFaceLine.setVisibility(View.INVISIBLE);
            mCommonContainer.setVisibility(View.VISIBLE);
            mAlbumCommonLine.setVisibility(View.VISIBLE);
            mAlbumCommonTv.setTextColor(getResources().getColor(R.color.common_title));
            mAlbumFaceTv.setTextColor(getResources().getColor(R.color.common_title_unselect));
            // The choice button shows only on the common tab, since only common albums can be
            // selected.
            mChoice.setVisibility(View.VISIBLE);
            if (getDataResult) {
                if (list != null && list.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }
            } else {
                showFailContent();
            }

        } else {
            mCommonContainer.setVisibility(View.INVISIBLE);
            mAlbumCommonLine.setVisibility(View.INVISIBLE);
            mFaceContainer.setVisibility(View.VISIBLE);
            mAlbumFaceLine.setVisibility(View.VISIBLE);
            mAlbumCommonTv.setTextColor(getResources().getColor(R.color.common_title_unselect));
            mAlbumFaceTv.setTextColor(getResources().getColor(R.color.common_title));
            mChoice.setVisibility(View.INVISIBLE);

            if (getDataResult) {
                if (mFaceList != null && mFaceList.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }
            } else {
                showFailContent();
            }

        }
        isAlbumCommonMode = common;
    }

    /**
     * Switches between browsing and selecting: it swaps the header buttons, shows or hides the
     * delete bar, turns refresh and load-more off or on, and tells the adapter to draw or hide
     * check marks.
     */
    private void showEditMode(boolean editMode) {
        mEditMode = editMode;
        if (editMode) {
            mChoice.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mCancel.setVisibility(View.VISIBLE);
            mSelectAll.setVisibility(View.VISIBLE);
            mDeleteAlbum.setVisibility(View.VISIBLE);
            // Entering edit mode shows the current selection count as the title and an unchecked
            // select-all icon.
            mTitleName.setText(getString(R.string.selct_album_count, mSelectList.size()));
            mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_n));
            // Refresh and load-more are off while selecting, so a reload cannot replace list under
            // the selection.
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableAutoLoadmore(false);
            mRefreshLayout.setEnableLoadmore(false);
            // Bottom padding equal to the delete bar's height keeps the last rows from sitting
            // under the bar.
            mListView.setPadding(0, 0, 0, mDeleteAlbum.getHeight());
            mCreateAlbumContainer.setEnabled(false);
            mCreateAlbum.setEnabled(false);
            mCreateAlbumText.setEnabled(false);
            if (mAlbumAdapter != null) {
                mAlbumAdapter.setEditMode(editMode);
            }
        } else {
            mDeleteAlbum.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.GONE);
            mSelectAll.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            mChoice.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableAutoLoadmore(true);
            mRefreshLayout.setEnableLoadmore(true);
            mListView.setPadding(0, 0, 0, 0);
            // Leaving edit mode restores the plain title; callers clear the selection themselves.
            mTitleName.setText(getString(R.string.home_photo));
            mCreateAlbumContainer.setEnabled(true);
            mCreateAlbum.setEnabled(true);
            mCreateAlbumText.setEnabled(true);
            if (mAlbumAdapter != null) {
                mAlbumAdapter.setEditMode(editMode);
            }
        }
    }

    private void showDeleteDialog() {
        // With nothing selected no dialog is shown.
        if (mSelectList == null || mSelectList.size() == 0) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_delete_album, null);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_album_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_album_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteAlbumDialog.dismiss();
                // The Android ID, or "android" when it is null or empty, tags the delete request;
                // invoke builds the ID the same way to pick out this device's removal alarm, so
                // the two derivations must stay identical.
                String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if(androidId == null || androidId.isEmpty()){
                    androidId = "android";
                }
                // The whole current selection goes to the controller; deleteAlbumResult reports
                // whether the request went through.
                mPhotoAlbumController.deleteAlbumList(mSelectList, androidId);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteAlbumDialog.dismiss();
            }
        });
        mDeleteAlbumDialog = new CustomDialog(this, 0, 0,
                view, R.style.settings_style);
        mDeleteAlbumDialog.show();
    }

    /**
     * Builds the name-entry dialog; the filter and limits are applied as the user types and again
     * on confirm.
     */
    private void showCreateAlbumDialog() {
        View view = View.inflate(this, R.layout.dialog_create_common, null);
        final EditText albumName = (EditText) view.findViewById(R.id.dialog_create_common_account);
        TextView sure = (TextView) view.findViewById(R.id.dialog_create_common_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_create_common_cancel);
        final ImageView clear = (ImageView) view.findViewById(R.id.clear);
        albumName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any prohibited characters are stripped as they are typed. setText fires this
                // watcher again, but the filtered text then equals itself, so the second pass
                // changes nothing and the loop ends.
                String editable = albumName.getText().toString();
                String str = EditTextUtil.StringFilterPhotoAlbumProhibit(editable);
                if (!editable.equals(str)) {
                    albumName.setText(str);
                    albumName.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled and the clear icon is shown only while the field is
                // non-empty.
                if (albumName.getText().toString() != null) {
                    sure.setEnabled(albumName.getText().toString().length() > 0);
                    clear.setVisibility(albumName.getText().toString().length() > 0 ? View.VISIBLE:View.INVISIBLE);
                }
            }
        });
        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumName.setText("");
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before it is checked: "   " becomes empty and gets the
                // empty-name toast, a 41-character name gets the length toast, and the dialog
                // stays open in both cases.
                createNewAlbumName = albumName.getText().toString().trim();
                if (createNewAlbumName == null || createNewAlbumName.isEmpty()) {
                    Toast.makeText(PhotoAlbumActivity.this, R.string.album_name_null, Toast.LENGTH_SHORT).show();
                } else if(createNewAlbumName.length() > 40){
                    Toast.makeText(PhotoAlbumActivity.this, R.string.more_than_40_characters, Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes only once a valid name has been sent; createAlbumResult
                    // handles the outcome.
                    mPhotoAlbumController.createNewAlbum(createNewAlbumName);
                    mCreateAlbumDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreateAlbumDialog.dismiss();
            }
        });
        mCreateAlbumDialog = new CustomDialog(this, 0, 0, view, R.style.custom_dialog_style);
        mCreateAlbumDialog.show();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back leaves selection and clears it instead of closing the screen.
        if (mEditMode) {
            showEditMode(false);
            mSelectList.clear();
            selectAllMode = false;
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            mAlbumAdapter.setData(list);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startLoadAlbum(boolean show) {
        LogUtil.d(PhotoAlbumActivity.class, "startLoadAlbum show:" + show + "--onRefresh:" + onRefresh);
        if (!onRefresh) {
            showProgressDialog(false);
            mFailContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void sucessLoadAlbum(ArrayList<AlbumList> lists) {
        hideProgressDialog();
        // Both lists are cleared for a full reload, and the current tab's container is shown again
        // in case showFailContent hid it.
        list.clear();
        mFaceList.clear();
        getDataResult = true;
        mCommonContainer.setVisibility(isAlbumCommonMode ? View.VISIBLE : View.INVISIBLE);
        mFaceContainer.setVisibility(isAlbumCommonMode ? View.INVISIBLE : View.VISIBLE);
        if (lists != null && lists.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                // Albums whose attribute is neither "face_root" nor "common" are left out of both
                // lists.
                if (lists.get(i).attribute.equals("face_root")) {
                    mFaceList.add(lists.get(i));
                } else if (lists.get(i).attribute.equals("common")) {
                    list.add(lists.get(i));
                }
            }
            mTotal = lists.size();
            // Adapters are created on the first non-empty result and reused afterwards.
            if (mAlbumAdapter == null) {
                mAlbumAdapter = new PhotoAlbumAdapter(this, list);
                mListView.setAdapter(mAlbumAdapter);
            } else {
                mAlbumAdapter.setData(list);
            }
            if (mAlbumFaceAdapter == null) {
                mAlbumFaceAdapter = new PhotoAlbumAdapter(this, mFaceList);
                mFaceListView.setAdapter(mAlbumFaceAdapter);
            } else {
                mAlbumFaceAdapter.setData(mFaceList);
            }
            onRefresh = false;
            // The empty state follows the visible tab: a result with only face albums, viewed on
            // the common tab, shows no content there.
            if (isAlbumCommonMode) {
                if (list != null && list.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }
            } else {
                if (mFaceList != null && mFaceList.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }
            }

        } else {
            // On a null or empty result both lists stay cleared and the adapters are refreshed.
            if (mAlbumAdapter != null) {
                mAlbumAdapter.notifyDataSetChanged();
            }
            if (mAlbumFaceAdapter != null) {
                mAlbumFaceAdapter.notifyDataSetChanged();
            }
            showNoContent(true);
            onRefresh = false;
        }
    }

    /**
     * Hides both tab containers, shows the retry message with a 65 dp square icon, and disables
     * the choice button.
     */
    private void showFailContent() {
        mCommonContainer.setVisibility(View.INVISIBLE);
        mFaceContainer.setVisibility(View.INVISIBLE);
        mFailContainer.setVisibility(View.VISIBLE);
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
     * Uses the same container as the retry view; the choice button is enabled only when the tab
     * has content.
     */
    public void showNoContent(boolean isShow) {
        if (isShow) {
            mFailContainer.setVisibility(View.VISIBLE);
            mFailContent.setText(getResources().getString(R.string.no_content));
            mFailImg.setImageDrawable(getResources().getDrawable(R.drawable.common_body_no_photo));
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
            mChoice.setEnabled(false);
        } else {
            mFailContainer.setVisibility(View.INVISIBLE);
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_selector));
            mChoice.setEnabled(true);
        }
    }

    @Override
    public void sucessLoadMoreAlbum(ArrayList<AlbumList> lists) {
        // Adds albums not already held, checked with contains, to the matching list, and only when
        // list already holds entries; otherwise the page is not applied.
        onRefresh = false;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).attribute.equals("face_root")) {
                    if (mFaceList != null && !mFaceList.contains(lists.get(i))) {
                        mFaceList.add(lists.get(i));
                    }
                } else if (lists.get(i).attribute.equals("common")) {
                    if (list != null && !list.contains(lists.get(i))) {
                        list.add(lists.get(i));
                    }
                }
            }
            mAlbumAdapter.setData(list);
            mAlbumFaceAdapter.setData(mFaceList);
        }
    }

    @Override
    public void failLoadAlbum() {
        LogUtil.d(PhotoAlbumActivity.class, "failLoadAlbum is enter");
        hideProgressDialog();
        list.clear();
        mFaceList.clear();
        getDataResult = false;
        onRefresh = false;
        if (mAlbumAdapter != null) {
            mAlbumAdapter.notifyDataSetChanged();
        }
        if (mAlbumFaceAdapter != null) {
            mAlbumFaceAdapter.notifyDataSetChanged();
        }
        if (isAlbumCommonMode) {
            showFailContent();
        } else {
            showFailContent();
        }
    }

    @Override
    public void failLoadMoreAlbum() {
        LogUtil.d(PhotoAlbumActivity.class, "failLoadMoreAlbum is enter");
        hideProgressDialog();
        onRefresh = false;
        if (isAlbumCommonMode) {
            if (list != null && list.size() != 0) {
                showNoContent(false);
            } else {
                showNoContent(true);
            }
        } else {
            if (mFaceList != null && mFaceList.size() == 0) {
                showNoContent(true);
            } else {
                showNoContent(false);
            }
        }
    }

    @Override
    public void createAlbumResult(boolean result) {
        hideProgressDialog();
        LogUtil.d(PhotoAlbumActivity.class, "createAlbum result:" + result);
        if (result) {
            Toast.makeText(this, getResources().getString(R.string.create_album_sucess), Toast.LENGTH_LONG).show();
            mPhotoAlbumController.loadAlbumList(0);
        } else {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().equals(createNewAlbumName)) {
                        Toast.makeText(this, getResources().getString(R.string.name_existed), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            Toast.makeText(this, getResources().getString(R.string.create_album_fail), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void deleteAlbumResult(boolean sucess, int error) {
        hideProgressDialog();
        if (sucess) {
            Toast.makeText(this, getResources().getString(R.string.file_deleting), Toast.LENGTH_SHORT).show();
            showEditMode(false);
            mSelectList.clear();
            selectAllMode = false;
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            mAlbumAdapter.setData(list);
            // The empty state is worked out from list, which still includes the albums just
            // requested for deletion.
            if (list != null && list.size() != 0) {
                showNoContent(false);
            } else {
                showNoContent(true);
            }
        } else {
            // An error of -1 gets the generic failure toast; any other code is turned into text by
            // ErrorHelper.getNasError.
            if (error == -1) {
                Toast.makeText(this, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            } else {
                {
                    Toast.makeText(this, ErrorHelper.getNasError(error, this), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort) {
        switch (lCommand) {
            // NAS file remove status alarm
            case 13141:
                ALARM_NAS_FILE_REMOVE_STATUS_INFO info = (ALARM_NAS_FILE_REMOVE_STATUS_INFO) obj;
                if(info != null){
                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    if(androidId == null || androidId.isEmpty()){
                        androidId = "android";
                    }
                    // The ID in the alarm's byte field is turned into a string and compared with
                    // this device's ID, so removal alarms from other clients are ignored.
                    String id = UIUtility.bytesToString(info.szID);
                    if(id != null && id.equals(androidId)){
                        // A status of 2 queues SUCESS and a status of 1 queues FAIL, each 2000 ms
                        // later through mHandler; any other status is ignored.
                        if(info.emStatus == 2){
                            mHandler.sendEmptyMessageDelayed(SUCESS, 2000);
                        } else if(info.emStatus == 1){
                            mHandler.sendEmptyMessageDelayed(FAIL, 2000);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listener started on the last resume so invoke no longer runs after the
        // activity is gone.
        if(mAlarmModule != null){
            mAlarmModule.listen(false);
        }
    }
}
