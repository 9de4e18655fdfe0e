/*
 * Plain response holder with public fields and no logic; its error uses the shared CommonError
 * type, not DownloadCommonError.
 */
package com.velvara.nas_phone.download.bean;

import com.velvara.nas_phone.bean.CommonError;

public class ConfigResponse {
    public DownloadCommonParams params;
    public int id;
    public boolean result;
    public String session;
    public CommonError error;
}
