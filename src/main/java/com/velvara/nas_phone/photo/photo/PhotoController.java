/*
 * Links the photo screen (IPhotoView) to GetDataManager: toolbar clicks become view callbacks, and
 * three AsyncTasks fetch the first page, fetch later pages and delete files. Each task reports
 * back in onPostExecute on the UI thread. getPhotoData must run before getPhotoMoreData, because
 * it stores the album whose path paging reuses; without it paging reports failure. deletePhoto
 * stores the device id in a field that the delete task reads later. Every callback first checks
 * that the view is not null.
 */
package com.velvara.nas_phone.photo.photo;

import android.os.AsyncTask;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

public class PhotoController implements View.OnClickListener{
    private IPhotoView mIPhotoView;
    /**
     * Page size sent with every album and content request. Paging passes the number already loaded
     * as the start, so the second page is requested as (52, 52).
     */
    private static final int COUNT_LEN = 52;
    private AlbumList mAlbumList;

    public PhotoController(IPhotoView iPhotoView){
        mIPhotoView = iPhotoView;
    }

    public void getPhotoData(AlbumList albumList){
        // Stored for GetPhotoDataMoreAsyncTask, which reads its path on the worker thread.
        mAlbumList = albumList;
        new GetPhotoDataAsyncTask().execute(albumList);

    }


    public void getPhotoMoreData(int currentCount){
        LogUtil.d(PhotoController.class, "getPhotoMoreData is enter");
        new GetPhotoDataMoreAsyncTask().execute(currentCount);
    }

    @Override
    public void onClick(View view) {
        // Nothing is dispatched while UIUtility.isFastDoubleClick() returns true, and view ids not
        // listed are ignored.
        if(!UIUtility.isFastDoubleClick()){
            switch (view.getId()){
                case R.id.activity_photo_back:
                    if(mIPhotoView != null){
                        mIPhotoView.finishActivity();
                    }
                    break;
                case R.id.activity_photo_select_all:
                    if(mIPhotoView != null){
                        mIPhotoView.clickSelectAll();
                    }
                    break;
                case R.id.activity_photo_name   :
                    if(mIPhotoView != null){
                        mIPhotoView.clickTitle();
                    }
                    break;
                case R.id.activity_photo_transport:
                    if(mIPhotoView != null){
                        mIPhotoView.clickTransport();
                    }
                    break;
                case R.id.activity_photo_upload:
                    if(mIPhotoView != null){
                        mIPhotoView.startUploadLocal();
                    }
                    break;
                case R.id.activity_photo_choice:
                    if(mIPhotoView != null){
                        mIPhotoView.clickChoice();
                    }
                    break;
                case R.id.activity_photo_cancel:
                    if(mIPhotoView != null){
                        mIPhotoView.clickCancel();
                    }
                    break;
                case R.id.activity_photo_nocontent:
                    if(mIPhotoView != null){
                        mIPhotoView.clickNoContent();
                    }
                    break;
                case R.id.activity_photo_download:
                    if(mIPhotoView != null){
                        mIPhotoView.clickDownload();
                    }
                    break;
                case R.id.activity_photo_delete:
                    if(mIPhotoView != null){
                        mIPhotoView.clickDelete();
                    }
                    break;
            }
        }
    }


