/*
 * Pairs a method name with a DownloadCommonParams payload; the constructor sets both, and the
 * fields stay public and can be changed afterwards.
 */
package com.velvara.nas_phone.download.bean;

public class DownloadCommonRequest {

    public DownloadCommonRequest(String method, DownloadCommonParams params) {
        super();
        this.method = method;
        this.params = params;
    }

    public String method;
    public DownloadCommonParams params;
}
