/*
 * Shows the phone's upload and download transfers as two tabbed, sectioned lists and lets the user
 * open finished files or act on selected transfers. On creation, both lists are loaded
 * asynchronously from UploadManager and DownloadManager into local lists that back the two
 * adapters. In edit mode, taps and long presses sort the chosen rows into per-direction selection
 * lists: one for finished rows (type 2) and one for in-progress rows (type 3). The bottom bar and
 * the delete dialogs hand these lists to AsyncTasks. Those tasks call the managers or NAS_SqlTool
 * in the background, then prune the local lists, leave edit mode and refresh the views. The tasks
 * read the fragment's editMode, isUpload, deleteExits and selection lists directly, so that state
 * must not change while a task runs.
 */
package com.velvara.nas_phone.transport;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.upload.UploadInfo;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.music.musicplay.MusicPlayDownloadActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.OpenFiles;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.PinnedSectionListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class TransportFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Which tab is showing; true at start to match showIsUpload(true) in initView. It is flipped
     * only by the tab headers and only outside edit mode. It picks which list the bottom-bar
     * buttons and the select-all icon act on.
     */
    private boolean isUpload = true;
    private PinnedSectionListView mSectionUploadListView;
    private PinnedSectionListView mSectionDownloadListView;
    private DownloadSectionAdapter mDownloadSectionAdapter;
    private UploadSectionAdapter mUploadSectionAdapter;
    /**
     * Row lists handed to the adapters, including header rows. finishLoad refills these same list
     * objects in place, so the adapters and the fragment always share one list per direction.
     */
    private ArrayList<DownloadInfo> downloadInfos = new ArrayList<>();
    private ArrayList<UploadInfo> uploadInfos = new ArrayList<>();
    /**
     * In-progress download rows (type 3) the user has checked; StartTask, PauseTask and the
     * edit-mode delete act on these.
     */
    private ArrayList<DownloadInfo> mSelectDownloadingInfos = new ArrayList<>();
    /**
     * Finished download rows (type 2) queued for deletion, filled either by checking rows or by
     * the header and adapter delete actions. Rows are removed with List.remove(Object), so
     * matching depends on DownloadInfo.equals.
     */
    private ArrayList<DownloadInfo> mSelectDownloadInfos = new ArrayList<>();
    /**
     * Upload counterpart of mSelectDownloadingInfos, holding checked type-3 upload rows.
     */
    private ArrayList<UploadInfo> mSelectuploadingInfos = new ArrayList<>();
    /**
     * Upload counterpart of mSelectDownloadInfos, holding finished type-2 upload rows to delete.
     */
    private ArrayList<UploadInfo> mSelectuploadInfos = new ArrayList<>();
    /**
     * State of the checkbox in the download delete dialogs. When true, a finished download loses
     * its database row and its local file plus ".tmp" file; when false, its record is only hidden.
     * It is reset to false on cancel and after every delete task.
     */
    private boolean deleteExits;
    private ImageView mSelectAll;
    private ImageView mMenu;
    private ImageView mChoice;
    private TextView mCancel;
    private LinearLayout mBottom;
    private ImageView mBottomPause;
    private ImageView mBottomStart;
    private ImageView mBottomDelete;
    /**
     * True while checkboxes are shown. It is set only in showEditMode, and it changes what list
     * taps do and which branch DeleteAsyncTask takes.
     */
    private boolean editMode;
    /**
     * Whether the select-all icon currently shows the checked image; the select_all click uses it
     * to decide between selecting everything and clearing.
     */
    private boolean editAllMode;
    private TextView mUPload;
    private TextView mDownload;
    private RelativeLayout mUPloadTitle;
    private RelativeLayout mDownloadTitle;
    private RelativeLayout mUploadContainer;
    private RelativeLayout mDownloadContainer;
    private View mDownloadLine;
    private View mUploadLine;
    private RelativeLayout mDownloadNoContent;
    private RelativeLayout mUploadNoContent;
    /**
     * Set while the upload load is running, so the download load's finishLoad leaves the shared
     * progress dialog up until both loads are done.
     */
    private boolean isGetUploadInfos = false;
    /**
     * Download counterpart of isGetUploadInfos. If uploads finish first, isGetDownloadInfos is
     * still true, so the dialog stays; when downloads finish, isGetUploadInfos is false and the
     * dialog is hidden.
     */
    private boolean isGetDownloadInfos = false;
    /**
     * Non-null only while the upload delete dialog is showing. The null check before show keeps a
     * second tap from stacking another dialog, and both buttons reset it to null.
     */
    private Dialog mUploadDeleteDialog;
    /**
     * Shared by showDelete and delete; non-null only while one of the download delete dialogs is
     * open.
     */
    private Dialog mDeleteDialog;
    public static TransportFragment newInstance(){
        return new TransportFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transport,container,false);
        initView(view);
        initData();
        return view;
    }

    /**
     * Looks up the title bar, bottom bar, tab and container views and wires them to this
     * fragment's onClick. It then builds each adapter over its backing list with click and
     * long-click handlers, and finally shows the upload tab.
     */
    private void initView(View view) {
        mSelectAll = (ImageView)view.findViewById(R.id.transport_iv_select_all);
        mSelectAll.setOnClickListener(this);
        mMenu = (ImageView)view.findViewById(R.id.transport_iv_menu);
        mMenu.setOnClickListener(this);
        mChoice = (ImageView)view.findViewById(R.id.transport_iv_menu_choice);
        mChoice.setOnClickListener(this);
        mCancel = (TextView)view.findViewById(R.id.transport_iv_menu_cancel);
        mCancel.setOnClickListener(this);

        mBottom = (LinearLayout)view.findViewById(R.id.transport_bottom);
        mBottomPause = (ImageView)view.findViewById(R.id.item_download_bottom_pause);
        mBottomStart = (ImageView)view.findViewById(R.id.item_download_bottom_start);
        mBottomDelete = (ImageView)view.findViewById(R.id.item_download_bottom_delete);
        mBottomPause.setOnClickListener(this);
        mBottomStart.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);

        mUPload = (TextView) view.findViewById(R.id.transport_tv_upload);
        mDownload = (TextView)view.findViewById(R.id.transport_tv_download);
        mUPloadTitle = (RelativeLayout) view.findViewById(R.id.transport_rl_upload);
        mDownloadTitle = (RelativeLayout) view.findViewById(R.id.transport_rl_download);
        mUPloadTitle.setOnClickListener(this);
        mDownloadTitle.setOnClickListener(this);

        mUploadContainer = (RelativeLayout)view.findViewById(R.id.transport_ll_upload_container);
        mDownloadContainer = (RelativeLayout)view.findViewById(R.id.transport_ll_download_container);
        mDownloadLine = view.findViewById(R.id.transport_tv_download_line);
        mUploadLine = view.findViewById(R.id.transport_tv_upload_line);

        // 列表项类型: 0 已完成标题, 1 进行中标题, 2 已完成项, 3 进行中项
        mSectionUploadListView = (PinnedSectionListView)view.findViewById(R.id.transport_listview_upload);
        // Adapter callbacks: onDeleteClick queues every finished upload row and opens the confirm
        // dialog only when at least one exists. The prepare callbacks show and hide the progress
        // dialog around work done inside the adapter.
        mUploadSectionAdapter = new UploadSectionAdapter(mContext, uploadInfos, new UploadSectionAdapter.UploadSectionListener() {
            @Override
            public void onDeleteClick() {
                // Rows are appended without clearing the list first; outside edit mode, the
                // dialog's cancel button clears them.
                for (int i = 0; i < uploadInfos.size(); i++) {
                    if (uploadInfos.get(i).getType() == 2) {
                        mSelectuploadInfos.add(uploadInfos.get(i));
                    }
                }

                if (mSelectuploadInfos != null && mSelectuploadInfos.size() == 0) {
                    return;
                }

                showUploadDelete();
            }

            @Override
            public void onUploadPrepareing() {
                LogUtil.d(TransportFragment.class,"onUploadPrepareing is enter");
               showCustomProgressDialog(false);
            }

            @Override
            public void onUploadPrepared() {
                LogUtil.d(TransportFragment.class,"onUploadPrepared is enter");
                hideCustomProgressDialog();
            }
        });
        // 设置适配器
        mSectionUploadListView.setAdapter(mUploadSectionAdapter);
        // 设置item点击事件
        mSectionUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode only a tap on position 0 does anything here. On the
                // in-progress header (type 1) it toggles pause-all and resume-all; on the finished
                // header (type 0) it queues every finished row and asks for deletion.
                if (!editMode) {
                    if (position == 0) {
                        //当前标签是上传中
                        if (uploadInfos.get(position).getType() == 1) {
                            if (UploadManager.getInstance(mContext).isStartAll()) {
                                UploadManager.getInstance(mContext).pauseAll();
                            } else {
                                UploadManager.getInstance(mContext).resumeAll();
                            }
                            //当前标签是上传完成
                        } else if (uploadInfos.get(position).getType() == 0) {
                            for (int i = 0; i < uploadInfos.size(); i++) {
                                if (uploadInfos.get(i).getType() == 2) {
                                    mSelectuploadInfos.add(uploadInfos.get(i));
                                }
                            }
                            // With no finished rows there is nothing to delete, so no dialog opens
                            // and the adapter is not refreshed.
                            if (mSelectuploadInfos != null && mSelectuploadInfos.size() == 0) {
                                return;
                            }
                            showUploadDelete();
                        }
                    }
                }

                if(editMode){
                    LogUtil.d(TransportFragment.class,"start "+"mSelectuploadingInfos:"+mSelectuploadingInfos.size()+"--mSelectuploadInfos:"+mSelectuploadInfos.size()+"--uploadInfos:"+uploadInfos.size());
                    // In edit mode a tap flips the row's checked flag and moves it into or out of
                    // the selection list for its type. Header rows return early, before the bottom
                    // bar, the select-all icon or the adapter are touched.
                    if (uploadInfos.get(position).getType() == 2) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == 3) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadingInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadingInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == 1
                            || uploadInfos.get(position).getType() == 0) {
                        return;
                    }

                    // Bottom-bar rule: if any finished row is checked, only delete is enabled,
                    // since pause and start do not apply to finished transfers. If only
                    // in-progress rows are checked, all three are enabled; if nothing is checked,
                    // none are.
                    if (mSelectuploadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() > 0){
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    }else if (mSelectuploadInfos.size()==0&&mSelectuploadingInfos.size()==0){
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }
                    LogUtil.d(TransportFragment.class,"mSelectuploadingInfos:"+mSelectuploadingInfos.size()+"--mSelectuploadInfos:"+mSelectuploadInfos.size()+"--uploadInfos:"+uploadInfos.size());
                    // Every row counts as covered when it is either checked or a header. Example:
                    // rows [type 1, type 3, type 3, type 0, type 2] give 5. Checking both type-3
                    // rows and the type-2 row gives 2 + 1 + 2 headers = 5, so the icon switches to
                    // checked and editAllMode becomes true.
                    if ((mSelectuploadingInfos.size() + mSelectuploadInfos.size() + getUploadHeaderCount(uploadInfos)) == uploadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                } else {
                    // Outside edit mode a tap on a finished upload opens it locally. Both name and
                    // path come from getUrl(), and the file must exist on the device for anything
                    // to open.
                    if (uploadInfos.get(position).getType() == 2) {
                        String name = uploadInfos.get(position).getUrl();
                        String path = uploadInfos.get(position).getUrl();
                        LogUtil.d(TransportFragment.class,"name:"+name+"--path:"+path);
                        // open file
                        if (new File(path).exists()) {
                            try {
                                // The extension lists from the resource arrays are tried in this
                                // order, and the first match picks the viewer. An unmatched
                                // extension and any exception while building or starting the
                                // intent both end in the same "cannot open" toast.
                                if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                                    // ImageActivity receives a one-item list with position 0 and
                                    // the local open type, so it shows just this file.
                                    ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
                                    PhotoBean bean = new PhotoBean();
                                    bean.setOriginalPath(path);
                                    mPhotoBeens.add(bean);
                                    Intent intent = new Intent(mContext, ImageActivity.class);
                                    intent.putExtra("position", 0);
                                    intent.putParcelableArrayListExtra("urls", mPhotoBeens);
                                    intent.putExtra("open_type", ImageActivity.TYPE_LOCAL);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                                    Intent intent = new Intent(mContext, MusicPlayDownloadActivity.class);
                                    intent.putExtra("download_path", path);
                                    intent.putExtra("play_type", MusicPlayDownloadActivity.TYPE_OFFLINE);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                                    Intent intent = OpenFiles.getPdfFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                                    Intent intent = OpenFiles.getWordFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                                    Intent intent = OpenFiles.getExcelFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText))) {
                                    Intent intent = OpenFiles.getTextFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText2))) {
                                    Intent intent = OpenFiles.getTextFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                                    Intent intent = OpenFiles.getPPTFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingRecord))) {
                                    // Record files are the one type passed to OpenFiles as a path
                                    // string rather than a File.
                                    Intent intent = OpenFiles.getRecordFileIntent(mContext, path);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                                    Intent intent = OpenFiles.getVideoFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                                    Intent intent = OpenFiles.getApkFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.file_unexist), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Redraws the list after any checked-flag change; the early returns above skip
                // this.
                mUploadSectionAdapter.setData(uploadInfos);
            }
        });

        // A long press toggles edit mode. If edit mode is already on, it leaves it and clears
        // every checked flag and both upload selections. Otherwise it enters edit mode and checks
        // the pressed row as a tap would. Returning true consumes the long press, so no item click
        // follows it.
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

                    // A long press on a header still enters edit mode, but no row is checked.
                    if (uploadInfos.get(position).getType() == 2) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadInfos.add(uploadInfos.get(position));
                        }
                    } else if (uploadInfos.get(position).getType() == 3) {
                        if (uploadInfos.get(position).isSelected()) {
                            uploadInfos.get(position).setSelected(false);
                            mSelectuploadingInfos.remove(uploadInfos.get(position));
                        } else {
                            uploadInfos.get(position).setSelected(true);
                            mSelectuploadingInfos.add(uploadInfos.get(position));
                        }
                    }

                    // Same bottom-bar rule as the tap handler, applied after the first selection.
                    if (mSelectuploadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }else if (mSelectuploadInfos.size()==0&&mSelectuploadingInfos.size()>0){
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    // Same "all checked or header" test as the tap handler, so a list with a
                    // single transfer row is fully selected by the long press alone.
                    if ((mSelectuploadingInfos.size() + mSelectuploadInfos.size() + getUploadHeaderCount(uploadInfos)) == uploadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                    mUploadSectionAdapter.setData(uploadInfos);
                }
                return true;
            }
        });

        mSectionDownloadListView = (PinnedSectionListView) view.findViewById(R.id.transport_listview_download);
        // Download adapter callbacks mirror the upload ones, but deletion goes through
        // showDelete(false). In edit mode that dialog opens only when in-progress downloads are
        // also checked.
        mDownloadSectionAdapter = new DownloadSectionAdapter(mContext, downloadInfos
                , new DownloadSectionAdapter.OnAdapterDetailClickListener() {
            @Override
            public void onDeleteClick() {
                for (int i = 0; i < downloadInfos.size(); i++) {
                    if (downloadInfos.get(i).getType() == 2) {
                        mSelectDownloadInfos.add(downloadInfos.get(i));
                    }
                }

                if (mSelectDownloadInfos != null && mSelectDownloadInfos.size() == 0) {
                    return;
                }

                showDelete(false);
            }

            @Override
            public void onPrepareing() {
                showCustomProgressDialog(false);
            }

            @Override
            public void onPrepared() {
                hideCustomProgressDialog();
            }
        });
        // 设置适配器
        mSectionDownloadListView.setAdapter(mDownloadSectionAdapter);
        // 设置item点击事件
        mSectionDownloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TransportFragment.class,"onItemClick position:"+position);
                // Outside edit mode only a tap on position 0 acts. The in-progress header toggles
                // pause-all and resume-all in DownloadManager; the finished header queues every
                // finished download and opens the delete dialog.
                if (!editMode) {
                    if (position == 0) {
                        if (downloadInfos.get(position).getType() == 1) {
                            if (DownloadManager.getInstance(mContext).isStartAll()) {
                                DownloadManager.getInstance(mContext).pauseAll();
                            } else {
                                DownloadManager.getInstance(mContext).resumeAll();
                            }
                        } else if (downloadInfos.get(position).getType() == 0){

                            for (int i = 0; i < downloadInfos.size(); i++) {
                                if (downloadInfos.get(i).getType() == 2) {
                                    mSelectDownloadInfos.add(downloadInfos.get(i));
                                }
                            }

                            // With no finished downloads queued, the method returns before
                            // showDelete and before the adapter refresh at the end.
                            if(mSelectDownloadInfos !=null&&mSelectDownloadInfos.size()==0){
                                return;
                            }

                            showDelete(false);

                        }
                    }
                }

                // Edit-mode tap on a download row: it flips the row's isSelected field and updates
                // the matching selection list. Header taps return early without touching the
                // bottom bar.
                if (editMode) {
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
                    } else if (downloadInfos.get(position).getType() == 0
                            || downloadInfos.get(position).getType() == 1) {
                        return;
                    }

                    // Bottom-bar rule for downloads: any finished row checked enables only delete;
                    // only in-progress rows checked enables all three; nothing checked disables
                    // all.
                    if (mSelectDownloadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() > 0){
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    } else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    // Select-all icon check for downloads: checked rows plus headers equal to the
                    // list size means everything is selected.
                    if ((mSelectDownloadingInfos.size() + mSelectDownloadInfos.size() + getDownloadHeaderCount(downloadInfos)) == downloadInfos.size()) {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                } else {
                    LogUtil.d(TransportFragment.class,"mSectionDownloadListView "+downloadInfos.get(position).getPath());
                    // Unlike uploads, the name for matching extensions comes from getFileName and
                    // the local path from getPath.
                    if (downloadInfos.get(position).getType() == 2) {
                        String name = downloadInfos.get(position).getFileName();
                        String path = downloadInfos.get(position).getPath();
                        if (new File(path).exists()) {
                            try {
                                if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingImage))) {
                                    ArrayList<PhotoBean> mPhotoBeens = new ArrayList<>();
                                    PhotoBean bean = new PhotoBean();
                                    bean.setOriginalPath(downloadInfos.get(position).getPath());
                                    mPhotoBeens.add(bean);
                                    Intent intent = new Intent(mContext, ImageActivity.class);
                                    intent.putExtra("position", 0);
                                    intent.putParcelableArrayListExtra("urls", mPhotoBeens);
                                    intent.putExtra("open_type", ImageActivity.TYPE_LOCAL);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
                                    Intent intent = new Intent(mContext, MusicPlayDownloadActivity.class);
                                    intent.putExtra("download_path", path);
                                    intent.putExtra("play_type", MusicPlayDownloadActivity.TYPE_OFFLINE);
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
                                    Intent intent = OpenFiles.getPdfFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingWord))) {
                                    Intent intent = OpenFiles.getWordFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
                                    Intent intent = OpenFiles.getExcelFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText))) {
                                    Intent intent = OpenFiles.getTextFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingText2))) {
                                    Intent intent = OpenFiles.getTextFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
                                    Intent intent = OpenFiles.getPPTFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingRecord))) {
                                    Intent intent = OpenFiles.getRecordFileIntent(mContext, path);
                                    startActivity(intent);
                                }else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
                                    Intent intent = OpenFiles.getVideoFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                }else if (Utils.checkEndsWithInStringArray(name, mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
                                    Intent intent = OpenFiles.getApkFileIntent(mContext, new File(path));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContext, getResources().getString(R.string.file_canot_open), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.file_unexist), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Redraws the download list; skipped when an early return above fires.
                mDownloadSectionAdapter.setData(downloadInfos);
            }
        });

        // Long press on the download list: it leaves edit mode and clears all download selections
        // if edit mode is on; otherwise it enters edit mode and checks the pressed row. Returning
        // true keeps a click from also firing.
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

                    // Header rows fall through both branches, so edit mode starts with nothing
                    // checked.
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

                    // Bottom-bar state after the long-press selection, following the same three
                    // cases as a tap.
                    if (mSelectDownloadInfos.size() > 0) {
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }else if (mSelectDownloadInfos.size()==0&&mSelectDownloadingInfos.size()>0){
                        mBottomDelete.setEnabled(true);
                        mBottomPause.setEnabled(true);
                        mBottomStart.setEnabled(true);
                    }else if (mSelectDownloadInfos.size() == 0 && mSelectDownloadingInfos.size() == 0) {
                        mBottomDelete.setEnabled(false);
                        mBottomPause.setEnabled(false);
                        mBottomStart.setEnabled(false);
                    }

                    // Recomputes the select-all icon so that a list holding a single transfer
                    // shows as fully selected right away.
                    if ((mSelectDownloadingInfos.size() + mSelectDownloadInfos.size() + getDownloadHeaderCount(downloadInfos)) == downloadInfos.size()) {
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

        // The upload tab is shown first, in line with isUpload starting as true.
        showIsUpload(true);
        view.findViewById(R.id.item_download_bottom_pause).setOnClickListener(this);
        view.findViewById(R.id.item_download_bottom_start).setOnClickListener(this);
        view.findViewById(R.id.item_download_bottom_delete).setOnClickListener(this);

        // These empty-state views are used by the load callbacks and by showContent, which all run
        // after initView has returned.
        mDownloadNoContent = (RelativeLayout)view.findViewById(R.id.transport_download_nocontent);
        mUploadNoContent = (RelativeLayout)view.findViewById(R.id.transport_upload_nocontent);
    }

    /**
     * Starts both loads; each calls startLoad, which shows the progress dialog, and whichever
     * finishes last hides it.
     */
    public void initData() {
        getUploadInfoList();
        getDownloadInfoList();
    }

    /**
     * Counts header rows (type 1 and type 0) so the select-all test can exclude them. With both
     * sections present the result is 2. With only in-progress uploads it is 1, because
     * checkUploadHeaderStatusAndShowNoContent removes the header of an empty section.
     */
    private int getUploadHeaderCount(ArrayList<UploadInfo> infos){
        int uploadingHeader = 0;
        int uploadedHeader = 0;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getType() == 1) {
                uploadingHeader++;
            } else if (infos.get(i).getType() == 0) {
                uploadedHeader++;
            }
        }
        LogUtil.d(TransportFragment.class,"getHeaderStatus is enter "+"uploadingHeader:"+uploadingHeader+"--uploadedHeader:"+uploadedHeader);
        return uploadingHeader+uploadedHeader;
    }

    /**
     * Same count for downloads. The loop bound is taken from downloadInfos while rows are read
     * from infos; both callers pass downloadInfos, so the two match.
     */
    private int getDownloadHeaderCount(ArrayList<DownloadInfo> infos){
        int downloadingHeader = 0;
        int downloadedHeader = 0;
        for (int i = 0; i < downloadInfos.size(); i++) {
            if (infos.get(i).getType() == 1) {
                downloadingHeader++;
            } else if (infos.get(i).getType() == 0) {
                downloadedHeader++;
            }
        }
        return downloadingHeader + downloadedHeader;
    }

    /**
     * For each direction, shows the no-content view when its list is empty and the list otherwise.
     * INVISIBLE keeps the layout space, so the views switch without shifting anything.
     */
    public void showContent() {
        if (uploadInfos != null && uploadInfos.size() == 0) {
            mUploadNoContent.setVisibility(View.VISIBLE);
            mSectionUploadListView.setVisibility(View.INVISIBLE);
        } else if (uploadInfos != null && uploadInfos.size() > 0) {
            mUploadNoContent.setVisibility(View.INVISIBLE);
            mSectionUploadListView.setVisibility(View.VISIBLE);
        }

        if(downloadInfos!=null&&downloadInfos.size()==0){
            mDownloadNoContent.setVisibility(View.VISIBLE);
            mSectionDownloadListView.setVisibility(View.INVISIBLE);
        }else if(downloadInfos!=null&&downloadInfos.size()>0){
            mDownloadNoContent.setVisibility(View.INVISIBLE);
            mSectionDownloadListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entering edit mode swaps the title menu for the select-all icon and cancel text. It shows
     * the bottom bar with every action disabled until a row is checked, and pads both containers
     * by the bar's height so the last rows stay reachable above it. Leaving edit mode reverses
     * this and removes the padding. editMode is written last.
     */
    private void showEditMode(boolean mode) {
        if (mode) {
            editAllMode = false;
            mSelectAll.setVisibility(View.VISIBLE);
            mMenu.setVisibility(View.INVISIBLE);
            mChoice.setVisibility(View.INVISIBLE);

            mSelectAll.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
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
        editMode = mode;
    }

    /**
     * Asks DownloadManager for the download rows through callbacks, tracking the shared progress
     * dialog with isGetDownloadInfos.
     */
    public void getDownloadInfoList() {
        DownloadManager.getInstance(mContext).getDownloadInfos(new DownloadManager.OnGetDownloadInfoListener() {
            @Override
            public void startLoad() {
                isGetDownloadInfos = true;
                showCustomProgressDialog(false);
                LogUtil.d(TransportFragment.class,"getDownloadInfoList startLoad is enter time"+System.currentTimeMillis());
            }

            @Override
            public void finishLoad(ArrayList<DownloadInfo> infos) {
                isGetDownloadInfos = false;
                if(!isGetUploadInfos){
                    hideCustomProgressDialog();
                }
                LogUtil.d(TransportFragment.class,"getDownloadInfoList finishLoad is enter infos time"+System.currentTimeMillis());
                // A null result leaves the current rows and views untouched. Otherwise the list is
                // rebuilt in place from clone() of each info, so the adapter keeps the same list
                // object.
                if (infos != null) {
                    downloadInfos.clear();
                    for (DownloadInfo info:infos){
                        downloadInfos.add(info.clone());
                    }
                    mDownloadSectionAdapter.setData(downloadInfos);
                    // The no-content view replaces the list when the load returns no rows.
                    if(downloadInfos!=null&&downloadInfos.size()==0){
                        mDownloadNoContent.setVisibility(View.VISIBLE);
                        mSectionDownloadListView.setVisibility(View.INVISIBLE);
                    }else if(downloadInfos!=null&&downloadInfos.size()>0){
                        mDownloadNoContent.setVisibility(View.INVISIBLE);
                        mSectionDownloadListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Loads the upload rows the same way and also updates the edit button, which is enabled only
     * when there are rows.
     */
    public void getUploadInfoList() {
        UploadManager.getInstance(mContext).getUploadInfos(new UploadManager.OnGetUploadInfoListener() {
            @Override
            public void startLoad() {
                isGetUploadInfos = true;
                showCustomProgressDialog(false);
                LogUtil.d(TransportFragment.class,"getUploadInfoList startLoad time"+System.currentTimeMillis());
            }

            @Override
            public void finishLoad(ArrayList<UploadInfo> infos) {
                isGetUploadInfos = false;
                if(!isGetDownloadInfos){
                    hideCustomProgressDialog();
                }
                // As with downloads, a null result keeps the old rows. Otherwise the list is
                // refilled in place from each info's clone().
                if (infos != null) {
                    uploadInfos.clear();
                    for (UploadInfo info:infos){
                        uploadInfos.add(info.clone());
                    }
                    LogUtil.d(TransportFragment.class,"getUploadInfoList finishLoad " + infos.size()+"--"
                            +"time"+System.currentTimeMillis()+mSelectuploadingInfos.size()+"--"+mSelectuploadInfos.size()
                    );

                    mUploadSectionAdapter.setData(uploadInfos);

                    if(uploadInfos!=null&&uploadInfos.size()==0){
                        mUploadNoContent.setVisibility(View.VISIBLE);
                        mSectionUploadListView.setVisibility(View.INVISIBLE);
                        mChoice.setEnabled(false);
                    }else if(uploadInfos!=null&&uploadInfos.size()>0){
                        mUploadNoContent.setVisibility(View.INVISIBLE);
                        mSectionUploadListView.setVisibility(View.VISIBLE);
                        mChoice.setEnabled(true);
                    }

                    // After a reload on the upload tab in edit mode, the select-all icon returns
                    // to unchecked and editAllMode to false. A later select-all tap therefore
                    // selects rather than clears.
                    if (isUpload) {
                        if (editMode) {
                            mSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.common_title_check_all_n));
                            editAllMode = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * Highlights the chosen tab's title and underline, shows its container and hides the other
     * one. The edit button is enabled only when that tab's list has rows.
     */
    private void showIsUpload(boolean upload) {
        if (upload) {
            mUPload.setTextColor(mContext.getResources().getColor(R.color.common_title));
            mDownload.setTextColor(mContext.getResources().getColor(R.color.hint_device_text));
            mDownloadContainer.setVisibility(View.INVISIBLE);
            mUploadContainer.setVisibility(View.VISIBLE);
            mDownloadLine.setVisibility(View.INVISIBLE);
            mUploadLine.setVisibility(View.VISIBLE);
            if(uploadInfos != null && uploadInfos.size()==0){
                mChoice.setEnabled(false);
            }else{
                mChoice.setEnabled(true);
            }
        } else {
            mUPload.setTextColor(mContext.getResources().getColor(R.color.hint_device_text));
            mDownload.setTextColor(mContext.getResources().getColor(R.color.common_title));
            mUploadContainer.setVisibility(View.INVISIBLE);
            mDownloadContainer.setVisibility(View.VISIBLE);
            mDownloadLine.setVisibility(View.VISIBLE);
            mUploadLine.setVisibility(View.INVISIBLE);
            if(downloadInfos != null && downloadInfos.size()==0){
                mChoice.setEnabled(false);
            }else{
                mChoice.setEnabled(true);
            }
        }
    }


    /**
     * Handles every click registered in initView; the ids are layout views from this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Select-all toggles between two states. When editAllMode is set, it clears both
            // selection lists and every checked flag. Otherwise it checks every row, headers
            // included, and rebuilds both selection lists by type. editAllMode is flipped after
            // the switch.
            case R.id.transport_iv_select_all:
                if (isUpload) {
                    if (editAllMode) {
                        mSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_title_check_all_n));
                        mSelectuploadInfos.clear();
                        mSelectuploadingInfos.clear();
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            uploadInfos.get(i).setSelected(false);
                        }
                    } else {
                        mSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_title_check_all_h));
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            uploadInfos.get(i).setSelected(true);
                        }
                        // Rows tapped before are already in the lists, so they are refilled from
                        // scratch.
                        mSelectuploadInfos.clear();
                        mSelectuploadingInfos.clear();
                        for (int i = 0; i < uploadInfos.size(); i++) {
                            if (uploadInfos.get(i).getType() == 3) {
                                mSelectuploadingInfos.add(uploadInfos.get(i));
                            } else if (uploadInfos.get(i).getType() == 2) {
                                mSelectuploadInfos.add(uploadInfos.get(i));
                            }
                        }
                        // After selecting everything the bar follows the usual rule. Example: one
                        // finished and two in-progress rows leave only delete enabled, because a
                        // finished row is among the selection.
                        if (mSelectuploadInfos.size() > 0) {
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        } else if (mSelectuploadInfos.size()==0&&mSelectuploadingInfos.size()>0){
                            mBottomDelete.setEnabled(true);
                            mBottomPause.setEnabled(true);
                            mBottomStart.setEnabled(true);
                        } else if (mSelectuploadInfos.size() == 0 && mSelectuploadingInfos.size() == 0) {
                            mBottomDelete.setEnabled(false);
                            mBottomPause.setEnabled(false);
                            mBottomStart.setEnabled(false);
                        }
                    }
                    mUploadSectionAdapter.setData(uploadInfos);
                } else {
                    // Download side of select-all, with the same clear-or-fill logic over
                    // downloadInfos and the download selection lists.
                    if (editAllMode) {
                        mSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_title_check_all_n));
                        mSelectDownloadingInfos.clear();
                        mSelectDownloadInfos.clear();
                        for (int i = 0; i < downloadInfos.size(); i++) {
                            downloadInfos.get(i).setSelected(false);
                        }
                    } else {
                        mSelectAll.setImageDrawable(mContext.getResources().getDrawable(R.drawable.common_title_check_all_h));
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
                        } else if (mSelectDownloadInfos.size()==0&&mSelectDownloadingInfos.size()>0){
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
                // Flipped here instead of in each branch, so one tap always moves the icon state
                // to the opposite value.
                editAllMode = !editAllMode;
                break;
            case R.id.transport_iv_menu:
                // The cast requires the host activity to be MainActivity; any other host throws
                // ClassCastException here.
                MainActivity activity = (MainActivity) getActivity();

                activity.switchContent(HomeFragment.newInstance());
                break;
            // Tab changes are ignored in edit mode, which keeps the selection lists tied to the
            // tab they were made on. The inner check only ever sets isUpload to true.
            case R.id.transport_rl_upload:
                if (!editMode) {
                    if (!isUpload) {
                        isUpload = !isUpload;
                    }
                    showIsUpload(isUpload);
                }
                break;
            // Switches to the download tab, again only outside edit mode; the inner check only
            // ever sets isUpload to false.
            case R.id.transport_rl_download:
                if (!editMode) {
                    if (isUpload) {
                        isUpload = !isUpload;
                    }
                    showIsUpload(isUpload);
                }
                break;
            // Enters edit mode with nothing checked, on the adapter of the visible tab only.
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
            // Uploads get the plain confirm dialog. Downloads get the dialog with the
            // delete-local-file checkbox that drives deleteExits.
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
     * Leaves edit mode and clears the checked flags and both selection lists of the visible tab,
     * then redraws its adapter without checkboxes.
     */
    private void clickCancel() {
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
     * The task receives the current tab flag and reads the fragment's selection lists while
     * running.
     */
    private void start() {
        new StartTask().execute(isUpload);
    }

    /**
     * Same pattern as start(), running PauseTask for the current tab.
     */
    private void pause() {
        new PauseTask().execute(isUpload);
    }

    /**
     * Builds a confirm dialog for deleting uploads. Confirm closes it and runs DeleteAsyncTask
     * with true. The view and listeners are built on every call, but a dialog is shown only if
     * none is already open.
     */
    private void showUploadDelete(){

        View view = View.inflate(mContext, R.layout.dialog_delete, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUploadDeleteDialog.dismiss();
                mUploadDeleteDialog = null;
                new DeleteAsyncTask().execute(true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finished uploads queued by the header or the adapter are not kept for later.
                if (!editMode) mSelectuploadInfos.clear();
                mUploadDeleteDialog.dismiss();
                mUploadDeleteDialog = null;
            }
        });

        if (mUploadDeleteDialog == null) {
            mUploadDeleteDialog = new CustomDialog(mContext, 0, 0, view, R.style.settings_style);
            mUploadDeleteDialog.show();
        }
    }

    /**
     * The isUpload parameter shadows the field, and every call shown passes false. In edit mode
     * the dialog opens only when at least one in-progress download is checked.
     */
    private void showDelete(final boolean isUpload) {
        if (editMode) {
            if(mSelectDownloadingInfos == null || mSelectDownloadingInfos.size()==0){
                return;
            }
        }

        View view = View.inflate(mContext, R.layout.dialog_delete_origin, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        final ImageView mSelect = (ImageView) view.findViewById(R.id.dialog_delete_select);

        // The checkbox image starts from deleteExits, so a value left from an earlier dialog shows
        // up as checked.
        if (deleteExits) {
            mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
        } else {
            mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
                // Confirm runs the delete with the parameter value, not the current tab.
                new DeleteAsyncTask().execute(isUpload);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel here clears both finished-row lists whatever the mode, and resets the
                // checkbox flag.
                mSelectDownloadInfos.clear();
                mSelectuploadInfos.clear();
                deleteExits = false;
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }
        });

        // The checkbox changes only deleteExits and its own image; the value is read later by
        // DeleteAsyncTask.
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteExits) {
                    mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
                } else {
                    mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
                }
                deleteExits = !deleteExits;
            }
        });

        if (mDeleteDialog == null) {
            mDeleteDialog = new CustomDialog(mContext, 0, 0, view, R.style.settings_style);
            mDeleteDialog.show();
        }
    }

    /**
     * Delete dialog for the bottom-bar button on the download tab. It has no edit-mode
     * precondition, and confirm runs the delete for the tab shown at that moment.
     */
    private void delete() {
        View view = View.inflate(mContext, R.layout.dialog_delete_origin, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        final ImageView mSelect = (ImageView) view.findViewById(R.id.dialog_delete_select);

        if (deleteExits) {
            mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
        } else {
            mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
        }

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
                // With no parameter in this method, isUpload here is the fragment's field, read
                // when confirm is tapped.
                new DeleteAsyncTask().execute(isUpload);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode the rows stay checked, so their selection is kept for the next
                // delete.
                if (!editMode) {
                    mSelectDownloadInfos.clear();
                    mSelectuploadInfos.clear();
                }
                deleteExits = false;
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }
        });

        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteExits) {
                    mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_n));
                } else {
                    mSelect.setImageDrawable(mContext.getApplicationContext().getResources().getDrawable(R.drawable.home_pop_choice_h));
                }
                deleteExits = !deleteExits;
            }
        });

        if (mDeleteDialog == null) {
            mDeleteDialog = new CustomDialog(mContext, 0, 0, view, R.style.settings_style);
            mDeleteDialog.show();
        }
    }

    /**
     * Removes the header of each download section that has no rows. The in-progress header (type
     * 1) goes when no type-3 rows remain, and the finished header (type 0) when no type-2 rows
     * remain. Returns true when no transfer rows are left, or when infos is null. Example: [1, 3,
     * 0] has no type-2 rows, so the type-0 header is removed and false is returned.
     */
    private boolean checkDownloadHeaderStatusAndShowNoContent(ArrayList<DownloadInfo> infos){
        boolean flag = true;
        if (infos != null) {
            int downloadingCount = 0;
            int downloadedCount = 0;
            // The loop bound is downloadInfos.size(); the only caller passes downloadInfos itself.
            for (int i = 0; i < downloadInfos.size(); i++) {
                if (infos.get(i).getType() == 3) {
                    downloadingCount++;
                } else if (infos.get(i).getType() == 2) {
                    downloadedCount++;
                }
            }

            if (downloadingCount == 0) {
                // Iterator.remove is used because removing from the list inside a for-each loop
                // would throw ConcurrentModificationException.
                Iterator<DownloadInfo> iterator = infos.iterator();
                while (iterator.hasNext()){
                    DownloadInfo next = iterator.next();
                    if(next!=null&&next.getType()==1){
                        iterator.remove();
                    }
                }
            }

            if (downloadedCount == 0) {
                Iterator<DownloadInfo> iterator = infos.iterator();
                while (iterator.hasNext()){
                    DownloadInfo next = iterator.next();
                    if(next!=null&&next.getType()==0){
                        iterator.remove();
                    }
                }
            }

            // True only when both counts are zero, meaning the list held nothing but headers.
            flag = (downloadingCount + downloadedCount > 0) ? false : true;
        }

        return flag;
    }

    /**
     * Upload twin of the download check. It removes the header of any empty section and reports
     * whether no transfer rows remain, returning true for a null list. Example: [1, 3, 3] keeps
     * the type-1 header and returns false.
     */
    private boolean checkUploadHeaderStatusAndShowNoContent(ArrayList<UploadInfo> infos){

        boolean flag = true;
        if (infos != null) {
            int uploadingCount = 0;
            int uploadedCount = 0;
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getType() == 3) {
                    uploadingCount++;
                } else if (infos.get(i).getType() == 2) {
                    uploadedCount++;
                }
            }

            if (uploadingCount == 0) {
                Iterator<UploadInfo> iterator = infos.iterator();
                while (iterator.hasNext()){
                    UploadInfo next = iterator.next();
                    if(next!=null&&next.getType()==1){
                        iterator.remove();
                    }
                }
            }

            if (uploadedCount == 0) {
                Iterator<UploadInfo> iterator = infos.iterator();
                while (iterator.hasNext()){
                    UploadInfo next = iterator.next();
                    if(next!=null&&next.getType()==0){
                        iterator.remove();
                    }
                }
            }

            flag = (uploadingCount + uploadedCount > 0) ? false : true;
        }

        return flag;
    }

    /**
     * In edit mode, back leaves edit mode and returns false; otherwise the base class decides.
     */
    @Override
    public boolean onBackPress() {
        boolean result;
        if (editMode) {
            clickCancel();
            result = false;
        } else {
            result = super.onBackPress();
        }
        return result;
    }

    /**
     * Deletes the selected transfers in the background, then drops them from the local list,
     * leaves edit mode and removes the headers of emptied sections. showEditMode(false) runs only
     * in onPostExecute, so doInBackground still sees the editMode value from when the dialog was
     * confirmed.
     */
    class DeleteAsyncTask extends AsyncTask<Boolean,Void,Void>{

        /**
         * Copied from the first parameter in doInBackground and read by onPostExecute; it shadows
         * the fragment's field.
         */
        private boolean isUpload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d(TransportFragment.class,"DeleteAsyncTask onPreExecute is enter");
            showCustomProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            isUpload = params[0];
            try {
                if (isUpload) {
                    // In edit mode, checked in-progress uploads are cancelled through
                    // UploadManager. Checked finished uploads lose their database record, looked
                    // up by URL and upload path.
                    if (editMode) {

                        for (int i = 0; i < mSelectuploadingInfos.size(); i++) {
                            LogUtil.d(TransportFragment.class,"DeleteAsyncTask status"+mSelectuploadingInfos.get(i).getStatus()+"--url:"+mSelectuploadingInfos.get(i).getUrl());
                            UploadManager.getInstance(mContext).delete(mSelectuploadingInfos.get(i));
                        }

                        for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                            NAS_SqlTool.getInstance(mContext.getApplicationContext()).deleteUploadInfo(mSelectuploadInfos.get(i).getUrl(),mSelectuploadInfos.get(i).getUploadPath());
                        }
                    } else {
                        // Outside edit mode only finished rows are queued. Of those, only entries
                        // with status 2 are removed from the database, but onPostExecute drops
                        // every queued row from the list.
                        for (int i = 0; i < mSelectuploadInfos.size(); i++) {
                            if (mSelectuploadInfos.get(i).getStatus() == 2) {
                                NAS_SqlTool.getInstance(mContext.getApplicationContext()).deleteUploadInfo(mSelectuploadInfos.get(i).getUrl(),mSelectuploadInfos.get(i).getUploadPath());
                            }
                        }
                    }
                } else {
                    if (editMode) {
                        // Checked in-progress downloads are handed to DownloadManager.delete,
                        // which happens only in edit mode.
                        for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                            DownloadManager.getInstance(mContext).delete(mSelectDownloadingInfos.get(i));
                        }

                        for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                            // With the checkbox set, the record is deleted and the local file and
                            // its partial ".tmp" file are removed. Example: folder "/sdcard/d" and
                            // name "a.mp3" give "/sdcard/d/a.mp3" and "/sdcard/d/a.mp3.tmp".
                            // Without the checkbox, the record is only marked invisible and the
                            // file stays.
                            if (deleteExits) {
                                NAS_SqlTool.getInstance(mContext.getApplicationContext()).deleteDownloadInfoByUrl(mSelectDownloadInfos.get(i).getUrl());
                                String path = CacheUtils.getDownloadFoldPath(mContext.getApplicationContext(),mSelectDownloadInfos.get(i).getsaveType()) + "/" + mSelectDownloadInfos.get(i).getFileName();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                String tmpPath = path + ".tmp";
                                File tmpfile = new File(tmpPath);
                                if (tmpfile.exists()) {
                                    tmpfile.delete();
                                }
                            } else {
                                NAS_SqlTool.getInstance(mContext.getApplicationContext()).updateDownloadedInfoInvisibleByUrl(mSelectDownloadInfos.get(i).getUrl());
                            }
                        }
                    } else {
                        // Outside edit mode the same finished-download handling applies to the
                        // rows queued by the header or the adapter.
                        for (int i = 0; i < mSelectDownloadInfos.size(); i++) {
                            if (deleteExits) {
                                NAS_SqlTool.getInstance(mContext.getApplicationContext()).deleteDownloadInfoByUrl(mSelectDownloadInfos.get(i).getUrl());

                                String path = CacheUtils.getDownloadFoldPath(mContext.getApplicationContext(),mSelectDownloadInfos.get(i).getsaveType()) + "/" + mSelectDownloadInfos.get(i).getFileName();
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                                String tmpPath = path + ".tmp";
                                File tmpfile = new File(tmpPath);
                                if (tmpfile.exists()) {
                                    tmpfile.delete();
                                }
                            } else {
                                NAS_SqlTool.getInstance(mContext.getApplicationContext()).updateDownloadedInfoInvisibleByUrl(mSelectDownloadInfos.get(i).getUrl());
                            }
                        }
                    }
                }
            }catch (Exception e){
                    e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.d(TransportFragment.class,"DeleteAsyncTask onPostExecute is enter");
            hideCustomProgressDialog();

            // Local rows are removed with List.remove(Object), so each selected entry matches its
            // row through equals. Outside edit mode only the finished-row list is used.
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

            // The checkbox flag is reset and edit mode is left before the header pruning, so both
            // happen even when the early return below fires.
            deleteExits = false;
            showEditMode(false);

            if (isUpload) {
                // When only headers remain, the list is cleared and the empty view is shown
                // directly. The method then returns before showContent, which would set the same
                // visibility.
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
            showContent();
        }
    }

    /**
     * Resumes the checked in-progress transfers in the background. A task cancelled before it
     * starts returns false without calling any manager.
     */
    class StartTask extends AsyncTask<Boolean,Void,Boolean>{
        boolean upload;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if(isCancelled()){
                return false;
            }
            this.upload = params[0];
            if (upload) {
                // Each upload is resumed one at a time by handing UploadManager the row object
                // itself.
                for (int i = 0; i < mSelectuploadingInfos.size(); i++) {
                    UploadManager.getInstance(mContext).resume(mSelectuploadingInfos.get(i));
                }
            } else {
                // A download is resumed by URL and save type, not by passing the DownloadInfo itself.
                for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                    DownloadManager.getInstance(mContext).resume(mSelectDownloadingInfos.get(i).getUrl(), mSelectDownloadingInfos.get(i).getsaveType());
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideCustomProgressDialog();
            // onPostExecute leaves edit mode and clears every checked flag. Rows that equal a
            // resumed entry get status 0, so the list shows the change before the next reload.
            showEditMode(false);

            // This branch reads the fragment's isUpload field, not the upload value saved from the
            // task parameter.
            if (isUpload) {
                for (int i = 0; i < uploadInfos.size(); i++) {
                    uploadInfos.get(i).setSelected(false);
                    for (int j = 0; j < mSelectuploadingInfos.size(); j++) {
                        if (mSelectuploadingInfos.get(j).equals(uploadInfos.get(i))) {
                            uploadInfos.get(i).setStatus(0);
                        }
                    }
                }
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
     * Pauses the checked in-progress transfers in the background. It then leaves edit mode and
     * clears the checked flags and the in-progress selection, without changing any row's status.
     */
    class PauseTask extends AsyncTask<Boolean,Void,Boolean>{

        boolean upload;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if(isCancelled()){
                return false;
            }
            upload = params[0];
            if (upload) {
                // Uploads are paused as one batch: a list of clone() of each selected info goes to
                // UploadManager in a single call.
                ArrayList<UploadInfo> pauseSelectInfos = new ArrayList<>();
                // With nothing selected, UploadManager is not called at all.
                if (mSelectuploadingInfos != null && mSelectuploadingInfos.size() > 0) {
                    for (UploadInfo info:mSelectuploadingInfos){
                        pauseSelectInfos.add(info.clone());
                    }
                    UploadManager.getInstance(mContext).pauseUploadInfos(pauseSelectInfos);
                }
            } else {
                // Downloads are paused one call per selected DownloadInfo.
                for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                    DownloadManager.getInstance(mContext).pause(mSelectDownloadingInfos.get(i));
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            hideCustomProgressDialog();
            showEditMode(false);

            // As in StartTask, the fragment's isUpload picks which list is reset; only the
            // in-progress selection is cleared.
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
}
