/*
 * Routes the photo viewer's button clicks and photo deletions to an IImageView. Clicks are first
 * debounced through UIUtility.isFastDoubleClick and then mapped by view id to exactly one view
 * callback each. Deletion runs GetDataManager.deletePhoto on a background AsyncTask, with
 * startLoading called before it and deleteSucess or deleteFail called after it on the UI thread.
 * Every callback is skipped while the view is null.
 */
package com.velvara.nas_phone.photo.image;

import android.os.AsyncTask;
import android.view.View;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.DeletePhotoResponse;
import com.velvara.nas_phone.bean.DeletePhotos;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

public class ImageController implements View.OnClickListener {

    /**
     * May be null; every use below checks it before calling.
     */
    private IImageView mImageView;

    public ImageController(IImageView view) {
        this.mImageView = view;
    }

    /**
     * Each call starts a new task, so two calls send two separate delete requests.
     */
    public void deletePhoto(ArrayList<DeletePhotos> deletePhotos) {
        new DeletePhotoAsyncTask().execute(deletePhotos);
    }

    /**
     * Takes the list to delete and produces a Boolean success flag, which onPostExecute turns into
     * deleteSucess or deleteFail.
     */
    class DeletePhotoAsyncTask extends AsyncTask<ArrayList<DeletePhotos>, Void, Boolean> {
        ArrayList<DeletePhotos> deletePhotos = new ArrayList<>();
        private DeletePhotoResponse deletePhotoResponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mImageView != null) {
                mImageView.startLoading();
            }
        }

        @Override
        protected Boolean doInBackground(ArrayList<DeletePhotos>... params) {
            deletePhotos = params[0];
            deletePhotoResponse = GetDataManager.getInstance().deletePhoto(deletePhotos);
            if (deletePhotoResponse != null) {
                return deletePhotoResponse.result;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                if (mImageView != null) {
                    mImageView.deleteSucess();
                }
            } else {
                if (mImageView != null) {
                    mImageView.deleteFail();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A second tap within the double-click window is dropped before any dispatch.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.activity_image__back:
                if (mImageView != null) {
                    mImageView.clickBack();
                }
                break;
            case R.id.activity_image_original_image:
                if (mImageView != null) {
                    mImageView.clickShowOriginalImage();
                }
                break;
            case R.id.activity_image_delete:
                if (mImageView != null) {
                    mImageView.clickDelete();
                }
                break;
            case R.id.activity_image_share:
                if (mImageView != null) {
                    mImageView.clickShowShareApp();
                }
                break;
            case R.id.activity_image_download:
                if (mImageView != null) {
                    mImageView.clickDownload();
                }
                break;
            case R.id.activity_image_rotate:
                if (mImageView != null) {
                    mImageView.clickRight90();
                }
                break;
            case R.id.activity_image_local_bottom:
                if (mImageView != null) {
                    mImageView.clickLocalBottom();
                }
                break;
        }
    }
}
