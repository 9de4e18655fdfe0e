/*
 * Pairs a method name with its parameters as one request; both public fields hold exactly what the
 * constructor was given.
 */
package com.velvara.nas_phone.video.beans;

/**
 * Request of VideoStation.getContentByList.
 */
public class GetContentByListRequest {
    public String method;
    public GetContentByListRequestParams params;

    public GetContentByListRequest(String method, GetContentByListRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
