package com.velvara.nas_phone.download.bean;

/**
 * Params of BTServer.startDownload: a web/magnet url or the name of a torrent already uploaded to
 * the torrent folder, and the save path ("" = the NAS's default download folder).
 */
public class StartDownloadRequestParams {
    public String url;
    public String torrentName;
    public String savepath;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTorrentName(String torrentName) {
        this.torrentName = torrentName;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }
}
