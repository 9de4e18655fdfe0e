/*
 * Response with result flag, error, id, session and element info params.
 */
package com.velvara.nas_phone.bean;

public class CommonFileResponse {
    public CommonError error;
    public String id;
    public CommonResponseParams params;
    public boolean result;
    public String session;
}
