/*
 * Lets the user pick a .torrent file on the phone and hand it to the NAS as a new download. On
 * resume the activity checks storage permission, asking for it through a tip dialog and the system
 * prompt. Once access is allowed it runs SearchBtTask, which combines a direct search of the app
 * download folder with a MediaStore query and fills the list. Tapping an item opens a confirm
 * dialog, and confirming runs DowloadBtTask: it fetches the user config, uploads the file into the
 * config's torrent folder with INetSDK, then asks the server to start the download by file name.
 * Results come back through mHandler as toasts, and the activity closes after each attempt.
 */
package com.velvara.nas_phone.download;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_IN_UPLOAD_REMOTE_FILE;
import com.company.NetSDK.SDK_OUT_UPLOAD_REMOTE_FILE;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.download.bean.Config;
import com.velvara.nas_phone.download.bean.ConfigResponse;
import com.velvara.nas_phone.download.bean.DownloadCommonResponse;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.ActionUtils;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过BT形式添加下载，搜索手机sd的bt文件，上传后开始添加下载。
 */
public class EnterBTActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes posted from DowloadBtTask's background thread to mHandler on the main thread.
     */
    private static final int DOWNLOAD_SUCESS = 10001;
    private static final int DOWNLOAD_FAIL = 10002;
    private static final int SEARCHBT_FINISH = 10003;
    private ListView mListView;
    private View mSearchContainer;
    private RelativeLayout mNoContent;
    /**
     * List the ListView currently shows. SearchBtTask replaces it with its own result list in
     * onPostExecute, and item clicks index into it, so click positions match the adapter's rows.
     */
    private List<LocalBt> mBts = new ArrayList<>();
    private BtAdapter mAdapter;
    private CustomDialog mTipDialog;
    /**
     * Runs on the main thread and turns DowloadBtTask's outcome into a toast. For DOWNLOAD_FAIL,
     * arg1 carries the server error code, or 0 when the failure came without one, and ErrorHelper
     * maps that code to text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCESS:
                    Toast.makeText(EnterBTActivity.this, getResources().getString(R.string.add_download_list),
                            Toast.LENGTH_SHORT).show();
                    break;
                case DOWNLOAD_FAIL:
                    LogUtil.d(EnterBTActivity.class, "DOWNLOAD_FAIL error:" + msg.arg1);
                    Toast.makeText(EnterBTActivity.this, ErrorHelper.getDownloadError(msg.arg1,
                                    EnterBTActivity.this),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_bt);
        initView();
    }

    private void initView() {
        findViewById(R.id.activity_enter_bt_back).setOnClickListener(this);
        mNoContent = (RelativeLayout) findViewById(R.id.activity_download_nocontent);
        mListView = (ListView) findViewById(R.id.activity_enter_bt_listview);
        // Tapping a row asks for confirmation before any upload starts.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showTipDialog(mBts.get(position));
            }
        });
        mSearchContainer = findViewById(R.id.activity_enter_bt_search_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isRequireCheck gates the check. After a refusal it is false, so the resume that follows
        // the system prompt does not ask again at once. The settings button sets it back to true,
        // so coming back from system settings checks again.
        if (isRequireCheck) {
            // The tip dialog appears only when both storage permissions are missing. Otherwise the
            // search starts, and it starts again on each resume while checking is on.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                showRequestPermissionTipDialog();
            } else {
                initData();
            }
        } else {
            // With checking off, this resume only clears the grant flag and leaves the list as it
            // is.
            isGrant_STORAGE_PERMISSIONS = false;
        }
    }

    private CustomDialog mRequestPermissionTipDialog;

    /**
     * Explains why storage access is needed, with the app name filled into the message, and shows
     * only the next-step button. Pressing it dismisses the dialog and opens the system permission
     * prompt, whose answer arrives in onRequestPermissionsResult under
     * REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON.
     */
    private void showRequestPermissionTipDialog() {
        String msgStr = String.format(getString(R.string.permission_storage_search_bt_tips), getResources().getString(
                R.string.app_name));
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_permission_message);

        // The shared permission layout holds both button sets, so this dialog hides the
        // cancel/confirm pair.
        view.findViewById(R.id.dialog_permission_cancel_confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_permission_next_step_container).setVisibility(View.VISIBLE);

        message.setText(msgStr);

        view.findViewById(R.id.dialog_permission_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRequestPermissionTipDialog.dismiss();
                ActivityCompat.requestPermissions(EnterBTActivity.this, ActionUtils.EXTERNAL_STORAGE_PERMISSIONS,
                        REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON);
            }
        });


        mRequestPermissionTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);

        mRequestPermissionTipDialog.show();
    }

    private boolean isRequireCheck = true;   //是否需要系统权限检测
    private boolean isGrant_STORAGE_PERMISSIONS = false;
    /**
     * Request code that ties the system prompt's answer back to this activity in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON = 111;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_ASK_EXTERNAL_STORAGE_PERMISSON:
                // The answer counts as granted only when at least two results came back and the
                // first one is granted. An empty or one-element result array goes down the refusal
                // path and shows the settings dialog.
                if (grantResults != null && grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//判断是否获取权限
                        isGrant_STORAGE_PERMISSIONS = true;
                        isRequireCheck = true;
                        initData();
                    } else {
                        // Turning checking off keeps the next onResume from prompting again while
                        // the missing-permission dialog is up.
                        isRequireCheck = false;
                        showMissingPermissionDialog();
                    }
                } else {
                    isRequireCheck = false;
                    showMissingPermissionDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private CustomDialog mShowMissingPermissionDialog;

    /**
     * Shown after a refusal. Cancel closes the activity, since no search can run. The other button
     * opens this app's page in system settings and re-enables the check, so the next onResume
     * looks at the permission again.
     */
    private void showMissingPermissionDialog() {
        View view = View.inflate(this, R.layout.dialog_permission, null);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_permission_cancel);
        TextView settings = (TextView) view.findViewById(R.id.dialog_permission_confirm);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                EnterBTActivity.this.finish();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMissingPermissionDialog.dismiss();
                // 跳转到系统设置权限页面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                isRequireCheck = true;
            }
        });
        mShowMissingPermissionDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mShowMissingPermissionDialog.show();

    }


    /**
     * Confirmation for one chosen file. The dialog reuses the delete layout with the add-download
     * text, and confirming starts a DowloadBtTask for just that file.
     */
    private void showTipDialog(final LocalBt bt) {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(R.string.add_download_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
                new DowloadBtTask().execute(new LocalBt[]{bt});
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTipDialog.dismiss();
            }
        });
        mTipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mTipDialog.show();
    }

    /**
     * Copies the local torrent at bt's path to the device folder named by config.torrentPath,
     * keeping the file's name, in packets of 50 × 1024 = 51200 bytes. Returns false without
     * calling the SDK when either argument is null or no login handle exists; otherwise it returns
     * the SDK call's result.
     */
    public boolean uploadFile(LocalBt bt, Config config) {
        boolean result = false;
        if (null == config || bt == null) {
            return result;
        }
        SDK_IN_UPLOAD_REMOTE_FILE inUploadFile = new SDK_IN_UPLOAD_REMOTE_FILE();
        inUploadFile.pszFileDst = bt.getName();
        inUploadFile.pszFolderDst = new String(config.torrentPath);
        inUploadFile.pszFileSrc = bt.getPath();
        inUploadFile.nPacketLen = 50 * 1024;
        SDK_OUT_UPLOAD_REMOTE_FILE outUploadFile = new SDK_OUT_UPLOAD_REMOTE_FILE();
        if (LoginManager.getInstance()
                .getDmssLoginHandle() != null) {
            result = INetSDK.UploadRemoteFile(LoginManager.getInstance()
                            .getDmssLoginHandle().handle,
                    inUploadFile, outUploadFile, 3000);
        }
        return result;
    }

    /**
     * Each call starts a new search task; the list only changes when that task finishes.
     */
    private void initData() {
        new SearchBtTask().execute(new Void[]{});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_enter_bt_back:
                finish();
                break;
        }

    }

    /**
     * Builds the torrent list in two passes on a background thread. The first searches the app
     * download folder by file suffix; the second queries MediaStore for .torrent paths elsewhere
     * on external storage. A MediaScannerConnection stays connected during the search, and its
     * callbacks only write to the log.
     */
    class SearchBtTask extends AsyncTask<Void, Void, Void> {
        MediaScannerConnection mediaScannerConnection = null;
        private final List<LocalBt> mFound = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search indicator stays visible until onPostExecute hides it.
            mSearchContainer.setVisibility(View.VISIBLE);
            // Each search fills its own list and hands it over on the main thread, so a repeated
            // search does not append to the old results.
            mFound.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // These three lookups only feed the log line below.
            boolean torrentIsMimeType = MimeTypeMap.getSingleton().hasMimeType("torrent");
            String torrentMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("torrent");
            boolean torrentMimeTypeKnown = MimeTypeMap.getSingleton().hasMimeType(torrentMimeType);
            LogUtil.d(EnterBTActivity.class, "aa:" + torrentIsMimeType + "--bb:" + torrentMimeType + "--cc:" + torrentMimeTypeKnown);
            mediaScannerConnection = new MediaScannerConnection(EnterBTActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    if (mediaScannerConnection != null && mediaScannerConnection.isConnected()) {
                        // Once the scanner connects, this lists the download folder's
                        // subdirectories to the log; nothing is added to the results here.
                        File file = new File(CacheUtils.getDownloadFoldPath(EnterBTActivity.this));
                        if (file != null && file.exists()) {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    if (files[i] != null && files[i].isDirectory()) {
                                        LogUtil.d(EnterBTActivity.class, files[i].getAbsolutePath() + "--path:" + files[i].getPath());
                                    }
                                }
                            }


                        }
                    }
                    LogUtil.d(EnterBTActivity.class, "onMediaScannerConnected is enter");
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtil.d(EnterBTActivity.class, "onScanCompleted is enter :" + path);
                }
            });
            mediaScannerConnection.connect();
            List<File> list = new ArrayList<>();
            // Collects files ending in .torrent under the download folder into list.
            List<File> tmpList = Utils.getSuffixFile(list, CacheUtils.getDownloadFoldPath(EnterBTActivity.this), ".torrent");

            if (null != tmpList) {
                for (int i = 0; i < tmpList.size(); i++) {
                    File file = tmpList.get(i);
                    if (file != null && file.exists()) {
                        // The display name is whatever follows the last slash, so
                        // /sdcard/Download/a.torrent gives a.torrent. A path with no slash gives
                        // index -1 and therefore the whole path.
                        int index = file.getAbsolutePath().lastIndexOf("/");
                        String name = file.getAbsolutePath().substring(index + 1);
                        LocalBt bt = new LocalBt();
                        bt.setName(name);
                        bt.setPath(file.getAbsolutePath());
                        mFound.add(bt);
                    }
                }
            }
            // The MediaStore query waits a fixed 10000 ms after the scanner connects. An interrupt
            // only cuts the wait short, and the query still runs.
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mFound.addAll(queryFiles());
            // The connection is closed only after both passes, so it stays open for the whole
            // wait.
            mediaScannerConnection.disconnect();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mSearchContainer.setVisibility(View.GONE);
            // The finished list replaces mBts here on the main thread, so item clicks and the
            // adapter see the same entries.
            mBts = mFound;
            // No results clear the adapter and show the empty view; otherwise a new adapter is
            // built over the list.
            if (null != mBts && mBts.size() == 0) {
                mListView.setAdapter(null);
                mNoContent.setVisibility(View.VISIBLE);
            } else if (null != mBts && mBts.size() > 0) {
                mAdapter = new BtAdapter(EnterBTActivity.this, mBts);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Asks MediaStore for every external-storage entry whose path matches the LIKE pattern
     * %.torrent, and returns id, path, name and size for each. Rows whose file no longer exists on
     * disk are dropped. Rows under the download folder are dropped too, because the folder search
     * already adds them and they would otherwise be listed twice.
     */
    private List<LocalBt> queryFiles() {
        List<LocalBt> list = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE};
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.DATA + " like ?", new String[]{"%.torrent"}, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int idindex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int dataindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeindex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                do {
                    String id = cursor.getString(idindex);
                    String path = cursor.getString(dataindex);
                    String size = cursor.getString(sizeindex);
                    // Same name rule as the folder search: the text after the last slash.
                    int index = path.lastIndexOf("/");
                    String name = path.substring(index + 1);
                    LocalBt bt = new LocalBt();
                    bt.setId(id);
                    bt.setName(name);
                    bt.setPath(path);
                    bt.setSize(size);
                    LogUtil.d(EnterBTActivity.class, "id:" + id + "--path:" + path + "--size:" + size + "--name:" + name);
                    File file = new File(path);
                    if (file != null && file.exists() && !path.contains(CacheUtils.getDownloadFoldPath(this))) {
                        list.add(bt);
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }
        return list;
    }

    /**
     * Sends one chosen torrent to the device in three steps: fetch the user config for its torrent
     * folder, upload the file there, then start the download by the uploaded file's name. Each
     * outcome is posted to mHandler, and the activity closes in onPostExecute whatever happened.
     */
    class DowloadBtTask extends AsyncTask<LocalBt, Void, Void> {
        private Config userConfig = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(LocalBt... bts) {
            LocalBt bt = bts[0];
            ConfigResponse configResponse = GetDataManager.getInstance().getUserConfig();
            if (configResponse != null) {
                // A config is usable only when the response succeeded and carried params, because
                // the upload needs its torrentPath.
                if (configResponse.result && configResponse.params != null) {
                    userConfig = configResponse.params.config;
                    if (uploadFile(bt, userConfig)) {
                        // Starts the download by the uploaded file's name and passes false,
                        // whereas EnterWebActivity passes true along with a link.
                        DownloadCommonResponse commonResponse = GetDataManager.getInstance().startDownload(bt.getName(), false);
                        if (commonResponse != null && commonResponse.result) {
                            mHandler.sendEmptyMessage(DOWNLOAD_SUCESS);
                        } else if (commonResponse != null && !commonResponse.result) {
                            Message msg = Message.obtain();
                            msg.what = DOWNLOAD_FAIL;
                            if (commonResponse.error != null) {
                                msg.arg1 = commonResponse.error.code;
                            }
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // A failed upload posts DOWNLOAD_FAIL with arg1 left at 0.
                        Message msg = Message.obtain();
                        msg.what = DOWNLOAD_FAIL;
                        mHandler.sendMessage(msg);
                    }
                } else if (!configResponse.result && configResponse.error != null) {
                    // A refused config request passes its error code through to the handler.
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_FAIL;
                    if (configResponse.error != null) {
                        msg.arg1 = configResponse.error.code;
                    }
                    mHandler.sendMessage(msg);
                } else {
                    // Any other config response, such as a success without params, fails with arg1
                    // 0.
                    Message msg = Message.obtain();
                    msg.what = DOWNLOAD_FAIL;
                    mHandler.sendMessage(msg);
                }
            } else {
                // A null config response also fails with arg1 0.
                Message msg = Message.obtain();
                msg.what = DOWNLOAD_FAIL;
                mHandler.sendMessage(msg);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the screen after every attempt. The result message was queued on the main
            // thread before this runs, so its toast is handled first.
            finish();
        }
    }
}
