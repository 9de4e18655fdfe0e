/*
 * Carries a path, plus an id that the constructor leaves at 0.
 */
package com.velvara.nas_phone.music.bean;

public class CommonRequestParams {
    public String path;
    public int id;
    public CommonRequestParams(String path) {
        this.path = path;
    }
}
