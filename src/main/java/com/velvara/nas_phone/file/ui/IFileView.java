package com.velvara.nas_phone.file.ui;

/**
 * Receives the clicks that FileController forwards by view id.
 */
public interface IFileView {
    // 清除文字
    void clickClear();

    // 点击复制
    void clickCopy();

    // 点击移动
    void clickMove();

    // 点击删除
    void clickDelete();

    // 点击下载
    void clickDownload();

    // 点击重命名
    void clickRename();

    // 点击创建文件夹
    void clickCreateDir();

    // 排序
    void clickSort();

    // 搜索
    void clickSearch();

    // 点击取消搜索
    void clickSearchCancel();

    // 点击没有文件
    void clickNoFile();

}
