package com.velvara.nas_phone.file.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_FILE_COMPRESS_STATUS_INFO;
import com.company.NetSDK.ALARM_NASFILE_STATUS_INFO;
import com.company.NetSDK.ALARM_NAS_APK_INSTALL_STATUS_INFO;
import com.company.NetSDK.ALARM_NAS_FILE_REMOVE_STATUS_INFO;
import com.company.NetSDK.CB_fMessageCallBack;
import com.velvara.library.ui.activity.BaseSubActivity;
import com.velvara.library.ui.dialog.BaseDialog;
import com.velvara.library.ui.view.HFLoadMoreWrapper;
import com.velvara.library.ui.view.HFRecyclerView;
import com.velvara.library.ui.view.HFWrapper;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.CommonFileResponse;
import com.velvara.nas_phone.bean.CommonResponse;
import com.velvara.nas_phone.bean.CommonResponseParams;
import com.velvara.nas_phone.bean.DirectoryBean;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.bean.FileBean;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.file.ui.adapter.FileListAdpater;
import com.velvara.nas_phone.file.ui.constant.FileCompressStatus;
import com.velvara.nas_phone.file.ui.constant.FileCompressType;
import com.velvara.nas_phone.file.ui.constant.FileConstants;
import com.velvara.nas_phone.main.TransportActivity;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.musicplay.MusicPlayDownloadActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.EditTextUtil;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.FileUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.OpenFiles;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.ActionItem;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.TitlePopup;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表共享页面
 */
public class FileMainActivity extends BaseSubActivity implements IFileView, CB_fMessageCallBack {

    /**查询路径*/
    public static final String LOAD_PATH = "load_path";
    /**
     * The listing of the current folder that the adapter shows outside search mode. The adapter
     * was built over this very list, so each reload empties and refills it in place instead of
     * assigning a new one; in the root folder, index 0 holds the synthetic private-space entry
     * that LoadDataAsyncTask adds after sorting.
     */
    private List<ElementInfo> fileNames = new ArrayList<>();
    /**
     * Items ticked in choose mode, in the order they were ticked; they are the same objects as in
     * fileNames, whose isSelect flag is kept in step with membership here. getSelectFilePath,
     * getSelectElementInfo and FileOptActivity read it, and checkedAll empties or fills it
     * wholesale.
     */
    private ArrayList<ElementInfo> mSelectFileNames = new ArrayList<>();
    /**
     * Hits shown while searching; the adapter is pointed at this list in search mode and tapped
     * positions index it. Only the UI thread changes it: search() refills it directly for an empty
     * key, and the worker thread hands its hits over through runOnUiThread.
     */
    private ArrayList<ElementInfo> searchElementInfos = new ArrayList<>();//可优化使用synchronizedList
    /**
     * Click listener for the toolbar, search, empty-view and bottom-menu buttons, built with this
     * activity as its IFileView; the click methods further down are the IFileView side of those
     * buttons.
     */
    private FileController mController;

    /**
     * Local download folder from CacheUtils, set in initData; a NAS file counts as already
     * downloaded when mRootPath plus its NAS path exists on the phone, as LoadDataAsyncTask checks
     * for every file entry.
     */
    private String mRootPath;
    /**
     * NAS folder this instance lists, taken once from the LOAD_PATH extra, with "/" for the first
     * folder. It never changes for the life of the activity, and several checks compare it with
     * "/", the top-level paths or a "Surveillance" substring.
     */
    private String mCurrentFilePath;
    /**
     * Folder most recently chosen for opening, handed to onRefreshFileList; the new instance
     * receives it as its own mCurrentFilePath.
     */
    private String mSelectCurrentFilePath;

    private ImageView mClear;
    private View mNoFiles;
    private View mFileOptionRelativeLayout;
    private View mFileSearchRelativeLayout;
    private View mFileBottomMenuRelativeLayout;

    private ImageView mStartSearchImageView;
    private TextView mCancelSearchTextView;
    private EditText mFileSearchEditText;
    private ImageView mFolderCreateImageView;
    private ImageView mFileSortImageView;
    private HFRecyclerView mRv;/** 文件列表view */
    private TitlePopup titlePopup;
    /**
     * Flipped each time a sort item is picked, so picking either item again reverses the order;
     * LoadDataAsyncTask sorts later loads with the same direction.
     */
    private boolean mAsc;/** 排序顺序*/
    /**
     * 0 sorts by name and 1 by time, matching the two popup items; passed to FileUtil.sortFiles
     * together with mAsc.
     */
    private int mDefaultSortType;/** 排序方式*/

    /**
     * True while items are being ticked: taps toggle selection instead of opening, the bottom menu
     * shows and pull-to-refresh is off.
     */
    private boolean mIsChooseMode;
    /**
     * True while the waiting dialog covers a single-file download; the dialog's onCancel cancels
     * only while it is set, and the CHECK_DOWNLOAD poll clears it when the file has arrived.
     */
    private boolean mIsDownload;
    /**
     * Chooses which list tapped positions refer to: searchElementInfos when true, fileNames
     * otherwise; written only at the end of updateFileSearchMode.
     */
    private boolean mSearchMode;

    private String mDownloadUrl;//只下载选中的第一个文件(已取消下载时只能取消第一个，否则可考虑多个)

    private RefreshLayout mRefreshLayout;
    private FileListAdpater mFileListAdapter;

    /**
     * The dialog fields let each show method skip building a second dialog while one of the same
     * kind is still showing; createFileName is the input field inside createFileDialog.
     */
    private CustomDialog createFileDialog;
    private EditText createFileName;
    private CustomDialog renameFileDialog;
    private CustomDialog deleteFileDialog;
    private AlarmListenModule mAlarmModule;
    private ImageView mFailImg;
    private TextView mNoFilesTitle;
    private HFWrapper mHFWrapper;
    private HFLoadMoreWrapper mLoadMoreWrapper;
    /**
     * appInstallDialog, unZipDialog and m4GPlayConfirm have no showing guard and are rebuilt on
     * every call of their show methods.
     */
    private CustomDialog appInstallDialog;
    private CustomDialog unZipDialog;
    private CustomDialog inputZipPasswordDialog;
    private EditText zipPassword;
    private CustomDialog m4GPlayConfirm;//4G下音乐播放确认

    /**
     * Set by the IGNORE_TIP message 45 seconds after a move or copy request starts; once it is
     * set, MoveFileAsyncTask.onPostExecute shows no toast.
     */
    private boolean mIsIgonreTip; //是否取消提示
    private CustomDialog mStartEncryptedSpaceDialog;//私密空间启动
    /**
     * Built in onCreate from the logged-in user's name; it is the directory path of the
     * private-space entry, the folder opened when access is granted, and the path onRefreshTitle
     * shows under the encrypted-space title.
     */
    private String ROOT_ENCRYPTED_SPACE;//私密空间根目录

    /**
     * Created on the main thread, so handleMessage runs there. The SDK callback invoke and the
     * search worker never touch views themselves: they post here, and this switch shows toasts,
     * swaps list data or reschedules the download poll.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // FileConstants codes report NAS results and download polls; the literal 1 and 2 are
            // search outcomes, 1 for hits and 2 for none.
            switch (msg.what) {
                // Copy, move, decompress and install outcomes posted by invoke only show a toast;
                // the listing of this folder is not reloaded for them.
                case FileConstants.COPY_SUCESS:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.file_paste_folder_sucess),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.COPY_FAIL:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.file_paste_folder_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                // A successful delete is the only NAS result that reloads the listing, since the
                // removed items are still in fileNames until then.
                case FileConstants.REMOVE_SUCESS:
                    Toast.makeText(FileMainActivity.this, R.string.delete_sucess, Toast.LENGTH_SHORT).show();
                    new LoadDataAsyncTask().execute();
                    break;
                case FileConstants.REMOVE_FAIL:
                    Toast.makeText(FileMainActivity.this, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.MOVE_SUCESS:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.file_move_folder_sucess),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.MOVE_FAIL:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.file_move_folder_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.COMPRESS_SUCESS:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.unzip_sucess),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.COMPRESS_FAIL:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.unzip_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.COMPRESS_FAIL_PASSWORD_ERROR:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.unzip_fail_password_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.INSTALL_SUCESS:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.install_sucess),
                            Toast.LENGTH_SHORT).show();
                    break;
                case FileConstants.INSTALL_FAIL:
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.install_fail),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Sent delayed by MoveFileAsyncTask and PasteFileAsyncTask; each new request
                // removes the pending one first, so the 45 seconds count from the latest request.
                case FileConstants.IGNORE_TIP:
                    mIsIgonreTip = true;
                    break;
                // Download poll started by downloadFile. msg.obj carries the FileBean; when the
                // local download record for its NAS path has status 2, the local path goes into
                // the bean and the file opens from it, otherwise the poll is queued again.
                case FileConstants.CHECK_DOWNLOAD:
                    FileBean bean = (FileBean) msg.obj;
                    DownloadInfo downloadInfo = checkDownLoadStatus(bean);
                    Log.d("CommonBaseActivity", "download status; " + downloadInfo + " " + bean);
                    if (downloadInfo != null && downloadInfo.getStatus() == 2) {
                        mIsDownload = false;
                        // With origpath pointing at an existing local file, choiceApp takes the
                        // local branch and calls launchActivity with isLocal true.
                        bean.setOrigpath(downloadInfo.getPath());
                        choiceApp(bean);
                        hideWaitingDialog();
                    } else {
                        // Only one poll is kept pending. It is retried every 800 ms until the
                        // download is cancelled or the screen is destroyed.
                        mHandler.removeMessages(FileConstants.CHECK_DOWNLOAD);
                        Message message = mHandler.obtainMessage(FileConstants.CHECK_DOWNLOAD);
                        message.obj = bean;
                        sendMessageDelayed(message, 800);
                    }
                    break;
                // Hits found. The recycler's adapter is mLoadMoreWrapper, not mFileListAdapter, so
                // the data goes to the inner adapter and the notification to the outer wrapper;
                // the same clear-pool, reset-footer, notify sequence is used wherever the list
                // changes in this class.
                case 1:
                    Log.d("CommonBaseActivity", "==> search list SUCESS length: " + searchElementInfos.size());
                    mRv.setVisibility(View.VISIBLE);
                    mNoFiles.setVisibility(View.GONE);
                    mRv.getRecycledViewPool().clear();
                    mLoadMoreWrapper.setLoadMoreView(0);
                    mFileListAdapter.setData(searchElementInfos);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    break;
                // No hits. If the box has been emptied meanwhile, the whole listing is put into
                // searchElementInfos and shown; otherwise the list is hidden and the empty view
                // says there is no result.
                case 2:
                    Log.d("CommonBaseActivity", "==> search list FAIL length: " + searchElementInfos.size());
                    String key = mFileSearchEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(key)) {
                        searchElementInfos.addAll(fileNames);
                        mRv.setVisibility(View.VISIBLE);
                        mNoFiles.setVisibility(View.GONE);
                        mRv.getRecycledViewPool().clear();
                        mLoadMoreWrapper.setLoadMoreView(0);
                        mFileListAdapter.setData(searchElementInfos);
                        mLoadMoreWrapper.notifyDataSetChanged();
                    } else {
                        mRv.setVisibility(View.INVISIBLE);
                        mNoFiles.setVisibility(View.VISIBLE);
                        mNoFilesTitle.setText(getResources().getString(R.string.no_result));
                    }
                    break;
                // Asks for an archive password. invoke packed the SDK status object into the
                // Bundle as a Serializable, and the dialog later reads the archive's source path
                // from it.
                case FileConstants.SHOW_ZIP_PASSWORD_DIALOG:
                    ALARM_FILE_COMPRESS_STATUS_INFO fileCompressStatusInfo = (ALARM_FILE_COMPRESS_STATUS_INFO) msg.getData().getSerializable("file_compress_status_info");
                    showDecompressWithPasswordDialog(fileCompressStatusInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * oncreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView's findViewById calls; the title starts as the
        // generic file title and initCurrentPath replaces it for folders opened by path.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_main);
        LogUtil.d(FileMainActivity.class, "onCreate is enter");
        mController = new FileController(this);
        setTitle(R.string.file);
        // Name order, the same value the sort_name popup item sets.
        mDefaultSortType = 0;
        // Set before initCurrentPath, because onRefreshTitle compares the loaded path with it to
        // pick the encrypted-space title.
        ROOT_ENCRYPTED_SPACE = "/mnt/lv/MultiMedia/_Privacy"
                + "/privacy_" + LoginManager.getInstance().getLoginUser();
        // Must run before initView and initData, which both read mCurrentFilePath.
        initCurrentPath();
        initView();
        // Starts the first listing load; the data is applied later in
        // LoadDataAsyncTask.onPostExecute.
        initData();
        // Registers this activity for NAS alarm events through invoke; the first folder's onDestroy
        // turns listening off again.
        mAlarmModule = new AlarmListenModule();
        mAlarmModule.setCallback(this);
        mAlarmModule.listen(true);
    }

    /**
     * 初始化
     */
    private void initCurrentPath() {
        // Reads the folder to list from the LOAD_PATH extra put by onRefreshFileList. Without it
        // the activity lists "/" and keeps the title set in onCreate; with it the title comes from
        // the path, for example "/lv/Docs/Reports" shows "Reports".
        if (getIntent() != null) {
            mCurrentFilePath = getIntent().getStringExtra(LOAD_PATH);
            if (mCurrentFilePath == null) {
                mCurrentFilePath = "/";
            } else {
                onRefreshTitle(mCurrentFilePath);
            }
        } else {
            mCurrentFilePath = "/";
        }
    }

