/*
 * Album path with an optional name.
 */
package com.velvara.nas_phone.bean;

public class AlbumRequestParams {
    public String path;
    public String name;

    public AlbumRequestParams(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * Path-only form leaves name null.
     */
    public AlbumRequestParams(String path) {
        this.path = path;
    }
}
