/*
 * Request with an id and method name; the one-argument constructor leaves id at 0.
 */
package com.velvara.nas_phone.bean;

public class CommonMultRequest {
    public int id;
    public String method;


    public CommonMultRequest(String method) {
        this.method = method;
    }

    public CommonMultRequest(int id, String method) {
        this.id = id;
        this.method = method;
    }
}
