package com.velvara.nas_phone.download.bean;

/**
 * Params of the BTServer task calls (pause, continue, delete: task id, delete action and whether
 * the downloaded files go too) and the params of the BTServer.getUserConfig reply (config).
 */
public class DownloadCommonParams {
    public int id;
    public Integer action;
    public Boolean deletefile;
    public Config config;

    public DownloadCommonParams() {
    }

    public DownloadCommonParams(int id) {
        this.id = id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setDeletefile(boolean deletefile) {
        this.deletefile = deletefile;
    }
}
