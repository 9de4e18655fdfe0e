/*
 * Response with id, session, result flag and version params.
 */
package com.velvara.nas_phone.bean;

public class CommonSoftwareResponse {
    public String id;
    public CommonVersionParams params;
    public boolean result;
    public String session;
}
