/*
 * Callbacks through which a controller reports photo deletion progress and outcome and forwards
 * viewer button clicks.
 */
package com.velvara.nas_phone.photo.image;

public interface IImageView {

    void startLoading();

    void deleteSucess();

    void deleteFail();

    void clickBack();

    void clickLocalBottom();

    void clickRight90();

    void clickDownload();

    void clickShowShareApp();

    void clickDelete();

    void clickShowOriginalImage();


}
