/*
 * Fetches the contents of one face album in pages of 100 through GetDataManager on AsyncTask
 * background threads and reports results to an IAlbumFaceView on the UI thread. loadAlbumList
 * requests the first page at offset 0 and remembers the album in mAlbumList; loadMoreAlbumList
 * reuses that remembered album, so it has to follow a first load. A failed request, a false result
 * flag or an empty list all end in the matching fail callback.
 */
package com.velvara.nas_phone.photo.album.album_face;

import android.os.AsyncTask;

import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.AlbumListParams;
import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.manager.GetDataManager;

public class AlbumFaceController {
    private IAlbumFaceView mAlbumFaceView;
    /**
     * Page size sent with every request, for the first page and for each later page.
     */
    private static final int COUNT_LEN = 100;
    private int offset, count;
    private AlbumList mAlbumList;

    public AlbumFaceController(IAlbumFaceView iAlbumFaceView) {
        mAlbumFaceView = iAlbumFaceView;
    }

    public void loadAlbumList(AlbumList albumList) {
        new GetPhotoAlbumFaceTask().execute(albumList);
    }

    /**
     * The offset is passed unchanged to getAlbumList with the fixed page size; after one full
     * first page a caller would pass 100.
     */
    public void loadMoreAlbumList(int mOffset) {
        new GetPhotoAlbumFaceMoreTask().execute(mOffset);
    }

    class GetPhotoAlbumFaceMoreTask extends AsyncTask<Integer, Void, AlbumListParams> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected AlbumListParams doInBackground(Integer... params) {
            AlbumListParams albumListParams = null;
            // Before any first load has stored an album this stays null, the task returns null and
            // failLoadMore is reported.
            if (null != mAlbumList) {
                int mOffset = params[0];
                GetAlbumListResponse getAlbumListResponse = GetDataManager.getInstance().getAlbumList(mAlbumList.getPath(), mOffset, COUNT_LEN);
                if (null != getAlbumListResponse && getAlbumListResponse.result) {
                    albumListParams = getAlbumListResponse.params;
                }
            }
            return albumListParams;
        }

        @Override
        protected void onPostExecute(AlbumListParams albumListParams) {
            super.onPostExecute(albumListParams);
            // An empty page is handled like a failure, so reaching the end of the album also
            // produces failLoadMore.
            if (albumListParams != null && albumListParams.list != null && albumListParams.list.size() > 0) {
                if (mAlbumFaceView != null) {
                    mAlbumFaceView.sucessLoadMoreAlbum(albumListParams.list);
                }
            } else {
                if (mAlbumFaceView != null) {
                    mAlbumFaceView.failLoadMore();
                }
            }
        }
    }

    class GetPhotoAlbumFaceTask extends AsyncTask<AlbumList, Void, AlbumListParams> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first-page load announces its start; loading further pages sends no start
            // callback.
            if (mAlbumFaceView != null) {
                mAlbumFaceView.startLoad();
            }
        }

        @Override
        protected AlbumListParams doInBackground(AlbumList... params) {
            AlbumListParams albumListParams = null;
            // Stored here so later loadMoreAlbumList calls query the same album path.
            mAlbumList = params[0];
            if (null != mAlbumList) {
                GetAlbumListResponse getAlbumListResponse = GetDataManager.getInstance().getAlbumList(mAlbumList.getPath(), 0, COUNT_LEN);
                if (null != getAlbumListResponse && getAlbumListResponse.result) {
                    albumListParams = getAlbumListResponse.params;
                }
            }
            return albumListParams;
        }

        @Override
        protected void onPostExecute(AlbumListParams albumListParams) {
            super.onPostExecute(albumListParams);
            // Both the null checks and the size check must pass before the items are handed to the
            // view; otherwise failLoadAlbum is called.
            if (albumListParams != null && albumListParams.list != null && albumListParams.list.size() > 0) {
                if (mAlbumFaceView != null) {
                    mAlbumFaceView.sucessLoadAlbum(albumListParams.list);
                }
            } else {
                if (mAlbumFaceView != null) {
                    mAlbumFaceView.failLoadAlbum();
                }
            }
        }
    }
}
