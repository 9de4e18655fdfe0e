/*
 * Reply whose params carry the token string, with success flag and session.
 */
package com.velvara.nas_phone.bean;

public class TokenResponse {

    public TokenResponseParams params;
    public String id;
    public boolean result;
    public String session;

}
