/*
 * Reply whose params list the entries returned for a free-space query.
 */
package com.velvara.nas_phone.bean;

public class FreeSpaceRequestResponse {

    public FreeSpaceRequestResponseParams params;
    public String id;
    public boolean result;
    public String session;

}
