/*
 * Paging parameters for an album list request: a path, a start offset and a count of items. The
 * fields are private with no accessors, so after construction they can only be read by reflection.
 */
package com.velvara.nas_phone.bean;

public class GetAlbumListParams {

    private String path;
    private int offset;
    private int count;

    public GetAlbumListParams(String path, int offset, int count) {
        this.path = path;
        this.offset = offset;
        this.count = count;
    }
    
}
