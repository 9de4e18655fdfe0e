/*
 * Keeps one list, mVideos, that the grid adapter draws and that every load and selection change
 * updates in place, so each change ends with showEditMode or the adapter redrawing. A refresh, a
 * new search or a retry from the empty view starts again at offset 0 and replaces the list, while
 * load-more asks from the current list size and appends. Search, download, delete, clear and
 * empty-view clicks are handed to a VideoController built on this activity; the header buttons are
 * handled in onClick. Deleting asks for confirmation in a dialog, removes the files on a
 * background task and then reloads the first page.
 */
package com.velvara.nas_phone.video.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velvara.library.ui.adapter.HFBaseAdapter;
import com.velvara.library.ui.adapter.MultiItemTypeAdapter;
import com.velvara.library.ui.adapter.ViewHolder;
import com.velvara.library.ui.view.HFRecyclerView;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.NetWorkUtils;
import com.velvara.nas_phone.util.OpenFiles;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.video.beans.VideoBean;
import com.velvara.nas_phone.widget.CustomDialog;

import java.util.ArrayList;

/**
 * The NAS video library (VideoStation), a page at a time, with a search by name. A video plays
 * from the device's HTTP port in the phone's player; in edit mode the selected videos are
 * downloaded to the phone or deleted on the NAS. The upload icon picks phone videos.
 */
public class VideoMainActivity extends BaseActivity implements IVideoView, View.OnClickListener {
    /**
     * Page size of each request; a page shorter than this means the end was reached, so load-more
     * is turned off then.
     */
    private static final int PAGE_COUNT = 30;

    private HFRecyclerView mRecyclerView;
    private HFBaseAdapter<VideoBean> mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private View mNoFile;
    private View mSearchRow;
    private EditText mSearchText;
    private View mClear;
    private TextView mTitle;
    private View mCancel;
    private View mBottom;
    private CustomDialog mDeleteDialog;

