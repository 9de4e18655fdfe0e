/*
 * Holds a reply carrying a result flag, an id, a session string and nested params.
 */
package com.velvara.nas_phone.music.bean;

public class CommonFileResponse {

    public boolean result;
    public String id;
    public String session;
    public CommonResponseParams params;
}
