/*
 * Lets the user pick local photo albums, either marking several for backup to the current device
 * or, when opened with TYPE_DOWNLOAD, choosing one folder as a save destination. initData reads
 * the open type, creates the shared album list and adapter, loads this device's saved folder paths
 * from NAS_SqlTool and asks ImageModel for the albums. The callback fills the list on the UI
 * thread, pre-selects albums whose path is already saved and updates the confirm button. Without
 * storage permission a tip dialog leads to the system request, and a grant repeats the same load.
 * Confirm rewrites the saved rows on a worker thread and then finishes through mHandler.
 */
package com.velvara.nas_phone.device.photo_back;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择界面
 */
public class PhotoBackupSelectAlbumActivity extends BaseActivity implements View.OnClickListener {

    // 相册的类型
    public static final String OPEN_TYPE = "open_type";
    // 正常打开
    public static final String TYPE_BACKUP = "type_backup";
    // 下载功能打开的
    public static final String TYPE_DOWNLOAD = "type_download";
    // 标题
    private TextView mTitleName;
    // 开启的相册类型
    private String type;
    // 允许申请存储权限的申请码
    public static final int REQUEST_PERMISSION_STORAGE = 1;
    // GirdView
    private GridView mGideView;
    // 相册列表的控制器
    private PhotoAlbumSelectListAdapter listAdapter;
    // 相册的目录
    private List<PhotoAlbum> directories;
    // 选择的文件夹
    private List<PhotoAlbum> selectDir = new ArrayList<>();
    /**
     * Message code the save thread sends once all database writes are done.
     */
    private static final int SAVE_BACKUP_FOLDER = 10002;
    private CustomDialog mRequestPermissionTipDialog;
    private Button mButton;
    /**
     * Folder paths saved for the current device's IP; stays an empty list when no device is
     * current.
     */
    ArrayList<String> backupAlbumInfos = new ArrayList<>();
    /**
     * Created while the activity is built on the main thread, so the save thread's message is
     * handled there and the Toast, setResult and finish run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SAVE_BACKUP_FOLDER:
                    Toast.makeText(PhotoBackupSelectAlbumActivity.this, getResources().getString(R.string.setting_sucess), Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup_select_album);
        // initData must come first: initView gives listAdapter to the grid and reads type, and
        // both are set in initData.
        initData();
        initView();
    }

    private void initView() {
        mTitleName = (TextView) findViewById(R.id.header_back_title_name);
        mTitleName.setText(getResources().getString(R.string.selct_album));
        findViewById(R.id.header_right_img).setVisibility(View.INVISIBLE);
        mButton = (Button) findViewById(R.id.activity_photo_backup_album_confirm);
        mButton.setOnClickListener(this);
        // 设置默认值
        mButton.setText(String.format(getString(R.string.photo_select_album_tip), "" + selectDir.size()));
        mGideView = (GridView) findViewById(R.id.activity_photo_backup_album_gridview);
        mGideView.setAdapter(listAdapter);
        findViewById(R.id.header_back_img).setOnClickListener(this);
        mGideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // type是上个界面传过来的
                if (TYPE_DOWNLOAD.equals(type)) {
                    // In download mode a tap returns that album's folder path under
                    // "download_custom_path" and closes, leaving the selection untouched.
                    Intent intent = new Intent();
                    intent.putExtra("download_custom_path", directories.get(i).getFoderPath());
                    setResult(RESULT_OK, intent);
                    finish();
                    listAdapter.notifyDataSetChanged();
                    return;
                }
                // The album's select flag and its presence in selectDir are toggled together, so
                // the adapter's checkmarks and the saved set agree; e.g. with two albums selected,
                // tapping a third makes the button show 3.
                if (directories.get(i).isSelect()) {
                    directories.get(i).setSelect(false);
                    selectDir.remove(directories.get(i));
                } else {
                    selectDir.add(directories.get(i));
                    directories.get(i).setSelect(true);
                }
                // An empty selection disables confirm and shows the error text; any selection
                // re-enables it with the new count.
                if (selectDir == null || selectDir.size() == 0) {
                    showBottomEnable(false);
                } else {
                    if (selectDir != null)
                        showBottomEnable(true);
                }
                listAdapter.notifyDataSetChanged();
            }
        });
        // Download mode retitles the screen, hides the confirm bar and tells the adapter the open
        // type.
        if (TYPE_DOWNLOAD.equals(type)) {
            mTitleName.setText(getResources().getText(R.string.save_to_photo));
            // 底部不可见
            findViewById(R.id.activity_photo_backup_album_container).setVisibility(View.GONE);
            listAdapter.setOpenType(TYPE_DOWNLOAD);
        }
    }

    /**
     * True formats the selectDir size into the tip and enables the button; false shows a fixed
     * error text and disables it, so an empty set cannot be saved.
     */
    private void showBottomEnable(boolean action) {
        if (action) {
            mButton.setText(String.format(getString(R.string.photo_select_album_tip), "" + selectDir.size()));
            mButton.setEnabled(action);
        } else {
            mButton.setText(R.string.photo_select_album_error_tip);
            mButton.setEnabled(action);
        }
    }

