/*
 * Plain data holder with two public string fields and no behaviour; both start null.
 */
package com.velvara.nas_phone.download.bean;

public class Config {
    /**
     * torrent文件路径(远程)
     */
    public String torrentPath;
    /**
     * 保存文件路径(远程)
     */
    public String savePath;
}
