/*
 * Routes clicks from the search, download, delete, empty-list, search-cancel and clear views to
 * the matching IVideoView callback, chosen by the clicked view's id. Clicks on any other id are
 * ignored, and when the held view is null every click does nothing.
 */
package com.velvara.nas_phone.video.ui;

import android.view.View;

import com.velvara.nas_phone.R;

public class VideoController implements View.OnClickListener {
    private IVideoView mVideoView;

    public VideoController(IVideoView iVideoView) {
        mVideoView = iVideoView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_file_search:
                if (mVideoView != null) {
                    mVideoView.clickSearch();
                }
                break;
            case R.id.activity_file_download_iv:
                if (mVideoView != null) {
                    mVideoView.clickDownload();
                }
                break;
            case R.id.activity_file_delete_iv:
                if (mVideoView != null) {
                    mVideoView.clickDelete();
                }
                break;
            case R.id.fragment_file_tv_nothing:
                if (mVideoView != null) {
                    mVideoView.clickNoFile();
                }
                break;
            case R.id.activity_file_search_cancel:
                if (mVideoView != null) {
                    mVideoView.clickSearchCancel();
                }
                break;
            case R.id.clear:
                if (mVideoView != null) {
                    mVideoView.clickClear();
                }
                break;
        }
    }
}
