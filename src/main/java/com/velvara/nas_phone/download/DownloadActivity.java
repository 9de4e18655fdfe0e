/*
 * Shows the device's downloads as one sectioned list: in-progress and finished records are fetched
 * in the background by GetMsgAsyncTask and merged by makeMsgList into downloadingInfos, with a
 * header row before each non-empty section. After onResume, a one-second Timer posts UPDATE_VIEW
 * to mHandler, which starts a new fetch only when the previous one has finished and edit mode is
 * off. In edit mode, row clicks and select-all fill two selection lists, matched across refreshes
 * by name. The bottom bar and the adapter's delete callback act on those selections through
 * DeleteAsyncTask and PauseAndContinueAsyncTask, and each of these tasks leaves edit mode when it
 * finishes.
 */
package com.velvara.nas_phone.download;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.ActionItem;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.PinnedSectionListView;
import com.velvara.nas_phone.widget.TitlePopup;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * @ClassName: DownloadActivity
 * @Description: 下载界面
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bottom-bar looks passed to showBottomStatus: CLICKABLE shows all three buttons active,
     * SOMECLICKABLE shows only delete active, and UNCLICKABLE shows all three greyed. Only the
     * images change; no view is enabled or disabled here.
     */
    private final int STATUS_CLICKABLE = 1;
    private final int STATUS_SOMECLICKABLE = 2;
    private final int STATUS_UNCLICKABLE = 3;

    private ImageView mMenu;
    private TextView mCancel;
    private ImageView mChoice;

    private ImageView mMenuADD;
    private ImageView mSelectAll;
    private LinearLayout mBottom;
    private ImageView mBottomPause;
    private ImageView mBottomStart;
    private ImageView mBottomDelete;
    private PinnedSectionListView mListView;
    private DownloadAdapter mAdapter;
    private TitlePopup titlePopup;

    private RelativeLayout mNoContent;

    private ImageView mFailImg;
    private TextView mFailContent;

    /**
     * Set only by showEditMode. While true, row clicks toggle selection and the periodic refresh
     * is skipped, so the list cannot be rebuilt under the user's selection.
     */
    private boolean editMode;

    /**
     * True when every data row is selected, so the select-all button clears the selection on its
     * next press instead of selecting all. showEditMode(false) resets it.
     */
    private boolean editAllMode;

    /**
     * Raw in-progress and finished records from the last fetch. They are replaced, not appended
     * to, on every fetch.
     */
    private ArrayList<MsgInfo> mDownloadingMsgInfo = new ArrayList<>();
    private ArrayList<MsgInfo> mDownloadedMsgInfo = new ArrayList<>();
    /**
     * Merged list the adapter displays and the list's click positions index into. It holds header
     * rows as well as data rows.
     */
    private ArrayList<MsgInfo> downloadingInfos = new ArrayList<>();
    /**
     * Current selections, split by section. Rows are compared by name, not by reference.
     */
    private ArrayList<MsgInfo> mSelectDownloadingInfos = new ArrayList<>();
    private ArrayList<MsgInfo> mSelectDownloadedInfos = new ArrayList<>();

    private Timer timer = null;

    /**
     * True while a fetch's background work is running, so the handler does not start an
     * overlapping fetch.
     */
    private boolean isGetData = false;

    private static final int UPDATE_VIEW = 1;

    /**
     * Whether makeMsgList added a header row for each section. onItemClick uses these to count
     * header rows when it decides whether every data row is selected.
     */
    private boolean hasDownloading;
    private boolean hasDownloaded;

    /**
     * Limits the progress dialog to the first fetch, so the one-second refreshes do not keep
     * flashing it.
     */
    private boolean firstIn = true;

    private GetMsgAsyncTask mAsyncTask;

    /**
     * Number of paused in-progress records counted by the last makeMsgList. It is compared with
     * the section size to decide the adapter's start-all state.
     */
    private int pauseCount = 0;

    private CustomDialog mDeleteDeviceDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        initData();
    }

    /**
     * 初始化图形
     */
    private void initView() {
        mMenuADD = (ImageView) findViewById(R.id.activity_download_iv_menu_add);
        mMenuADD.setOnClickListener(this);
        mNoContent = (RelativeLayout) findViewById(R.id.activity_download_nocontent);
        mNoContent.setOnClickListener(this);
        mFailImg = (ImageView) findViewById(R.id.no_content_img);
        mFailContent = (TextView) findViewById(R.id.no_content_title);
        mListView = (PinnedSectionListView) findViewById(R.id.activity_download_listview);
        mSelectAll = (ImageView) findViewById(R.id.activity_download__iv_select_all);
        mSelectAll.setOnClickListener(this);
        mMenu = (ImageView) findViewById(R.id.activity_download_iv_menu);
        mMenu.setOnClickListener(this);
        mChoice = (ImageView) findViewById(R.id.activity_download_iv_menu_choice);
        mChoice.setOnClickListener(this);
        mChoice.setEnabled(false);
        mCancel = (TextView) findViewById(R.id.activity_download_iv_menu_cancel);
        mCancel.setOnClickListener(this);
        mBottom = (LinearLayout) findViewById(R.id.transport_bottom);
        mBottomPause = (ImageView) findViewById(R.id.item_download_bottom_pause);
        mBottomStart = (ImageView) findViewById(R.id.item_download_bottom_start);
        mBottomDelete = (ImageView) findViewById(R.id.item_download_bottom_delete);
        mBottomPause.setOnClickListener(this);
        mBottomStart.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside edit mode a row click changes no selection; the adapter is only handed
                // the list again.
                if (editMode) {
                    //点击item加入或移除选中项
                    if (downloadingInfos.get(position).getType() == MsgInfo.DOWNLOADING) {
                        if (downloadingInfos.get(position).isSelected) {
                            downloadingInfos.get(position).setSelected(false);
                            for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {
                                // Deselecting removes the matching entry from the selection list
                                // by name, because the row object may differ from the one stored
                                // when it was selected.
                                if (downloadingInfos.get(position).name.equals(mSelectDownloadingInfos.get(i).name)) {
                                    mSelectDownloadingInfos.remove(i);
                                }
                            }
                        } else {
                            downloadingInfos.get(position).setSelected(true);
                            mSelectDownloadingInfos.add(downloadingInfos.get(position));
                        }
                    } else if (downloadingInfos.get(position).getType() == MsgInfo.DOWNLOADED) {
                        if (downloadingInfos.get(position).isSelected) {
                            downloadingInfos.get(position).setSelected(false);
                            for (int i = 0; i < mSelectDownloadedInfos.size(); i++) {
                                if (downloadingInfos.get(position).name.equals(mSelectDownloadedInfos.get(i).name)) {
                                    mSelectDownloadedInfos.remove(i);
                                }
                            }
                        } else {
                            downloadingInfos.get(position).setSelected(true);
                            mSelectDownloadedInfos.add(downloadingInfos.get(position));
                        }
                    }


                    // Any finished record in the selection greys out pause and resume and leaves
                    // only delete active. An all-in-progress selection enables everything, and an
                    // empty one greys everything.
                    if (mSelectDownloadingInfos.size() > 0 && mSelectDownloadedInfos.size() > 0) {
                        showBottomStatus(STATUS_SOMECLICKABLE);
                    } else if (mSelectDownloadingInfos.size() > 0 && mSelectDownloadedInfos.size() == 0) {
                        showBottomStatus(STATUS_CLICKABLE);
                    } else if (mSelectDownloadingInfos.size() == 0 && mSelectDownloadedInfos.size() > 0) {
                        showBottomStatus(STATUS_SOMECLICKABLE);
                    } else if (mSelectDownloadingInfos.size() == 0 && mSelectDownloadedInfos.size() == 0) {
                        showBottomStatus(STATUS_UNCLICKABLE);
                    }
                    LogUtil.d(DownloadActivity.class, "selectDownloadingInfos:" + mSelectDownloadingInfos.size() +
                            "--selectDownloadedInfos:" + mSelectDownloadedInfos.size() + "--downloading:" + downloadingInfos.size());

                    // The merged list also contains one header row per non-empty section, so those
                    // rows are added before the comparison. Example: 2 in-progress and 1 finished
                    // record give 5 rows; selecting all 3 gives 3 + 2 = 5, so the check-all icon
                    // is shown.
                    int count = 0;
                    if (hasDownloading) {
                        count = count + 1;
                    }
                    if (hasDownloaded) {
                        count = count + 1;
                    }
                    if (mSelectDownloadingInfos.size() + mSelectDownloadedInfos.size() + count == downloadingInfos.size()) {
                        mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_h));
                        editAllMode = true;
                    } else {
                        mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
                        editAllMode = false;
                    }
                }
                mAdapter.setData(downloadingInfos);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check stops a second timer being stacked if onResume runs while one is still
        // live. onPause and onDestroy cancel it and null it.
        if (timer == null) {
            timer = new Timer();
            // Fires at once and then every 1000 ms. TimerTask.run executes on the timer's own
            // thread, so it only posts a message and leaves all UI and list work to the handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(UPDATE_VIEW);
                }
            }, 0, 1000);
        }
    }

    /**
     * 设置底部栏状态
     */
    public void showBottomStatus(int type) {
        switch (type) {
            case STATUS_CLICKABLE:
                mBottomDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                mBottomPause.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_play_selector));
                mBottomStart.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_pause_selector));
                break;
            case STATUS_SOMECLICKABLE:
                mBottomDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_selector));
                mBottomPause.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_play_d));
                mBottomStart.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_pause_d));
                break;
            case STATUS_UNCLICKABLE:
                mBottomDelete.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_delete_d));
                mBottomPause.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_play_d));
                mBottomStart.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.common_softkey_pause_d));
                break;
        }
    }

    /**
     * 显示编辑模式
     */
    private void showEditMode(boolean mode) {
        if (mode) {
            mSelectAll.setVisibility(View.VISIBLE);
            mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
            mMenu.setVisibility(View.INVISIBLE);
            mChoice.setVisibility(View.INVISIBLE);
            mCancel.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.VISIBLE);
            // Pads the list by the bar's height so the last rows are not hidden behind the bottom
            // bar while it is shown.
            mListView.setPadding(0, 0, 0, mBottom.getHeight());
            mMenuADD.setVisibility(View.INVISIBLE);
        } else {
            // Leaving edit mode drops the select-all state so the next edit session starts from
            // "none selected".
            editAllMode = false;
            mSelectAll.setVisibility(View.INVISIBLE);
            mMenu.setVisibility(View.VISIBLE);
            mChoice.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.INVISIBLE);
            mBottom.setVisibility(View.INVISIBLE);
            mListView.setPadding(0, 0, 0, 0);
            mMenuADD.setVisibility(View.VISIBLE);
        }
        editMode = mode;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mAsyncTask = new GetMsgAsyncTask();
        mAsyncTask.execute();
    }

    /**
     * 合并list
     */
    public void makeMsgList() {
        // Rebuilds the merged list from scratch on every call. Example: in-progress [a (paused),
        // b] and finished [c] give [downloading header, a, b, finished header, c] with pauseCount
        // 1. When both sources are empty the list stays empty and the two has-flags keep their
        // earlier values.
        downloadingInfos.clear();
        pauseCount = 0;
        if (mDownloadingMsgInfo.size() > 0 || mDownloadedMsgInfo.size() > 0) {
            if (mDownloadingMsgInfo != null && mDownloadingMsgInfo.size() > 0) {
                hasDownloading = true;
                MsgInfo info = new MsgInfo();
                info.setType(MsgInfo.DOWNLOADING_HEADER);
                downloadingInfos.add(info);
                for (int i = 0; i < mDownloadingMsgInfo.size(); i++) {
                    // Selections survive a refresh because each fresh record whose name matches a
                    // stored selection is marked selected again before it is added.
                    if (mSelectDownloadingInfos != null && mSelectDownloadingInfos.size() > 0) {
                        for (int k = 0; k < mSelectDownloadingInfos.size(); k++) {
                            if (mDownloadingMsgInfo.get(i).name.equals(mSelectDownloadingInfos.get(k).name)) {
                                mDownloadingMsgInfo.get(i).setSelected(true);
                            }
                        }
                    }
                    // Only in-progress records are counted as paused; the result feeds the
                    // start-all decision in GetMsgAsyncTask.onPostExecute.
                    if (mDownloadingMsgInfo.get(i).getStatus() == MsgInfo.STATUS_PASUE) {
                        pauseCount++;
                    }
                    downloadingInfos.add(mDownloadingMsgInfo.get(i));
                }
            } else {
                hasDownloading = false;
            }
            if (mDownloadedMsgInfo != null && mDownloadedMsgInfo.size() > 0) {
                hasDownloaded = true;
                MsgInfo info = new MsgInfo();
                info.setType(MsgInfo.DOWNLOADED_HEADER);
                downloadingInfos.add(info);
                for (int i = 0; i < mDownloadedMsgInfo.size(); i++) {
                    if (mSelectDownloadedInfos != null && mSelectDownloadedInfos.size() > 0) {
                        for (int k = 0; k < mSelectDownloadedInfos.size(); k++) {
                            if (mDownloadedMsgInfo.get(i).name.equals(mSelectDownloadedInfos.get(k).name)) {
                                mDownloadedMsgInfo.get(i).setSelected(true);
                            }
                        }
                    }
                    downloadingInfos.add(mDownloadedMsgInfo.get(i));
                }
            } else {
                hasDownloaded = false;
            }
        }
    }


    /**
     * 获取正在下载的列表
     */
    private void getMsgDownloadingList() {
        // Empties the previous list object, then replaces the field with the list returned by
        // GetDataManager. The call runs on the fetch task's background thread.
        mDownloadingMsgInfo.clear();
        mDownloadingMsgInfo = GetDataManager.getInstance().getMsgList(1, 31, 0, 1000);
    }

    /**
     * 获取下载完成的列表
     */
    private void getMsgDownloadedList() {
        mDownloadedMsgInfo.clear();
        mDownloadedMsgInfo = GetDataManager.getInstance().getMsgList(2, 32, 0, 1000);
    }

    /**
     * 点击+弹框
     */
    private void showTitlePopup(View view) {
        // The popup is built again on every press, so each press registers a fresh listener and a
        // fresh pair of items.
        initTitlePopup();
        titlePopup.show(view);
    }

    /**
     * 初始化点击+弹框
     */
    private void initTitlePopup() {
        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        titlePopup.addAction(new ActionItem(this, R.string.downmethods_web));
        titlePopup.addAction(new ActionItem(this, R.string.downmethods_bt));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                String title = (String) item.mTitle;
                // Menu entries are told apart by comparing their title text with the string
                // resources, so the compared strings must stay identical to the ones used in
                // addAction.
                if (getResources().getString(R.string.downmethods_web).equals(title)) {
                    Intent intent = new Intent(DownloadActivity.this, EnterWebActivity.class);
                    startActivity(intent);
                } else if (getResources().getString(R.string.downmethods_bt).equals(title)) {
                    Intent intent = new Intent(DownloadActivity.this, EnterBTActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_download__iv_select_all:
                // The select-all button toggles. When all rows are already selected it clears both
                // selection lists, deselects every row and greys the bottom bar.
                if (editAllMode) {
                    mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_n));
                    mSelectDownloadingInfos.clear();
                    for (int i = 0; i < downloadingInfos.size(); i++) {
                        downloadingInfos.get(i).setSelected(false);
                    }
                    mSelectDownloadedInfos.clear();
                    showBottomStatus(STATUS_UNCLICKABLE); //不可操作
                } else {
                    mSelectAll.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_check_all_h));
                    mSelectDownloadingInfos.clear();
                    mSelectDownloadedInfos.clear();
                    // Every row, header rows included, is marked selected, but only rows with a
                    // data type go into the selection lists.
                    for (int i = 0; i < downloadingInfos.size(); i++) {
                        downloadingInfos.get(i).setSelected(true);
                    }
                    for (int i = 0; i < downloadingInfos.size(); i++) {
                        if (downloadingInfos.get(i).getType() == MsgInfo.DOWNLOADING) {
                            mSelectDownloadingInfos.add(downloadingInfos.get(i));
                        } else if (downloadingInfos.get(i).getType() == MsgInfo.DOWNLOADED) {
                            mSelectDownloadedInfos.add(downloadingInfos.get(i));
                        }
                    }
                    if (mSelectDownloadingInfos.size() > 0 && mSelectDownloadedInfos.size() > 0) {
                        showBottomStatus(STATUS_SOMECLICKABLE);
                    } else if (mSelectDownloadingInfos.size() > 0 && mSelectDownloadedInfos.size() == 0) {
                        showBottomStatus(STATUS_CLICKABLE);
                    } else if (mSelectDownloadingInfos.size() == 0 && mSelectDownloadedInfos.size() > 0) {
                        showBottomStatus(STATUS_SOMECLICKABLE);
                    } else if (mSelectDownloadingInfos.size() == 0 && mSelectDownloadedInfos.size() == 0) {
                        showBottomStatus(STATUS_UNCLICKABLE);
                    }
                }
                // Flipped after both branches, so its value reflects the state the button has just
                // applied.
                editAllMode = !editAllMode;
                mAdapter.setData(downloadingInfos);
                break;
            case R.id.activity_download_iv_menu:
                finish();
                break;
            case R.id.activity_download_iv_menu_add:
                showTitlePopup(mMenuADD);
                break;
            case R.id.activity_download_iv_menu_choice:
                // Entering edit mode starts with nothing selected, so the bottom bar begins fully
                // greyed.
                showEditMode(true);
                if (mAdapter != null) {
                    mAdapter.setEditMode(true);
                }
                showBottomStatus(STATUS_UNCLICKABLE);
                break;
            case R.id.activity_download_iv_menu_cancel:
                clickCancel();
                break;
            // This button shows the play image (see showBottomStatus) and calls startAll, which
            // resumes the selected downloads. It does nothing when any finished record is
            // selected.
            case R.id.item_download_bottom_pause:
                if (mSelectDownloadedInfos.size() == 0) {
                    startAll();
                }
                break;
            // This button shows the pause image and calls pauseAll, which pauses the selected
            // downloads. The same finished-record rule applies.
            case R.id.item_download_bottom_start:
                if (mSelectDownloadedInfos.size() == 0) {
                    pauseAll();
                }
                break;
            case R.id.item_download_bottom_delete:
                delete();
                break;
        }
    }

    /**
     * 点击取消
     */
    private void clickCancel() {
        showEditMode(false);
        // Selection flags live on the shared row objects, so they are cleared on every row as well
        // as in the two selection lists.
        for (int i = 0; i < downloadingInfos.size(); i++) {
            downloadingInfos.get(i).setSelected(false);
        }
        if (mSelectDownloadingInfos != null) {
            mSelectDownloadingInfos.clear();
        }
        if (mSelectDownloadedInfos != null) {
            mSelectDownloadedInfos.clear();
        }
        if (mAdapter != null) {
            mAdapter.setEditMode(false);
        }
    }

    /**
     * Whether the delete dialog asks to remove the downloaded files too. It is a field, so the
     * user's last choice carries over to the next dialog; it starts true.
     */
    private boolean deleteExits = true;

    private void delete() {
        // The dialog opens only when at least one record is selected in either section; otherwise
        // the press is ignored.
        if ((mSelectDownloadingInfos != null && mSelectDownloadingInfos.size() != 0)
                || (mSelectDownloadedInfos != null && mSelectDownloadedInfos.size() != 0)) {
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
                    mDeleteDeviceDialog.dismiss();
                    // Passes the checkbox state as the task's only parameter, used as the
                    // delete-file flag for every record.
                    new DeleteAsyncTask().execute(deleteExits);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                    // Outside edit mode the selection was filled by the adapter's delete callback,
                    // so cancelling clears it and it cannot leak into a later action.
                    if (!editMode) {
                        mSelectDownloadingInfos.clear();
                    }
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
            mDeleteDeviceDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
            mDeleteDeviceDialog.show();
        }
    }

    /**
     * 删除
     */
    private class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {
        /**
         * Copies both selection lists when the task is constructed on the UI thread, so the
         * background loop works on a fixed snapshot even after onPostExecute or the user clears
         * the live lists.
         */
        private final ArrayList<MsgInfo> downloadingToDelete = new ArrayList<>(mSelectDownloadingInfos);
        private final ArrayList<MsgInfo> downloadedToDelete = new ArrayList<>(mSelectDownloadedInfos);

        @Override
        protected Void doInBackground(Boolean... params) {
            // Records are deleted by id, one call each, first the in-progress ones and then the
            // finished ones. The return values of deleteDownload are not checked.
            boolean deletefile = params[0];
            for (int i = 0; i < downloadingToDelete.size(); i++) {
                GetDataManager.getInstance().deleteDownload(downloadingToDelete.get(i).id, deletefile);
            }
            for (int i = 0; i < downloadedToDelete.size(); i++) {
                GetDataManager.getInstance().deleteDownload(downloadedToDelete.get(i).id, deletefile);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The list itself is not refetched here; with edit mode off, the next timer tick
            // starts a fetch that drops the deleted records.
            showEditMode(false);
            for (int i = 0; i < downloadingInfos.size(); i++) {
                downloadingInfos.get(i).setSelected(false);
            }

            mSelectDownloadingInfos.clear();
            mSelectDownloadedInfos.clear();
            mAdapter.setEditMode(false);
        }
    }

    private void startAll() {
        LogUtil.d(DownloadActivity.class, "startAll is enter");
        // false means continue: PauseAndContinueAsyncTask passes it as isPauseAll.
        new PauseAndContinueAsyncTask().execute(false);

    }

    private void pauseAll() {
        LogUtil.d(DownloadActivity.class, "pauseAll is enter");
        new PauseAndContinueAsyncTask().execute(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic refresh while the activity is not in the foreground; onResume creates
        // a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back only leaves edit mode and clears the selection; a second Back closes
        // the screen.
        if (editMode) {
            clickCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running fetch; doInBackground checks isCancelled only
        // before it starts fetching.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_VIEW:
                    LogUtil.d(DownloadActivity.class, "handleMessage " + msg.what);
                    // A new fetch starts only when none is in its background phase, the previous
                    // task has reached FINISHED (its onPostExecute has run), and the user is not
                    // selecting rows.
                    if (!isGetData && (mAsyncTask.getStatus() == AsyncTask.Status.FINISHED) && !editMode) {
                        mAsyncTask = new GetMsgAsyncTask();
                        mAsyncTask.execute();
                    }
                    break;
            }
        }
    };

    /**********************
     * 获取下载列表异步任务
     ******************************/
    class GetMsgAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first load shows a progress dialog; hideProgressDialog in onPostExecute
            // closes it.
            if (firstIn) {
                showProgressDialog(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Marks the fetch busy before the two blocking list calls. onPostExecute clears the
            // flag on the UI thread.
            isGetData = true;
            getMsgDownloadedList();
            getMsgDownloadingList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideProgressDialog();
            firstIn = false;
            isGetData = false;
            // The merged list is rebuilt on the UI thread, after both source lists have been
            // replaced.
            makeMsgList();
            boolean startAll = true;
            LogUtil.d(DownloadActivity.class, "onPostExecute pauseCount:" + pauseCount + "--mDownloadingMsgInfo.size():" + mDownloadingMsgInfo.size());
            // startAll is false when every in-progress record is paused, and also when there are
            // none, since 0 == 0. Example: 3 in-progress records with 3 paused give false; with 2
            // paused it stays true.
            if (pauseCount == mDownloadingMsgInfo.size()) {
                startAll = false;
            }
            LogUtil.d(DownloadActivity.class, "onPostExecute startAll:" + startAll);

            // The adapter is created once on the first completed fetch; later fetches only hand it
            // the rebuilt list.
            if (mAdapter == null) {
                mAdapter = new DownloadAdapter(getApplicationContext(), downloadingInfos, new DownloadAdapter.OnAdapterDetailClickListener() {
                    @Override
                    public void onDeleteClick(ArrayList<MsgInfo> info) {
                        // The adapter's delete request replaces the in-progress selection with the
                        // records it passes and opens the same confirmation dialog; a null or
                        // empty list is ignored.
                        if ((info == null) || (info.size() == 0)) {
                            return;
                        }
                        mSelectDownloadingInfos.clear();
                        mSelectDownloadingInfos.addAll(info);
                        delete();
                    }

                    @Override
                    public void onAdapterClickStart() {
                        showProgressDialog(false);
                    }

                    @Override
                    public void onAdapterClickFinish() {
                        hideProgressDialog();
                    }
                });


                LogUtil.d(DownloadActivity.class, "mAdapter null pauseCount:" + pauseCount + "--mSelectDownloadingInfos.size():" + mSelectDownloadingInfos.size());
                mAdapter.setStartAll(startAll);
                mListView.setAdapter(mAdapter);
                // An empty merged list shows the no-content view and disables the button that
                // enters edit mode, so edit mode cannot start with nothing to select.
                if ((downloadingInfos != null) && (downloadingInfos.size() == 0)) {
                    mNoContent.setVisibility(View.VISIBLE);
                    mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
                    mChoice.setEnabled(false);
                } else {
                    mNoContent.setVisibility(View.INVISIBLE);
                    mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_selector));
                    mChoice.setEnabled(true);
                }

            } else {
                mAdapter.setData(downloadingInfos);
                LogUtil.d(DownloadActivity.class, "mAdapter pauseCount:" + pauseCount + "--mSelectDownloadingInfos.size():" + mSelectDownloadingInfos.size());
                mAdapter.setStartAll(startAll);
                if ((downloadingInfos != null) && (downloadingInfos.size() == 0)) {
                    mNoContent.setVisibility(View.VISIBLE);
                    mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_d));
                    mChoice.setEnabled(false);
                } else {
                    mNoContent.setVisibility(View.INVISIBLE);
                    mChoice.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.common_title_choice_selector));
                    mChoice.setEnabled(true);
                }
            }
        }
    }

    class PauseAndContinueAsyncTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Kept from doInBackground so onPostExecute knows which status to set on the selected
         * rows.
         */
        private boolean isPauseAll;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d(DownloadAdapter.class, "PauseAndContinueAsyncTask onPreExecute");
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            isPauseAll = params[0];
            LogUtil.d(DownloadAdapter.class, "PauseAndContinueAsyncTask doInBackground isPauseAll:" + isPauseAll);
            boolean result = false;
            // Works on the live in-progress selection list, not a copy, and sends one request per
            // record. result holds only the last call's return value, and it is false when nothing
            // is selected.
            for (int i = 0; i < mSelectDownloadingInfos.size(); i++) {

                result = GetDataManager.getInstance().pauseOrContinueDownload(isPauseAll, mSelectDownloadingInfos.get(i).id);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success the selected rows' status is set at once, so the list shows the new state
            // before the next fetch. Only selected rows change, and finished rows are never in
            // this selection.
            if (result) {
                for (int i = 0; i < downloadingInfos.size(); i++) {

                    if (downloadingInfos.get(i).isSelected && isPauseAll) {
                        downloadingInfos.get(i).setStatus(MsgInfo.STATUS_PASUE);
                    } else if (downloadingInfos.get(i).isSelected && !isPauseAll) {
                        downloadingInfos.get(i).setStatus(MsgInfo.STATUS_DOWNLOAING);
                    }
                }
            }
            // Like the delete task, this always leaves edit mode and clears every selection,
            // whether or not the requests succeeded.
            showEditMode(false);
            for (int i = 0; i < downloadingInfos.size(); i++) {
                downloadingInfos.get(i).setSelected(false);
            }

            mSelectDownloadingInfos.clear();
            mSelectDownloadedInfos.clear();
            mAdapter.setEditMode(false);
            mAdapter.setData(downloadingInfos);
        }
    }

}