    /**
     * Handed to the adapter when it is built and afterwards only changed in place: cleared,
     * appended to, or its items' marks flipped.
     */
    private final ArrayList<VideoBean> mVideos = new ArrayList<>();
    /**
     * Search text that each load sends; empty while no search is active, and set only when a
     * search is submitted or cancelled.
     */
    private String mKey = "";
    private boolean editMode = false;
    /**
     * True from the start of a load until its onPostExecute; loadVideos uses it to drop load-more
     * requests and to cancel a running load that a fresh one replaces.
     */
    private boolean mLoading;
    /**
     * The load that started last; this is the task that is cancelled when another offset-0 load
     * begins.
     */
    private LoadVideoTask mLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_main);
        VideoController controller = new VideoController(this);
        // These six views report their clicks to the controller; the header buttons below are
        // handled in onClick instead.
        int[] controllerIds = {R.id.activity_file_search, R.id.activity_file_download_iv, R.id.activity_file_delete_iv,
                R.id.fragment_file_tv_nothing, R.id.activity_file_search_cancel, R.id.clear};
        for (int id : controllerIds) {
            findViewById(id).setOnClickListener(controller);
        }
        findViewById(R.id.activity_video_back).setOnClickListener(this);
        findViewById(R.id.activity_video_upload).setOnClickListener(this);
        findViewById(R.id.activity_video_choice).setOnClickListener(this);
        mCancel = findViewById(R.id.activity_video_cancel);
        mCancel.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.activity_video_title);
        mBottom = findViewById(R.id.activity_video_bottom);
        mNoFile = findViewById(R.id.fragment_file_tv_nothing);
        mSearchRow = findViewById(R.id.activity_video_search_rl);
        mClear = findViewById(R.id.clear);
        mSearchText = (EditText) findViewById(R.id.activity_video_search_edittext);
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space reserved, so the search
                // field does not shift as text comes and goes.
                mClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key submits: the typed text is trimmed into mKey and the list
                // restarts at the first page, so "  cat " searches for "cat".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    mKey = mSearchText.getText().toString().trim();
                    reload();
                    return true;
                }
                return false;
            }
        });

        mRecyclerView = (HFRecyclerView) findViewById(R.id.activity_video_recyclerview);
        // Three columns, so one 30-item page fills ten rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new HFBaseAdapter<VideoBean>(this, R.layout.item_video_grid, mVideos) {
            @Override
            protected void convert(ViewHolder holder, VideoBean info, int position) {
                ImageView cover = holder.getView(R.id.item_video_covery);
                // Set explicitly because holders are reused, and a holder would otherwise keep the
                // cover of the video it drew before.
                if (TextUtils.isEmpty(info.thumbpath)) {
                    cover.setImageResource(R.drawable.common_list_video_n);
                } else {
                    Glide.with(VideoMainActivity.this)
                            .load(nasUrl(info.thumbpath))
                            .placeholder(R.drawable.common_list_video_n)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .centerCrop()
                            .into(cover);
                }
                holder.setText(R.id.item_video_duration, info.duration == null ? "" : info.duration);
                holder.setText(R.id.item_video_name, info.getName());
                holder.setImageResource(R.id.item_video_selected,
                        info.isSelected() ? R.drawable.common_body_edit_select_n : R.drawable.common_list_select_n);
                // Marks show only in edit mode; showEditMode redraws every item when the mode
                // changes, so this runs again.
                holder.getView(R.id.item_video_selected).setVisibility(editMode ? View.VISIBLE : View.GONE);
            }
        };
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                VideoBean bean = mVideos.get(position);
                if (editMode) {
                    // In edit mode a tap flips the mark and showEditMode(true) recounts the title;
                    // outside it the video's NAS URL is passed to OpenFiles for an intent to
                    // start.
                    bean.setSelected(!bean.isSelected());
                    showEditMode(true);
                } else {
                    startActivity(OpenFiles.getVideoFileIntent(nasUrl(bean.getOrigpath())));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // In edit mode the long press returns false, so it is not consumed; otherwise it
                // starts edit mode with the pressed video already selected.
                if (editMode) {
                    return false;
                }
                mVideos.get(position).setSelected(true);
                showEditMode(true);
                return true;
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_video_refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull to refresh restarts at offset 0, which replaces the list.
                loadVideos(0);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more asks from the current list size, so with 60 videos shown the next page
                // starts at index 60.
                loadVideos(mVideos.size());
            }
        });
        reload();
    }

    /**
     * http://{device}:{port}/{path}, encoded as the app's other NAS URLs are.
     */
    private static String nasUrl(String path) {
        // The leading slash is dropped because the prefix already ends in one; the allowed
        // characters keep separators and existing percent escapes as they are, so "/v/a b.mp4"
        // becomes ".../v/a%20b.mp4".
        return Uri.encode(Utils.getPrePath() + (path.startsWith("/") ? path.substring(1) : path), "-![.:/,%?&=]");
    }

    private void reload() {
        // The dialog shown here is hidden in onPostExecute; refresh and load-more call loadVideos
        // directly and show no dialog.
        showProgressDialog(true);
        loadVideos(0);
    }

    private void loadVideos(int offset) {
        // A load-more during a running load is dropped and its spinner stopped at once; a fresh
        // offset-0 load instead cancels the running one, whose onPostExecute then does not run, so
        // an older page cannot land on a newer search.
        if (mLoading && offset != 0) {
            mRefreshLayout.finishRefresh(0);
            mRefreshLayout.finishLoadmore(0);
            return;
        }
        if (mLoading) {
            mLoadTask.cancel(false);
        }
        mLoading = true;
        mLoadTask = new LoadVideoTask(offset, mKey);
        mLoadTask.execute();
    }

    /**
     * One page from offset; null when the device could not be asked.
     */
    private class LoadVideoTask extends AsyncTask<Void, Void, ArrayList<VideoBean>> {
        private final int offset;
        private final String key;

        LoadVideoTask(int offset, String key) {
            this.offset = offset;
            this.key = key;
        }

        @Override
        protected ArrayList<VideoBean> doInBackground(Void... voids) {
            // Key and offset were fixed when the task was made, so a later change of mKey does not
            // alter this request.
            return GetDataManager.getInstance().getContentByList(key, offset, PAGE_COUNT);
        }

        @Override
        protected void onPostExecute(ArrayList<VideoBean> page) {
            // Runs on the main thread; clears the busy flag and stops both spinners whether or not
            // the page arrived.
            mLoading = false;
            hideProgressDialog();
            mRefreshLayout.finishRefresh(0);
            mRefreshLayout.finishLoadmore(0);
            // On failure the list is left as it was.
            if (page == null) {
                LogUtil.d(VideoMainActivity.class, "getContentByList failed, offset: " + offset);
                Toast.makeText(VideoMainActivity.this, R.string.common_msg_get_failed, Toast.LENGTH_SHORT).show();
            } else {
                // Offset 0 replaces the list and a later offset appends; a full page of 30 leaves
                // load-more on, while 29 or fewer turns it off.
                if (offset == 0) {
                    mVideos.clear();
                }
                mVideos.addAll(page);
                mRefreshLayout.setEnableLoadmore(page.size() >= PAGE_COUNT);
            }
            // Edit mode is kept only while something is left to select; an empty list also drops
            // it and shows the empty view, which can be tapped to retry.
            showEditMode(editMode && !mVideos.isEmpty());
            mNoFile.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Paths of the selected videos in list order; its size is also the count the edit title shows.
     */
    private ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (VideoBean bean : mVideos) {
            if (bean.isSelected()) {
                paths.add(bean.getOrigpath());
            }
        }
        return paths;
    }

    /**
     * Edit mode shows the marks, the selected count as title and the download/delete bar;
     * leaving it clears the selection.
     */
    private void showEditMode(boolean edit) {
        editMode = edit;
        if (!edit) {
            for (VideoBean bean : mVideos) {
                bean.setSelected(false);
            }
            mTitle.setText(R.string.home_video);
        } else {
            // The count is recomputed from the marks on every call, so tapping a second video
            // changes "1" to "2".
            mTitle.setText(getString(R.string.local_video_upload_select_file, "" + selectedPaths().size()));
        }
        mCancel.setVisibility(edit ? View.VISIBLE : View.GONE);
        mBottom.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Pull to refresh is off while editing, since an offset-0 load would replace the items
        // that hold the marks.
        mRefreshLayout.setEnableRefresh(!edit);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // A tap within 500 ms of the previous counted tap is ignored, so a double tap cannot open
        // the upload screen twice.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_video_back:
                finish();
                break;
            case R.id.activity_video_upload:
                startActivity(new Intent(this, UploadLocalVideoActivity.class));
                break;
            case R.id.activity_video_choice:
                // Edit mode needs at least one video to select.
                if (!mVideos.isEmpty()) {
                    showEditMode(true);
                }
                break;
            case R.id.activity_video_cancel:
                showEditMode(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a second press leaves the screen.
        if (editMode) {
            showEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void clickSearch() {
        mSearchRow.setVisibility(View.VISIBLE);
        mSearchText.requestFocus();
        showInputMethod();
    }

    /**
     * Queues the selected videos into the phone's video download folder, under the folder-size
     * and Wi-Fi-only rules of the other download screens.
     */
    @Override
    public void clickDownload() {
        ArrayList<String> paths = selectedPaths();
        if (paths.isEmpty()) {
            return;
        }
        int[] integerSize = getResources().getIntArray(R.array.folder_size_integer);
        int index = PreferenceUtils.getFloderSize("index");
        // The saved index, 0 until chosen, picks an entry of folder_size_integer that the download
        // folder's size divided by 1024 must not exceed; when the Wi-Fi-only switch is on, any
        // network state but "WIFI" also blocks the download.
        if ((CacheUtils.getDownloadFileSize(getApplicationContext()) / 1024) > integerSize[index]) {
            Toast.makeText(this, R.string.more_than_download, Toast.LENGTH_SHORT).show();
        } else if (PreferenceUtils.getWifiOpen("wifi")
                && !NetWorkUtils.getNetWorkState(getApplicationContext()).equals("WIFI")) {
            Toast.makeText(this, R.string.wifi_tips, Toast.LENGTH_SHORT).show();
        } else {
            // Edit mode ends only once the files are queued; after a blocked attempt the selection
            // stays for another try.
            DownloadManager.getInstance(getApplicationContext()).prepare(paths, ConstantUtils.VIDEO);
            Toast.makeText(this, R.string.add_download_list, Toast.LENGTH_SHORT).show();
            showEditMode(false);
        }
    }

    @Override
    public void clickDelete() {
        // Taken now because the confirm button runs later, and the anonymous listener needs a
        // final copy.
        final ArrayList<String> paths = selectedPaths();
        if (paths.isEmpty()) {
            return;
        }
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.delete_tip);
        view.findViewById(R.id.dialog_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
                // The task receives the list as its single varargs element and reads it back as
                // params[0].
                new DeleteTask().execute(paths);
            }
        });
        view.findViewById(R.id.dialog_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });
        // A new dialog is built for each delete, and mDeleteDialog refers to the latest one, which
        // the buttons dismiss.
        mDeleteDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mDeleteDialog.show();
    }

    private class DeleteTask extends AsyncTask<ArrayList<String>, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {
            return GetDataManager.getInstance().removeFiles(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgressDialog();
            // Whatever the result, edit mode ends, clearing all marks, and the first page is
            // reloaded so the grid shows what the device now returns.
            Toast.makeText(VideoMainActivity.this, result ? R.string.delete_sucess : R.string.delete_fail, Toast.LENGTH_SHORT).show();
            showEditMode(false);
            reload();
        }
    }

    @Override
    public void clickNoFile() {
        // Hidden before retrying; onPostExecute shows it again if the list is still empty.
        mNoFile.setVisibility(View.GONE);
        reload();
    }

    @Override
    public void clickSearchCancel() {
        hideSoftKeyboard();
        mSearchText.setText("");
        mSearchRow.setVisibility(View.GONE);
        // Cancelling a submitted search reloads with an empty key; when no search was submitted,
        // nothing is reloaded.
        if (!mKey.isEmpty()) {
            mKey = "";
            reload();
        }
    }

    @Override
    public void clickClear() {
        // The text watcher then hides the clear button; mKey and the list stay until a search is
        // submitted or cancelled.
        mSearchText.setText("");
    }
}
