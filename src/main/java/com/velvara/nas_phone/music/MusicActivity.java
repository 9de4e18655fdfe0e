/*
 * Shows the NAS songs in one list that grows a page at a time, loaded by an AsyncTask through
 * GetDataManager.getContentByList. The same ArrayList is shared by the adapter and handed to the
 * player, and onPostExecute changes it in place: it clears the list for offset 0 and appends
 * otherwise. A main-thread flag allows only one load at a time. A refresh or load-more gesture
 * made while a load runs is simply ended.
 */
package com.velvara.nas_phone.music;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.music.bean.GetContentByListResponse;
import com.velvara.nas_phone.music.bean.MusicBean;
import com.velvara.nas_phone.music.musicplay.MusicPlayActivity;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

/**
 * The NAS music library (MusicStation), a page at a time: pull down to reload, pull up for more.
 * A song opens the player over the loaded list; the upload icon picks phone songs for the NAS
 * music folder.
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed to the upload screen as the NAS folder that picked songs go to.
     */
    public static final String MUSIC_PATH = "/lv/MultiMedia/Music";
    /**
     * Songs asked for per request. A page this full is also the sign that more may follow.
     */
    private static final int PAGE_COUNT = 30;

    private ListView mListView;
    private SmartRefreshLayout mRefreshLayout;
    private View mNoContent;
    private MusicAdapter mAdapter;
    /**
     * One instance for the whole activity: the adapter holds it, and the player intent receives
     * it.
     */
    private ArrayList<MusicBean> mMusicBeans = new ArrayList<>();
    /**
     * Touched only on the main thread. It is set in loadMusic and cleared in onPostExecute.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        findViewById(R.id.activity_music_back).setOnClickListener(this);
        findViewById(R.id.activity_music_upload).setOnClickListener(this);
        mNoContent = findViewById(R.id.activity_music_nocontent);
        mNoContent.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.activity_music_listview);
        mAdapter = new MusicAdapter(this, mMusicBeans);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MusicActivity.this, MusicPlayActivity.class);
                // Passes only the songs loaded so far. position indexes this list because the
                // adapter shows it in order.
                intent.putParcelableArrayListExtra(MusicPlayActivity.MUSIC_LIST, mMusicBeans);
                intent.putExtra(MusicPlayActivity.POSITION, position);
                startActivity(intent);
            }
        });
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_music_refreshLayout);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMusic(0);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset is the count already loaded. After two full pages it is 60, so the
                // next page starts at the 61st song.
                loadMusic(mMusicBeans.size());
            }
        });
        // The dialog is hidden in onPostExecute, whether the load succeeds or fails.
        showProgressDialog(true);
        loadMusic(0);
    }

    private void loadMusic(int offset) {
        // A second task could append the same page twice. Instead, the new gesture's indicator is
        // ended at once.
        if (mLoading) {
            mRefreshLayout.finishRefresh(0);
            mRefreshLayout.finishLoadmore(0);
            return;
        }
        mLoading = true;
        new LoadMusicTask(offset).execute();
    }

    /**
     * One page from offset; null when the device could not be asked or said no.
     */
    private class LoadMusicTask extends AsyncTask<Void, Void, ArrayList<MusicBean>> {
        private final int offset;

        LoadMusicTask(int offset) {
            this.offset = offset;
        }

        @Override
        protected ArrayList<MusicBean> doInBackground(Void... voids) {
            // Asks for songs sorted by title, ascending, starting at offset, at most PAGE_COUNT of
            // them.
            GetContentByListResponse response = GetDataManager.getInstance()
                    .getContentByList("title", "", "asc", offset, PAGE_COUNT);
            // null means failure. An empty list means success with no more songs, so the two are
            // kept apart.
            if (response == null || !response.result || response.params == null) {
                return null;
            }
            return response.params.list == null ? new ArrayList<MusicBean>() : response.params.list;
        }

        @Override
        protected void onPostExecute(ArrayList<MusicBean> page) {
            // Cleared first, so a later gesture can load again even after a failure.
            mLoading = false;
            hideProgressDialog();
            // Both indicators are finished because the task does not know which gesture started
            // it.
            mRefreshLayout.finishRefresh(0);
            mRefreshLayout.finishLoadmore(0);
            if (page == null) {
                LogUtil.d(MusicActivity.class, "getContentByList failed, offset: " + offset);
                Toast.makeText(MusicActivity.this, R.string.common_msg_get_failed, Toast.LENGTH_SHORT).show();
            } else {
                // Offset 0 is a reload, so it replaces the list. Any other offset appends.
                if (offset == 0) {
                    mMusicBeans.clear();
                }
                mMusicBeans.addAll(page);
                // 30 songs enables load-more and 12 disables it. A total that is an exact multiple
                // of 30 costs one extra request, which returns empty and then disables it.
                mRefreshLayout.setEnableLoadmore(page.size() >= PAGE_COUNT);
                // The list is already the adapter's own, so this mainly triggers a redraw.
                mAdapter.setData(mMusicBeans);
            }
            // After a failure the loaded songs stay. The empty view appears only when nothing is
            // loaded at all.
            mNoContent.setVisibility(mMusicBeans.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A quick second tap is ignored, so one press cannot open two screens or start two
        // reloads.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_music_back:
                finish();
                break;
            case R.id.activity_music_upload:
                Intent intent = new Intent(this, UploadLocalMusicActivity.class);
                intent.putExtra(UploadLocalMusicActivity.UPLOAD_PATH, MUSIC_PATH);
                startActivity(intent);
                break;
            case R.id.activity_music_nocontent:
                // Tapping the empty view retries from the first page.
                mNoContent.setVisibility(View.GONE);
                showProgressDialog(true);
                loadMusic(0);
                break;
        }
    }
}
