/*
 * Reply whose params carry one User record, with id and session.
 */
package com.velvara.nas_phone.bean;

public class UserInfoResponse {

    public UserInfoResponseParams params;
    public String id;
    public boolean result;
    public String session;

}
