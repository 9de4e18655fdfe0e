/*
 * Response holder shaped like ConfigResponse but with a long id, a DownloadCommonError, and params
 * typed as the music package's CommonRequestParams.
 */
package com.velvara.nas_phone.download.bean;

import com.velvara.nas_phone.music.bean.CommonRequestParams;

public class DownloadCommonResponse {
    public long id;
    public String session;
    public boolean result;
    public DownloadCommonError error;
    public CommonRequestParams params;
}
