/*
 * Reply whose params hold an LVInfo list, with success flag and session.
 */
package com.velvara.nas_phone.bean;

public class LVFreeSpaceResponse {

    public LVInfoRequestResponseParams params;
    public String id;
    public boolean result;
    public String session;
}
