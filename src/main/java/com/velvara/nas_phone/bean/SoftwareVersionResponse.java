/*
 * Reply whose params carry version details, with success flag and session.
 */
package com.velvara.nas_phone.bean;

public class SoftwareVersionResponse {

    public CommonVersionParams params;
    public String id;
    public boolean result;
    public String session;
}
