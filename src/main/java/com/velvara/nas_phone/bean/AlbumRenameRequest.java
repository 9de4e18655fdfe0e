/*
 * Request pairing a method name with the path and new name of an album.
 */
package com.velvara.nas_phone.bean;

/**
 * 修改相册信息
 */
public class AlbumRenameRequest {
    public String method;
    public AlbumRenameRequestParams params;

    public AlbumRenameRequest(String method, AlbumRenameRequestParams params) {
        this.method = method;
        this.params = params;
    }
}
