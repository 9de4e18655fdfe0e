/*
 * Lets the user pick a destination folder for a copy or move, with one folder per activity
 * instance. Each instance loads its folder's listing from GetDataManager in a background task and
 * shows it through the wrapped list adapter. Tapping a folder opens a new instance of itself for
 * result. Choosing the current folder sets RESULT_OK with "operate_path", and every parent
 * instance forwards that result and finishes, so the path reaches the first caller. The cancel
 * result closes the whole stack the same way. The private space root is opened only after a server
 * access check and, where the response asks for it, a password step.
 */
package com.velvara.nas_phone.file.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvara.library.ui.view.HFLoadMoreWrapper;
import com.velvara.library.ui.view.HFRecyclerView;
import com.velvara.library.ui.view.HFWrapper;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.CommonResponse;
import com.velvara.nas_phone.bean.CommonResponseParams;
import com.velvara.nas_phone.bean.DirectoryBean;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.file.ui.adapter.FileListAdpater;
import com.velvara.nas_phone.file.ui.constant.FileConstants;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.FileUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作
 */

public class FileOptActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the folder this instance lists; when it is absent the listing starts at
     * "/".
     */
    public static final String LOAD_PATH = "load_path";
    /**
     * Request code for child instances; their results are unwrapped and forwarded in
     * onActivityResult.
     */
    public static final int OPEN_OPT_CODE = 1001;
    private final String ROOT = "/lv";
    private final String MULTIMEDIA = ROOT + "/MultiMedia";// 根目路径
    private final String SURVEILLANCE = "Surveillance";
    /**
     * Built in onCreate from the login user, e.g. user "u1" gives
     * "/mnt/lv/MultiMedia/_Privacy/privacy_u1/". It ends with "/", which onRefreshTitle and the
     * load task both depend on.
     */
    private String ROOT_ENCRYPTED_SPACE;// 加密根目录
    private static final int TIMEOUT_DURATION = 60000;
    private String mCurrentFilePath;
    /**
     * Path of the folder the user tapped in this list; it is only passed on to the child instance.
     */
    private String mSelectCurrentFilePath;
    private List<ElementInfo> mFileElementInfoList;
    private View mNoFiles;
    private String mRootPath;
    /**
     * Left at the int default 0 in this class; it is the sort type given to FileUtil.sortFiles.
     */
    private int mDefaultSortType;
    private FileListAdpater mFileListAdapter;
    private String TAG = FileOptActivity.class.getSimpleName();
    private FileListAdpater mListAdapter;
    private HFRecyclerView mRv;
    private TextView mFileOptCancel;
    private HFWrapper mHFWrapper;
    private HFLoadMoreWrapper mLoadMoreWrapper;
    private TextView mTitle;
    private CustomDialog mStartEncryptedSpaceDialog;
    /**
     * Copy or move, read from the "file_opt_mode" extra. It picks the button text and is passed to
     * each child, so the whole stack shows the same mode.
     */
    private int mFileOptMode;
    private Button mFileOptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_paste_local);
        // Must be set before the title refresh and the load task, because both compare paths
        // against it.
        ROOT_ENCRYPTED_SPACE = "/mnt" + MULTIMEDIA + "/_Privacy/privacy_" + LoginManager.getInstance().getLoginUser()
                + "/";

        // 当前路径
        initCurrentPath();

        // 初始化数据
        initIntent();

        // initIntent must run before initView, which reads mFileOptMode for the button text.
        // initView must run before initData and onRefreshTitle, because they use mNoFiles and
        // mTitle.
        initView();
        initData();
        onRefreshTitle(mCurrentFilePath);

    }

    /**
     * 设置当前路径
     */
    private void initCurrentPath() {
        if (getIntent() != null) {
            mCurrentFilePath = getIntent().getStringExtra(LOAD_PATH);
            // A caller that passes no path starts at the device root.
            if (mCurrentFilePath == null) {
                mCurrentFilePath = "/";
            }

        } else {
            mCurrentFilePath = "/";
        }
    }

    /**
     * 刷新标题
     *
     * @param path
     */
    private void onRefreshTitle(String path) {
        // The private space root ends with "/", so the last-segment rule below would give an empty
        // title; that is why it is matched first. For "/lv/docs" the last-segment rule gives
        // "docs".
        if (path.equals("/")) {
            mTitle.setText(getString(R.string.file_choose_folder));
        } else if (path.equals(ROOT_ENCRYPTED_SPACE)) {
            mTitle.setText(getString(R.string.encrypted_space));
        } else {
            mTitle.setText(path.substring(path.lastIndexOf("/") + 1));
        }
    }

    /**
     * 重写返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "==>onKeyDown mCurrentFilePath: " + mCurrentFilePath);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes only this instance without setting a result. The parent instance then
            // gets the default RESULT_CANCELED, does nothing in onActivityResult, and its own
            // folder is shown again.
            return loadParentFile();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * onClick
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_upload_title_cancel:
                // This result code makes each parent instance finish too in onActivityResult,
                // closing the whole picker stack.
                setResult(FileConstants.FILE_OPT_CANCEL_ALL_ACTIVITY);
                finish();
                break;
            case R.id.activity_file_upload_iv:
                // The listener is removed so a second tap cannot run fileOpt again while the
                // activity is finishing.
                mFileOptButton.setOnClickListener(null);
                fileOpt(mCurrentFilePath);
                break;
        }

    }

    /**
     * 参数由Intent传递
     */
    protected boolean initIntent() {
        // Defaults to copy when the extra is missing.
        mFileOptMode = getIntent().getIntExtra("file_opt_mode", FileConstants.FILE_OPT_COPY);
        return true;
    }

    /**
     * 初始化VIEW
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.activity_upload_title_name);
        mFileOptCancel = (TextView) findViewById(R.id.activity_upload_title_cancel);
        mFileOptCancel.setOnClickListener(this);

        mRv = (HFRecyclerView) findViewById(R.id.activity_paste_local_file);
        mRv.setHasFixedSize(true);
        mFileElementInfoList = new ArrayList<>();
        mFileListAdapter = new FileListAdpater(this, mFileElementInfoList);
        mRv.setAdapter(mFileListAdapter);
        // The adapter is wrapped twice, and the outer load-more wrapper is the one the list ends
        // up using; the load task announces data changes through it.
        mHFWrapper = new HFWrapper(mFileListAdapter);
        mLoadMoreWrapper = new HFLoadMoreWrapper(mHFWrapper);
        mFileOptButton = (Button) findViewById(R.id.activity_file_upload_iv);
        mFileOptButton.setOnClickListener(this);
        if (mFileOptMode == FileConstants.FILE_OPT_COPY) {
            mFileOptButton.setText(R.string.file_paste_folder);
        } else if (mFileOptMode == FileConstants.FILE_OPT_MOVE) {
            mFileOptButton.setText(R.string.file_move_folder);

        }
        mListAdapter = new FileListAdpater(this, mFileElementInfoList);
        mNoFiles = findViewById(R.id.fragment_file_tv_nothing);
        mRv.setDividerDrawable(getResources().getDrawable(R.drawable.divider));
        mRv.setDividerSize(1);
        mRv.setAdapter(mLoadMoreWrapper);
        mFileListAdapter.setOnItemClickListener(new FileListAdpater.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Negative positions are ignored. Only "Directory" entries and the private space
                // marker added by the load task react to a tap; entries of other types do nothing.
                if (position >= 0) {
                    if (mFileElementInfoList.get(position).type.equals("Directory")) {
                        mSelectCurrentFilePath = mFileElementInfoList.get(position).directory.path;
                        // Opens a child instance rather than reloading this one, so the stack of
                        // instances mirrors the folder path.
                        onRefreshFileList(mSelectCurrentFilePath);
                    } else if (mFileElementInfoList.get(position).type.equals("file_type_file_privacy_root")) {
                        checkEncryptedSpace();
                    }
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 文件操作 粘贴 移动
     *
     * @param optPath
     */
    private void fileOpt(String optPath) {
        Intent intent = new Intent();
        // The chosen folder is returned under "operate_path". A parent that receives it in
        // onActivityResult calls this method again with the same path.
        intent.putExtra("operate_path", optPath);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        new LoadDataAsyncTask().execute();
    }

    /**
     * 加载父文件
     */
    private boolean loadParentFile() {
        FileOptActivity.this.finish();
        return false;
    }

    /**
     * 刷新文件列表
     *
     * @param path
     */
    private void onRefreshFileList(String path) {
        Log.d(TAG, "==> onRefreshFileList: " + path);
        // The mode is passed on so the child shows the same button text and returns the same kind
        // of result.
        Intent intent = new Intent(FileOptActivity.this, FileOptActivity.class);
        intent.putExtra("file_opt_mode", mFileOptMode);
        intent.putExtra(FileOptActivity.LOAD_PATH, path);
        startActivityForResult(intent, FileOptActivity.OPEN_OPT_CODE);
    }

    /**
     * 检查加密空间
     */
    private void checkEncryptedSpace() {

        new CheckEncryptedSpaceTask().execute();

    }

    class CheckEncryptedSpaceTask extends AsyncTask<Void, Void, CommonResponse> {

        @Override
        protected CommonResponse doInBackground(Void... params) {
            // Runs on a background thread; onPostExecute uses the response to decide whether the
            // space opens directly.
            return GetDataManager.getInstance().privacySpaceAccess();
        }

        @Override
        protected void onPostExecute(CommonResponse response) {
            super.onPostExecute(response);
            LogUtil.d(FileOptActivity.class, "CheckEncryptedSpaceTask response:" + response);
            if (response != null) {
                // If access is granted, the private space root opens as a child folder. On
                // failure, one error code shows the dialog that offers to set up the space with a
                // new password, and another opens the password entry screen. A null response, a
                // missing error or any other code does nothing.
                if (response.result) {
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                } else {
                    if (response.error != null) {
                        if (response.error.code == 287572484) {
                            showStartEncryptedSpaceDialog();
                        } else if (response.error.code == 287572482) {
                            Intent intent = new Intent(FileOptActivity.this, PrivacySpacePasswordActivity.class);
                            intent.putExtra("open_type", "open_type_input_password");
                            startActivityForResult(intent, FileConstants.FILE_PIVACY_AUTHENTICATE_PASSWORD);
                        }
                    }

                }
            }
        }
    }

    /**
     * 显示开启加密空间Dialog
     */
    private void showStartEncryptedSpaceDialog() {
        // The dialog reuses an existing layout and replaces its title.
        View view = View.inflate(this, R.layout.dialog_delete_album, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_delete_album_title);
        title.setText(R.string.start_encrypted_space);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_album_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_album_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartEncryptedSpaceDialog.dismiss();
                Intent intent = new Intent(FileOptActivity.this, PrivacySpacePasswordActivity.class);
                intent.putExtra("open_type", "open_type_set_password");
                // A RESULT_OK from the password screen opens the private space in
                // onActivityResult.
                startActivityForResult(intent, FileConstants.FILE_PIVACY_SET_PASSWORD);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartEncryptedSpaceDialog != null) {
                    mStartEncryptedSpaceDialog.dismiss();
                }
            }
        });
        mStartEncryptedSpaceDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mStartEncryptedSpaceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_OPT_CODE:
                // Both the cancel-all code and RESULT_OK are forwarded upward, so one choice in
                // the deepest instance unwinds every instance.
                if (resultCode == FileConstants.FILE_OPT_CANCEL_ALL_ACTIVITY) {
                    finish();
                } else if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("operate_path");
                    fileOpt(path);
                }
                break;
            case FileConstants.FILE_PIVACY_SET_PASSWORD: // 设置密码
                if (resultCode == RESULT_OK) {
                    // After a password has been set or entered successfully, the private space
                    // root opens the same way it does after a granted access check.
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                }
                break;
            case FileConstants.FILE_PIVACY_AUTHENTICATE_PASSWORD: // 输入密码
                if (resultCode == RESULT_OK) {
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                }
                break;

        }

    }

    /**
     * 加载数据
     */
    class LoadDataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled off the main thread and copied into the shown list only in onPostExecute, so the
         * adapter's list is changed only on the main thread.
         */
        private CommonResponseParams fileList;
        private List<ElementInfo> loadedList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty-list view is hidden while loading and shown again only if the result is
            // empty.
            mNoFiles.setVisibility(View.GONE);
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Builds a fresh list, so all entries are rebuilt on every load.
            // Non-root paths get a trailing "/", e.g. "/lv/a" is requested as "/lv/a/". Paths that
            // already end with "/", such as the root, are sent as they are to avoid "//".
            if (mCurrentFilePath.endsWith("/")) {
                fileList = GetDataManager.getInstance().getFileList(mCurrentFilePath);
            } else {
                fileList = GetDataManager.getInstance().getFileList(mCurrentFilePath + "/");
            }

            // A null response leaves loadedList empty, and the no-files view is shown later.
            if (fileList != null) {
                List<ElementInfo> elementInfos = fileList.elementInfo;
                if (elementInfos != null) {
                    for (int i = 0; i < elementInfos.size(); i++) {
                        ElementInfo info = elementInfos.get(i);
                        if (info != null) {
                            // Entries are flagged as root-level only when this instance lists "/".
                            if (mCurrentFilePath.equals("/")) {
                                info.setRootDirectory(true);
                            } else {
                                info.setRootDirectory(false);
                            }
                            loadedList.add(info);
                        }
                    }
                }
            } else {
                Log.w(TAG, "==> search file result null.");
            }
            // 排序文件
            FileUtil.sortFiles(loadedList, mDefaultSortType);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            // The shown list is replaced only when the list is idle or not computing a layout.
            // Otherwise the loaded entries are dropped and the list keeps its old contents.
            if (mRv.getScrollState() == 0 || !mRv.isComputingLayout()) {
                mFileElementInfoList.clear();
                mFileElementInfoList.addAll(loadedList);
                if (mFileElementInfoList.size() == 0) {
                    mNoFiles.setVisibility(View.VISIBLE);
                } else {
                    // The private space entry is prepended only at "/" and only when the folder
                    // has entries, so an empty root shows the no-files view without it.
                    if (mCurrentFilePath.equals("/")) {
                        ElementInfo info = new ElementInfo();
                        info.setType("file_type_file_privacy_root");
                        info.setDirectory(new DirectoryBean(ROOT_ENCRYPTED_SPACE));
                        mFileElementInfoList.add(0, info);
                    }

                }
                // Recycled row views are discarded before the outer wrapper is told that the whole
                // data set changed, so every row is bound again from the new list.
                mRv.getRecycledViewPool().clear();
                mLoadMoreWrapper.setLoadMoreView(0);
                mLoadMoreWrapper.notifyDataSetChanged();
            }
        }
    }

}
