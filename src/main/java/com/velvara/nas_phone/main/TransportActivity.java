/*
 * Shows the phone's upload and download transfer lists on two tabs, each a PinnedSectionListView
 * whose section adapter reads a local list of cloned entries loaded from UploadManager or
 * DownloadManager. Rows are either section headers or transfer items. Outside edit mode, a tap
 * opens a finished file in a matching viewer, and a tap on the first header pauses or resumes
 * everything or queues finished rows for deletion. A long press or the choice button starts edit
 * mode, where taps sort rows into four selection lists, split by direction and by finished versus
 * in progress. The bottom-bar buttons pass the current tab's lists to AsyncTasks that pause,
 * resume or delete through the managers and NAS_SqlTool, then clear the selection and leave edit
 * mode. isUpload picks which tab and which pair of lists each shared control acts on, and editMode
 * decides whether deletion uses the tapped selection or only the finished rows queued from a
 * header.
 */
package com.velvara.nas_phone.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.music.musicplay.MusicPlayDownloadActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.transport.DownloadSectionAdapter;
import com.velvara.nas_phone.transport.TransportFragment;
import com.velvara.nas_phone.transport.UploadSectionAdapter;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.OpenFiles;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.PinnedSectionListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 传输列表
 */
public class TransportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar select-all icon, visible only in edit mode; its drawable switches between the
     * checked and unchecked image together with editAllMode.
     */
    private ImageView mSelectAll;
    private ImageView mMenu;
    /**
     * Enters edit mode for the current tab; it is enabled only while that tab's list has rows, as
     * set by showIsUpload, getUploadInfoList and the delete task.
     */
    private ImageView mChoice;
    private TextView mCancel;
    private TextView mUPload;
    private TextView mDownload;
    private RelativeLayout mUPloadTitle;
    private RelativeLayout mDownloadTitle;
    /**
     * Which tab is shown, upload at start. Select-all, cancel, pause, start and delete all read it
     * to choose between the upload and download lists.
     */
    private boolean isUpload = true;
    private RelativeLayout mUploadContainer;
    private RelativeLayout mDownloadContainer;

    /**
     * Bottom action bar, visible only in edit mode; its height becomes the bottom padding of both
     * containers so the last rows stay reachable above it.
     */
    private LinearLayout mBottom;
    /**
     * The three bottom buttons are re-enabled after each selection change: delete once anything is
     * selected, pause and start only while every selected row is in progress.
     */
    private ImageView mBottomPause;
    private ImageView mBottomStart;
    private ImageView mBottomDelete;

    private View mDownloadLine;
    private View mUploadLine;
    /**
     * Placeholders shown instead of the list views whenever the matching list has no rows.
     */
    private RelativeLayout mDownloadNoContent;
    private RelativeLayout mUploadNoContent;

    private boolean editMode = false;//是否处于编辑模式
    /**
     * True when every item row of the current tab is selected; the select-all button flips it, and
     * each tap in edit mode recomputes it from the selection counts.
     */
    private boolean editAllMode = false;

    private PinnedSectionListView mSectionDownloadListView;
    private PinnedSectionListView mSectionUploadListView;

    private DownloadSectionAdapter mDownloadSectionAdapter;
    private UploadSectionAdapter mUploadSectionAdapter;

    private Dialog mDeleteDialog;//删除的dialog
    /**
     * State of the check box in the download delete dialog. When true, DeleteAsyncTask deletes the
     * finished download's record, its file and its .tmp sibling; when false it only marks the
     * record invisible. A cancel or a finished delete resets it to false.
     */
    private boolean deleteExits;
    /**
     * Non-null only while the upload delete dialog is showing; showUploadDelete builds a new
     * dialog only when it is null, so a second request while one is open is dropped.
     */
    private Dialog mUploadDeleteDialog;
    /**
     * Backing lists of the two adapters, holding header and item rows in display order. They are
     * refilled in place on each load, and the delete task removes rows from them. The selection
     * lists refer to the same row objects, so removing a selected entry from these lists finds it.
     */
    private ArrayList<DownloadInfo> downloadInfos = new ArrayList<>();
    private ArrayList<UploadInfo> uploadInfos = new ArrayList<>();

    /**
     * The four selection lists grow through taps or select-all in edit mode. The header tap and
     * the adapter delete path also append every finished row here without marking it selected.
     */
    private ArrayList<DownloadInfo> mSelectDownloadingInfos  = new ArrayList<>();//下载中选中
    private ArrayList<DownloadInfo> mSelectDownloadInfos  = new ArrayList<>();//下载完成选中
    private ArrayList<UploadInfo> mSelectuploadingInfos  = new ArrayList<>();//上传中选中
    private ArrayList<UploadInfo> mSelectuploadInfos  = new ArrayList<>();//上传完成选中


    //用于控制进度框的隐藏
    private boolean isGetUploadInfos = false;
    /**
     * Together with isGetUploadInfos, lets the shared progress dialog close only when the second
     * of the two loads finishes. For example, if uploads finish first while this flag is still
     * true, the dialog stays up until the download callback clears it.
     */
    private boolean isGetDownloadInfos = false;

    /**
     * initView must run before initData, because the load callbacks write to adapters and views
     * that initView creates.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transport);
        initView();
        initData();
    }

    /**
     * Looks up all views, builds both section adapters over the field lists, wires the click and
     * long-click listeners, and shows the upload tab by default.
     */
    private void initView() {

        //标题
        mSelectAll = (ImageView) findViewById(R.id.transport_iv_select_all);
        mSelectAll.setOnClickListener(this);
        mMenu = (ImageView) findViewById(R.id.transport_iv_menu);
        mMenu.setOnClickListener(this);
        mChoice = (ImageView) findViewById(R.id.transport_iv_menu_choice);
        mChoice.setOnClickListener(this);
        mCancel = (TextView) findViewById(R.id.transport_iv_menu_cancel);
        mCancel.setOnClickListener(this);

        //底部
        mBottom = (LinearLayout) findViewById(R.id.transport_bottom);
        mBottomPause = (ImageView) findViewById(R.id.item_download_bottom_pause);
        mBottomStart = (ImageView) findViewById(R.id.item_download_bottom_start);
        mBottomDelete = (ImageView) findViewById(R.id.item_download_bottom_delete);

        mBottomPause.setOnClickListener(this);
        mBottomStart.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);


        //其他主体部分
        //下载和上传
        mUPload = (TextView) findViewById(R.id.transport_tv_upload);
        mDownload = (TextView) findViewById(R.id.transport_tv_download);
        mUPloadTitle = (RelativeLayout) findViewById(R.id.transport_rl_upload);
        mDownloadTitle = (RelativeLayout) findViewById(R.id.transport_rl_download);
        mUPloadTitle.setOnClickListener(this);
        mDownloadTitle.setOnClickListener(this);

        //容器
        mUploadContainer = (RelativeLayout) findViewById(R.id.transport_ll_upload_container);
        mDownloadContainer = (RelativeLayout) findViewById(R.id.transport_ll_download_container);

        //横线
        mDownloadLine = findViewById(R.id.transport_tv_download_line);
        mUploadLine = findViewById(R.id.transport_tv_upload_line);

        //ItemView上传NAS
        mSectionUploadListView = (PinnedSectionListView) findViewById(R.id.transport_listview_upload);
        // The adapter calls back here for a delete request, and around adapter work that needs the
        // progress dialog.
        mUploadSectionAdapter = new UploadSectionAdapter(this, uploadInfos, new UploadSectionAdapter.UploadSectionListener() {
            @Override
            public void onDeleteClick() {
                // Queues every finished upload row for deletion; the dialog's cancel empties the
                // queue again when not in edit mode.
                for (int i = 0; i < uploadInfos.size(); i++) {
                    if (uploadInfos.get(i).getType() == UploadInfo.ITEM_UPLOAD) {
                        mSelectuploadInfos.add(uploadInfos.get(i));
                    }
                }
                // The list is created with the field and never reassigned, so this only opens the
                // dialog when at least one finished row was queued.
                if (mSelectuploadInfos == null || mSelectuploadInfos.size() != 0) {
                    showUploadDelete();
                }
            }

            @Override
            public void onUploadPrepareing() {
                LogUtil.d(TransportFragment.class, "onUploadPrepareing is enter");
                // Shows the shared progress dialog while the adapter prepares, and the next
                // callback hides it.
                showProgressDialog(false);
            }

            @Override
            public void onUploadPrepared() {
                LogUtil.d(TransportFragment.class, "onUploadPrepared is enter");
                hideProgressDialog();
            }
        });
        mSectionUploadListView.setAdapter(mUploadSectionAdapter);
        // A tap first handles a header in the top row when not editing. It then either toggles the
        // row's selection in edit mode, or opens a finished upload's local file.
        mSectionUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 gets header handling. A header lower down, such as the finished
                // section below an in-progress section, falls through and, not being ITEM_UPLOAD,
                // opens nothing.
                if (!editMode && position == 0) {
                    //头现在删除特殊处理
                    if (uploadInfos.get(position).getType() == UploadInfo.SECTION_UPLOADING) {
                        // The in-progress header works as a toggle: when isStartAll reports true
                        // every upload is paused, otherwise every upload is resumed.
                        if (UploadManager.getInstance(TransportActivity.this).isStartAll()) {
                            UploadManager.getInstance(TransportActivity.this).pauseAll();
                        } else {
                            UploadManager.getInstance(TransportActivity.this).resumeAll();
                        }
                    } else if (uploadInfos.get(position).getType() == UploadInfo.SECTION_UPLOAD) {
                        // When the finished header is the top row, meaning no in-progress section
                        // exists, tapping it queues all finished uploads for deletion, just as the
                        // adapter's delete callback does.
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            if (uploadInfos.get(i).getType() == UploadInfo.ITEM_UPLOAD) {
                                mSelectuploadInfos.add(uploadInfos.get(i));
                            }
                        }
                        // When nothing was queued, the method returns before the final refresh.
                        // Otherwise it carries on, and because a header is not ITEM_UPLOAD the
                        // open-file branch does nothing.
                        if (mSelectuploadInfos == null || mSelectuploadInfos.size() != 0)
                            showUploadDelete();
                        else
                            return;
                    }
                }

                //如果在编辑模式点item,需要处理全选
                if (editMode) {
                    // The row's flag and its list membership are flipped together, so isSelected
                    // and the two selection lists stay in step.
                    if (uploadInfos.get(position).getType() == UploadInfo.ITEM_UPLOAD) {//已完成
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == UploadInfo.ITEM_UPLOADING) {//正在进行中
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadingInfos.remove(uploadInfos.get(position));

                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadingInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == UploadInfo.SECTION_UPLOADING || uploadInfos.get(position).getType() == UploadInfo.SECTION_UPLOAD) {
                        return;
                    }

                    // Bottom-bar rule: any selected finished row leaves only delete enabled. Only
                    // in-progress rows enable all three buttons, and no selection disables all
                    // three. For example, one finished and two in-progress rows give delete only.
                    if (mSelectuploadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    // Adding the header count to the selected item count lets this compare with
                    // the full list size. For example, [in-progress header, 2 uploading, finished
                    // header, 3 uploaded] has size 7, and selecting all 5 items gives 5 + 2 = 7,
                    // so the icon turns checked.
                    if (mSelectuploadingInfos.size() + mSelectuploadInfos.size() + getUploadHeaderCount(uploadInfos) == uploadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                } else {
                    // Outside edit mode only finished uploads open. getUrl serves as both the name
                    // for extension matching and the local file path.
                    if (uploadInfos.get(position).getType() == UploadInfo.ITEM_UPLOAD) {
                        String name = uploadInfos.get(position).getUrl();
                        final String path = uploadInfos.get(position).getUrl();
                        LogUtil.d(TransportFragment.class, "name:" + name + "--path:" + path);
                        // The file must still exist on the phone; otherwise a file_unexist toast
                        // is shown.
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // The name is tested against each ending array in turn, images
                                // first and packages last, and the first array that matches picks
                                // the viewer. A name that matches none shows file_canot_open.
                                if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingImage))) {

                                    // An image opens in ImageActivity as a one-element photo list
                                    // at position 0, marked as a local file.
                                    ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
                                    PhotoBean bean = new PhotoBean();
                                    bean.setOriginalPath(path);
                                    mPhotoBeens.add(bean);
                                    Intent intent = new Intent(TransportActivity.this, ImageActivity.class);
                                    intent.putExtra("position", 0);
                                    intent.putParcelableArrayListExtra("urls", mPhotoBeens);
                                    intent.putExtra("open_type", ImageActivity.TYPE_LOCAL);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingAudio))) {
                                    Intent intent = new Intent(TransportActivity.this, MusicPlayDownloadActivity.class);
                                    intent.putExtra("download_path", path);
                                    intent.putExtra("play_type", MusicPlayDownloadActivity.TYPE_OFFLINE);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPdf))) {
                                    Intent intent = OpenFiles.getPdfFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingWord))) {
                                    Intent intent = OpenFiles.getWordFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingExcel))) {
                                    Intent intent = OpenFiles.getExcelFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText))) {
                                    Intent intent = OpenFiles.getTextFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText2))) {
                                    Intent intent = OpenFiles.getTextFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPPT))) {
                                    Intent intent = OpenFiles.getPPTFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingRecord))) {
                                    Intent intent = OpenFiles.getRecordFileIntent(TransportActivity.this, path);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingVideo))) {
                                    Intent intent = OpenFiles.getVideoFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPackage))) {
                                    Intent intent = OpenFiles.getApkFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(TransportActivity.this, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(TransportActivity.this, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(TransportActivity.this,getResources().getString(R.string.file_unexist),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // The list is pushed back to the adapter after every handled tap so the check
                // marks redraw.
                mUploadSectionAdapter.setData(uploadInfos);
            }
        });

        // A long press toggles edit mode. Leaving clears every row flag and both upload selection
        // lists. Entering also selects or deselects the pressed row just as a tap in edit mode
        // does.
        mSectionUploadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    showEditMode(false);
                    for (int i = 0; i < uploadInfos.size(); i++) {
                        uploadInfos.get(i).setSelected(false);
                    }
                    mSelectuploadingInfos.clear();
                    mSelectuploadInfos.clear();
                    mUploadSectionAdapter.setEditMode(false);

                } else {
                    showEditMode(true);
                    mUploadSectionAdapter.setEditMode(true);
                    // A long press on a header enters edit mode with nothing selected, since only
                    // the two item types are toggled here.
                    if (uploadInfos.get(position).getType() == UploadInfo.ITEM_UPLOAD) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == UploadInfo.ITEM_UPLOADING) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadingInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadingInfos.add(uploadInfos.get(position));
                        }
                    }

                    if (mSelectuploadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    if (mSelectuploadingInfos.size() + mSelectuploadInfos.size() + getUploadHeaderCount(uploadInfos) == uploadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                    // Only the entering branch refreshes the data; the leaving branch relies on
                    // setEditMode(false) to redraw.
                    mUploadSectionAdapter.setData(uploadInfos);
                }
                return true;
            }
        });



        //下载
        mSectionDownloadListView = (PinnedSectionListView) findViewById(R.id.transport_listview_download);
        // Same wiring for downloads. Rows of type 2, marked completed by the click handler's
        // comment, are queued for deletion, and showDelete(false) targets downloads.
        mDownloadSectionAdapter = new DownloadSectionAdapter(this, downloadInfos, new DownloadSectionAdapter.OnAdapterDetailClickListener() {
            @Override
            public void onDeleteClick() {
                for (int i = 0; i < downloadInfos.size(); i++) {
                    // Every type 2 row is queued; the download dialog's cancel empties this list
                    // again.
                    if (downloadInfos.get(i).getType() == 2) {
                        mSelectDownloadInfos.add(downloadInfos.get(i));
                    }
                }
                if (mSelectDownloadInfos == null || mSelectDownloadInfos.size() != 0) {
                    // Outside edit mode showDelete always builds its dialog, so this only opens it
                    // when at least one finished download was queued.
                    showDelete(false);
                }
            }

            @Override
            public void onPrepareing() {
                showProgressDialog(false);
            }

            @Override
            public void onPrepared() {
                hideProgressDialog();
            }
        });
        mSectionDownloadListView.setAdapter(mDownloadSectionAdapter);
        mSectionDownloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TransportFragment.class, "onItemClick position:" + position);
                // Mirrors the upload header logic. When the top row is the type 1 header, a tap
                // pauses or resumes all downloads depending on isStartAll. When it is the type 0
                // header, a tap queues every type 2 row for deletion.
                if (!editMode && position == 0) {
                    //头现在删除特殊处理
                    if (downloadInfos.get(position).getType() == 1) {
                        if (DownloadManager.getInstance(TransportActivity.this).isStartAll()) {
                            DownloadManager.getInstance(TransportActivity.this).pauseAll();
                        } else {
                            DownloadManager.getInstance(TransportActivity.this).resumeAll();
                        }
                    } else if (downloadInfos.get(position).getType() == 0) {
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            if (downloadInfos.get(i).getType() == 2) {
                                mSelectDownloadInfos.add(downloadInfos.get(i));
                            }
                        }
                        if (mSelectDownloadInfos == null || mSelectDownloadInfos.size() != 0)
                            showDelete(false);
                        else
                            return;
                    }
                }

                //如果在编辑模式点item,需要处理全选
                if (editMode) {
                    // Selection toggling as on the upload side: type 2 rows go to
                    // mSelectDownloadInfos and type 3 rows to mSelectDownloadingInfos. The public
                    // isSelected field is read directly.
                    if (downloadInfos.get(position).getType() == 2) {//已完成
                        if (downloadInfos.get(position).isSelected) {
                            downloadInfos.get(position).setSelected(false);
                            mSelectDownloadInfos.remove(downloadInfos.get(position));
                        } else {
                            downloadInfos.get(position).setSelected(true);
                            mSelectDownloadInfos.add(downloadInfos.get(position));
                        }
                    } else if (downloadInfos.get(position).getType() == 3) {//正在进行中
                        if (downloadInfos.get(position).isSelected) {
                            downloadInfos.get(position).setSelected(false);
                            mSelectDownloadingInfos.remove(downloadInfos.get(position));

                        } else {
                            downloadInfos.get(position).setSelected(true);
                            mSelectDownloadingInfos.add(downloadInfos.get(position));
                        }
                    } else if (downloadInfos.get(position).getType() == 0 || downloadInfos.get(position).getType() == 1) {
                        return;
                    }

                    // Same bottom-bar rule as for uploads: any selected finished download leaves
                    // only delete enabled.
                    if (mSelectDownloadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    // Select-all check as for uploads: selected items plus the type 0 and type 1
                    // header rows must equal the list size.
                    if (mSelectDownloadingInfos.size() + mSelectDownloadInfos.size() + getDownloadHeaderCount(downloadInfos) == downloadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                } else {
                    LogUtil.d(TransportFragment.class, "mSectionDownloadListView " + downloadInfos.get(position).getPath());
                    // Only type 2 rows open. Matching uses getFileName while the file comes from
                    // getPath, whereas the upload side uses the URL for both.
                    if (downloadInfos.get(position).getType() == 2) {
                        String name = downloadInfos.get(position).getFileName();
                        final String path = downloadInfos.get(position).getPath();
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                // The same ending arrays, in the same order, as the upload branch;
                                // the first match picks the viewer.
                                if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingImage))) {
                                    ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
                                    PhotoBean bean = new PhotoBean();
                                    bean.setOriginalPath(downloadInfos.get(position).getPath());
                                    mPhotoBeens.add(bean);
                                    Intent intent = new Intent(TransportActivity.this, ImageActivity.class);
                                    intent.putExtra("position", 0);
                                    intent.putParcelableArrayListExtra("urls", mPhotoBeens);
                                    intent.putExtra("open_type", ImageActivity.TYPE_LOCAL);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingAudio))) {
                                    Intent intent = new Intent(TransportActivity.this, MusicPlayDownloadActivity.class);
                                    intent.putExtra("download_path", path);
                                    intent.putExtra("play_type", MusicPlayDownloadActivity.TYPE_OFFLINE);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPdf))) {
                                    Intent intent = OpenFiles.getPdfFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingWord))) {
                                    Intent intent = OpenFiles.getWordFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingExcel))) {
                                    Intent intent = OpenFiles.getExcelFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText))) {
                                    Intent intent = OpenFiles.getTextFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingText2))) {
                                    Intent intent = OpenFiles.getTextFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPPT))) {
                                    Intent intent = OpenFiles.getPPTFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingRecord))) {
                                    Intent intent = OpenFiles.getRecordFileIntent(TransportActivity.this, path);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingVideo))) {
                                    Intent intent = OpenFiles.getVideoFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, getResources().getStringArray(R.array.fileEndingPackage))) {
                                    Intent intent = OpenFiles.getApkFileIntent(TransportActivity.this, new File(path));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(TransportActivity.this, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(TransportActivity.this, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(TransportActivity.this,getResources().getString(R.string.file_unexist),Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Refreshes the adapter after each tap so selection marks and header changes show.
                mDownloadSectionAdapter.setData(downloadInfos);
            }
        });
        // A long press on the download list toggles edit mode exactly as on the upload list,
        // working on the download selection lists instead.
        mSectionDownloadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (editMode) {
                    showEditMode(false);
                    for (int i = 0; i < downloadInfos.size(); i++) {
                        downloadInfos.get(i).setSelected(false);
                    }
                    mSelectDownloadingInfos.clear();
                    mSelectDownloadInfos.clear();
                    mDownloadSectionAdapter.setEditMode(false);

                } else {
                    showEditMode(true);
                    mDownloadSectionAdapter.setEditMode(true);
                    // Only type 2 and type 3 rows can be toggled; a long press on a header just
                    // enters edit mode.
                    if (downloadInfos.get(position).getType() == 2) {
                        if (downloadInfos.get(position).isSelected) {
                            downloadInfos.get(position).setSelected(false);
                            mSelectDownloadInfos.remove(downloadInfos.get(position));
                        } else {
                            downloadInfos.get(position).setSelected(true);
                            mSelectDownloadInfos.add(downloadInfos.get(position));
                        }
                    } else if (downloadInfos.get(position).getType() == 3) {
                        if (downloadInfos.get(position).isSelected) {
                            downloadInfos.get(position).setSelected(false);
                            mSelectDownloadingInfos.remove(downloadInfos.get(position));
                        } else {
                            downloadInfos.get(position).setSelected(true);
                            mSelectDownloadingInfos.add(downloadInfos.get(position));
                        }
                    }

                    if (mSelectDownloadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    if (mSelectDownloadingInfos.size() + mSelectDownloadInfos.size() + getDownloadHeaderCount(downloadInfos) == downloadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                    mDownloadSectionAdapter.setData(downloadInfos);
                }
                return true;
            }
        });





        //默认选择
        showIsUpload(true);


        // setOnClickListener replaces the listener set earlier with the same one, so each tap
        // still reaches onClick once.
        findViewById(R.id.item_download_bottom_pause).setOnClickListener(this);
        findViewById(R.id.item_download_bottom_start).setOnClickListener(this);
        findViewById(R.id.item_download_bottom_delete).setOnClickListener(this);

        // Found before initData starts loading, whose callbacks and the delete task switch these
        // placeholders on and off.
        mDownloadNoContent = (RelativeLayout) findViewById(R.id.transport_download_nocontent);
        mUploadNoContent = (RelativeLayout) findViewById(R.id.transport_upload_nocontent);
    }

    /**
     * Starts both loads. Each load shows the progress dialog on startLoad, and the shared flags
     * let it close only after both have finished.
     */
    public void initData() {
        getUploadInfoList();
        getDownloadInfoList();
    }


    /**
     * Counts header rows of both kinds, so select-all checks can compare item selections with the
     * full list size. For example, [header, item, item, header, item] gives 2.
     */
    private int getUploadHeaderCount(ArrayList<UploadInfo> infos) {
        int uploadingHeader = 0;
        int uploadedHeader = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getType() == UploadInfo.SECTION_UPLOADING) {
                uploadingHeader++;
            } else if (infos.get(i).getType() == UploadInfo.SECTION_UPLOAD) {
                uploadedHeader++;
            }
        }
        LogUtil.d(TransportFragment.class, "getHeaderStatus is enter uploadingHeader:" + uploadingHeader + "--uploadedHeader:" + uploadedHeader);
        return uploadingHeader + uploadedHeader;
    }

    /**
     * Download counterpart, counting types 1 and 0. Every caller passes the downloadInfos field,
     * so the loop bound and the indexed list are the same list.
     */
    private int getDownloadHeaderCount(ArrayList<DownloadInfo> downloadInfos) {
        int downloadingHeader = 0;
        int downloadedHeader = 0;
        for (int i = 0; i < this.downloadInfos.size(); i++) {
            if (downloadInfos.get(i).getType() == 1) {
                downloadingHeader++;
            } else if (downloadInfos.get(i).getType() == 0) {
                downloadedHeader++;
            }
        }
        return downloadingHeader + downloadedHeader;
    }

    /**
     * Chooses between the placeholder and the list for each tab from its size. Unlike the load
     * callbacks, it leaves mChoice alone. The delete task calls it when rows remain.
     */
    public void showContent() {
        if (uploadInfos != null && uploadInfos.size() == 0) {
            mUploadNoContent.setVisibility(View.VISIBLE);
            mSectionUploadListView.setVisibility(View.INVISIBLE);
        } else if (uploadInfos != null && uploadInfos.size() > 0) {
            mUploadNoContent.setVisibility(View.INVISIBLE);
            mSectionUploadListView.setVisibility(View.VISIBLE);
        }

        if (downloadInfos != null && downloadInfos.size() == 0) {
            mDownloadNoContent.setVisibility(View.VISIBLE);
            mSectionDownloadListView.setVisibility(View.INVISIBLE);
        } else if (downloadInfos != null && downloadInfos.size() > 0) {
            mDownloadNoContent.setVisibility(View.INVISIBLE);
            mSectionDownloadListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entering edit mode swaps the menu and choice icons for select-all and cancel, resets
     * select-all to unchecked, shows the bottom bar with every button disabled, and pads both
     * containers by the bar's height. Leaving reverses this. Selection lists and adapter edit
     * flags are not touched; callers reset those.
     */
    private void showEditMode(boolean mode) {
        if (mode) {
            editAllMode = false;
            mSelectAll.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.INVISIBLE);
            mChoice.setVisibility(View.INVISIBLE);
            mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
            mCancel.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.VISIBLE);
            mBottomDelete.setEnabled(false);
            mBottomPause.setEnabled(false);
            mBottomStart.setEnabled(false);
            mDownloadContainer.setPadding(0, 0, 0, mBottom.getHeight());
            mUploadContainer.setPadding(0, 0, 0, mBottom.getHeight());

        } else {
            mSelectAll.setVisibility(View.INVISIBLE);
            mMenu.setVisibility(View.VISIBLE);
            mChoice.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            mBottom.setVisibility(View.INVISIBLE);
            mDownloadContainer.setPadding(0, 0, 0, 0);
            mUploadContainer.setPadding(0, 0, 0, 0);
            editAllMode = false;
        }
        // editMode is updated last, after the views, in both branches.
        editMode = mode;
    }

    /**
     * Loads downloads through DownloadManager. startLoad raises the flag and shows the dialog.
     * finishLoad lowers it and hides the dialog only when the upload load is not pending. A null
     * result leaves the current list untouched.
     */
    public void getDownloadInfoList() {
        DownloadManager.getInstance(this).getDownloadInfos(new DownloadManager.OnGetDownloadInfoListener() {
            @Override
            public void startLoad() {
                isGetDownloadInfos = true;
                showProgressDialog(false);
                LogUtil.d(TransportFragment.class, "getDownloadInfoList startLoad is enter time" + System.currentTimeMillis());
            }

            @Override
            public void finishLoad(ArrayList<DownloadInfo> downloadInfos) {
                isGetDownloadInfos = false;
                if (!isGetUploadInfos)
                    hideProgressDialog();
                LogUtil.d(TransportFragment.class, "getDownloadInfoList finishLoad is enter time" + System.currentTimeMillis());
                if (downloadInfos != null) {
                    // The field list is cleared and refilled in place, because the adapter was
                    // built with this instance. Clones are stored instead of the manager's own
                    // objects.
                    TransportActivity.this.downloadInfos.clear();
                    for (DownloadInfo info : downloadInfos) {
                        TransportActivity.this.downloadInfos.add(info.clone());
                    }
                    mDownloadSectionAdapter.setData(TransportActivity.this.downloadInfos);
                    // The field is never reassigned, so the null tests pass; size alone picks
                    // between the placeholder and the list.
                    if (TransportActivity.this.downloadInfos != null && TransportActivity.this.downloadInfos.size() == 0) {
                        mDownloadNoContent.setVisibility(View.VISIBLE);
                        mSectionDownloadListView.setVisibility(View.INVISIBLE);
                    } else if (TransportActivity.this.downloadInfos != null && TransportActivity.this.downloadInfos.size() > 0) {
                        mDownloadNoContent.setVisibility(View.INVISIBLE);
                        mSectionDownloadListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Upload counterpart of getDownloadInfoList with the same flag handshake. It also enables the
     * choice button only when uploads exist, whichever tab is showing.
     */
    public void getUploadInfoList() {
        UploadManager.getInstance(this).getUploadInfos(new UploadManager.OnGetUploadInfoListener() {
            @Override
            public void startLoad() {
                showProgressDialog(false);
                isGetUploadInfos = true;
                LogUtil.d(TransportFragment.class, "getUploadInfoList startLoad" + "time" + System.currentTimeMillis());
            }

            @Override
            public void finishLoad(ArrayList<UploadInfo> infos) {
                isGetUploadInfos = false;
                if (!isGetDownloadInfos)
                    hideProgressDialog();
                if (infos != null) {
                    LogUtil.d(TransportFragment.class, "getUploadInfoList finishLoad " + infos.size() + "--time" + System.currentTimeMillis());
                    uploadInfos.clear();
                    for (UploadInfo info : infos) {
                        uploadInfos.add(info.clone());
                    }
                    mUploadSectionAdapter.setData(uploadInfos);

                    if (uploadInfos != null && uploadInfos.size() == 0) {
                        mUploadNoContent.setVisibility(View.VISIBLE);
                        mSectionUploadListView.setVisibility(View.INVISIBLE);
                        mChoice.setEnabled(false);
                    } else if (uploadInfos != null && uploadInfos.size() > 0) {
                        mUploadNoContent.setVisibility(View.INVISIBLE);
                        mSectionUploadListView.setVisibility(View.VISIBLE);
                        mChoice.setEnabled(true);
                    }
                    // After a reload on the upload tab in edit mode, the select-all icon and
                    // editAllMode are reset because the list contents were replaced.
                    if (isUpload && editMode) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                }
            }
        });
    }

    /**
     * 根据是否为Upload来改变页面
     */
    private void showIsUpload(boolean upload) {
        // Highlights the chosen tab title and shows its container and underline while hiding the
        // other. The choice button is enabled only if that tab has rows, so switching to an empty
        // download tab disables it.
        if (upload) {
            mUPload.setTextColor(getResources().getColor(R.color.common_title));
            mDownload.setTextColor(getResources().getColor(R.color.common_title_unselect));
            mDownloadContainer.setVisibility(View.INVISIBLE);
            mUploadContainer.setVisibility(View.VISIBLE);

            mDownloadLine.setVisibility(View.INVISIBLE);
            mUploadLine.setVisibility(View.VISIBLE);

            if (uploadInfos != null && uploadInfos.size() == 0) {
                mChoice.setEnabled(false);
            } else {
                mChoice.setEnabled(true);
            }
        } else {
            mUPload.setTextColor(getResources().getColor(R.color.common_title_unselect));
            mDownload.setTextColor(getResources().getColor(R.color.common_title));
            mUploadContainer.setVisibility(View.INVISIBLE);
            mDownloadContainer.setVisibility(View.VISIBLE);

            mDownloadLine.setVisibility(View.VISIBLE);
            mUploadLine.setVisibility(View.INVISIBLE);
            if (downloadInfos != null && downloadInfos.size() == 0) {
                mChoice.setEnabled(false);
            } else {
                mChoice.setEnabled(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Single click handler for the title bar, tab titles and bottom bar, dispatched by view
        // ID.
        switch (v.getId()) {
            // Select-all acts on the current tab. When editAllMode is already true it clears every
            // flag and both lists. Otherwise it marks every row, headers included, and rebuilds
            // both lists from the item rows only.
            case R.id.transport_iv_select_all:
                if (isUpload) {
                    if (editAllMode) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        mSelectuploadInfos.clear();
                        mSelectuploadingInfos.clear();
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            uploadInfos.get(i).setSelected(false);
                        }
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            uploadInfos.get(i).setSelected(true);
                        }
                        // Rows tapped before are already in the lists, so they are refilled from
                        // scratch.
                        mSelectuploadInfos.clear();
                        mSelectuploadingInfos.clear();
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            if (uploadInfos.get(i).getType() == UploadInfo.ITEM_UPLOADING) {
                                mSelectuploadingInfos.add(uploadInfos.get(i));
                            } else if (uploadInfos.get(i).getType() == UploadInfo.ITEM_UPLOAD) {
                                mSelectuploadInfos.add(uploadInfos.get(i));
                            }
                        }

                        // The bottom bar is recomputed from the rebuilt lists using the same rule
                        // as a tap. Example: selecting all with 2 finished and 1 in progress
                        // leaves only delete enabled.
                        if (mSelectuploadInfos.size() > 0) {
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() > 0) {
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(true);
                            mBottomStart.setEnabled(true);
                        } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() == 0) {
                            mBottomDelete.setEnabled(false);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        }
                    }
                    // The adapter is refreshed once after either branch so every check mark
                    // updates.
                    mUploadSectionAdapter.setData(uploadInfos);
                } else {
                    if (editAllMode) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        mSelectDownloadingInfos.clear();
                        mSelectDownloadInfos.clear();
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            downloadInfos.get(i).setSelected(false);
                        }
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            downloadInfos.get(i).setSelected(true);
                        }
                        // Rows tapped before are already in the lists, so they are refilled from
                        // scratch.
                        mSelectDownloadInfos.clear();
                        mSelectDownloadingInfos.clear();
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            if (downloadInfos.get(i).getType() == 3) {
                                mSelectDownloadingInfos.add(downloadInfos.get(i));
                            } else if (downloadInfos.get(i).getType() == 2) {
                                mSelectDownloadInfos.add(downloadInfos.get(i));
                            }
                        }
                        if (mSelectDownloadInfos.size() > 0) {
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() > 0) {
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(true);
                            mBottomStart.setEnabled(true);
                        } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() == 0) {
                            mBottomDelete.setEnabled(false);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        }
                    }
                    mDownloadSectionAdapter.setData(downloadInfos);
                }
                // Flipped after both branches, so the next tap does the opposite: false becomes
                // true after selecting everything, and true becomes false after clearing.
                editAllMode = !editAllMode;
                break;
            case R.id.transport_iv_menu:
                finish();
                break;
            // Tab titles respond only outside edit mode; during editing, taps on either title
            // change nothing.
            case R.id.transport_rl_upload:
                if (!editMode) {
                    if (!isUpload) {
                        isUpload = !isUpload;
                    }
                    showIsUpload(isUpload);
                }
                break;
            case R.id.transport_rl_download:
                if (!editMode) {
                    if (isUpload) {
                        isUpload = !isUpload;
                    }
                    showIsUpload(isUpload);
                }
                break;
            // The choice button enters edit mode with no rows selected and sets edit mode only on
            // the visible tab's adapter.
            case R.id.transport_iv_menu_choice:
                showEditMode(true);
                if (isUpload) {
                    mUploadSectionAdapter.setEditMode(true);
                } else {
                    mDownloadSectionAdapter.setEditMode(true);
                }
                break;
            case R.id.transport_iv_menu_cancel:
                clickCancel();
                break;
            case R.id.item_download_bottom_pause:
                start();
                break;
            case R.id.item_download_bottom_start:
                pause();
                break;
            // The upload tab uses the plain confirm dialog. The download tab uses delete(), whose
            // dialog adds the delete-files check box.
            case R.id.item_download_bottom_delete:
                if (isUpload) {
                    showUploadDelete();
                } else {
                    delete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击了取消
     */
    private void clickCancel() {
        // Cancel, and back in edit mode, leave edit mode and clear the row flags and both
        // selection lists of the current tab only; the other tab's lists are left as they are.
        showEditMode(false);
        if (isUpload) {
            for (int i = 0; i < uploadInfos.size(); i++) {
                uploadInfos.get(i).setSelected(false);
            }
            mSelectuploadingInfos.clear();
            mSelectuploadInfos.clear();
            mUploadSectionAdapter.setEditMode(false);
        } else {
            for (int i = 0; i < downloadInfos.size(); i++) {
                downloadInfos.get(i).setSelected(false);
            }
            mSelectDownloadingInfos.clear();
            mSelectDownloadInfos.clear();
            mDownloadSectionAdapter.setEditMode(false);
        }
    }

    /**
     * 开始
     */
    private void start() {
        // Hands the current tab flag to StartTask, whose worker thread reads the in-progress
        // selection list.
        new StartTask().execute(isUpload);
    }

    /**
     * 暂停
     */
    private void pause() {
        // Hands the current tab flag to PauseTask, which works on the in-progress selection of
        // that tab.
        new PauseTask().execute(isUpload);
    }

    /**
     * 删除NAS
     */
    private void showUploadDelete() {
        // Builds the upload delete confirmation. Confirm closes it and runs DeleteAsyncTask with
        // true, so it acts on the upload selection lists. The dialog field is nulled on either
        // button so the next call can build a fresh dialog.
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUploadDeleteDialog.dismiss();
                mUploadDeleteDialog = null;
                // The dialog is closed before the task starts, so its onPreExecute progress dialog
                // is the only one on screen.
                new DeleteAsyncTask().execute(true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished uploads queued by the header or the adapter are not kept for later.
                if (!editMode) mSelectuploadInfos.clear();
                mUploadDeleteDialog.dismiss();
                mUploadDeleteDialog = null;
            }
        });

        // When a dialog is already showing, the newly inflated view and its listeners are
        // discarded.
        if (mUploadDeleteDialog == null) {
            mUploadDeleteDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
            mUploadDeleteDialog.show();
        }
    }

    /**
     * 删除
     */
    private void showDelete(final boolean isUpload) {
        // Download delete dialog with a keep-or-remove-files check box. Outside edit mode it
        // always opens; in edit mode only when in-progress downloads are selected. Both callers
        // pass false.
        if (!editMode || mSelectDownloadingInfos != null && mSelectDownloadingInfos.size() != 0) {
            View view = View.inflate(this, R.layout.dialog_delete_origin, null);
            ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
            TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
            TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
            final ImageView mSelect = (ImageView) view.findViewById(R.id.dialog_delete_select);
            // The check box starts from deleteExits, so the choice survives until a cancel or a
            // finished delete resets it.
            if (deleteExits) {
                mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
            } else {
                mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
            }

            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDialog.dismiss();
                    mDeleteDialog = null;
                    // Runs the delete with the direction given to showDelete, false at both call
                    // sites.
                    new DeleteAsyncTask().execute(isUpload);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel here empties both finished-row queues and resets the check box in any
                    // mode.
                    mSelectDownloadInfos.clear();
                    mSelectuploadInfos.clear();
                    deleteExits = false;
                    mDeleteDialog.dismiss();
                    mDeleteDialog = null;
                }
            });

            // Tapping the check box flips deleteExits and its icon together.
            mSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteExits) {
                        mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
                    } else {
                        mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
                    }
                    deleteExits = !deleteExits;
                }
            });
            // Shares mDeleteDialog with delete(), so only one download delete dialog is shown at a
            // time.
            if (mDeleteDialog == null) {
                mDeleteDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
                mDeleteDialog.show();
            }
        }
    }

    /**
     * 删除下载
     */
    private void delete() {
        // Bottom-bar delete on the download tab. It builds the same check-box dialog as showDelete
        // without the edit-mode condition; the bottom bar already enables delete only when
        // something is selected.
        View view = View.inflate(this, R.layout.dialog_delete_origin, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        final ImageView mSelect = (ImageView) view.findViewById(R.id.dialog_delete_select);
        if (deleteExits) {
            mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
        } else {
            mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
                // Passes the activity's isUpload, which is false here because this dialog is only
                // opened from the download tab.
                new DeleteAsyncTask().execute(isUpload);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the rows stay checked, so their selection is kept for the next
                // delete.
                if (!editMode) {
                    mSelectDownloadInfos.clear();
                    mSelectuploadInfos.clear();
                }
                // The check box resets on cancel in both modes, even when the edit-mode selection
                // is kept.
                deleteExits = false;
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }
        });

        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteExits) {
                    mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
                } else {
                    mSelect.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
                }
                deleteExits = !deleteExits;
            }
        });
        if (mDeleteDialog == null) {
            mDeleteDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
            mDeleteDialog.show();
        }
    }


    /**
     * 删除完成后检查NO_content是否展示
     * @param infos 集合
     * @return 是否展示
     */
    private boolean checkDownloadHeaderStatusAndShowNoContent(ArrayList<DownloadInfo> infos) {
        // After deletion, counts remaining type 3 and type 2 rows and drops a header whose section
        // is now empty: type 1 when none are in progress, type 0 when none are finished. It
        // returns true when no items remain, and a null list also gives true. Example: [1, 3, 0]
        // with the only type 2 row deleted loses header 0, becomes [1, 3] and returns false.
        boolean showNoContent = true;
        if (infos != null) {
            int downloadingCount = 0;
            int downloadedCount = 0;
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (infos.get(i).getType() == 3) {
                    downloadingCount++;
                } else if (infos.get(i).getType() == 2) {
                    downloadedCount++;
                }
            }

            if (downloadingCount == 0) {
                // An explicit Iterator is used because removing inside a for-each loop would throw
                // ConcurrentModificationException.
                for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
                    DownloadInfo next = (DownloadInfo) iterator.next();
                    if (next != null) {
                        if (next.getType() == 1) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (downloadedCount == 0) {
                for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
                    DownloadInfo next = (DownloadInfo) iterator.next();
                    if (next != null) {
                        if (next.getType() == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
            // No items left means every remaining row is a header, so the caller clears the list
            // and shows the placeholder.
            showNoContent = downloadingCount + downloadedCount <= 0;
        }
        return showNoContent;

    }

    /**
     * Upload counterpart. Example: [SECTION_UPLOADING, ITEM_UPLOADING] with the item deleted
     * counts 0 uploading, removes that header, leaves an empty list and returns true.
     */
    private boolean checkUploadHeaderStatusAndShowNoContent(ArrayList<UploadInfo> infos) {
        boolean showNoContent = true;
        if (infos != null) {
            int uploadingCount = 0;
            int uploadedCount = 0;
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getType() == UploadInfo.ITEM_UPLOADING) {
                    uploadingCount++;
                } else if (infos.get(i).getType() == UploadInfo.ITEM_UPLOAD) {
                    uploadedCount++;
                }
            }
            if (uploadingCount == 0) {
                for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
                    UploadInfo next = (UploadInfo) iterator.next();
                    if (next != null) {
                        if (next.getType() == UploadInfo.SECTION_UPLOADING) {
                            iterator.remove();
                        }
                    }
                }
            }

            if (uploadedCount == 0) {
                for (Iterator iterator = infos.iterator(); iterator.hasNext(); ) {
                    UploadInfo next = (UploadInfo) iterator.next();
                    if (next != null) {
                        if (next.getType() == UploadInfo.SECTION_UPLOAD) {
                            iterator.remove();
                        }
                    }
                }
            }
            showNoContent = uploadingCount + uploadedCount <= 0;
        }
        return showNoContent;
    }

    //点击返回键的处理
    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; the next back press closes the activity.
        if (editMode) {
            clickCancel();
        } else
            super.onBackPressed();
    }


    /**
     * 暂停选中任务的Task
     */
    class PauseTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Direction read in doInBackground. onPostExecute reads the activity's isUpload instead;
         * the two match because tab titles are ignored while edit mode lasts, and edit mode ends
         * only in onPostExecute.
         */
        boolean upload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog covers the manager calls made on the worker thread.
            showProgressDialog(false);
        }


        @Override
        protected Boolean doInBackground(Boolean... params) {

            if (isCancelled()) {
                return false;
            } else {
                // Uploads are paused in one batch call with clones of the selected in-progress
                // entries. Downloads are paused one at a time with the selected entries
                // themselves.
                upload = params[0];
                if (upload) {
                    ArrayList<UploadInfo> pauseSelectInfos = new ArrayList<UploadInfo>();
                    if (mSelectuploadingInfos != null && mSelectuploadingInfos.size() > 0) {
                        for (UploadInfo info : mSelectuploadingInfos) {
                            pauseSelectInfos.add(info.clone());
                        }
                        UploadManager.getInstance(TransportActivity.this).pauseUploadInfos(pauseSelectInfos);
                    }
                } else {
                    for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                        DownloadManager.getInstance(TransportActivity.this).pause(mSelectDownloadingInfos.get(i));
                    }
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Leaves edit mode and clears the tab's row flags and in-progress list. The finished
            // list is not cleared here because the start and pause buttons are enabled only while
            // it is empty.
            showEditMode(false);
            if (isUpload) {
                for (int i = 0; i < uploadInfos.size(); i++) {
                    uploadInfos.get(i).setSelected(false);
                }
                mSelectuploadingInfos.clear();
                mUploadSectionAdapter.setEditMode(false);
            } else {
                for (int i = 0; i < downloadInfos.size(); i++) {
                    downloadInfos.get(i).setSelected(false);
                }
                mSelectDownloadingInfos.clear();
                mDownloadSectionAdapter.setEditMode(false);
            }
        }
    }

    /**
     * 开始选中任务的Task
     */
    class StartTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * Direction read in doInBackground; onPostExecute again reads the activity's isUpload,
         * which cannot change during edit mode.
         */
        boolean upload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (isCancelled()) {
                return false;
            } else {
                upload = params[0];
                if (upload) {
                    // Each selected in-progress upload is passed to resume individually.
                    for (int i = 0; i < mSelectuploadingInfos.size(); i++) {
                        UploadManager.getInstance(TransportActivity.this).resume(mSelectuploadingInfos.get(i));
                    }
                } else {
                    for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                        // Downloads resume by URL and save type, not by passing the entry.
                        DownloadManager.getInstance(TransportActivity.this).resume(mSelectDownloadingInfos.get(i).getUrl()
                        ,mSelectDownloadingInfos.get(i).getsaveType());
                    }
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            showEditMode(false);
            // Rows equal to a resumed entry get status 0 in the local list as every flag is
            // cleared. This takes rows times selections comparisons, for example 10 rows and 3
            // selections give 30 equals calls.
            if (isUpload) {
                for (int i = 0; i < uploadInfos.size(); i++) {
                    uploadInfos.get(i).setSelected(false);
                    for (int j = 0; j < mSelectuploadingInfos.size(); j++) {
                        if (mSelectuploadingInfos.get(j).equals(uploadInfos.get(i))) {
                            uploadInfos.get(i).setStatus(0);
                        }
                    }
                }
                // The in-progress list is cleared only after the status loop, which needs it for
                // matching.
                mSelectuploadingInfos.clear();
                mUploadSectionAdapter.setEditMode(false);
            } else {
                for (int i = 0; i < downloadInfos.size(); i++) {
                    downloadInfos.get(i).setSelected(false);
                    for (int j = 0; j < mSelectDownloadingInfos.size(); j++) {
                        if (mSelectDownloadingInfos.get(j).equals(downloadInfos.get(i))) {
                            downloadInfos.get(i).setStatus(0);
                        }
                    }

                }
                mSelectDownloadingInfos.clear();
                mDownloadSectionAdapter.setEditMode(false);
            }
        }
    }

    /**
     * 删除完成和正在加载的数据
     */
    class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {

        /**
         * Direction copied from the execute argument, so onPostExecute removes rows from the same
         * list the worker deleted from, whatever the activity's flag holds.
         */
        private boolean isUpload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d(TransportFragment.class, "DeleteAsyncTask onPreExecute is enter");
            showProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            isUpload = params[0];
            try {
                if (isUpload) {
                    //如果是编辑模式
                    if (editMode) {
                        for (int i = 0; i < mSelectuploadingInfos.size(); i++) {
                            LogUtil.d(TransportFragment.class, "DeleteAsyncTask status" + mSelectuploadingInfos.get(i).getStatus() + "--url:" + mSelectuploadingInfos.get(i).getUrl());
                            UploadManager.getInstance(TransportActivity.this).delete(mSelectuploadingInfos.get(i));
                        }
                        for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                            LogUtil.d(TransportFragment.class, "DeleteAsyncTask SelectuploadInfos--url:" + mSelectuploadInfos.get(i).getUrl());
                            NAS_SqlTool.getInstance(getApplicationContext()).deleteUploadInfo(mSelectuploadInfos.get(i).getUrl(), mSelectuploadInfos.get(i).getUploadPath());
                        }
                    } else {
                        // Outside edit mode, only the finished rows queued by a header or the
                        // adapter are handled, and only those whose status equals status_uploaded
                        // are removed from the database.
                        for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                            if (mSelectuploadInfos.get(i).getStatus() == UploadInfo.status_uploaded) {
                                NAS_SqlTool.getInstance(getApplicationContext()).deleteUploadInfo(mSelectuploadInfos.get(i).getUrl(), mSelectuploadInfos.get(i).getUploadPath());
                            }
                        }
                    }
                } else {
                    // Download edit mode: selected in-progress downloads are deleted through
                    // DownloadManager, then finished ones follow the check-box choice.
                    if (editMode) {
                        for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                            LogUtil.d(TransportFragment.class, "aaa:" + mSelectDownloadingInfos.get(i).getUrl());
                            DownloadManager.getInstance(TransportActivity.this).delete(mSelectDownloadingInfos.get(i));
                        }
                        for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                            // With the check box set, the record is deleted and the local copy is
                            // removed from the save type's download folder. For a file named
                            // song.mp3 that is the folder path plus /song.mp3, and then
                            // song.mp3.tmp beside it. Otherwise the record is only marked
                            // invisible and the file stays.
                            if (deleteExits) {
                                NAS_SqlTool.getInstance(getApplicationContext()).deleteDownloadInfoByUrl(mSelectDownloadInfos.get(i).getUrl());
                                String path = CacheUtils.getDownloadFoldPath(getApplicationContext(), mSelectDownloadInfos.get(i).getsaveType()) + "/" + mSelectDownloadInfos.get(i).getFileName();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                //尝试删除掉xxx.tmp
                                String tmpPath = path + ".tmp";
                                File tmpfile = new File(tmpPath);
                                if (tmpfile.exists()) {
                                    tmpfile.delete();
                                }
                            } else {
                                NAS_SqlTool.getInstance(getApplicationContext()).updateDownloadedInfoInvisibleByUrl(mSelectDownloadInfos.get(i).getUrl());
                            }
                        }
                    } else {
                        // Outside edit mode only the queued finished downloads are processed, with
                        // the same check-box rule.
                        for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                            if (deleteExits) {
                                NAS_SqlTool.getInstance(getApplicationContext()).deleteDownloadInfoByUrl(mSelectDownloadInfos.get(i).getUrl());
                                String path = CacheUtils.getDownloadFoldPath(getApplicationContext(), mSelectDownloadInfos.get(i).getsaveType()) + "/" + mSelectDownloadInfos.get(i).getFileName();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                //尝试删除掉xxx.tmp
                                String tmpPath = path + ".tmp";
                                File tmpfile = new File(tmpPath);
                                if (tmpfile.exists()) {
                                    tmpfile.delete();
                                }
                            } else {
                                NAS_SqlTool.getInstance(getApplicationContext()).updateDownloadedInfoInvisibleByUrl(mSelectDownloadInfos.get(i).getUrl());
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.d(TransportFragment.class, "DeleteAsyncTask onPostExecute is enter");
            hideProgressDialog();
            // Removes the handled rows from the local list by equals: both selection lists in edit
            // mode, only the finished queue otherwise. Outside edit mode, every queued row is
            // removed whatever its status.
            if (isUpload) {
                if (editMode) {
                    for (int i = 0; i < mSelectuploadingInfos.size(); i++) {
                        uploadInfos.remove(mSelectuploadingInfos.get(i));
                    }
                    for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                        uploadInfos.remove(mSelectuploadInfos.get(i));
                    }
                } else {
                    for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                        uploadInfos.remove(mSelectuploadInfos.get(i));
                    }
                }


            } else {
                if (editMode) {
                    for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                        downloadInfos.remove(mSelectDownloadingInfos.get(i));
                    }

                    for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                        downloadInfos.remove(mSelectDownloadInfos.get(i));
                    }

                } else {
                    for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                        downloadInfos.remove(mSelectDownloadInfos.get(i));
                    }
                }


            }

            // The check box and edit mode are reset before the header check, whatever the result.
            deleteExits = false;
            showEditMode(false);

            if (isUpload) {
                // When no upload items remain, the list is emptied of its leftover headers, the
                // placeholder shown, the choice button disabled, and the method returns before
                // showContent. Otherwise the adapter is refreshed and both upload selection lists
                // are cleared.
                if (checkUploadHeaderStatusAndShowNoContent(uploadInfos)) {
                    uploadInfos.clear();
                    mUploadNoContent.setVisibility(View.VISIBLE);
                    mUploadSectionAdapter.setEditMode(false);
                    mSectionUploadListView.setVisibility(View.INVISIBLE);
                    mChoice.setEnabled(false);
                    mUploadSectionAdapter.setData(uploadInfos);
                    return;
                } else {
                    mUploadSectionAdapter.setData(uploadInfos);
                    mUploadSectionAdapter.setEditMode(false);
                    mSelectuploadingInfos.clear();
                    mSelectuploadInfos.clear();
                }
            } else {
                //要显示的头部
                if (checkDownloadHeaderStatusAndShowNoContent(downloadInfos)) {
                    downloadInfos.clear();
                    mDownloadNoContent.setVisibility(View.VISIBLE);
                    mDownloadSectionAdapter.setEditMode(false);
                    mSectionDownloadListView.setVisibility(View.INVISIBLE);
                    mChoice.setEnabled(false);
                    mDownloadSectionAdapter.setData(downloadInfos);
                    return;
                } else {
                    mDownloadSectionAdapter.setData(downloadInfos);
                    mDownloadSectionAdapter.setEditMode(false);
                    mSelectDownloadingInfos.clear();
                    mSelectDownloadInfos.clear();
                }
            }
            // Reached only when rows remain; re-evaluates both tabs' placeholders from their
            // current sizes.
            showContent();
        }
    }
}
