/*
 * Reply wrapping an LVInfo list, with id, result flag and session.
 */
package com.velvara.nas_phone.bean;

public class LVInfoRequestResponse {

    public LVInfoRequestResponseParams params;
    public String id;
    public boolean result;
    public String session;
}
