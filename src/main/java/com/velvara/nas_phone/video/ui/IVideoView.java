package com.velvara.nas_phone.video.ui;

/**
 * Clicks of the video library screen, routed by VideoController.
 */
public interface IVideoView {

    void clickSearch();

    void clickDownload();

    void clickDelete();

    void clickNoFile();

    void clickSearchCancel();

    void clickClear();
}
