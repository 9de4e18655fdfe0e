/*
 * Request body pairing a method name with the uuid and keep-alive time for a token.
 */
package com.velvara.nas_phone.bean;

public class TokenRequest {

    public String method;
    public TokenRequestParams params;

    public TokenRequest(String method, TokenRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