    private void initData() {
        // With no extra, type stays null, matches neither constant and the screen behaves as
        // backup mode.
        if (getIntent() != null)
            type = getIntent().getStringExtra(OPEN_TYPE);
        directories = new ArrayList<>();
        listAdapter = new PhotoAlbumSelectListAdapter(this, directories);
        // At API 16 and below nothing is loaded and the grid stays empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (LoginManager.getInstance().getCurrentDevice() != null)
                    backupAlbumInfos = NAS_SqlTool.getInstance(PhotoBackupSelectAlbumActivity.this).getBackupAlbumInfos(LoginManager.getInstance().getCurrentDevice().getIp());
                // The result may arrive off the main thread, so the list and views are only
                // touched inside runOnUiThread.
                ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
                    @Override
                    public void onSuccess(final ArrayList<PhotoAlbum> dirs) {
                        PhotoBackupSelectAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing and refilling in place keeps the same list object the
                                // adapter was built with.
                                directories.clear();
                                directories.addAll(dirs);
                                // 如果记录中有
                                if (backupAlbumInfos != null && backupAlbumInfos.size() > 0) {
                                    // Each saved path is compared with every album path; e.g.
                                    // saved [A, C] against albums A, B, C selects A and C and the
                                    // button shows 2.
                                    for (int i = 0; i < backupAlbumInfos.size(); i++) {
                                        for (int j = 0; j < directories.size(); j++) {
                                            if (backupAlbumInfos.get(i).equals(directories.get(j).getFoderPath())) {
                                                directories.get(j).setSelect(true);
                                                selectDir.add(directories.get(j));
                                            }
                                        }
                                    }
                                }
                                if (selectDir == null || selectDir.size() == 0) {
                                    showBottomEnable(false);
                                } else {
                                    if (selectDir != null)
                                        showBottomEnable(true);
                                }
                                listAdapter.setData(directories);
                            }
                        });
                    }
                });
            } else {
                // No request is made yet; it starts only when the user taps next step in the
                // dialog.
                showRequestPermissionTipDialog();
            }
        }
    }

    // 弹出对话框提示用户申请存储权限的原因
    private void showRequestPermissionTipDialog() {
        // The app name is formatted into the storage tip text.
        String msgStr = String.format(getString(R.string.permission_storage_tips), getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);

        // Hides the cancel/confirm pair so the dialog offers only the next step.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);

        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system answer arrives in onRequestPermissionsResult under
                // REQUEST_PERMISSION_STORAGE.
                mRequestPermissionTipDialog.dismiss();
                ActivityCompat.requestPermissions(PhotoBackupSelectAlbumActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Other request codes are only passed to the superclass; an empty grantResults, as from an
        // interrupted request, counts as a denial and shows the toast.
        if (code == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant this repeats initData's load: saved paths first, then the albums,
                // pre-selection and button update on the UI thread.
                if (LoginManager.getInstance().getCurrentDevice() != null)
                    backupAlbumInfos = NAS_SqlTool.getInstance(PhotoBackupSelectAlbumActivity.this).getBackupAlbumInfos(LoginManager.getInstance().getCurrentDevice().getIp());
                // 初始化数据
                ImageModel.loadImageForSDCard(this, new ImageModel.DataCallback() {
                    @Override
                    public void onSuccess(final ArrayList<PhotoAlbum> dirs) {

                        PhotoBackupSelectAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                directories.clear();
                                directories.addAll(dirs);
                                // 如果记录中有
                                if (backupAlbumInfos != null && backupAlbumInfos.size() > 0) {
                                    for (int i = 0; i < backupAlbumInfos.size(); i++) {
                                        for (int j = 0; j < directories.size(); j++) {
                                            if (backupAlbumInfos.get(i).equals(directories.get(j).getFoderPath())) {
                                                directories.get(j).setSelect(true);
                                                selectDir.add(directories.get(j));
                                            }
                                        }
                                    }
                                }
                                if (selectDir == null || selectDir.size() == 0) {
                                    showBottomEnable(false);
                                } else {
                                    if (selectDir != null)
                                        showBottomEnable(true);
                                }
                                listAdapter.setData(directories);
                            }
                        });
                    }
                });
            } else {
                showToast(R.string.permission_no);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_photo_backup_album_confirm:

                // The worker thread iterates this copy, so taps made while it runs cannot change
                // the list it saves.
                final List<PhotoAlbum> selected = new ArrayList<>(selectDir);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Saving replaces the current device's stored set: its backup albums are
                        // deleted first, then one row is inserted per selected folder under its
                        // IP. Other devices' albums stay. With no current device nothing changes.
                        if (LoginManager.getInstance().getCurrentDevice() != null)
                            NAS_SqlTool.getInstance(PhotoBackupSelectAlbumActivity.this).deleteAllBackupAlbumByDevice(LoginManager.getInstance().getCurrentDevice().getIp());
                        // The device is re-checked for each insert, so if it is gone the remaining
                        // paths are skipped.
                        for (int i = 0; i < selected.size(); i++) {
                            if (LoginManager.getInstance().getCurrentDevice() != null)
                                NAS_SqlTool.getInstance(PhotoBackupSelectAlbumActivity.this).insertBackupAlbum(LoginManager.getInstance().getCurrentDevice().getIp(), selected.get(i).getFoderPath());
                        }
                        // Sent after the loop even when no device was current and nothing was
                        // written, so the success toast and RESULT_OK still follow.
                        mHandler.sendEmptyMessage(SAVE_BACKUP_FOLDER);
                    }
                }).start();
                break;
            case R.id.header_back_img:
                // Back closes without calling setResult, so the caller receives the default
                // RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }
}
