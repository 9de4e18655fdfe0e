/*
 * Lets the user browse the device's external storage, pick files in the current directory and hand
 * their paths to UploadManager together with the target folder read from the "upload_path" intent
 * extra. Directory listings are loaded by UploadFileAsyncTask into mFilePathList, which the
 * adapter shares, so every change to that list is followed by notifyDataSetChanged. Selection is
 * kept twice, as each FileBean's isSelect flag and as membership in mSelectedFiles, and every
 * toggle path updates both before refreshing the check-all icon and the upload button. onResume
 * gates the first load on the storage permission flow, and the back key walks up one directory
 * until the storage root or "/" is reached.
 */
package com.velvara.nas_phone.file.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.FileBean;
import com.velvara.nas_phone.file.ui.adapter.FileUploadLocalAdapter;
import com.velvara.nas_phone.main.SplashActivity;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.FileUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.widget.ActionItem;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.TitlePopup;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class UploadLocalFileActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = UploadLocalFileActivity.class.getSimpleName();
    /**
     * 上传名字
     */
    private TextView mLocalFileUploadTitle;
    /**
     * 全选图标
     */
    private ImageView mCheckAllImageView;
    /**
     * 上传图标
     */
    private ImageView mFileUploadImageView;
    /**
     * 上传文件listView
     */
    private ListView mLocalListView;

    /**
     * 上传本地文件适配器
     */
    private FileUploadLocalAdapter mListAdapter;

    /**
     * 外置sdcard根目录
     */
    private File mRootFloder;
    /**
     * 根目录绝对路径
     */
    private String mRootPath;
    /**
     * 当前目录绝对路径
     */
    private String mCurrentAbsolutePath;

    /**
     * 选中上传文件路径
     */
    private ArrayList<FileBean> mSelectedFiles = new ArrayList<>();

    /**
     * 文件列表
     */
    private ArrayList<FileBean> mFilePathList = new ArrayList<>();
    /**
     * Empty-state view, shown instead of the list when a loaded directory yields no entries.
     */
    private View mNoFiles;

    /**
     * 上传目标文件夹
     */
    private String mUploadTargetPath;
    private TextView mUploadCancel;
    // 标题弹窗
    private TitlePopup titlePopup;

    /////////////////////////////// 权限相关 ///////////////////////////////////////////////

    /**
     * 权限请求code
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;
    /**
     * 权限申请
     */
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    /**
     * Sort trigger; its click opens the sort popup anchored to this same view.
     */
    private ImageView mSortImg;
    /**
     * 是否需要检查权限
     */
    private boolean isRequireCheck;
    /**
     * 是否需要升序排列
     */
    private boolean mAsc;
    /**
     * 存储权限提示跳转dialog
     */
    private CustomDialog mRequestPermissionTipDialog;

    /**
     * 权限丢失dialog
     */
    private CustomDialog mShowMissingPermissionDialog;
    /**
     * Sort key passed to FileUtil.sortFilesByType: 0 when the name option was picked, 1 when the
     * time option was picked.
     */
    private int mDefaultSortType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_local_file);
        // Starts true so the first onResume runs the permission check and the initial load.
        isRequireCheck = true;
        mDefaultSortType = 0;
        // Initialised before initIntent and initView, which run right after it.
        PreferenceUtils.init(this);
        initIntent();
        initView();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is consumed because this method returns true for all key codes, not
        // only BACK.
        Log.d(TAG, "==>onKeyDown: " + mCurrentAbsolutePath);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Leaving at "/" also covers the case where File.getParent would return null, since
            // the root has no parent.
            if ("/".equals(mCurrentAbsolutePath) ||
                    Environment.getExternalStorageDirectory().getAbsolutePath().equals(mCurrentAbsolutePath)) {
                finish();
            } else {
                File file = new File(mCurrentAbsolutePath);
                // The path is moved up before the task runs, so a second back press works from the
                // parent even while the load is in progress.
                mCurrentAbsolutePath = file.getParent();
                new UploadFileAsyncTask().execute(file.getParent());
            }

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles: if every file is already selected, all are cleared; otherwise all files are
            // selected.
            case R.id.activity_upload_check_all:
                // 全选
                updateCheckAll(isCheckedAll(), true);
                break;
            case R.id.activity_upload_title_cancel:
                // 取消上传
                finish();
                break;
            case R.id.activity_file_upload_iv:
                // 上传
                upload();
                // upload() calls finish itself when the network check passes; this second finish
                // closes the screen in either case.
                finish();
                break;
            case R.id.activity_upload_file_sort_tv:
                showTitlePopup(mSortImg);
                break;
            default:
                break;
        }
    }

    /**
     * 排序
     *
     * @param view
     */
    private void showTitlePopup(View view) {
        // A fresh popup and listener are built on each open, so the popup holds no state between
        // opens.
        initTitlePopup();
        titlePopup.show(view);
    }

    /**
     * 初始化标题弹出
     */
    private void initTitlePopup() {
        // 实例化标题弹窗
        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, R.string.sort_name));
        titlePopup.addAction(new ActionItem(this, R.string.sort_time));
        // 监听事件
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // The option is matched by its displayed text against the string resources, not by
                // position.
                String title = (String) item.mTitle;
                LogUtil.d(UploadLocalFileActivity.class, "title:" + title + "--position:" + position);
                if (getResources().getString(R.string.sort_name).equals(title)) {
                    mDefaultSortType = 0;
                } else if (getResources().getString(R.string.sort_time).equals(title)) {
                    mDefaultSortType = 1;
                }
                // Each pick flips the direction, whichever option it is: starting from false,
                // picking name gives ascending, picking name again gives descending.
                if (mAsc) {
                    mAsc = false;
                } else {
                    mAsc = true;
                }

                new SortFileAsyncTask().execute();
            }

        });
    }

    /**
     * 初始化intent
     *
     * @return boolean
     */
    protected boolean initIntent() {
        Intent intent = getIntent();
        mUploadTargetPath = intent.getStringExtra("upload_path");
        LogUtil.d(UploadLocalFileActivity.class, "initIntent mUploadTargetPath:" + mUploadTargetPath);
        // True only when a non-empty target folder was supplied.
        return !TextUtils.isEmpty(mUploadTargetPath);
    }

    private void initView() {
        mCheckAllImageView = (ImageView) findViewById(R.id.activity_upload_check_all);
        mCheckAllImageView.setOnClickListener(this);
        mLocalFileUploadTitle = (TextView) findViewById(R.id.activity_upload_title_name);
        mUploadCancel = (TextView) findViewById(R.id.activity_upload_title_cancel);
        mUploadCancel.setOnClickListener(this);
        mLocalListView = (ListView) findViewById(R.id.activity_upload_local_file);
        mLocalListView.setDividerHeight(1);
        mFileUploadImageView = (ImageView) findViewById(R.id.activity_file_upload_iv);

        // The upload image gets this dedicated listener, which replaces the activity-wide onClick
        // registration for that view.
        mFileUploadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 上传
                upload();
            }
        });
        // 设置文件上传按钮和title上显示数目
        updateUploadUI();

        // The external storage root is both the first directory loaded and the point where the
        // back key closes the screen.
        mRootFloder = Environment.getExternalStorageDirectory().getAbsoluteFile();
        mRootPath = mRootFloder.getAbsolutePath();

        // listView适配器
        mListAdapter = new FileUploadLocalAdapter(this, mFilePathList, new FileUploadLocalAdapter.OnRightNextClickListener() {
            @Override
            public void onRightNext(int position, boolean isSelect) {
                File nextFoldInfo = new File(mFilePathList.get(position).getPath());
                if (mFilePathList.get(position).isSelect) {
                    mFilePathList.get(position).setSelect(false);
                    mSelectedFiles.remove(mFilePathList.get(position));
                } else {
                    mFilePathList.get(position).setSelect(true);
                    mSelectedFiles.add(mFilePathList.get(position));
                }

                // Passing false only redraws the check-all icon from the current state and never
                // changes the selection.
                updateCheckAll(isCheckedAll(), false);
                mListAdapter.notifyDataSetChanged();
            }
        });
        mLocalListView.setAdapter(mListAdapter);

        // 无文件提示
        mNoFiles = findViewById(R.id.fragment_file_tv_nothing);


        mLocalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File nextFoldInfo = new File(mFilePathList.get(position).getPath());

                // Tapping a directory navigates into it; tapping a file toggles its selection.
                if (nextFoldInfo.isDirectory()) {
                    mCurrentAbsolutePath = nextFoldInfo.getAbsolutePath();
                    // 目录可以直接进入
                    new UploadFileAsyncTask().execute(nextFoldInfo.getAbsolutePath());
                    // 更新全选标志按钮
                    updateCheckAll(true, true);

                } else {

                    if (mFilePathList.get(position).isSelect) {
                        mFilePathList.get(position).setSelect(false);
                        mSelectedFiles.remove(mFilePathList.get(position));

                    } else {
                        mFilePathList.get(position).setSelect(true);
                        mSelectedFiles.add(mFilePathList.get(position));
                    }
                    // 更新全选标志按钮
                    updateCheckAll(isCheckedAll(), false);
                    mListAdapter.notifyDataSetChanged();

                }
            }
        });

        mSortImg = (ImageView) findViewById(R.id.activity_upload_file_sort_tv);
        mSortImg.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs only while isRequireCheck is true, which a refused request turns off and
        // the settings button turns back on.
        if (isRequireCheck) {
            // 检查存储空间权限
            if (ContextCompat.checkSelfPermission(UploadLocalFileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(UploadLocalFileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                // This flag keeps the root from being reloaded on every resume, so the user stays
                // in the directory they browsed into.
                if (!isGrant_STORAGE_PERMISSIONS) {
                    isGrant_STORAGE_PERMISSIONS = true;
                    mCurrentAbsolutePath = mRootPath;
                    new UploadFileAsyncTask().execute(mRootPath);
                }
            }
        } else {
            // Clearing the flag here makes the next resume with checking enabled reload from the
            // root.
            isGrant_STORAGE_PERMISSIONS = false;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // Fewer than two results counts as a refusal, and only the first result is tested:
                // [GRANTED, DENIED] is treated as granted.
                if (grantResults == null || grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d(SplashActivity.class, "onRequestPermissionsResult refuse");
                    // Disabling the check stops onResume from reopening the tip dialog while the
                    // refusal dialog is shown.
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                } else {
                    isGrant_STORAGE_PERMISSIONS = true;
                    isRequireCheck = true;
                    mCurrentAbsolutePath = mRootPath;
                    new UploadFileAsyncTask().execute(mRootPath);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }

    /**
     * 显示缺失权限 Dialog
     */
    private void showMissingPermissionDialog() {
        View parentView = View.inflate(UploadLocalFileActivity.this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) parentView.findViewById(R.id.dialog_permission_cancel);
        TextView sure = (TextView) parentView.findViewById(R.id.dialog_permission_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // Cancelling the refusal dialog closes this screen, since nothing can be listed
                // without storage access.
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                // Re-enables the check so that, on return from the system settings screen,
                // onResume tests the permission again and loads the root if it was granted.
                isRequireCheck = true;
            }
        });
        mShowMissingPermissionDialog = new CustomDialog(UploadLocalFileActivity.this, 0, 0, parentView, R.style.settings_style);
        mShowMissingPermissionDialog.show();
    }

    /**
     * 显示 请求权限提示 Dialog
     */
    private void showRequestPermissionTipDialog() {
        // The permission_storage_tips text receives the app name as its format argument.
        String msgStr = String.format(getString(R.string.permission_storage_tips), getResources().getString(R.string.app_name));
        View parentView = View.inflate(UploadLocalFileActivity.this, R.layout.dialog_permission, null);
        TextView message = (TextView) parentView.findViewById(R.id.dialog_permission_message);
        // The same dialog layout as the refusal dialog, but only the single next-step button is
        // shown here.
        parentView.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        parentView.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);
        message.setText(msgStr);

        parentView.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                // The result arrives in onRequestPermissionsResult under
                // REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
                ActivityCompat.requestPermissions(UploadLocalFileActivity.this,
                        ActionUtils.EXTERNAL_STORAGE_PERMISSIONS, REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });
        mRequestPermissionTipDialog = new CustomDialog(UploadLocalFileActivity.this, 0, 0, parentView, R.style.settings_style);
        mRequestPermissionTipDialog.show();
    }

    /**
     * 上传
     */
    private void upload() {
        // 判断网络状态
        if (NetWorkUtils.startCheckState(this)) {
            // 上传文件
            ArrayList<String> uploadPathList = new ArrayList<String>();
            // The success toast is shown before prepare is called.
            Toast.makeText(this, R.string.file_upload_add_success, Toast.LENGTH_SHORT).show();
            UploadManager uploadManager = UploadManager.getInstance(this);
            // Only paths are handed to UploadManager, in selection order, which is the order in
            // which the entries were tapped.
            for (int i = 0; i < mSelectedFiles.size(); i++) {
                uploadPathList.add(mSelectedFiles.get(i).getPath());
            }
            uploadManager.prepare(uploadPathList, mUploadTargetPath);
            // 退出

            finish();
        }
    }

    /**
     * isCheckedAll is the current state and check decides the mode: true toggles the selection,
     * false only mirrors the state on the icon.
     */
    private void updateCheckAll(boolean isCheckedAll, boolean check) {
        Log.d(TAG, "==> updateCheckAll: " + isCheckedAll + " " + check);
        if (check) {
            // For example, if 2 of 3 files are selected, isCheckedAll is false, so all 3 get
            // selected and the icon switches to the checked image.
            checkedAll(!isCheckedAll);
            mCheckAllImageView.setImageResource(!isCheckedAll ? R.drawable.common_title_check_all_h :
                    R.drawable.common_title_check_all_n);

        } else {
            mCheckAllImageView.setImageResource(!isCheckedAll ? R.drawable.common_title_check_all_n :
                    R.drawable.common_title_check_all_h);
        }
        // Refreshes the count and button enablement for both modes.
        updateUploadUI();
    }

    /**
     * 判断是否当前目录下的文件全选了
     *
     * @return true:全选  false:不全选
     */
    private boolean isCheckedAll() {
        // An empty list or one holding only directories counts as fully selected, because only
        // non-directory entries are tested.
        boolean isCheckAll = true;
        int size = mFilePathList.size();
        for (int i = 0; i < size; i++) {
            FileBean fi = mFilePathList.get(i);
            // The loop returns at the first unselected file, so any single one is enough for a
            // false result.
            if (!fi.file.isDirectory() && !fi.isSelect()) {
                isCheckAll = false;
                return isCheckAll;
            }
        }
        Log.d(TAG, "==> isCheckedAll: " + isCheckAll);

        return isCheckAll;
    }

    /**
     * 根据全选标志，更新UI
     *
     * @param isCheckedAll 是否全选标志 true:全选 false：不全选
     */
    private void checkedAll(boolean isCheckedAll) {
        int size = mFilePathList.size();
        // 清除上一次选择的文件
        mSelectedFiles.clear();
        for (int i = 0; i < size; i++) {
            FileBean fi = mFilePathList.get(i);
            // Directories are left untouched: their flags are neither set nor cleared.
            if (!fi.file.isDirectory()) {
                fi.setSelect(isCheckedAll);
                if (isCheckedAll) {
                    mSelectedFiles.add(fi);
                }
            }
        }
        if (!isCheckedAll) {
            mSelectedFiles.clear();
        }
        mListAdapter.notifyDataSetChanged();
    }

    @SuppressLint("StringFormatMatches")
    private void updateUploadUI() {
        // The upload button is usable only while at least one entry is selected.
        mFileUploadImageView.setEnabled(mSelectedFiles.size() > 0);
        // The title's format argument is the number of selected entries.
        mLocalFileUploadTitle.setText(getString(R.string.file_upload_select_file, mSelectedFiles.size()));
    }

    /**
     * 获取上传本地文件
     *
     */
    private class UploadFileAsyncTask extends AsyncTask<String, Void, ArrayList<FileBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Loading a directory drops every selection, so selections never carry across
            // directories.
            mSelectedFiles.clear();
            mFilePathList.clear();
            // The progress dialog is shown here and hidden in onPostExecute.
            showProgressDialog(false);
        }

        @Override
        protected ArrayList<FileBean> doInBackground(String... params) {
            String absolutePath = params[0];
            Log.d(TAG, "==> loadUploadFile: " + absolutePath);
            ArrayList<FileBean> filePathList = new ArrayList<FileBean>();
            File file = new File(absolutePath);
            // Hidden entries are excluded by HiddenFileter before the beans are built.
            File[] files = file.listFiles(new HiddenFileter());
            // 目录不可读时listFiles返回null
            if (files != null) {
                for (File f : files) {
                    FileBean bean = new FileBean();
                    bean.setPath(f.getAbsolutePath());
                    bean.setFile(f);
                    // Entries that no longer exist or report a length of 0 are left out.
                    if ((new File(f.getAbsolutePath()).exists()) && (new File(f.getAbsolutePath()).length() > 0)) {
                        filePathList.add(bean);
                    }
                }
            }
            // The listing is always sorted with type 1, whatever sort was picked before;
            // mDefaultSortType and mAsc are not applied here.
            FileUtil.sortFilesByType(filePathList, 1);
            return filePathList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileBean> pathArrayList) {
            super.onPostExecute(pathArrayList);
            // 加载完毕
            hideProgressDialog();
            updateUploadUI();
            // After a load nothing is selected, so the icon is reset to the unchecked image.
            mCheckAllImageView.setImageResource(R.drawable.common_title_check_all_n);
            if (pathArrayList != null) {
                mFilePathList.addAll(pathArrayList);
                // mFilePathList is handed back to the adapter, which already holds the same list.
                mListAdapter.setData(mFilePathList);
                // For example, an unreadable directory gives files == null, which yields an empty
                // list, so the empty-state view is shown.
                if (mFilePathList.size() == 0) {
                    mLocalListView.setVisibility(View.GONE);
                    mNoFiles.setVisibility(View.VISIBLE);
                } else {
                    mLocalListView.setVisibility(View.VISIBLE);
                    mNoFiles.setVisibility(View.GONE);
                }
            }else{
                mLocalListView.setVisibility(View.VISIBLE);
                mNoFiles.setVisibility(View.GONE);
            }


        }
    }

    /**
     * 排序文件
     *
     */
    private class SortFileAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Sorts the shared mFilePathList in place on the background thread; the adapter is
            // told only in onPostExecute.
            FileUtil.sortFilesByType(mFilePathList, mDefaultSortType, mAsc);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            // A sort only reorders the entries, so the selection flags and mSelectedFiles stay
            // valid.
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filter used by UploadFileAsyncTask so that hidden files and folders never appear in the
     * list.
     */
    class HiddenFileter implements FileFilter {


        @Override
        public boolean accept(File pathname) {
            if (!pathname.isHidden()) {
                return true;
            } else {
                return false;
            }
        }

    }

}
