/*
 * Routes clicks from the file screen's controls to the matching IFileView call, chosen by the
 * clicked view's id. It keeps no state besides the view it was built with. Each branch checks that
 * view for null, so a controller built with null ignores every click, and clicks on views whose
 * ids are not listed here do nothing.
 */
package com.velvara.nas_phone.file.ui;

import android.view.View;

import com.velvara.nas_phone.R;

/**
 * 文件 view 和 数据层连接的桥梁
 */

public class FileController implements View.OnClickListener {
    /**
     * Set once in the constructor and never replaced; every handled tap is passed on to this
     * view's click methods.
     */
    private IFileView mFileView;

    public FileController(IFileView fileView) {
        mFileView = fileView;
    }

    @Override
    public void onClick(View v) {
        // Each id maps to exactly one IFileView method, so adding a control means adding both a
        // case here and a method in IFileView.
        switch (v.getId()) {
            case R.id.clear:
                if (mFileView != null) {
                    mFileView.clickClear();
                }
                break;
            case R.id.activity_file_copy_iv:
                if (mFileView != null) {
                    mFileView.clickCopy();
                }
                break;
            case R.id.activity_file_move_iv:
                if (mFileView != null) {
                    mFileView.clickMove();
                }
                break;
            case R.id.activity_file_delete_iv:
                if (mFileView != null) {
                    mFileView.clickDelete();
                }
                break;
            case R.id.activity_file_download_iv:
                if (mFileView != null) {
                    mFileView.clickDownload();
                }
                break;
            case R.id.activity_file_rename_iv:
                if (mFileView != null) {
                    mFileView.clickRename();
                }
                break;
            case R.id.activity_create_dir:

                if (mFileView != null) {
                    mFileView.clickCreateDir();
                }
                break;
            case R.id.activity_file_sort_tv:
                if (mFileView != null) {
                    mFileView.clickSort();
                }
                break;
            case R.id.activity_file_search:
                if (mFileView != null) {
                    mFileView.clickSearch();
                }
                break;
            case R.id.activity_file_search_cancel:
                if (mFileView != null) {
                    mFileView.clickSearchCancel();
                }
                break;
            case R.id.fragment_file_tv_nothing:
                if (mFileView != null) {
                    mFileView.clickNoFile();
                }

                break;
        }
    }
}
