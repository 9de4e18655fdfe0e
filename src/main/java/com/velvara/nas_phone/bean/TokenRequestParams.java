/*
 * Token request parameters. The constructor takes uuid first and keepLiveTime second, so callers
 * must keep that order.
 */
package com.velvara.nas_phone.bean;

public class TokenRequestParams {

    public int keepLiveTime;
    public String uuid;

    public TokenRequestParams(String uuid, int keepLiveTime) {
        this.uuid = uuid;
        this.keepLiveTime = keepLiveTime;
    }
}
