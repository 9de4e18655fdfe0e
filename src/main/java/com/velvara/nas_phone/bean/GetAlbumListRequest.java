/*
 * Request body pairing a method name with album paging parameters. Like its params, its fields are
 * private with no getters.
 */
package com.velvara.nas_phone.bean;

public class GetAlbumListRequest {

    private String method;
    private GetAlbumListParams params;

    public GetAlbumListRequest(String method, GetAlbumListParams params) {
        this.method = method;
        this.params = params;
    }

}