    /**
     * ui
     */
    private void initView() {
        // Pull-to-refresh reloads the current folder; finishRefresh(1000) closes the indicator
        // after a delay, and a successful load also closes it in onPostExecute.
        mRefreshLayout = (RefreshLayout) findViewById(R.id.file_list_rl);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                refreshlayout.finishRefresh(1000);
            }
        });
        // 文件列表
        mRv = (HFRecyclerView) findViewById(R.id.fragment_file_listview);
        mRv.setHasFixedSize(true);
        // The file adapter is wrapped by HFWrapper and then HFLoadMoreWrapper, and the second
        // setAdapter replaces the first, so the recycler shows the outer wrapper; that is why
        // every later change notifies mLoadMoreWrapper.
        mFileListAdapter = new FileListAdpater(this, fileNames);
        mRv.setAdapter(mFileListAdapter);
        mHFWrapper = new HFWrapper(mFileListAdapter);
        mLoadMoreWrapper = new HFLoadMoreWrapper(mHFWrapper);
        // The listener only logs: a folder is fetched whole in one request, so there is no further
        // page to load.
        mLoadMoreWrapper.setOnLoadMoreListener(new HFLoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtil.i(FileMainActivity.class, "onLoadMoreRequested.");
            }
        });
        mRv.setAdapter(mLoadMoreWrapper);
        // A tap's position indexes searchElementInfos in search mode and fileNames otherwise;
        // negative and out-of-range positions are ignored.
        mFileListAdapter.setOnItemClickListener(new FileListAdpater.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                LogUtil.d(FileMainActivity.class, "onItemClick position:" + position);
                if (position >= 0) {
                    // In search mode a tapped hit is opened the same way as in the plain list, and
                    // then search mode ends, which puts fileNames back into the adapter.
                    if (mSearchMode) {
                        if (searchElementInfos.size() > position) {
                            ElementInfo selectInfo = searchElementInfos.get(position);
                            // "Directory" opens the folder in a new instance,
                            // "file_type_file_privacy_root" is the synthetic entry that
                            // LoadDataAsyncTask adds to the root listing and goes through the
                            // access check, and every other type is treated as a file.
                            if (selectInfo.type.equals("Directory")) {
                                mSelectCurrentFilePath = selectInfo.directory.path;
                                onRefreshFileList(mSelectCurrentFilePath);
                            } else if (selectInfo.type.equals("file_type_file_privacy_root")) {
                                checkEncryptedSpace();
                            } else {
                                choiceApp(selectInfo.file);
                            }
                            updateFileSearchMode(false);
                        }
                    } else {
                        // Leaving search mode here also resets the search bar, title buttons and
                        // refresh switches before the tap is handled.
                        updateFileSearchMode(false);
                        if (fileNames.size() > position && position != -1) {
                            // In choose mode a tap toggles the item: its flag and its membership
                            // in mSelectFileNames change together, then the bottom menu, the
                            // select-all icon and the count in the title follow.
                            if (mIsChooseMode) {
                                if (fileNames.get(position).isSelect) {
                                    (fileNames.get(position)).setSelect(false);
                                    mSelectFileNames.remove(fileNames.get(position));
                                } else {
                                    (fileNames.get(position)).setSelect(true);
                                    mSelectFileNames.add(fileNames.get(position));
                                }
                                updateBottomMenu();
                                invalidateCheckAllView();
                                setTitle(R.string.select_file_count, mSelectFileNames.size());
                                mRv.getRecycledViewPool().clear();
                                mLoadMoreWrapper.setLoadMoreView(0);
                                mLoadMoreWrapper.notifyDataSetChanged();
                            } else {
                                // 防重复点击
                                if (UIUtility.isFastDoubleClick()) {
                                    return;
                                }
                                ElementInfo selectInfo = fileNames.get(position);
                                if (selectInfo.type.equals("Directory")) {
                                    mSelectCurrentFilePath = selectInfo.directory.path;
                                    onRefreshFileList(mSelectCurrentFilePath);
                                } else if (selectInfo.type.equals("file_type_file_privacy_root")) {
                                    checkEncryptedSpace();
                                } else {
                                    choiceApp(selectInfo.file);
                                }
                            }
                        }
                    }
                }
            }

            // Long press starts or ends choose mode. It changes nothing and returns false at the
            // top levels, whose titles are "/", "/lv", "/lv/MultiMedia" or the app's file title
            // that onRefreshTitle gives them; otherwise it returns true.
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (position >= 0) {
                    // The title, not mCurrentFilePath, is checked; onRefreshTitle shows the file
                    // title for all three top-level paths, so the string comparison covers them.
                    String path = getTitleString();
                    if (path.equals("/")
                            || path.equals("/lv")
                            || path.equals("/lv/MultiMedia")
                            || path.equals(getString(R.string.file))) {
                        return false;
                    }
                    // Taken before the mode change ends search, from the list shown when pressed.
                    ElementInfo pressed = (mSearchMode ? searchElementInfos : fileNames).get(position);
                    // If already choosing, the press leaves choose mode. Otherwise it enters
                    // choose mode and toggles the pressed item, so one long press both starts
                    // selection and ticks that item.
                    if (mIsChooseMode) {
                        changeChooseMode(!mIsChooseMode);
                        updateTopAndBottomMenu();
                    } else {
                        changeChooseMode(!mIsChooseMode);
                        updateTopAndBottomMenu();
                        if (pressed.isSelect) {
                            pressed.setSelect(false);
                            mSelectFileNames.remove(pressed);
                        } else {
                            pressed.setSelect(true);
                            mSelectFileNames.add(pressed);
                        }
                        updateBottomMenu();
                        invalidateCheckAllView();
                        setTitle(R.string.select_file_count, mSelectFileNames.size());
                        mRv.getRecycledViewPool().clear();
                        mLoadMoreWrapper.setLoadMoreView(0);
                        mLoadMoreWrapper.notifyDataSetChanged();
                    }
                    return true;
                }
                return false;
            }
        });
        // The empty view is also the retry button after a failed load; its clicks reach
        // clickNoFile through mController.
        mNoFiles = findViewById(R.id.fragment_file_tv_nothing);
        mFailImg = (ImageView) findViewById(R.id.fragment_file_img);
        mNoFilesTitle = (TextView) findViewById(R.id.fragment_file_title);
        mNoFiles.setOnClickListener(mController);
        mFolderCreateImageView = (ImageView) findViewById(R.id.activity_create_dir);
        mFolderCreateImageView.setOnClickListener(mController);
        mFileSortImageView = (ImageView) findViewById(R.id.activity_file_sort_tv);
        mFileSortImageView.setOnClickListener(mController);

        mFileOptionRelativeLayout = findViewById(R.id.activity_file_option_rl);
        mFileSearchRelativeLayout = findViewById(R.id.activity_file_search_rl);
        mStartSearchImageView = (ImageView) findViewById(R.id.activity_file_search);
        mStartSearchImageView.setOnClickListener(mController);
        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setOnClickListener(mController);
        mFileSearchEditText = (EditText) findViewById(R.id.dialog_file_search_edittext);
        // Every edit runs search(), including the setText("") done by updateFileSearchMode and
        // clickClear, so clearing the box shows the whole listing again.
        mFileSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        mCancelSearchTextView = (TextView) findViewById(R.id.activity_file_search_cancel);
        mCancelSearchTextView.setOnClickListener(mController);
        mFileBottomMenuRelativeLayout = findViewById(R.id.activity_file_bottom_rl);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_copy_iv).setOnClickListener(mController);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_move_iv).setOnClickListener(mController);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_delete_iv).setOnClickListener(mController);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_download_iv).setOnClickListener(mController);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_rename_iv).setOnClickListener(mController);

        // The root folder hides the upload, transport and choose buttons; a path containing
        // "Surveillance" hides upload and transport but keeps choose.
        if (mCurrentFilePath.equals("/")) {
            setOptionLeftVisiable(View.INVISIBLE);
            setOptionLeft2Visiable(View.INVISIBLE);
            setOptionRightVisiable(View.INVISIBLE);
        } else if (mCurrentFilePath.contains("Surveillance")) {
            setOptionLeftVisiable(View.INVISIBLE);
            setOptionLeft2Visiable(View.INVISIBLE);
        }
    }

    /**
     * Resets the single-file download state and reloads the listing; used at start, by
     * pull-to-refresh and after a successful create or move.
     */
    private void initData() {
        mRootPath = CacheUtils.getDownloadFoldPath(this);
        mIsDownload = false;
        mDownloadUrl = null;
        new LoadDataAsyncTask().execute();
    }


    // //////////////////////////////Override Method///////////////////////////////
    @Override
    protected void setOptionRightView(Button option) {
        // The title bar's right button toggles choose mode; updateTopAndBottomMenu then rearranges
        // the title buttons and the bottom menu for the new mode.
        super.setOptionRightView(option);
        option.setBackgroundResource(R.drawable.common_title_choice_selector);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChooseMode(!mIsChooseMode);
                updateTopAndBottomMenu();
            }
        });
    }

    /**
     * Upload button: opens the local file picker with this folder as the "upload_path" target.
     */
    @Override
    protected void setOptionLeftView(ImageView option) {
        super.setOptionLeftView(option);
        option.setImageResource(R.drawable.common_title_upload_selector);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("upload_path", mCurrentFilePath);
                intent.setClass(FileMainActivity.this, UploadLocalFileActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Transport button: opens the transfer list screen.
     */
    @Override
    protected void setOptionLeft2View(ImageView optionLeft) {
        super.setOptionLeft2View(optionLeft);
        optionLeft.setImageResource(R.drawable.common_title_transport_selector);
        optionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        FileMainActivity.this, TransportActivity.class);
                FileMainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * The cancel text in the title bar, shown in choose mode, always leaves choose mode.
     */
    @Override
    protected void setOptionRightCancelView(TextView cancel) {
        super.setOptionRightCancelView(cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChooseMode(false);
                updateTopAndBottomMenu();
            }
        });
    }

    /**
     * In choose mode the back view is a select-all toggle: it flips the all-selected state, for
     * example 2 of 3 items ticked gives isCheckedAll false, so all 3 become ticked and the icon
     * shows ticked. Outside choose mode it closes this folder.
     */
    @Override
    protected void setBackView(TextView back) {
        super.setBackView(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooseMode) {
                    boolean isCheckedAll = isCheckedAll();
                    checkedAll(!isCheckedAll);
                    // updateBack gets the new state, which is the opposite of the one read before
                    // the flip.
                    updateBack(mIsChooseMode, isCheckedAll ? false : true);
                } else {
                    loadParentFile();
                }
            }
        });
    }

    /**
     * The back key first leaves choose mode, then search mode, and only then closes the folder
     * through loadParentFile; other keys go to the base class. In the choose-mode branch the
     * conditional yields false, because mIsChooseMode is true there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("CommonBaseActivity", "==> keyCode: " + keyCode + ", mIsDownload: " + mIsDownload + ", mIsChooseMode: " + mIsChooseMode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsChooseMode) {
                changeChooseMode(!mIsChooseMode ? true : false);
                updateTopAndBottomMenu();
                return true;
            }
            if (mSearchMode) {
                updateFileSearchMode(false);
                return true;
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK ? loadParentFile() : super
                .onKeyDown(keyCode, event);
    }

    /**
     * Results of the copy and move target picker and of the private-space password screens. For
     * copy and move the target folder comes back in "operate_path", and the selected paths must be
     * read before checkedAll(false) empties mSelectFileNames, which is why the task is built
     * first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CommonBaseActivity", "==>onActivityResult: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case FileConstants.REQUEST_CODE_COPY:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> copyFileList = getSelectFilePath(false);
                    String pasteTargetPath = data.getStringExtra("operate_path");
                    Log.d("CommonBaseActivity", "==> pasteTargetPath: " + pasteTargetPath);
                    new PasteFileAsyncTask(copyFileList, pasteTargetPath).execute();

                    // The request is now submitted; the selection is cleared and choose mode left
                    // without waiting, and the final outcome arrives later through invoke as a
                    // COPY_ or MOVE_ message.
                    invalidateOptionRightView(true, true);
                    checkedAll(false);
                    changeChooseMode(false);
                    updateTopAndBottomMenu();
                }
                break;
            case FileConstants.REQUEST_CODE_MOVE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> pasteFileList = getSelectFilePath(false);
                    String moveTargetPath = data.getStringExtra("operate_path");
                    Log.d("CommonBaseActivity", "==> moveTargetPath: " + moveTargetPath);
                    new MoveFileAsyncTask(pasteFileList, moveTargetPath).execute();

                    invalidateOptionRightView(true, true);
                    checkedAll(false);
                    changeChooseMode(false);
                    updateTopAndBottomMenu();
                }
                break;
            // Setting or confirming the private-space password both end with opening the encrypted
            // space as a new folder instance; any other result code leaves everything as it was.
            case FileConstants.FILE_PIVACY_SET_PASSWORD: {
                if (resultCode == RESULT_OK) {
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                }
            }
            break;
            case FileConstants.FILE_PIVACY_AUTHENTICATE_PASSWORD: {
                if (resultCode == RESULT_OK) {
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * create
     */
    private void showCreateFileDialog() {
        // Builds the new-folder dialog only when none is showing. Input is filtered on each
        // change, the confirm button is enabled only while there is text, and a name is accepted
        // when it is non-empty after trimming, at most 40 characters and not already in the
        // current listing.
        if (createFileDialog == null || !createFileDialog.isShowing()) {
            View createFile = View.inflate(this, R.layout.dialog_create_common, null);
            final TextView cancel_createFile = (TextView) createFile.findViewById(R.id.dialog_create_common_cancel);
            final TextView confirm_createFile = (TextView) createFile.findViewById(R.id.dialog_create_common_confirm);
            ((TextView) createFile.findViewById(R.id.dialog_create_common_title)).setText(R.string.bottom_menu_create_file);
            final ImageView mClear = (ImageView) createFile.findViewById(R.id.clear);
            createFileName = (EditText) createFile.findViewById(R.id.dialog_create_common_account);
            createFileName.setHint(getResources().getString(R.string.input_file_name));
            createFileName.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Removes characters EditTextUtil forbids; setText re-enters this watcher with
                    // the filtered text, and the cursor goes back to where the edit began.
                    String text = createFileName.getText().toString();
                    String filteredText = EditTextUtil.StringFilterPhotoAlbumProhibit(text);
                    if (!text.equals(filteredText)) {
                        createFileName.setText(filteredText);
                        createFileName.setSelection(start);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (createFileName.getText().toString() != null) {
                        confirm_createFile.setEnabled(createFileName.getText().toString().length() > 0);
                        mClear.setVisibility(createFileName.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
            createFile.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createFileName.setText("");
                }
            });
            createFileDialog = new CustomDialog(this, 0, 0, createFile, R.style.custom_dialog_style);
            confirm_createFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileName = createFileName.getText().toString().trim();
                    if (fileName != null && !fileName.isEmpty()) {
                        // Length is checked on the trimmed name, so "  abc  " counts as 3
                        // characters.
                        if (fileName.length() > 40) {
                            Toast.makeText(FileMainActivity.this, R.string.more_than_40_characters, Toast.LENGTH_SHORT).show();
                        } else if (FileUtil.isExists(fileNames, fileName)) {
                            Toast.makeText(FileMainActivity.this, R.string.file_name_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            if (createFileDialog != null){
                                createFileDialog.dismiss();
                            }
                            // The dialog is closed before the task starts; a successful create
                            // reloads the listing.
                            new CreateFileTask().execute(fileName);
                        }
                    } else {
                        Toast.makeText(FileMainActivity.this, R.string.folder_name_null, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancel_createFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (createFileDialog != null) {
                        createFileDialog.dismiss();
                    }
                }
            });
            createFileDialog.show();
            createFileName.requestFocus();
        }
    }

    private void showRenameFileDialog() {
        // Renames the first selected item. Its full path is split at the last separator, for
        // example "/lv/Docs/report.pdf" gives parent "/lv/Docs" and name "report.pdf"; when the
        // only separator is the first character, both parts stay empty.
        if (renameFileDialog == null || !renameFileDialog.isShowing()) {
            final ElementInfo selectElementInfo = getSelectElementInfo();
            if (selectElementInfo != null) {
                String path = "";
                String fileName = "";
                View createFile = View.inflate(this, R.layout.dialog_create_common, null);
                TextView mTitle = ((TextView) createFile.findViewById(R.id.dialog_create_common_title));
                mTitle.setText(getResources().getString(R.string.file_input_new_name_title));
                TextView cancelButton = (TextView) createFile.findViewById(R.id.dialog_create_common_cancel);
                TextView confirmButton = (TextView) createFile.findViewById(R.id.dialog_create_common_confirm);
                final EditText renameFileName = ((EditText) createFile.findViewById(R.id.dialog_create_common_account));
                final ImageView clear = (ImageView) createFile.findViewById(R.id.clear);

                int indexSeparator = 0;
                final String abstractFilePath;
                // Entries of type "File" carry their path in the file bean; every other type is
                // read from the directory bean.
                if (selectElementInfo.getType().equals("File")) {
                    abstractFilePath = selectElementInfo.getFile().getPath();
                } else {
                    abstractFilePath = selectElementInfo.getDirectory().getPath();
                }
                indexSeparator = abstractFilePath.lastIndexOf(File.separator);
                if (indexSeparator > 0) {
                    path = abstractFilePath.substring(0, indexSeparator);
                    fileName = abstractFilePath.substring(indexSeparator + 1);
                }
                Log.w("CommonBaseActivity", "=> rename file: " + abstractFilePath + " " + path + " fileName: "
                        + fileName + " indexSeparator: " + indexSeparator);
                final String parentPath = path;

                renameFileName.setText(fileName);
                // The cursor stops before the last dot so the extension stays out of the way while
                // typing, for example after "report" in "report.pdf", at index 6.
                if (fileName != null && fileName.contains(".")) {
                    renameFileName.setSelection(fileName.lastIndexOf("."));
                    clear.setVisibility(renameFileName.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else if (fileName != null) {
                    renameFileName.setSelection(fileName.length());
                    clear.setVisibility(renameFileName.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                renameFileName.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {


                        // Same filtering as the new-folder dialog; setText re-enters the watcher
                        // with the cleaned text.
                        String text = renameFileName.getText().toString();
                        String filteredText = EditTextUtil.StringFilterPhotoAlbumProhibit(text);
                        if (!text.equals(filteredText)) {
                            renameFileName.setText(filteredText);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (renameFileName.getText().toString() != null) {
                            clear.setVisibility(renameFileName.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                });
                renameFileDialog = new CustomDialog(this, 0, 0, createFile, R.style.custom_dialog_style);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Names over 40 characters after trimming are refused with the dialog left
                        // open; an empty name only shows a toast.
                        String newFileName = renameFileName.getText().toString().trim();

                        if (newFileName != null && !newFileName.isEmpty()) {
                            if (newFileName.length() > 40) {
                                Toast.makeText(FileMainActivity.this, R.string.more_than_40_characters, Toast.LENGTH_SHORT).show();
                            } else {
                                renameFileDialog.dismiss();
                                // An unchanged full path sends nothing and just ends choose mode;
                                // otherwise RenameFileAsyncTask receives the old and new full
                                // paths, for example "/lv/Docs/a.txt" and "/lv/Docs/b.txt".
                                if (!abstractFilePath.equals(parentPath + File.separator + newFileName)) {
                                    new RenameFileAsyncTask().execute(abstractFilePath, parentPath + File.separator + newFileName);
                                } else {
                                    checkedAll(false);
                                    changeChooseMode(false);
                                    updateTopAndBottomMenu();
                                }
                            }
                        } else {
                            Toast.makeText(FileMainActivity.this, R.string.file_name_null, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (renameFileDialog != null) {
                            renameFileDialog.dismiss();
                        }
                    }
                });
                renameFileDialog.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        renameFileName.setText("");
                    }
                });
                renameFileDialog.show();
                renameFileName.requestFocus();
            } else {
                Toast.makeText(this, R.string.file_upload_empty, Toast.LENGTH_SHORT).show();
                Log.w("CommonBaseActivity", "=> select file is null");
            }
        }
    }

    private void showDeleteFileDialog() {
        // Confirmation for deleting the selection. Confirm closes the dialog and submits the
        // delete only if something is selected; the NAS reports the final result through invoke,
        // and success reloads the list from the handler.
        if (deleteFileDialog == null || !deleteFileDialog.isShowing()) {
            View view = View.inflate(this, R.layout.dialog_delete, null);
            ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
            final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
            final TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFileDialog.dismiss();
                    if (mSelectFileNames.size() == 0) {
                        Toast.makeText(FileMainActivity.this, R.string.file_upload_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        new DeleteFileAsyncTask().execute();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteFileDialog != null) {
                        deleteFileDialog.dismiss();
                    }
                }
            });
            deleteFileDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
            deleteFileDialog.show();
        }
    }

    private void showTitlePopup(View view) {
        // The popup is rebuilt on each open and anchored to the sort button.
        initTitlePopup();
        titlePopup.show(view);
    }

    private void initTitlePopup() {
        // Picking an item sets the sort key, flips mAsc and sorts fileNames in place. With mAsc
        // starting false, the first pick of "by time" sorts with mAsc true, and the next pick of
        // either item reverses it; the search list is not re-sorted.
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, R.string.sort_name));
        titlePopup.addAction(new ActionItem(this, R.string.sort_time));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                String title = (String) item.mTitle;
                LogUtil.d(FileMainActivity.class, "title:" + title + "--position:" + position);
                if (getResources().getString(R.string.sort_name).equals(title)) {
                    mDefaultSortType = 0;
                } else if (getResources().getString(R.string.sort_time).equals(title)) {
                    mDefaultSortType = 1;
                }
                if (mAsc) {
                    mAsc = false;
                } else {
                    mAsc = true;
                }
                FileUtil.sortFiles(fileNames, mDefaultSortType, mAsc);
                mLoadMoreWrapper.notifyDataSetChanged();
            }
        });
    }

    // ////////////////////Other Method///////////////////////////
    /**
     * reload parent file
     */
    private boolean loadParentFile() {
        // Going up is done by finishing this instance, since each folder was opened as its own
        // activity by onRefreshFileList. The false return becomes onKeyDown's result for the back
        // key.
        Log.d("CommonBaseActivity", "loadParentFile mSelectCurrentFilePath:" + mSelectCurrentFilePath);
        //刷新后新建一个activity,使用finish()来结束相应页面即可
        finish();
        return false;
    }

    /**
     * reload file list with new path
     *
     * @param path
     */
    private void onRefreshFileList(String path) {
        // Opens the folder as a new instance of this activity with the path in LOAD_PATH; this
        // instance's own listing is left unchanged.
        Log.d("CommonBaseActivity", "==> onRefreshFileList: " + path);
        //查询选中的路径
        Intent intent = new Intent(this, FileMainActivity.class);
        intent.putExtra(LOAD_PATH, path);
        startActivity(intent);
    }

    /**
     * The three top-level paths all show the app's file title, which long press and
     * invalidateTopMenuButton then recognise; the private-space root shows its own title and any
     * other path its last segment, for example "/lv/MultiMedia/Photo" shows "Photo".
     */
    private void onRefreshTitle(String path) {
        if (path.equals("/") || path.equals("/lv")
                || path.equals("/lv/MultiMedia")) {
            setTitle(getString(R.string.file));
        } else if (path.equals(ROOT_ENCRYPTED_SPACE)) {
            setTitle(getString(R.string.encrypted_space));
        } else {
            setTitle(path.substring(path.lastIndexOf("/") + 1));
        }
    }

    /**
     * update file search mode
     *
     * @param isSearchMode
     */
    private void updateFileSearchMode(boolean isSearchMode) {
        // Switches the search bar in or out and moves the adapter between the two lists. Entering
        // disables the title buttons, shows searchElementInfos and opens the keyboard; leaving
        // empties the hits, restores fileNames, re-enables the buttons and hides the keyboard.
        LogUtil.i(FileMainActivity.class, "updateFileSearchMode. isSearchMode:" + isSearchMode);
        mFileSearchRelativeLayout.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
        mFileOptionRelativeLayout.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
        // True only when entering, since the bar was just hidden otherwise; clearing the box runs
        // search() with an empty key, which fills the hits with the whole listing, so the bar
        // opens showing everything.
        if (mFileSearchRelativeLayout.isShown()) {
            mFileSearchEditText.setText("");
        }
        if (isSearchMode) {
            optionRight.setEnabled(false);
            optionLeft.setEnabled(false);
            optionLeft2.setEnabled(false);
            mFileSearchEditText.requestFocus();
            if (mFileListAdapter != null) {
                mFileListAdapter.setData(searchElementInfos);
            }
            showInputMethod();
        } else {
            // The hits are dropped on leaving, so the next search starts from an empty list.
            searchElementInfos.clear();

            optionLeft.setEnabled(true);
            optionLeft2.setEnabled(true);
            // Choose is offered only when the folder has entries.
            optionRight.setEnabled(fileNames.size() > 0);

            if (mFileListAdapter != null) {
                mRv.getRecycledViewPool().clear();
                mLoadMoreWrapper.setLoadMoreView(0);
                mFileListAdapter.setData(fileNames);
                mLoadMoreWrapper.notifyDataSetChanged();
                if (fileNames.size() > 0) {
                    mRv.setVisibility(View.VISIBLE);
                    mNoFiles.setVisibility(View.GONE);
                }
            }
            hideSoftKeyboard();
        }

        // Refresh and load-more stay off while either search or choose mode is on, matching what
        // changeChooseMode sets.
        if (isSearchMode || mIsChooseMode) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadmore(false);
            mRefreshLayout.setEnableAutoLoadmore(false);
        } else {
            if (!isSearchMode) {
                mRefreshLayout.setEnableRefresh(true);
                mRefreshLayout.setEnableLoadmore(true);
                mRefreshLayout.setEnableAutoLoadmore(true);
            }
        }

        mSearchMode = isSearchMode;
    }

    /**
     * search
     */
    private void search() {
        // Runs on every edit. A non-empty key is lowercased and searched on a worker thread; an
        // empty key copies the whole listing into the hits and posts message 1 at once, for
        // example after clearing the box.
        String key = mFileSearchEditText.getText().toString().trim();
        Log.d("CommonBaseActivity", "search key:" + key);
        if (key != null && key.length() > 0) {
            mClear.setVisibility(View.VISIBLE);
        } else {
            mClear.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(key)) {
            search(key.toLowerCase());
        } else {
            searchElementInfos.clear();
            searchElementInfos.addAll(fileNames);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    }

    /**
     * 在后台线程中按文件名过滤当前列表
     *
     * @param key
     */
    private void search(final String key) {
        // Matches the key as a substring of the lowercased last path segment. For example, key
        // "rep" matches "/lv/Docs/Report.pdf" through "report.pdf". Each call starts a new thread
        // that reads this copy of the listing, so a reload cannot change it underneath, and
        // collects its own hits; only the UI thread puts them into searchElementInfos.
        final List<ElementInfo> fileNames = this.fileNames == null ? null : new ArrayList<ElementInfo>(this.fileNames);
        new Thread(new Runnable() {

            @Override
            public void run() {
                final List<ElementInfo> hits = new ArrayList<ElementInfo>();
                String path = null;
                if (fileNames != null) {
                    for (int i = 0; i < fileNames.size(); i++) {
                        // Directories and the private-space entry are matched on their directory
                        // path and other entries on their file path; entries without a file path
                        // are skipped. Only the last segment counts, so key "docs" does not match
                        // "/lv/Docs/a.txt" through its parent name.
                        if (fileNames.get(i).type
                                .equals("Directory")) {
                            if (fileNames.get(i).directory != null) {
                                path = fileNames.get(i).directory.path
                                        .toLowerCase();
                                int indexOf = path.lastIndexOf("/");
                                path = path.substring(indexOf + 1);
                                if (path.contains(key)) {
                                    hits.add(fileNames.get(i));
                                }
                            }
                        } else if (fileNames.get(i).type
                                .equals("file_type_file_privacy_root")) {
                            if (fileNames.get(i).directory != null) {
                                path = fileNames.get(i).directory.path
                                        .toLowerCase();
                                int indexOf = path.lastIndexOf("/");
                                path = path.substring(indexOf + 1);
                                if (path.contains(key)) {
                                    hits.add(fileNames.get(i));
                                }
                            }
                        } else {
                            if (fileNames.get(i) == null
                                    || fileNames.get(i).file == null
                                    || fileNames.get(i).file.path == null) {
                            } else {
                                path = fileNames.get(i).file.path.toLowerCase();
                                int indexOf = path.lastIndexOf("/");
                                path = path.substring(indexOf + 1);
                                if (path.contains(key)) {
                                    hits.add(fileNames.get(i));
                                }
                            }
                        }
                    }
                }
                // The outcome goes to the UI thread as message 1 for hits or message 2 for none.
                // A search for a key that is no longer in the box was overtaken and is dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!key.equals(mFileSearchEditText.getText().toString().trim().toLowerCase())) {
                            return;
                        }
                        // Cleared and refilled rather than replaced, so the field keeps pointing
                        // at the list object that updateFileSearchMode handed to the adapter.
                        searchElementInfos.clear();
                        searchElementInfos.addAll(hits);
                        if (searchElementInfos.size() > 0) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 1;
                            msg.sendToTarget();
                        } else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = 2;
                            msg.sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * update top menu button(back,title,right cancel,right)/bottom menu
     */
    private void updateTopAndBottomMenu() {
        // changeChooseMode sets the mode; this brings the title buttons and the enabled states of
        // the bottom-menu buttons in line with it.
        invalidateTopMenuButton();
        updateBottomMenu();
    }

    /**
     * update top menu button
     */
    private void invalidateTopMenuButton() {
        // Picks the title buttons for the current mode. At the top levels upload, transport and
        // choose are hidden, so in choose mode only cancel shows; in the Photo folder and ordinary
        // folders upload and transport show outside choose mode; "Surveillance" paths never show
        // them and never allow a new folder. The new-folder button is disabled in choose mode
        // everywhere.
        String path = getTitleString();
        Log.d("CommonBaseActivity", "==> mIsChooseMode: " + mIsChooseMode);

        if (path.equals("/")
                || path.equals("/lv")
                || path.equals("/lv/MultiMedia")
                || path.equals(getString(R.string.file))) {
            invalidateOptionLeftView(false);
            invalidateOptionRightView(mIsChooseMode, false);
            if (mIsChooseMode) {
                mFolderCreateImageView.setEnabled(false);
            } else {
                mFolderCreateImageView.setEnabled(true);
            }
        } else {
            // Uses mCurrentFilePath here, while the top-level test above uses the title.
            if (mCurrentFilePath.equals("/lv/MultiMedia/Photo")) {
                invalidateOptionLeftView(!mIsChooseMode);
                invalidateOptionRightView(mIsChooseMode, true);
                if (mIsChooseMode) {
                    mFolderCreateImageView.setEnabled(false);
                } else {
                    mFolderCreateImageView.setEnabled(true);
                }
            } else if (mCurrentFilePath.contains("Surveillance")) {
                mFolderCreateImageView.setEnabled(false);
                invalidateOptionLeftView(false);
                invalidateOptionRightView(mIsChooseMode, true);
            } else {
                invalidateOptionLeftView(!mIsChooseMode);
                invalidateOptionRightView(mIsChooseMode, true);
                if (mIsChooseMode) {
                    mFolderCreateImageView.setEnabled(false);
                } else {
                    mFolderCreateImageView.setEnabled(true);
                }
            }
        }

        // Resets the back view to the arrow or the unticked select-all icon and leaves search
        // mode, so every caller also ends a running search.
        updateBack(mIsChooseMode, false);
        updateFileSearchMode(false);
    }

    /**
     * @param mode
     */
    private void changeChooseMode(boolean mode) {
        // Sets the mode and switches pull-to-refresh with it; title buttons are left to the
        // caller's updateTopAndBottomMenu.
        mIsChooseMode = mode;
        if (mIsChooseMode) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadmore(false);
            mRefreshLayout.setEnableAutoLoadmore(false);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadmore(true);
            mRefreshLayout.setEnableAutoLoadmore(true);
        }
        updateChooseMode();
    }

    private void updateChooseMode() {
        // setMode tells the adapter which mode to draw. Leaving choose mode widens the title
        // margins back to 80 dp and unticks everything, which also restores the folder title;
        // entering uses 47 dp margins and shows the selected count.
        mFileListAdapter.setMode(mIsChooseMode);
        mFileBottomMenuRelativeLayout.setVisibility(mIsChooseMode ? View.VISIBLE : View.GONE);
        mStartSearchImageView.setEnabled(!mIsChooseMode);
        if (!mIsChooseMode) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            layoutParams.setMargins(UIUtility.dip2px(this, 80), 0, UIUtility.dip2px(this, 80), 0);
            title.setLayoutParams(layoutParams);
            checkedAll(false);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            layoutParams.setMargins(UIUtility.dip2px(this, 47), 0, UIUtility.dip2px(this, 47), 0);
            title.setLayoutParams(layoutParams);
            setTitle(R.string.select_file_count, mSelectFileNames.size());
        }
        mLoadMoreWrapper.setLoadMoreView(0);
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    private void invalidateCheckAllView() {
        // Shows the ticked select-all icon only when every entry in fileNames is selected.
        updateBack(mIsChooseMode, isCheckedAll());
    }

    /**
     * update the state of the botton menu buttons
     */
    private void updateBottomMenu() {
        // Copy, move and delete need at least one item; download needs at least one and no folder;
        // rename needs exactly one. In "Surveillance" paths move, delete and rename are off
        // whatever is selected. For example one ticked folder enables copy, move, delete and
        // rename but not download.
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_copy_iv).setEnabled(mSelectFileNames.size() >= 1);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_move_iv).setEnabled(mSelectFileNames.size() >= 1);
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_delete_iv).setEnabled(mSelectFileNames.size() >= 1);
        if (hasCheckedFolder() || mSelectFileNames.size() < 1) {
            mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_download_iv).setEnabled(false);
        } else {
            mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_download_iv).setEnabled(true);
        }
        mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_rename_iv).setEnabled(mSelectFileNames.size() == 1);
        if (mCurrentFilePath.contains("Surveillance")) {
            mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_move_iv).setEnabled(false);
            mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_delete_iv).setEnabled(false);
            mFileBottomMenuRelativeLayout.findViewById(R.id.activity_file_rename_iv).setEnabled(false);
        }
    }

    private void invalidateOptionRightView(boolean chooseMode, boolean visiable) {
        // In choose mode the cancel text replaces the choose button; otherwise the choose button
        // shows when visiable is true.
        if (chooseMode) {
            optionRightCancel.setVisibility(View.VISIBLE);
            optionRight.setVisibility(View.INVISIBLE);
        } else {
            optionRightCancel.setVisibility(View.INVISIBLE);
            optionRight
                    .setBackgroundResource(R.drawable.common_title_choice_selector);
            optionRight.setVisibility(visiable ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    private void invalidateOptionLeftView(boolean visiable) {
        // Upload and transport are always shown or hidden together.
        optionLeft.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
        optionLeft2.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateBack(boolean chooseMode, boolean isCheckedAll) {
        // In choose mode the back view shows the select-all icon, ticked or not; otherwise the
        // back arrow.
        if (chooseMode) {
            if (isCheckedAll) {
                backView.setBackgroundResource(R.drawable.common_title_check_all_h);
            } else {
                backView.setBackgroundResource(R.drawable.common_title_check_all_n);
            }
        } else {
            backView.setBackgroundResource(R.drawable.drawable_common_actionbar_back_selector);
        }
    }

    private boolean isCheckedAll() {
        // True only when every entry in fileNames is selected; an empty listing yields true.
        // Search hits are not consulted.
        boolean isCheckedAll = true;
        int length = fileNames.size();
        for (int i = 0; i < length; i++) {
            ElementInfo fileBean = fileNames.get(i);
            if (!fileBean.isSelect()) {
                isCheckedAll = false;
                return isCheckedAll;
            }
        }
        Log.d("CommonBaseActivity", "==> isCheckedAll: " + isCheckedAll);
        return isCheckedAll;
    }

    private void checkedAll(boolean isCheckedAll) {
        // Ticks or unticks every entry in fileNames. Ticking rebuilds mSelectFileNames in list
        // order and leaves the full count in the title; unticking empties it and puts the folder
        // title back. Both paths refresh the bottom menu and the list.
        int length = fileNames.size();
        mSelectFileNames.clear();
        for (int i = 0; i < length; i++) {
            ElementInfo fileBean = fileNames.get(i);
            fileBean.setSelect(isCheckedAll);
            if (isCheckedAll) {
                mSelectFileNames.add(fileBean);
                setTitle(R.string.select_file_count, mSelectFileNames.size());
            }
        }
        if (!isCheckedAll) {
            mSelectFileNames.clear();
            onRefreshTitle(mCurrentFilePath);
        }
        updateBottomMenu();
        mLoadMoreWrapper.setLoadMoreView(0);
        mLoadMoreWrapper.notifyDataSetChanged();
    }

    /**
     * copy
     */
    private void copyFiles() {
        // Passes the selected items to FileOptActivity in copy mode; the chosen target comes back
        // in onActivityResult under REQUEST_CODE_COPY.
        Intent intent = new Intent(this, FileOptActivity.class);
        intent.putExtra("file_opt_mode",
                FileConstants.FILE_OPT_COPY);
        intent.putParcelableArrayListExtra("file_opt_data", mSelectFileNames);
        startActivityForResult(intent, FileConstants.REQUEST_CODE_COPY);
    }

    /**
     * move
     */
    private void moveFiles() {
        // Same as copyFiles in move mode; the target comes back under REQUEST_CODE_MOVE.
        Intent intent = new Intent(this, FileOptActivity.class);
        intent.putExtra("file_opt_mode",
                FileConstants.FILE_OPT_MOVE);
        intent.putParcelableArrayListExtra("file_opt_data", mSelectFileNames);
        startActivityForResult(intent, FileConstants.REQUEST_CODE_MOVE);
    }

    /**
     * download
     */
    private void downloadFiles() {
        // Queues the selection for download unless the local download folder is over its limit or
        // Wi-Fi-only is set without Wi-Fi. The folder size divided by 1024 is compared with the
        // entry of folder_size_integer at the index saved in preferences.
        int[] intArray = getResources().getIntArray(R.array.folder_size_integer);
        int i = PreferenceUtils.getFloderSize("index");
        if (((CacheUtils.getDownloadFileSize(getApplicationContext()) / 1024) > (long) intArray[i])) {
            //判断磁盘空间
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.more_than_download), Toast.LENGTH_SHORT).show();
        } else {
            // With Wi-Fi-only set, any network state other than "WIFI" blocks the download.
            if (PreferenceUtils.getWifiOpen("wifi") && !(NetWorkUtils.getNetWorkState(getApplicationContext())).equals("WIFI")) {
                //不是wifi
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.wifi_tips), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.add_download_list), Toast.LENGTH_SHORT).show();
                ArrayList<String> fileList = getSelectFilePath(false);
                Log.d("CommonBaseActivity", "==> download files size: " + fileList.size() + " save: " + mCurrentFilePath);
                // prepare queues the NAS paths with the "file" tag; the selection is then cleared
                // and choose mode left.
                DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
                downloadManager.prepare(fileList, "file");
                checkedAll(false);
                changeChooseMode(false);
                invalidateTopMenuButton();
            }
        }
    }

    /**
     * 获取选中的文件路径
     *
     * @return
     */
    private ArrayList<String> getSelectFilePath(boolean isCompletePath) {
        // Turns the selection into NAS paths. Only "Directory" and "File" entries count, so the
        // private-space entry is skipped; with isCompletePath true each path gets
        // Utils.getPrePath() in front. Every caller here passes false.
        ArrayList<String> filePathList = new ArrayList<String>();
        String prePath = Utils.getPrePath();
        for (ElementInfo info : mSelectFileNames) {
            if (info.type.equals("Directory")) {
                if (isCompletePath) {
                    filePathList.add(prePath + info.directory.path);
                } else {
                    filePathList.add(info.directory.path);
                }
            } else if (info.type.equals("File")) {
                if (isCompletePath) {
                    filePathList.add(prePath + info.file.path);
                } else {
                    filePathList.add(info.file.path);
                }
            }
        }
        return filePathList;
    }

    /**
     * 获取第一个选中项
     *
     * @return
     */
    private ElementInfo getSelectElementInfo() {
        // The first item in mSelectFileNames: the earliest tick, or the first in list order after
        // select-all; null with an empty selection. Rename uses it.
        if (mSelectFileNames.size() > 0) {
            return mSelectFileNames.get(0);
        }
        return null;
    }

    /**
     * Determine if a folder is selected
     *
     * @return
     */
    private boolean hasCheckedFolder() {
        // True as soon as one selected entry is a "Directory"; updateBottomMenu uses it to disable
        // download for folders.
        boolean flag = false;
        if (mSelectFileNames == null || mSelectFileNames.size() < 0) {
            return flag;
        }
        for (ElementInfo info : mSelectFileNames) {
            if (info.type.equals("Directory")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 选择并打开应用程序
     */
    private void choiceApp(FileBean bean) {
        // Opens a file from its local copy when origpath names an existing file, and otherwise
        // hands it to downloadFile, which opens it from the NAS, downloads it first, or refuses.
        String localPath = bean.getOrigpath();
        Log.d("CommonBaseActivity", "==>choiceApp: " + localPath);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                launchActivity(bean, true);
            } else {
                downloadFile(bean);
            }
        } else {
            downloadFile(bean);
        }
    }

    private void downloadFile(FileBean bean) {
        // isNeedDownload sorts the lowercased NAS path by suffix: 0 cannot be opened, 1 opens
        // straight from the NAS, 2 is downloaded first while a cancellable waiting dialog shows.
        // The first status check runs after 500 ms and later ones every 800 ms.
        String fileName = bean.path.toLowerCase();
        int needDownlad = isNeedDownload(fileName.toLowerCase());
        Log.d("CommonBaseActivity", "==>needDownlad: " + needDownlad);
        if (needDownlad == 0) {
            Toast.makeText(this, R.string.file_canot_open, Toast.LENGTH_SHORT).show();
        } else if (needDownlad == 1) {
            launchActivity(bean, false);
        } else {
            // Set before the dialog so that cancelling it stops the poll and deletes the download
            // record.
            mIsDownload = true;
            showWaitingDialog(R.string.downloading, true, new BaseDialog.DialogCloseListener() {

                @Override
                public void onCancel() {
                    Log.d("CommonBaseActivity", "==> onCancel.");
                    if (mIsDownload) {
                        mIsDownload = false;
                        cancelDownload();
                    }
                }

                @Override
                public void onDismiss() {
                    Log.d("CommonBaseActivity", "==> onDismiss.");
                }
            });
            // prepare queues this one NAS path with the "file" tag; the poll below watches its
            // local record.
            DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
            downloadManager.prepare(bean.path, "file");
            // Stored so that cancelDownload can find this download's record, which is keyed by the
            // NAS path.
            mDownloadUrl = bean.path;

            // The handler's CHECK_DOWNLOAD case keeps polling until the download record is
            // finished or the download is cancelled.
            Message message = mHandler.obtainMessage(FileConstants.CHECK_DOWNLOAD);
            message.obj = bean;
            mHandler.sendMessageDelayed(message, 500);
        }
    }
    /**
     * Launch Open
     *
     * @param bean
     */
    private void launchActivity(FileBean bean, boolean isLocal) {
        // Opens a file by the lowercased last segment of its NAS path, trying the suffix arrays in
        // the order below and acting on the first match. Web text and video use the local path
        // when isLocal and the prefixed NAS path otherwise; document types open only when isLocal;
        // images, packages, archives and audio always use the NAS path. Any exception, such as no
        // app for the intent, shows the cannot-open toast.
        String fileName = bean.path.substring(
                bean.path.lastIndexOf("/") + 1).toLowerCase();
        Log.d("CommonBaseActivity", "==> fileName: " + fileName+"--isLocal:"+isLocal);
        try {
            if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingImage))) {
                ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
                // The image viewer gets a one-item list starting at position 0.
                PhotoBean photoBean = new PhotoBean(bean.path, fileName,
                        UIUtility.formetFileSize(bean.Size), bean.CreateTime);
                mPhotoBeens.add(photoBean);
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("position", 0);
                intent.putParcelableArrayListExtra("urls", mPhotoBeens);
                intent.putExtra("open_type", 1003);
                startActivity(intent);
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingWebText))) {
                Intent intent;
                if (isLocal) {
                    intent = OpenFiles.getHtmlFileIntent(bean.getOrigpath());
                } else {
                    intent = OpenFiles.getHtmlFileIntent(Utils.getPrePath() + bean.path);
                }
                startActivity(intent);
            }  else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingPackage))) {
                // Packages and archives are acted on by the NAS itself after a confirmation, so no
                // local copy is needed.
                showAppInstallDialog(bean.path);
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingZip))) {
                showZipDialog(bean.path);
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingAudio))) {//音频类型
                // On a 4G connection the user confirms before streaming audio.
                if (Utils.isIn4G(this)) {
                    show4GPlayMusicDialog(bean.path);
                } else {
                    Intent intent = new Intent(FileMainActivity.this, MusicPlayDownloadActivity.class);
                    // The player gets the NAS path and play_type 2, the same as after the 4G
                    // confirmation.
                    intent.putExtra("download_path", bean.path);
                    intent.putExtra("play_type", 2);
                    FileMainActivity.this.startActivity(intent);
                }
            }else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingRecord))) {
                // Recording files only show a tip.
                Toast.makeText(this, getResources().getString(R.string.open_file_dav_tip), Toast.LENGTH_SHORT).show();
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingVideo))) {
                Intent intent;
                 if (isLocal) {
                    intent = OpenFiles.getVideoFileIntent(this, new File(bean.getOrigpath()));
                } else {
                    intent = OpenFiles.getVideoFileIntent(Utils.getPrePath() + bean.path);
                }
                startActivity(intent);
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingText))) {
                // Text and office documents open only from a local copy; without one nothing
                // happens here, since isNeedDownload sends these names through a download first.
                if (isLocal) {
                    Intent intent = OpenFiles.getTextFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }

            }  else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingText2))) {
                if (isLocal) {
                    Intent intent = OpenFiles.getTextFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }

            }else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingPdf))) {
                if (isLocal) {
                    Intent intent = OpenFiles.getPdfFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingWord))) {
                if (isLocal) {
                    Intent intent = OpenFiles.getWordFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }

            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingExcel))) {
                if (isLocal) {
                    Intent intent = OpenFiles.getExcelFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }
            } else if (Utils.checkEndsWithInStringArray(fileName,
                    this.getResources().getStringArray(R.array.fileEndingPPT))) {
                if (isLocal) {
                    Intent intent = OpenFiles.getPPTFileIntent(this, new File(bean.getOrigpath()));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, R.string.file_canot_open, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.file_canot_open, Toast.LENGTH_SHORT).show();
        }
    }

    private void show4GPlayMusicDialog(final String path) {
        // Confirmation before playing audio over 4G; confirm opens the same player as the non-4G
        // path with play_type 2.
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.only_wifi_play_tip);
        final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        final TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m4GPlayConfirm.dismiss();
                Intent intent = new Intent(FileMainActivity.this, MusicPlayDownloadActivity.class);
                intent.putExtra("download_path", path);
                intent.putExtra("play_type", 2);
                FileMainActivity.this.startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m4GPlayConfirm.dismiss();
            }
        });
        m4GPlayConfirm = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        m4GPlayConfirm.show();
    }

    private void showAppInstallDialog(final String path) {
        // Confirmation before installing a package; confirm submits the install by NAS path, and
        // the install result arrives through invoke.
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.install_tip);
        final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        final TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInstallDialog.dismiss();
                new AppInstallAsyncTask().execute(path);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appInstallDialog != null) {
                    appInstallDialog.dismiss();
                }
            }
        });
        appInstallDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        appInstallDialog.show();
    }

    private void showZipDialog(final String path) {
        // Confirmation before decompressing; the first attempt carries no password, and if the
        // archive needs one invoke posts SHOW_ZIP_PASSWORD_DIALOG.
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.unzip_tip);
        final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        final TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unZipDialog.dismiss();
                new DecompressFileAsyncTask().execute(path);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unZipDialog != null) {
                    unZipDialog.dismiss();
                }
            }
        });
        unZipDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        unZipDialog.show();
    }

    /**
     * 重新加载
     */
    @Override
    public void clickNoFile() {
        // Tapping the empty or failure view retries the load.
        new LoadDataAsyncTask().execute();
    }

    /**
     * 清空搜索框
     */
    @Override
    public void clickClear() {
        // Clearing runs search() through the watcher, so the whole listing comes back.
        mFileSearchEditText.setText("");
    }

    /**
     * 创建文件
     */
    @Override
    public void clickCreateDir() {
        showCreateFileDialog();
    }

    /**
     * 排序
     */
    @Override
    public void clickSort() {
        showTitlePopup(mFileSortImageView);
    }

    /**
     * 打开搜索页
     */
    @Override
    public void clickSearch() {
        // Entering search mode clears the box, which fills the hits with the whole listing.
        updateFileSearchMode(true);
    }

    /**
     * 关闭搜索页
     */
    @Override
    public void clickSearchCancel() {
        updateFileSearchMode(false);
    }

    /**
     * 复制
     */
    @Override
    public void clickCopy() {
        copyFiles();
    }

    /**
     * 移动
     */
    @Override
    public void clickMove() {
        moveFiles();
    }

    /**
     * 删除
     */
    @Override
    public void clickDelete() {
        showDeleteFileDialog();
    }

    /**
     * 下载
     */
    @Override
    public void clickDownload() {
        downloadFiles();
    }

    /**
     * 重命名
     */
    @Override
    public void clickRename() {
        showRenameFileDialog();
    }

    /**
     * 文件操作监听
     *
     * @param lCommand
     * @param lLoginID
     * @param obj
     * @param pchDVRIP
     * @param nDVRPort
     * @return
     */
    @Override
    public boolean invoke(int lCommand, long lLoginID, Object obj, String pchDVRIP, int nDVRPort) {
        // Called for NAS alarm events. It touches no views: each outcome is posted to mHandler.
        // Remove, copy, move and decompress events count only when their ID equals this device's
        // android_id, the same ID the request tasks send, so operations from other devices are
        // ignored; install events are not filtered. Always returns true.
        String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        // Same fallback as the request tasks, so the comparison matches the ID they sent.
        if (androidId == null || androidId.isEmpty()) {
            androidId = "android";
        }
        LogUtil.d(FileMainActivity.class, "invoke lCommand:" + lCommand + "--lLoginID:" + lLoginID + "--pchDVRIP:" + pchDVRIP + "--nDVRPort:" + nDVRPort + "--androidId:" + androidId);
        switch (lCommand) {
            // Install status: emStatus 2 shows success and 1 failure; other values are ignored.
            case 13143:
                ALARM_NAS_APK_INSTALL_STATUS_INFO infoInstall = (ALARM_NAS_APK_INSTALL_STATUS_INFO) obj;
                LogUtil.d(FileMainActivity.class,"invoke 33");
                if (infoInstall != null && infoInstall.emStatus == 2) {
                    mHandler.sendEmptyMessage(FileConstants.INSTALL_SUCESS);
                } else if (infoInstall != null && infoInstall.emStatus == 1) {
                    mHandler.sendEmptyMessage(FileConstants.INSTALL_FAIL);
                }
                break;
            case 13144:
                LogUtil.d(FileMainActivity.class, "invoke 11");
                // Decompress status. PASSWORD_REQUIRED opens the password dialog; emStatus 2, 1
                // and 4 show success, failure and wrong password.
                ALARM_FILE_COMPRESS_STATUS_INFO info = (ALARM_FILE_COMPRESS_STATUS_INFO) obj;
                if (info != null) {
                    String id = UIUtility.bytesToString(info.szID);
                    FileCompressType type = FileCompressType.get(info.emType);
                    String src = UIUtility.bytesToString(info.szSrcList[0]);
                    String dst = UIUtility.bytesToString(info.szDstPath);
                    FileCompressStatus status = FileCompressStatus.get(info.emStatus);
                    int progress = info.nProgress;
                    LogUtil.d(FileMainActivity.class,"id: " + id + "type: " + type.name() + " " + info.emType + "src: " + src +
                            "dst: " + dst + "status: " + status.name() + " " + info.emStatus + "progress: " + progress);
                    // Status events for jobs submitted by other devices are ignored.
                    if (id != null && id.equals(androidId)) {
                        if (FileCompressStatus.PASSWORD_REQUIRED.equals(status)) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("file_compress_status_info",info);
                            msg.setData(bundle);
                            msg.what = FileConstants.SHOW_ZIP_PASSWORD_DIALOG;
                            mHandler.sendMessage(msg);
                        }

                        if (info != null && info.emStatus == 2) {
                            mHandler.sendEmptyMessage(FileConstants.COMPRESS_SUCESS);
                        } else if (info != null && info.emStatus == 1) {
                            mHandler.sendEmptyMessage(FileConstants.COMPRESS_FAIL);
                        } else if (info != null && info.emStatus == 4) {
                            mHandler.sendEmptyMessage(FileConstants.COMPRESS_FAIL_PASSWORD_ERROR);
                        }
                    }
                }
                break;
            case 13142:
                LogUtil.d(FileMainActivity.class, "invoke 22");
                break;
            case 13141:
                // Delete status: the toast, and on success the reload, come 2 seconds after the
                // event.
                ALARM_NAS_FILE_REMOVE_STATUS_INFO removeStatus = (ALARM_NAS_FILE_REMOVE_STATUS_INFO) obj;
                if (removeStatus != null) {
                    String id = UIUtility.bytesToString(removeStatus.szID);
                    LogUtil.d(FileMainActivity.class, "invoke FILE_REMOVE_STATUS removeId:" + id);
                    if (id != null && id.equals(androidId)) {
                        if (removeStatus != null && removeStatus.emStatus == 2) {
                            mHandler.sendEmptyMessageDelayed(FileConstants.REMOVE_SUCESS, 2000);
                        } else if (removeStatus != null && removeStatus.emStatus == 1) {
                            mHandler.sendEmptyMessageDelayed(FileConstants.REMOVE_FAIL, 2000);
                        }
                    }
                }
                break;
            case 13058:
                // Copy and move status share one event: emTaskType 1 is reported as copy and 2 as
                // move, emTaskState 1 as failure and 2 as success, each shown after 2 seconds.
                ALARM_NASFILE_STATUS_INFO fileStatus = (ALARM_NASFILE_STATUS_INFO) obj;
                if (fileStatus != null) {
                    String fileStatusId = UIUtility.bytesToString(fileStatus.szTaskID);
                    LogUtil.d(FileMainActivity.class, "fileStatus TaskType:" + fileStatus.emTaskType + "--TaskState:" + fileStatus.emTaskState + "--fileStatusId:" + fileStatusId);
                    if (fileStatusId != null && fileStatusId.equals(androidId)) {
                        if (fileStatus.emTaskType == 1) {
                            if (fileStatus.emTaskState == 1) {
                                mHandler.sendEmptyMessageDelayed(FileConstants.COPY_FAIL, 2000);
                            } else if (fileStatus.emTaskState == 2) {
                                mHandler.sendEmptyMessageDelayed(FileConstants.COPY_SUCESS, 2000);
                            }
                        } else if (fileStatus.emTaskType == 2) {
                            if (fileStatus.emTaskState == 1) {
                                mHandler.sendEmptyMessageDelayed(FileConstants.MOVE_FAIL, 2000);
                            } else if (fileStatus.emTaskState == 2) {
                                mHandler.sendEmptyMessageDelayed(FileConstants.MOVE_SUCESS, 2000);
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void showDecompressWithPasswordDialog(ALARM_FILE_COMPRESS_STATUS_INFO info){
        // Asks for the archive password when no such dialog is showing. Confirm accepts 1 to 40
        // characters after trimming and resubmits the first source path from the status object
        // with the password.
        if (inputZipPasswordDialog == null || !inputZipPasswordDialog.isShowing()) {
            View view = View.inflate(this, R.layout.dialog_create_common, null);
            final TextView cancelButton = (TextView) view.findViewById(R.id.dialog_create_common_cancel);
            final TextView confirmButton = (TextView) view.findViewById(R.id.dialog_create_common_confirm);
            ((TextView) view.findViewById(R.id.dialog_create_common_title)).setText(R.string.unzip_dialog_title);
            final ImageView mClear = (ImageView) view.findViewById(R.id.clear);
            zipPassword = (EditText) view.findViewById(R.id.dialog_create_common_account);
            zipPassword.setHint(getResources().getString(R.string.unzip_hint));
            zipPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = zipPassword.getText().toString();
                    String filteredText = EditTextUtil.StringFilterPhotoAlbumProhibit(text);
                    if (!text.equals(filteredText)) {
                        zipPassword.setText(filteredText);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (zipPassword.getText().toString() != null) {
                        // Keeps the cursor at the end, also after the filter above replaced the
                        // text.
                        zipPassword.setSelection(zipPassword.getText().toString().length());
                        confirmButton.setEnabled(zipPassword.getText().toString().length() > 0);
                        mClear.setVisibility(zipPassword.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
            view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zipPassword.setText("");
                }
            });
            inputZipPasswordDialog = new CustomDialog(this, 0, 0, view, R.style.custom_dialog_style);
            inputZipPasswordDialog.setCanceledOnTouchOutside(true);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = zipPassword.getText().toString().trim();
                    if (password != null && !password.isEmpty()) {
                        if (password.length() > 40) {

                            Toast.makeText(FileMainActivity.this, R.string.more_than_40_characters, Toast.LENGTH_SHORT).show();
                        } else {
                            inputZipPasswordDialog.dismiss();
                            String id = UIUtility.bytesToString(info.szID);
                            FileCompressType type = FileCompressType.get(info.emType);
                            String src = UIUtility.bytesToString(info.szSrcList[0]);
                            String dst = UIUtility.bytesToString(info.szDstPath);
                            // Only the source path and password are passed;
                            // DecompressFileAsyncTask derives the target folder again from the
                            // source path.
                            new DecompressFileAsyncTask().execute(src, password );
                        }
                    } else {
                        Toast.makeText(FileMainActivity.this, R.string.add_password_null, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inputZipPasswordDialog != null) {
                        inputZipPasswordDialog.dismiss();
                    }
                }
            });
            inputZipPasswordDialog.show();
            zipPassword.requestFocus();
        }
    }

    private DownloadInfo checkDownLoadStatus(FileBean bean) {
        // Looks up the local record for this NAS path; the handler treats null or any status other
        // than 2 as still downloading.
        return NAS_SqlTool.getInstance(this).checkDownLoadStatus2(bean.path, 2);
    }

    private int isNeedDownload(String fileName) {
        // Returns 1 for image, video, audio, package and archive names, which launchActivity opens
        // without a local copy; 2 for PDF, Word, Excel, text and presentation names, which need
        // one; and 0 for the rest. The first matching array wins.
        int needDownLoad = 0;
        if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingImage))) {
            needDownLoad = 1;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingVideo))) {
            needDownLoad = 1;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingAudio))) {
            needDownLoad = 1;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingPackage))) {
            needDownLoad = 1;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingZip))) {
            needDownLoad = 1;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingPdf))) {
            needDownLoad = 2;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingWord))) {
            needDownLoad = 2;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingExcel))) {
            needDownLoad = 2;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingText))) {
            needDownLoad = 2;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingText2))) {
            needDownLoad = 2;
        } else if (Utils.checkEndsWithInStringArray(fileName,
                this.getResources().getStringArray(R.array.fileEndingPPT))) {
            needDownLoad = 2;
        }
        return needDownLoad;
    }

    /**
     * Stops the status poll and removes the download record matching mDownloadUrl; nothing is
     * deleted when no record exists.
     */
    private void cancelDownload() {
        hideWaitingDialog();
        mHandler.removeMessages(FileConstants.CHECK_DOWNLOAD);
        DownloadManager downloadManager = DownloadManager.getInstance(getApplicationContext());
        NAS_SqlTool tool = NAS_SqlTool.getInstance(this);
        // mDownloadUrl is the NAS path set by downloadFile and reset to null by initData.
        DownloadInfo downloadInfo = tool.getDownloadInfoInfoByUrl(mDownloadUrl);
        Log.d("CommonBaseActivity", "==> cancel url: " + mDownloadUrl);
        if (downloadInfo != null) {
            downloadManager.delete(downloadInfo);
        }
    }

    /**
     * 加载失败
     */
    private void showFailView() {
        // Failure view: hides the list, disables search and choose, and shows the retry text with
        // a 65 dp icon.
        mRv.setVisibility(View.INVISIBLE);
        mNoFiles.setVisibility(View.VISIBLE);
        mStartSearchImageView.setEnabled(false);
        // The choose button is disabled only while shown, so a hidden one keeps its state.
        if (optionRight.isShown()) {
            optionRight.setEnabled(false);
        }
        mNoFilesTitle.setText(getResources().getString(R.string.common_get_failed_retry));
        mFailImg.setImageDrawable(getResources().getDrawable(R.drawable.common_body_refresh_fail_n));
        ViewGroup.LayoutParams layoutParams = mFailImg.getLayoutParams();
        layoutParams.width = UIUtility.dip2px(this, 65);
        layoutParams.height = UIUtility.dip2px(this, 65);
        mFailImg.setLayoutParams(layoutParams);
    }

    /**
     * check encrypted space status
     */
    private void checkEncryptedSpace() {
        // Asks the NAS whether the private space can be entered; CheckEncryptedSpaceTask acts on
        // the answer.
        new CheckEncryptedSpaceTask().execute();
    }

    /**
     * start encrypted space dialog
     */
    private void showStartEncryptedSpaceDialog() {
        // Offers to start the private space; confirm opens the password screen in set-password
        // mode, whose OK result opens the space in onActivityResult.
        View view = View.inflate(this, R.layout.dialog_delete_album, null);
        ((TextView) view.findViewById(R.id.dialog_delete_album_title)).setText(R.string.start_encrypted_space);
        final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_album_confirm);
        sure.setText(getResources().getString(R.string.open));
        final TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_album_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartEncryptedSpaceDialog.dismiss();
                Intent intent = new Intent(FileMainActivity.this, PrivacySpacePasswordActivity.class);
                intent.putExtra("open_type", "open_type_set_password");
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
    protected void onResume() {
        super.onResume();
        // The alarm callback is process-wide: take it back from the folder that was on top.
        mAlarmModule.setCallback(this);
    }

    /**
     * The keyboard is hidden whenever the screen leaves the foreground, including when another
     * folder opens on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    /**
     * Stops a pending download status poll. In the first folder only, it also stops the alarm
     * listening started in onCreate: the folders opened from it share the listening and are
     * closed before it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(FileConstants.CHECK_DOWNLOAD);
        if (mAlarmModule != null && mCurrentFilePath.equals("/")) {
            mAlarmModule.listen(false);
        }
    }

    // ////////////////////////Asynctask////////////////////////////////
    /**
     * 加载数据
     */
    class LoadDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fetches the listing of mCurrentFilePath. doInBackground returns `result` and
         * onPostExecute reads loadedList right after getFileList returns. So this relies on the
         * callback having run before getFileList returns; if it has not, `result` stays false and
         * the fail view is shown.
         */
        private CommonResponseParams fileList;
        private boolean result;
        private List<ElementInfo> loadedList = new ArrayList<ElementInfo>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d(FileMainActivity.class,"onPreExecute mCurrentFilePath:" + mCurrentFilePath);
            // Each load leaves choose mode and shows a progress dialog that every onPostExecute
            // branch hides.
            mRv.setVisibility(View.VISIBLE);
            mNoFiles.setVisibility(View.GONE);
            changeChooseMode(false);
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            loadedList.clear();
            LogUtil.d(FileMainActivity.class,"doInBackground mCurrentFilePath:" + mCurrentFilePath);
            // The root is requested as "/" and other folders with a trailing slash, for example
            // "/lv/Docs" as "/lv/Docs/"; both callbacks then build loadedList the same way.
            if (mCurrentFilePath.equals("/")) {
                GetDataManager.getInstance().getFileList(mCurrentFilePath,
                        new GetDataManager.GetDataResultInterface() {
                            @Override
                            public void onFailure(int error) {
                                result = false;
                            }

                            @Override
                            public void onSucess(Object object) {
                                if (!(object instanceof CommonResponseParams)) {
                                    result = false;
                                } else {
                                    result = true;
                                    fileList = (CommonResponseParams) object;
                                    if (fileList != null) {
                                        List<ElementInfo> elementInfos = fileList.elementInfo;
                                        if (elementInfos != null) {
                                            for (int i = 0; i < elementInfos.size(); i++) {
                                                ElementInfo info = elementInfos.get(i);
                                                if (info != null) {
                                                    if (mCurrentFilePath.equals("/")) {
                                                        info.setRootDirectory(true);
                                                    } else {
                                                        info.setRootDirectory(false);
                                                    }
                                                    // A file is marked downloaded when its local copy
                                                    // exists under mRootPath at the same relative path.
                                                    if (info.type.equals("File")) {
                                                        File file = new File(mRootPath + info.file.path);
                                                        if (file.exists()) {
                                                            info.file.setDownload(true);
                                                        }
                                                    }
                                                    loadedList.add(info);
                                                }
                                            }
                                        }
                                    } else {
                                        Log.w("CommonBaseActivity", "==> search file result null.");
                                    }
                                    // Sorted with the current key and direction before the UI
                                    // thread sees the list.
                                    FileUtil.sortFiles(loadedList, mDefaultSortType, mAsc);
                                }
                            }
                        });
            } else {
                GetDataManager.getInstance().getFileList(mCurrentFilePath + "/",
                        new GetDataManager.GetDataResultInterface() {
                            @Override
                            public void onFailure(int error) {
                                result = false;
                            }

                            @Override
                            public void onSucess(Object object) {
                                if (!(object instanceof CommonResponseParams)) {
                                    result = false;
                                } else {
                                    result = true;
                                    fileList = (CommonResponseParams) object;
                                    if (fileList != null) {
                                        List<ElementInfo> elementInfos = fileList.elementInfo;
                                        if (elementInfos != null) {
                                            for (int i = 0; i < elementInfos.size(); i++) {
                                                ElementInfo info = elementInfos.get(i);
                                                if (info != null) {
                                                    if (mCurrentFilePath.equals("/")) {
                                                        info.setRootDirectory(true);
                                                    } else {
                                                        info.setRootDirectory(false);
                                                    }
                                                    if (info.type.equals("File")) {
                                                        File file = new File(mRootPath + info.file.path);
                                                        if (file.exists()) {
                                                            info.file.setDownload(true);
                                                        }
                                                    }
                                                    loadedList.add(info);
                                                }
                                            }
                                        }
                                    } else {
                                        Log.w("CommonBaseActivity", "==> search file result null.");
                                    }
                                    FileUtil.sortFiles(loadedList, mDefaultSortType, mAsc);
                                }
                            }
                        });
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.w("CommonBaseActivity", "==> onPostExecute list length: " + fileNames.size() + "--" + mRv.getScrollState() + "--" + mRv.isComputingLayout());
            if (result) {
                // The listing is swapped only when the recycler is idle or not laying out;
                // otherwise the old listing stays and only the progress dialog is hidden.
                if (mRv.getScrollState() == 0 || !mRv.isComputingLayout()) {
                    fileNames.clear();
                    fileNames.addAll(loadedList);
                    // 私密空间
                    if (mCurrentFilePath.equals("/")) {
                        // Added after sorting, so the private-space entry stays first in the root
                        // listing.
                        ElementInfo info = new ElementInfo();
                        info.setType("file_type_file_privacy_root");
                        DirectoryBean directoryBean = new DirectoryBean(ROOT_ENCRYPTED_SPACE);
                        info.setDirectory(directoryBean);
                        info.setRootDirectory(true);
                        fileNames.add(0, info);
                    }

                    // An empty folder shows the empty view and disables search and choose;
                    // otherwise they are enabled.
                    if (fileNames.size() == 0) {

                        mRv.setVisibility(View.INVISIBLE);
                        mNoFiles.setVisibility(View.VISIBLE);
                        if (optionRight.isShown()) {
                            optionRight.setEnabled(false);
                        }
                        mStartSearchImageView.setEnabled(false);
                        mNoFilesTitle.setText(getResources().getString(R.string.no_exist_file));
                    } else {
                        mRv.setVisibility(View.VISIBLE);
                        mNoFiles.setVisibility(View.GONE);
                        if (optionRight.isShown()) {
                            optionRight.setEnabled(true);
                        }
                        mStartSearchImageView.setEnabled(true);
                    }
                    mRv.getRecycledViewPool().clear();
                    mLoadMoreWrapper.setLoadMoreView(0);
                    mLoadMoreWrapper.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                    // Also ends search mode, through invalidateTopMenuButton.
                    updateTopAndBottomMenu();
                    hideProgressDialog();
                } else {
                    hideProgressDialog();
                }
            } else {
                hideProgressDialog();
                // The listing is emptied on failure, so select-all and search see nothing until a
                // reload succeeds.
                fileNames.clear();
                showFailView();
            }
        }
    }





    /**
     * 重命名
     */
    private class RenameFileAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * params are the old full path and the new full path. Error -1 shows a generic failure.
         * Any other error shows "name exists" when FileUtil.isExists finds newPath in fileNames,
         * and the NAS error text otherwise. Success reloads the list.
         */
        private boolean result;
        private String oldPath;
        private String newPath;
        private int errorCode;

        @Override
        protected Boolean doInBackground(String... params) {
            // Fewer than two paths reports failure without calling the NAS.
            if (params != null && params.length >= 2) {
                oldPath = params[0];
                newPath = params[1];
                GetDataManager.getInstance().rename(oldPath, newPath, new GetDataManager.GetDataResultInterface() {
                    @Override
                    public void onFailure(int error) {
                        errorCode = error;
                        result = false;
                    }

                    @Override
                    public void onSucess(Object object) {
                        result = true;
                    }
                });
            } else {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The selection is cleared whatever the outcome; success reloads the listing to show
            // the new name.
            checkedAll(false);
            changeChooseMode(false);
            if (result) {
                new LoadDataAsyncTask().execute();
                Toast.makeText(FileMainActivity.this, R.string.file_rename_success, Toast.LENGTH_SHORT).show();
            } else {
                if (errorCode == -1) {
                    Toast.makeText(FileMainActivity.this, R.string.file_rename_fail, Toast.LENGTH_SHORT).show();
                } else {
                    if (FileUtil.isExists(fileNames, newPath)) {
                        Toast.makeText(FileMainActivity.this, R.string.file_name_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FileMainActivity.this, ErrorHelper.getNasError(errorCode, FileMainActivity.this), Toast.LENGTH_SHORT).show();
                    }
                }
                updateTopAndBottomMenu();
            }
        }
    }

    /**
     * 删除文件
     */
    class DeleteFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private boolean result;
        private int errorCode;
        @Override
        protected Boolean doInBackground(Void... params) {
            // Reads the selection on the worker thread, before onPostExecute clears it.
            ArrayList<String> fileList = getSelectFilePath(false);
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
            if (androidId == null || androidId.isEmpty()) {
                androidId = "android";
            }
            GetDataManager.getInstance().removeFilesNew(fileList, androidId, new GetDataManager.GetDataResultInterface() {
                @Override
                public void onFailure(int error) {
                    result = false;
                    errorCode = error;
                }

                @Override
                public void onSucess(Object object) {
                    result = true;
                }
            });
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            checkedAll(false);
            changeChooseMode(false);
            updateTopAndBottomMenu();
            // Success only means the request was accepted; the deleting toast shows now and the
            // final result comes through invoke.
            if(result){
                Toast.makeText(FileMainActivity.this, R.string.file_deleting, Toast.LENGTH_SHORT).show();
            }else{
                // Error -1 shows the generic delete failure; other codes become NAS error text
                // through ErrorHelper.
                if (errorCode == -1) {
                    Toast.makeText(FileMainActivity.this, R.string.remove_file_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileMainActivity.this, ErrorHelper.getNasError(errorCode, FileMainActivity.this), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 移动文件
     */
    class MoveFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<String> mFilePathList;
        private String mTargetPath;
        private int errorCode;
        private boolean result;

        /**
         * Takes the path list and target read before the selection was cleared.
         */
        public MoveFileAsyncTask(ArrayList<String> pathList, String target) {
            mFilePathList = pathList;
            mTargetPath = target;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Log.d("CommonBaseActivity", "MoveFile mTargetPath:" + mTargetPath);
            // An empty path list returns false straight away, without starting the timer or
            // calling the NAS.
            if (mFilePathList == null || mFilePathList.size() == 0) {
                Log.w("CommonBaseActivity", "==> no selected files");
                return false;
            }
            // Restarts the 45-second IGNORE_TIP timer for this request; posting to a Handler is
            // allowed from this worker thread.
            mIsIgonreTip = false;
            mHandler.removeMessages(FileConstants.IGNORE_TIP);
            mHandler.sendEmptyMessageDelayed(FileConstants.IGNORE_TIP, 45000);
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
            if (androidId == null || androidId.isEmpty()) {
                androidId = "android";
            }
            // The request carries this device's android_id so invoke can match the later status
            // event.
            GetDataManager.getInstance().move(androidId, mFilePathList, mTargetPath,"f",new GetDataManager.GetDataResultInterface() {
                @Override
                public void onFailure(int error) {
                    errorCode = error;
                    result = false;
                }

                @Override
                public void onSucess(Object object) {
                    result = true;
                }
            });
            Log.d("CommonBaseActivity", "==> move file result: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the timer fired before the request returned, no toast is shown; success also
            // reloads this folder.
            if (!mIsIgonreTip) {
                if (result) {
                    initData();
                    Toast.makeText(FileMainActivity.this, R.string.file_moving, Toast.LENGTH_SHORT).show();
                } else {
                    if (errorCode == -1) {
                        Toast.makeText(FileMainActivity.this, R.string.file_move_folder_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FileMainActivity.this, ErrorHelper.getNasError(errorCode, FileMainActivity.this), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * 复制文件
     */
    class PasteFileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<String> mFilePathList;
        private String mTargetPath;
        private int errorCode;
        private boolean result;

        public PasteFileAsyncTask(ArrayList<String> pathList, String target) {
            mFilePathList = pathList;
            mTargetPath = target;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (mFilePathList == null || mFilePathList.size() == 0) {
                Log.w("CommonBaseActivity", "==> no selected files");
                return false;
            }
            // Same 45-second timer as a move; this task's onPostExecute shows its toast either
            // way.
            mIsIgonreTip = false;
            mHandler.removeMessages(FileConstants.IGNORE_TIP);
            mHandler.sendEmptyMessageDelayed(FileConstants.IGNORE_TIP, 45000);
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
            if (androidId == null || androidId.isEmpty()) {
                androidId = "android";
            }
            GetDataManager.getInstance().copy(androidId,mFilePathList, mTargetPath,"f", new GetDataManager.GetDataResultInterface() {
                @Override
                public void onFailure(int error) {
                    result = false;
                    errorCode = error;
                }

                @Override
                public void onSucess(Object object) {
                    result = true;
                }
            });
            Log.d("CommonBaseActivity", "==> copy file result: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Toast.makeText(FileMainActivity.this, R.string.file_pasting, Toast.LENGTH_SHORT).show();
            } else {
                if (errorCode == -1) {
                    Toast.makeText(FileMainActivity.this, R.string.file_paste_folder_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileMainActivity.this, ErrorHelper.getNasError(errorCode, FileMainActivity.this), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * 创建文件夹
     */
    class CreateFileTask extends AsyncTask<String, Void, Void> {
        private String createFileName;
        private boolean createSucess;
        private int errorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            createFileName = params[0];
            // At the top levels the name goes to addDirSpace together with the login user;
            // elsewhere createDirectory gets the full path, for example "/lv/Docs" and "New" give
            // "/lv/Docs/New".
            if (mCurrentFilePath.equals("/")
                    || mCurrentFilePath.equals("/lv")
                    || mCurrentFilePath.equals("/lv/MultiMedia")) {
                GetDataManager.getInstance().addDirSpace(createFileName, LoginManager.getInstance().getLoginUser(),
                        new GetDataManager.GetDataResultInterface() {
                            @Override
                            public void onFailure(int error) {
                                createSucess = false;
                                errorCode = error;
                            }

                            @Override
                            public void onSucess(Object object) {
                                createSucess = true;
                            }
                        });
            } else {
                GetDataManager.getInstance().createDirectory(mCurrentFilePath + "/" + createFileName, new GetDataManager.GetDataResultInterface() {
                    @Override
                    public void onFailure(int error) {
                        createSucess = false;
                        errorCode = error;
                    }

                    @Override
                    public void onSucess(Object object) {
                        createSucess = true;
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Success reloads through initData, whose load hides the progress dialog shown in
            // onPreExecute; failure hides it here.
            if (createSucess) {
                initData();
            } else {
                hideProgressDialog();
                if (errorCode == -1) {
                    Toast.makeText(FileMainActivity.this, R.string.create_file_fail, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FileMainActivity.this, ErrorHelper.getNasError(errorCode, FileMainActivity.this), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 解压文件
     */
    class DecompressFileAsyncTask extends AsyncTask<String, Void, Boolean> {
        private CommonFileResponse decompressResult;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params){
            // params[0] is the archive path and an optional params[1] the password.
            String path = params[0];
            String pwd = null;
            if(params !=null && params.length > 1){
                pwd = params[1];
            }
            // An empty path returns false, which shows the unzip failure toast.
            if (!TextUtils.isEmpty(path)){
                // The target is the archive's parent folder: "/lv/Docs/a.zip" gives "/lv/Docs". A
                // path whose only separator is the first character, or that has none, gets "/"
                // appended instead, so "/a.zip" gives "/a.zip/".
                int i = path.lastIndexOf("/");
                String target = null;
                if(i > 0){
                    target = path.substring(0, i);
                }else{
                    target = path + "/";
                }
                LogUtil.d(FileMainActivity.class, "path:" + path + "--target:" + target);
                String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
                if (androidId == null || androidId.isEmpty()) {
                    androidId = "android";
                }
                // A true result means the NAS accepted the job; the final outcome arrives as a
                // decompress event in invoke.
                decompressResult = GetDataManager.getInstance().decompress(androidId,path, target,pwd);
                if (decompressResult != null){
                    return decompressResult.result;
                }
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success){
            LogUtil.d(FileMainActivity.class, "DecompressFileAsyncTask success:" + success);
            if (success){
                Toast.makeText(FileMainActivity.this, getResources().getString(R.string.unzip_wait_tip), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FileMainActivity.this, getResources().getString(R.string.unzip_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 安装APP
     */
    class AppInstallAsyncTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params){
            String path = params[0];
            LogUtil.d(FileMainActivity.class,"AppInstallAsyncTask path");
            if (!TextUtils.isEmpty(path)){
                // True means the install request was accepted; the result arrives as an install
                // event in invoke.
                return GetDataManager.getInstance().appInstall("appEventPulse", "NASApkInstallRequest", path);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success){
            if (success){
                Toast.makeText(FileMainActivity.this, getResources().getString(R.string.installing), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FileMainActivity.this, getResources().getString(R.string.install_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查私密空间是否可以访问
     */
    class CheckEncryptedSpaceTask extends AsyncTask<Void, Void, CommonResponse> {
        @Override
        protected CommonResponse doInBackground(Void... params){
            // Access check against the NAS, run off the main thread.
            return GetDataManager.getInstance().privacySpaceAccess();
        }

        @Override
        protected void onPostExecute(CommonResponse response){
            super.onPostExecute(response);
            LogUtil.d(FileMainActivity.class, "CheckEncryptedSpaceTask response:" + response);
            // Granted access opens the private space as a new folder instance. Error 287572484
            // offers to start the space, 287572482 asks for the password, 287572483 and 287572481
            // show their messages, and any other error or a null response shows an unknown-error
            // toast.
            if (response != null) {
                if (response.result) {
                    mSelectCurrentFilePath = ROOT_ENCRYPTED_SPACE;
                    onRefreshFileList(mSelectCurrentFilePath);
                } else {
                    if (response.error != null) {
                        if (response.error.code == 287572484) {
                            showStartEncryptedSpaceDialog();
                        } else if (response.error.code == 287572482) {
                            Intent intent = new Intent(FileMainActivity.this, PrivacySpacePasswordActivity.class);
                            intent.putExtra("open_type", "open_type_input_password");
                            startActivityForResult(intent, FileConstants.FILE_PIVACY_AUTHENTICATE_PASSWORD);
                        } else if (response.error.code == 287572483) {
                            Toast.makeText(FileMainActivity.this, getResources().getString(R.string.encrypted_space_user_not_exist), Toast.LENGTH_LONG).show();
                        } else if (response.error.code == 287572481) {
                            Toast.makeText(FileMainActivity.this, getResources().getString(R.string.start_encrypted_password_error), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(FileMainActivity.this, getResources().getString(R.string.common_msg_unknow_error), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(FileMainActivity.this, getResources().getString(R.string.common_msg_unknow_error), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(FileMainActivity.this, getResources().getString(R.string.common_msg_unknow_error), Toast.LENGTH_LONG).show();
            }
        }
    }

}