    class GetPhotoDataAsyncTask extends AsyncTask<AlbumList, Void, ArrayList<PhotoBean>>{
        /**
         * Set only for albums with sub-albums and null otherwise. It is written in doInBackground
         * and read in onPostExecute, which AsyncTask orders one after the other.
         */
        private GetAlbumListResponse response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mIPhotoView != null){
                mIPhotoView.startLoad();
            }
        }

        @Override
        protected ArrayList<PhotoBean> doInBackground(AlbumList... albumLists) {
            AlbumList albumList = albumLists[0];
            // A null album returns null and leaves response null, so onPostExecute calls failLoad.
            if(albumList == null){
                return null;
            }
            // The sub-album list is fetched first, then the first page of photos from the same
            // path, one after the other on the worker thread.
            if(albumList.hasSub){
                response = GetDataManager.getInstance().getAlbumList(albumList.path, 0, COUNT_LEN);
            }

            return GetDataManager.getInstance().getContentByAlbum(albumList.path, 0, COUNT_LEN);
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoBean> photoBeen) {
            super.onPostExecute(photoBeen);
            LogUtil.d(PhotoController.class, "GetPhotoDataAsyncTask onPostExecute photoBeen:" + photoBeen);
            // Success needs only one source. An album holding only sub-albums, with a null photo
            // list and response.result true, still reaches sucessLoad, which then gets null
            // photos.
            if((mIPhotoView != null && photoBeen != null) ||
                    (mIPhotoView != null && response != null && response.result)){
                mIPhotoView.sucessLoad(photoBeen, response);
            }else{
                if(mIPhotoView != null){
                    mIPhotoView.failLoad();
                }
            }

        }
    }

    class GetPhotoDataMoreAsyncTask extends AsyncTask<Integer, Void, ArrayList<PhotoBean>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ArrayList<PhotoBean> doInBackground(Integer... integers) {
            // Without an earlier getPhotoData there is no path; null here leads to failLoadMore.
            if(mAlbumList == null){
                return null;
            }

            int currentCount = integers[0];
            // The start is the count the caller already holds, and the page size is the same as
            // the first load's.
            return GetDataManager.getInstance().getContentByAlbum(mAlbumList.path, currentCount, COUNT_LEN);
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoBean> photoBeen) {
            super.onPostExecute(photoBeen);
            if(mIPhotoView != null && photoBeen != null){
                mIPhotoView.successLoadMore(photoBeen);
            }else{
                if(mIPhotoView != null){
                    mIPhotoView.failLoadMore();
                }
            }

        }
    }

    /**
     * The id goes into androidId before the task starts; the task swaps a null or empty id for
     * "android".
     */
    public void deletePhoto(ArrayList<String> deletePhotos, String id) {
        androidId = id;
        new DeletePhotoAsyncTask().execute(deletePhotos);
    }


    class DeletePhotoAsyncTask extends AsyncTask<ArrayList<String>, Void, Boolean>{
        /**
         * Replaced by the list passed to execute; the initial empty list is never used for the
         * request.
         */
        ArrayList<String> deletePhotos = new ArrayList<>();
        int errorCode;
        boolean result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mIPhotoView != null){
                mIPhotoView.startLoad();
            }
        }

        @Override
        protected Boolean doInBackground(ArrayList<String>... arrayLists) {
            deletePhotos = arrayLists[0];
             if(androidId == null || androidId.isEmpty()){
                 androidId = "android";
             }
            // result is read as soon as removeFilesNew returns, so the outcome reflects only a
            // callback fired before then. If neither fires, result stays false and errorCode stays
            // 0.
            GetDataManager.getInstance().removeFilesNew(deletePhotos, androidId, new GetDataManager.GetDataResultInterface() {
                @Override
                public void onFailure(int errorCode) {
                        result = false;
                        // The qualified this is needed because the callback's parameter has the
                        // same name as the task field.
                        PhotoController.DeletePhotoAsyncTask.this.errorCode = errorCode;
                }

                @Override
                public void onSucess(Object obj) {
                    result = true;

                }
            });
            return result;
        }

        @Override
        protected void onPostExecute(Boolean deleteResponse) {
            super.onPostExecute(deleteResponse);
            // Unboxing cannot fail here, because doInBackground always returns the primitive
            // result boxed.
            if(deleteResponse){
                if(mIPhotoView != null){
                    mIPhotoView.deleteSucess();
                }
            }else{
                if(mIPhotoView != null){
                    mIPhotoView.deleteFail(errorCode);
                }
            }

        }
    }

    /**
     * Device id for the next deletion, written by deletePhoto and read on the task's worker
     * thread.
     */
    private String androidId;


}
