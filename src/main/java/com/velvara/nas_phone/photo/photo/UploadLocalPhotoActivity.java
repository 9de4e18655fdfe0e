/*
 * Lets the user pick images from the device's media store and hand their file paths to the upload
 * manager. On each resume, onResume checks the storage permission. If it is missing, a tip dialog
 * requests it. Once it is allowed, getLoaclImages scans MediaStore on a worker thread into
 * mPhotoBeans and posts message 10001 to handler, which builds the grid adapter on the main
 * thread. Grid taps and the select-all button flip each PhotoBean's selected flag and keep
 * mSelectedPhotos, the title count and both icons in step. The upload area passes the selected
 * paths and the UPLOAD_PATH extra to UploadManager, then closes the activity.
 */
package com.velvara.nas_phone.photo.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.main.SplashActivity;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 本地照片列表
 */

public class UploadLocalPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;

    private GridView mGridView;

    private UploadLocalAdapter mAdapter;
    private TextView mTitleName;
    private TextView mCancel;
    private ImageView mSelectAll;
    /**
     * Holds the same PhotoBean objects as mPhotoBeans, so a bean's selected flag and its presence
     * in this list must always be changed together.
     */
    private ArrayList<PhotoBean> mSelectedPhotos = new ArrayList<>();
    private ArrayList<PhotoBean> mPhotoBeans = new ArrayList<>();
    /**
     * True while every loaded photo is selected; decides whether the select-all button clears or
     * fills the selection.
     */
    private boolean selectAllMode = false;
    /**
     * Set once a scan has started so that later resumes do not rescan; cleared on a resume where
     * isRequireCheck is false, so the next allowed resume scans again.
     */
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    private CustomDialog mShowMissingPermissionDialog;
    private CustomDialog mRequestPermissionTipDialog;
    /**
     * Whether onResume should check the permission at all; false after a refusal so the dialog is
     * not shown again, true again once the user heads to the settings page.
     */
    private boolean isRequireCheck;
    private String uploadPath;
    private ImageView uploadImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local);
        // Set before the first onResume so the first resume performs the permission check.
        isRequireCheck = true;
        initView();
        initData();

    }

    @SuppressLint("StringFormatMatches")
    private void initView() {
        mSelectAll = (ImageView) findViewById(R.id.activity_upload_check_all);
        mTitleName = (TextView) findViewById(R.id.activity_upload_title_name);
        mCancel = (TextView) findViewById(R.id.activity_upload_title_cancel);
        mGridView = (GridView) findViewById(R.id.activity_upload_gridview);
        // The title starts at a count of zero, since nothing is selected yet.
        mTitleName.setText(getString(R.string.selct_pic_count,  mSelectedPhotos.size()));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPhotoBeans because the adapter is built from that same
                // list; a tap toggles the bean and adds it to or removes it from mSelectedPhotos.
                boolean isSelect = mPhotoBeans.get(position).isSelected();
                if (isSelect) {
                    mPhotoBeans.get(position).setSelected(false);
                    mSelectedPhotos.remove(mPhotoBeans.get(position));
                } else {
                    mPhotoBeans.get(position).setSelected(true);
                    mSelectedPhotos.add(mPhotoBeans.get(position));
                }
                // Swaps the upload icon between its disabled drawable (nothing selected) and its
                // selector (one or more selected).
                if (mSelectedPhotos != null && mSelectedPhotos.size() == 0) {
                    uploadImg.setImageDrawable
                            (
                                    getResources().
                                            getDrawable(R.drawable.common_softkey_upload_d)
                            );
                } else if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
                    uploadImg.setImageDrawable
                            (getResources().getDrawable(R.drawable.common_title_upload_selector));
                }
                mTitleName.setText(getString(R.string.selct_pic_count, mSelectedPhotos.size()));
                // With 5 photos, selecting the fifth makes both sizes 5, so select-all shows
                // highlighted and selectAllMode becomes true, making the next select-all click
                // clear everything.
                if (mSelectedPhotos.size() == mPhotoBeans.size()) {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(UploadLocalPhotoActivity.this, R.drawable.common_title_check_all_h));
                    selectAllMode = true;
                } else {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable(UploadLocalPhotoActivity.this, R.drawable.common_title_check_all_n));
                    selectAllMode = false;
                }
                // Hands the updated flags back to the adapter so the grid redraws its check marks.
                mAdapter.setData(mPhotoBeans);
            }
        });
        mSelectAll.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // The whole container acts as the upload button and leads to upload() through onClick.
        findViewById(R.id.activity_upload_ll).setOnClickListener(this);
        // Only read inside click callbacks, which run after initView has finished, so assigning it
        // last is enough.
        uploadImg = (ImageView) findViewById(R.id.activity_upload_upload);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Destination folder forwarded to UploadManager.prepare; it stays null when the extra
            // is absent.
            uploadPath = intent.getStringExtra("UPLOAD_PATH");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts only when both read and write permissions are denied; otherwise it scans once,
        // using isGrant_STORAGE_PERMISSIONS to avoid rescanning on every resume.
        if (isRequireCheck) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                if (!isGrant_STORAGE_PERMISSIONS) {
                    getLoaclImages();
                    isGrant_STORAGE_PERMISSIONS = true;
                }
            }
        } else {
            // After a refusal, resetting the flag means a later resume with isRequireCheck true
            // will scan again.
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 当权限被用户允许时，得到回调立即去拉取数据
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // Counts as granted only when more than one result came back and the first is
                // granted; it then rescans immediately instead of waiting for the next resume.
                if (grantResults != null && grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                    getLoaclImages();
                } else {
                    LogUtil.d(SplashActivity.class, "onRequestPermissionsResult refuse");
                    // Stops onResume from prompting again and offers the user either leaving the
                    // screen or opening the settings page.
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 显示提示信息
     *
     */
    private void showMissingPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and also finishes the activity, since the list cannot
                // be shown without storage access.
                mShowMissingPermissionDialog.dismiss();
                finish();
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // 跳转到应用设置界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens this app's details page in system settings, where the user can allow
                // storage by hand.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Makes the onResume that runs on return from settings check the permission again
                // and scan if it is now allowed.
                isRequireCheck = true;
            }
        });
        // A new dialog is built on each call; the field is what the click handlers above dismiss.
        mShowMissingPermissionDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    private void showRequestPermissionTipDialog() {
        // The message template takes the app name as its format argument.
        String msgStr = String.format(getString(R.string.permission_storage_tips), getResources().getString(R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);
        // Reuses the permission layout but hides the cancel/confirm pair and shows only the single
        // next-step button.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);

        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
                ActivityCompat.requestPermissions(UploadLocalPhotoActivity.this,
                        ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    /**
     * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中，扫描完成后通知界面刷新
     */
    private void getLoaclImages() {
        // The progress dialog stays up until handler receives 10001, and the list is emptied first
        // so a rescan does not append duplicates.
        showProgressDialog(false);
        mPhotoBeans.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                //ContentResolver
                ContentResolver mContentResolver = UploadLocalPhotoActivity.this.getContentResolver();
                // A null projection returns every column; rows come newest first by DATE_TAKEN.
                Cursor cursor = mContentResolver.query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                /**路径*/
                String path = "";
                /**时间*/
                long times = 0;
                /**名称**/
                String name = "";
                /**图片大小**/
                long size = 0;
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // DATE_ADDED is in seconds, which parseTimeToYMD expects.
                        times = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                        name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                        size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        // Rows without a path are skipped; the rest are kept only if the file
                        // exists, is not a directory and has a size above zero, which is stored as
                        // a decimal string.
                        if (path!= null && !path.isEmpty()) {
                            LogUtil.d(UploadLocalPhotoActivity.class, "size:" + size + "--path:" + path + "--" + new File(path).isDirectory());
                            // 媒体库中的记录可能对应已不存在的文件，需过滤
                            if (!new File(path).isDirectory()
                                    && new File(path).exists()
                                    && size > 0) {
                                PhotoBean mGridItem = new PhotoBean(path, name, Long.toString(size),
                                        parseTimeToYMD(times));
                                mPhotoBeans.add(mGridItem);
                            }
                        }
                    }
                    // When the query returns a null cursor there are no rows, but the message
                    // below is still sent, so the progress dialog closes and an empty grid
                    // appears.
                    cursor.close();
                }
                // Returns control to the main thread, where handler builds the adapter from the
                // filled list.
                android.os.Message msg = handler.obtainMessage();
                msg.what = 10001;
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Multiplies seconds by 1000 to get milliseconds, then formats eight digits (four for the
     * year, two for the month, two for the day) in the default time zone.
     */
    public static String parseTimeToYMD(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date(time * 1000L));
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main thread and
     * may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    hideProgressDialog();
                    // mAdapter stays null until this runs, which is why onClick checks it before
                    // use; each scan replaces the adapter.
                    mAdapter = new UploadLocalAdapter(UploadLocalPhotoActivity.this, mPhotoBeans);
                    mAdapter.setChooseMode(true);
                    mGridView.setAdapter(mAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上传
     */
    private void upload() {
        // Returns silently when nothing is selected or when NetWorkUtils.startCheckState returns
        // false.
        if (mSelectedPhotos == null || mSelectedPhotos.size() == 0 || !NetWorkUtils.startCheckState(this)) {
            return;
        }

        LogUtil.d(UploadLocalPhotoActivity.class, "upload is enter");

        // Paths follow selection order: the order of taps, or the grid order after select-all.
        ArrayList<String> uploadList = new ArrayList<>();
        for (int i = 0; i < mSelectedPhotos.size(); i++) {
            uploadList.add(mSelectedPhotos.get(i).getOriginalPath());
        }

        UploadManager mUploadManager = UploadManager.getInstance(this);
        // Passes the paths and the destination to the UploadManager singleton; this activity
        // finishes straight after, so it does not follow the upload's progress.
        mUploadManager.prepare(uploadList, uploadPath);

        Toast.makeText(this, R.string.add_upload_list, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Ignores a click that UIUtility.isFastDoubleClick reports as a quick repeat.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_upload_check_all:
                // When everything is selected, this clears every flag and the list; otherwise the
                // list is cleared before addAll so that beans already tapped are not added twice.
                if (selectAllMode) {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable
                            (
                                    UploadLocalPhotoActivity.this,
                                    R.drawable.common_title_check_all_n
                            ));
                    for (int i = 0; i < mPhotoBeans.size(); i++) {
                        mPhotoBeans.get(i).setSelected(false);
                    }
                    mSelectedPhotos.clear();
                    uploadImg.setImageDrawable
                            (
                                    getResources().
                                            getDrawable(R.drawable.common_softkey_upload_d)
                            );
                } else {
                    mSelectAll.setImageDrawable(ContextCompat.getDrawable
                            (
                                    UploadLocalPhotoActivity.this,
                                    R.drawable.common_title_check_all_h
                            ));
                    for (int i = 0; i < mPhotoBeans.size(); i++) {
                        mPhotoBeans.get(i).setSelected(true);
                    }
                    mSelectedPhotos.clear();
                    mSelectedPhotos.addAll(mPhotoBeans);

                    if (mSelectedPhotos != null && mSelectedPhotos.size() > 0) {
                        uploadImg.setImageDrawable
                                (getResources().getDrawable(R.drawable.common_title_upload_selector));
                    }
                }
                // Updates the count for either branch from the list's new size.
                mTitleName.setText(getString(R.string.selct_pic_count, "" + mSelectedPhotos.size()));
                // no adapter before the first scan has finished (or while storage is not allowed)
                if (mAdapter != null)
                    mAdapter.setData(mPhotoBeans);
                // Flipped after either branch, so it always reflects the state just applied.
                selectAllMode = !selectAllMode;
                break;
            case R.id.activity_upload_title_cancel:
                finish();
                break;
            case R.id.activity_upload_ll:
                upload();
                break;
            default:
                break;
        }
    }
}
