/*
 * Callbacks the photo screen implements for PhotoController: results of the first load and of
 * paging, the outcome of deletion, and one method for each toolbar button routed from the
 * controller's click handler.
 */
package com.velvara.nas_phone.photo.photo;

import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.bean.PhotoBean;

import java.util.ArrayList;

public interface IPhotoView {
    void startLoad();
    void sucessLoad(ArrayList<PhotoBean> photoBeen, GetAlbumListResponse getAlbumListResponse);
    void failLoad();
    void successLoadMore(ArrayList<PhotoBean> photoBeen);

    void failLoadMore();

    void clickSelectAll();
    //子相册路径点击
    void clickTitle();
    void finishActivity();
    //本地相册上传本地照片
    void startUploadLocal();
    //相册选择
    void clickChoice();

    void clickNoContent();

    void clickCancel();

    void clickDownload();

    void clickDelete();

    void clickTransport();

    /**
     * Receives the code reported by the delete request's failure callback; 0 if no failure code
     * arrived.
     */
    void deleteFail(int erroCode);

    void deleteSucess();
}
