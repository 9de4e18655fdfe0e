/*
 * Payload holding the token returned by a token request.
 */
package com.velvara.nas_phone.bean;

public class TokenResponseParams {

    public String token;
}
