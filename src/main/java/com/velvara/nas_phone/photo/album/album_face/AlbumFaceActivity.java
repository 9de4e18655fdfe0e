/*
 * Shows the albums inside one face album in a three-column staggered grid and lets the user hide a
 * selection of them. The parent album arrives as a Parcelable extra, and an AlbumFaceController
 * loads it; results come back through the IAlbumFaceView callbacks, which replace or extend the
 * shared mAlbumList. A tap opens an album in PhotoActivity, while a long press or the choice
 * button switches to edit mode, where taps toggle the isSelected flag and mirror it in
 * mSelectAlbumList. Confirming the hide dialog sends every selected path to GetDataManager on an
 * AsyncTask, and on success removes those albums from the grid.
 */
package com.velvara.nas_phone.photo.album.album_face;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.DeletePhotoResponse;
import com.velvara.nas_phone.bean.DeletePhotos;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.photo.photo.PhotoActivity;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.widget.CustomDialog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class AlbumFaceActivity extends BaseActivity implements View.OnClickListener, IAlbumFaceView {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;
    /**
     * Intent extra key under which the caller must put the parent AlbumList; initData reads it
     * with getParcelableExtra.
     */
    public static final String ALBUM = "album";
    /**
     * True while multi-select is active; set only at the end of showChoiceView, and it decides
     * whether item taps toggle selection or open an album.
     */
    private boolean editMode = false;
    /**
     * Tracks whether the select-all icon currently shows the checked state, so the select-all
     * button knows whether to select or clear.
     */
    private boolean selectAllMode = false;
    private ImageView mBack;
    private ImageView mChoice;
    private TextView mCancel;
    private ImageView mSelectAll;
    private AlbumFaceAdapter mAlbumFaceAdapter;
    private AlbumFaceController mAlbumFaceController;
    /**
     * Every album shown in the grid; load callbacks replace or extend it, and the adapter receives
     * it again via setData after each change.
     */
    private ArrayList<AlbumList> mAlbumList = new ArrayList<>();
    /**
     * Holds the same AlbumList objects whose isSelected flag is set in mAlbumList, so its size is
     * the count shown in the title and the set sent for hiding.
     */
    private ArrayList<AlbumList> mSelectAlbumList = new ArrayList<>();

    private RelativeLayout mNoContent;
    private TextView mTitleName;
    /**
     * Parent album from the launching Intent; may be null when the extra is absent, so every title
     * update checks it first.
     */
    private AlbumList albumList;
    /**
     * Request code for PhotoActivity; any return under it triggers a full reload in
     * onActivityResult.
     */
    private static final int OPEN_PHOTO_ACTIVITY = 10015;
    private RecyclerView mRecyclerView;
    private RefreshLayout refreshLayout;
    /**
     * Set before a pull-to-refresh or post-PhotoActivity reload so startLoad skips the progress
     * dialog and long presses are ignored; cleared by the success and failure callbacks.
     */
    private boolean onRefresh;
    private RelativeLayout mNoDisplay;
    private TextView mNoDisplayTitle;
    private CustomDialog mHideAlbumDialog;
    /**
     * While true, onResume checks storage permissions; it turns false when the user refuses so the
     * tip dialog stops reappearing.
     */
    private boolean isRequireCheck = true;
    // 标识是否获取存储权限
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    private CustomDialog mRequestPermissionTipDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_face);
        // initData must run before initView because the title text is chosen from albumList; the
        // first load starts only after the views and adapter exist, since the view callbacks
        // update them.
        initData();
        initView();
        mAlbumFaceController = new AlbumFaceController(this);
        mAlbumFaceController.loadAlbumList(albumList);
    }

    /**
     * Reads the parent album from the launching Intent; albumList stays null when there is no
     * Intent or no extra.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            albumList = intent.getParcelableExtra(ALBUM);
        }
    }

    /**
     * Binds the title bar, empty and hide-bar views, builds the grid with its adapter, and
     * installs the item, refresh and load-more listeners.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.activity_album_face_back);
        mBack.setOnClickListener(this);
        mNoContent = (RelativeLayout) findViewById(R.id.activity_album_face_nocontent);
        mChoice = (ImageView) findViewById(R.id.activity_album_face_choice);
        mChoice.setOnClickListener(this);
        mCancel = (TextView) findViewById(R.id.activity_album_face_cancel);
        mCancel.setOnClickListener(this);
        mSelectAll = (ImageView) findViewById(R.id.activity_album_face_select_all);
        mSelectAll.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.activity_album_face_title_name);
        mNoDisplay = (RelativeLayout) findViewById(R.id.activity_album_face_no_diplay);
        mNoDisplay.setOnClickListener(this);
        mNoDisplayTitle = (TextView) findViewById(R.id.activity_album_face_no_title);
        if (albumList != null) {
            // The literal custom name "_face_album_r" gets the localized people string instead of
            // the raw name; any other name is shown as is.
            if (albumList.getCustomName().equals("_face_album_r")) {
                mTitleName.setText(getResources().getText(R.string.album_people));
            } else {
                mTitleName.setText(albumList.getCustomName());
            }
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.album_face_recyclerview);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAlbumFaceAdapter = new AlbumFaceAdapter(this, mAlbumList);
        mRecyclerView.setAdapter(mAlbumFaceAdapter);
        mAlbumFaceAdapter.setOnItemClickListener(new AlbumFaceAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                // In edit mode a tap flips the item's isSelected flag and keeps mSelectAlbumList
                // in step, then refreshes the bottom bar colour, the select-all icon and the title
                // count.
                if (editMode) {
                    if (mAlbumList.get(pos).isSelected) {
                        mAlbumList.get(pos).setSelected(false);
                        mSelectAlbumList.remove(mAlbumList.get(pos));
                    } else {
                        mAlbumList.get(pos).setSelected(true);
                        mSelectAlbumList.add(mAlbumList.get(pos));
                    }
                    // The hide bar's title uses the hint colour when nothing is selected and the
                    // normal title colour otherwise.
                    if (mSelectAlbumList.size() == 0) {
                        mNoDisplayTitle.setTextColor(getResources().getColor(R.color.hint_device_text));
                    } else {
                        mNoDisplayTitle.setTextColor(getResources().getColor(R.color.common_title));
                    }
                    // Selecting the last unselected item marks select-all as active; for example
                    // with 5 albums, the 5th tap switches to the checked icon.
                    if (mSelectAlbumList.size() == mAlbumList.size()) {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(AlbumFaceActivity.this, R.drawable.common_title_check_all_h));
                        selectAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(AlbumFaceActivity.this, R.drawable.common_title_check_all_n));
                        selectAllMode = false;
                    }
                    if (albumList != null) {
                        if (albumList.getCustomName().equals("_face_album_r")) {
                            // Title shows the selection count, e.g. a custom name "Trip" with 3
                            // selected becomes "Trip(3)"; the people album formats the count into
                            // its string resource.
                            mTitleName.setText(getString(R.string.album_people_count,""+mSelectAlbumList.size()));
                        } else {
                            mTitleName.setText(albumList.getCustomName() + "(" + mSelectAlbumList.size() + ")");
                        }
                    }
                    mAlbumFaceAdapter.setData(mAlbumList);
                } else {
                    // Outside edit mode the tapped album is passed to PhotoActivity under the key
                    // "AlbumList", started for a result so the list reloads on return.
                    Intent intent = new Intent(AlbumFaceActivity.this, PhotoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("AlbumList", mAlbumList.get(pos));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, OPEN_PHOTO_ACTIVITY);
                }
            }

            @Override
            public void onLongClick(int pos) {
                // Long presses are ignored while a refresh reload is pending, so selection does
                // not start on a list that is about to be replaced.
                if (onRefresh) {
                    return;
                }
                // A long press outside edit mode enters it and toggles the pressed item, so that
                // item starts selected; a long press inside edit mode leaves it and clears every
                // flag.
                if (!editMode) {
                    showChoiceView(true);
                    if (mAlbumList.get(pos).isSelected) {
                        mAlbumList.get(pos).setSelected(false);
                        mSelectAlbumList.remove(mAlbumList.get(pos));
                    } else {
                        mAlbumList.get(pos).setSelected(true);
                        mSelectAlbumList.add(mAlbumList.get(pos));
                    }
                    if (mSelectAlbumList.size() == 0) {
                        mNoDisplayTitle.setTextColor(getResources().getColor(R.color.hint_device_text));
                    } else {
                        mNoDisplayTitle.setTextColor(getResources().getColor(R.color.common_title));
                    }
                    if (mSelectAlbumList.size() == mAlbumList.size()) {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(AlbumFaceActivity.this, R.drawable.common_title_check_all_h));
                        selectAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(ContextCompat.getDrawable(AlbumFaceActivity.this, R.drawable.common_title_check_all_n));
                        selectAllMode = false;
                    }
                    if (albumList != null) {
                        if (albumList.getCustomName().equals("_face_album_r")) {
                            mTitleName.setText(getString(R.string.album_people_count,""+mSelectAlbumList.size()));
                        } else {
                            mTitleName.setText(albumList.getCustomName() + "(" + mSelectAlbumList.size() + ")");
                        }
                    }
                    mAlbumFaceAdapter.setData(mAlbumList);
                } else {
                    // showChoiceView(false) empties mSelectAlbumList, and the loop clears the
                    // matching flags so adapter and selection list agree.
                    showChoiceView(false);
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        mAlbumList.get(i).setSelected(false);
                    }
                    mAlbumFaceAdapter.setData(mAlbumList);
                }
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.album_face_refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                onRefresh = true;
                // Pull-to-refresh reloads the whole album from the start; finishRefresh(1000)
                // closes the header after one second whether or not the load has returned.
                mAlbumFaceController.loadAlbumList(albumList);
                refreshlayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Passes the number of albums already shown, so with 30 albums loaded the
                // controller receives 30 as the offset for the next page.
                mAlbumFaceController.loadMoreAlbumList(mAlbumList.size());
                refreshlayout.finishLoadmore(1000);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip dialog is shown only when neither read nor write storage permission is granted;
        // once the user refuses, isRequireCheck is false and the check is skipped.
        if (isRequireCheck) {
            int exStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (exStorage != PackageManager.PERMISSION_GRANTED
                    && writeStorage != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            }
        } else {
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    /**
     * 请求权限提示框
     **/
    private void showRequestPermissionTipDialog() {
        // Builds the permission explanation dialog with only the next-step button visible;
        // pressing it dismisses the dialog and asks the system for the storage permissions.
        String msgStr = String.format(getString(R.string.permission_storage_pic_cache_tips),
                getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);
        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                ActivityCompat.requestPermissions(AlbumFaceActivity.this, ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any return from PhotoActivity, whatever the result code, shows the refresh header
            // and reloads the list, since albums may have changed there.
            case OPEN_PHOTO_ACTIVITY:
                refreshLayout.autoRefresh();
                onRefresh = true;
                mAlbumFaceController.loadAlbumList(albumList);
                refreshLayout.finishRefresh(1000);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // Only results with at least two entries are examined, and just the first entry
                // decides; a shorter array is treated like a refusal and stops further checks.
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 已授权处理
                        isGrant_STORAGE_PERMISSIONS = true;
                        isRequireCheck = true;
                    } else {
                        // 不再询问
                        isRequireCheck = false;
                    }
                } else {
                    isRequireCheck = false;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Toggles between the empty placeholder and the grid; when empty the choice button is disabled
     * so edit mode cannot start on an empty list.
     */
    public void showNoContent(boolean isShow) {
        if (isShow) {
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoContent.setVisibility(View.VISIBLE);
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
            mChoice.setEnabled(false);
        } else {
            mNoContent.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_selector));
            mChoice.setEnabled(true);
        }
    }

    /**
     * Switches the title bar and hide bar between normal and edit mode and disables refresh and
     * load more while selecting, so the list cannot change under a selection.
     */
    private void showChoiceView(boolean mode) {
        if (mode) {
            mNoDisplay.setVisibility(View.VISIBLE);
            // Bottom padding equal to the hide bar's height keeps the last grid row from sitting
            // under the bar.
            mRecyclerView.setPadding(0, 0, 0, mNoDisplay.getHeight());
            mChoice.setVisibility(View.INVISIBLE);
            mBack.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mSelectAll.setVisibility(View.VISIBLE);
            mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
            selectAllMode = false;
            mNoDisplayTitle.setTextColor(getResources().getColor(R.color.hint_device_text));
            // 禁止多选下拉刷新、自动加载、加载更多
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableAutoLoadmore(false);
            refreshLayout.setEnableLoadmore(false);
            if (albumList != null) {
                if (albumList.getCustomName().equals("_face_album_r")) {
                    mTitleName.setText(getString(R.string.album_people_count,""+mSelectAlbumList.size()));
                } else {
                    mTitleName.setText(albumList.getCustomName() + "(" + mSelectAlbumList.size() + ")");
                }
            }
        } else {
            mNoDisplay.setVisibility(View.INVISIBLE);
            mRecyclerView.setPadding(0, 0, 0, 0);
            mCancel.setVisibility(View.INVISIBLE);
            mSelectAll.setVisibility(View.INVISIBLE);
            mChoice.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.VISIBLE);
            // 取消多选下拉刷新、自动加载、加载更多
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableAutoLoadmore(true);
            refreshLayout.setEnableLoadmore(true);
            // Leaving edit mode empties the selection list; callers still have to clear the
            // isSelected flags in mAlbumList themselves.
            mSelectAlbumList.clear();
            if (albumList != null) {
                if (albumList.getCustomName().equals("_face_album_r")) {
                    mTitleName.setText(getResources().getText(R.string.album_people));
                } else {
                    mTitleName.setText(albumList.getCustomName());
                }
            }
        }
        // editMode is updated last, after all views reflect the new mode.
        editMode = mode;
    }

    @Override
    public void startLoad() {
        // A user-visible progress dialog appears only for loads not started by a refresh, since
        // the refresh header already shows progress.
        if (!onRefresh) {
            showProgressDialog(false);
        }
    }

    @Override
    public void sucessLoadAlbum(ArrayList<AlbumList> list) {
        hideProgressDialog();
        onRefresh = false;
        if (list != null && list.size() > 0) {
            mAlbumList = list;
            mAlbumFaceAdapter.setData(mAlbumList);
            showNoContent(false);
        } else {
            if (mAlbumList.size() == 0) {
                showNoContent(true);
            } else {
                showNoContent(false);
            }
        }
    }

    @Override
    public void sucessLoadMoreAlbum(ArrayList<AlbumList> list) {
        if (list != null && list.size() > 0) {
            mAlbumList.addAll(list);
            mAlbumFaceAdapter.setData(mAlbumList);
        } else {
            if (mAlbumList.size() == 0) {
                showNoContent(true);
            } else {
                showNoContent(false);
            }
        }
    }

    @Override
    public void failLoadAlbum() {
        hideProgressDialog();
        onRefresh = false;
        if (mAlbumList.size() == 0) {
            showNoContent(true);
        } else {
            showNoContent(false);
        }
    }

    @Override
    public void failLoadMore() {
        hideProgressDialog();
        onRefresh = false;
    }

    /**
     * In edit mode Back leaves multi-select and clears all flags instead of closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            showChoiceView(false);
            for (int i = 0; i < mAlbumList.size(); i++) {
                mAlbumList.get(i).setSelected(false);
            }
            mAlbumFaceAdapter.setData(mAlbumList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_album_face_back:
                finish();
                break;
            // Toggles between clearing and selecting everything; the selection list is cleared
            // before addAll so repeated presses never add the same album twice, and selectAllMode
            // is flipped at the end.
            case R.id.activity_album_face_select_all:
                if (selectAllMode) {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_n));
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        mAlbumList.get(i).setSelected(false);
                    }
                    mSelectAlbumList.clear();
                    mNoDisplayTitle.setTextColor(getResources().getColor(R.color.hint_device_text));
                } else {
                    mSelectAlbumList.clear();
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.common_title_check_all_h));
                    for (int i = 0; i < mAlbumList.size(); i++) {
                        mAlbumList.get(i).setSelected(true);
                    }
                    mSelectAlbumList.addAll(mAlbumList);
                    mNoDisplayTitle.setTextColor(getResources().getColor(R.color.common_title));
                }
                if (albumList != null) {
                    if (albumList.getCustomName().equals("_face_album_r")) {
                        mTitleName.setText(getString(R.string.album_people_count,""+mSelectAlbumList.size()));
                    } else {
                        mTitleName.setText(albumList.getCustomName() + "(" + mSelectAlbumList.size() + ")");
                    }
                }
                mAlbumFaceAdapter.setData(mAlbumList);
                selectAllMode = !selectAllMode;
                break;
            case R.id.activity_album_face_choice:
                showChoiceView(true);
                break;
            case R.id.activity_album_face_cancel:
                showChoiceView(false);
                for (int i = 0; i < mAlbumList.size(); i++) {
                    mAlbumList.get(i).setSelected(false);
                }
                mAlbumFaceAdapter.setData(mAlbumList);
                break;
            // The hide bar acts only when at least one album is selected.
            case R.id.activity_album_face_no_diplay:
                if (mSelectAlbumList != null && mSelectAlbumList.size() != 0) {
                    showHideAlbumDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the confirmation dialog; confirming wraps each selected album's path in a
     * DeletePhotos with the literal "false" and runs DeletePhotoAsyncTask on the list.
     */
    private void showHideAlbumDialog() {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(R.string.confirm_hide);
        message.setTextColor(getResources().getColor(R.color.common_title));
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHideAlbumDialog.dismiss();
                ArrayList<DeletePhotos> deletePhotos = new ArrayList<DeletePhotos>();
                for (int i = 0; i < mSelectAlbumList.size(); i++) {
                    DeletePhotos deletePhoto = new DeletePhotos(mSelectAlbumList.get(i).getPath(),"false");
                    deletePhotos.add(deletePhoto);
                }
                new DeletePhotoAsyncTask().execute(deletePhotos);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHideAlbumDialog.dismiss();
            }
        });
        mHideAlbumDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mHideAlbumDialog.show();
    }

    /**
     * Hides the given albums off the main thread; the progress dialog covers the work and
     * onPostExecute updates the grid.
     */
    class DeletePhotoAsyncTask extends AsyncTask<ArrayList<DeletePhotos>,Void,Boolean>{
        /**
         * Defaults to false, so an empty or null list makes the task report failure.
         */
        private boolean result;
        ArrayList<DeletePhotos> deletePhotos = new ArrayList<>();
        private DeletePhotoResponse deletePhotoResponse;

        /**
         * Runs on the main thread before the background work, so the progress dialog is already
         * showing while the paths are sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        /**
         * deleteAlbum is the left operand, so it is called for every path even after an earlier
         * failure; for results ok, fail, ok the value goes true, false, false.
         */
        @Override
        protected Boolean doInBackground(ArrayList<DeletePhotos>... params) {
            deletePhotos = params[0];
            if (deletePhotos != null) {
                for (int i = 0; i <deletePhotos.size() ; i++) {
                    // result stays true only while every path so far has succeeded.
                    result = GetDataManager.getInstance().deleteAlbum(deletePhotos.get(i).path) && (i == 0 || result);
                }
            }
            return result;
        }

        /**
         * On success the selected albums are removed from mAlbumList by equals, edit mode is
         * closed, and the placeholder is shown if nothing remains; on failure a short toast
         * reports it and the selection stays.
         */
        @Override
        protected void onPostExecute(Boolean bool) {
            super.onPostExecute(bool);
            hideProgressDialog();
            if (bool) {
                mAlbumList.removeAll(mSelectAlbumList);
                mAlbumFaceAdapter.setData(mAlbumList);
                showChoiceView(false);
                if (mAlbumList == null || mAlbumList.size() == 0) {
                    showNoContent(true);
                } else {
                    showNoContent(false);
                }
            } else {
                Toast.makeText(AlbumFaceActivity.this, getResources().getString(R.string.hide_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
