/*
 * Reply whose params describe the album list, with a success flag.
 */
package com.velvara.nas_phone.bean;

public class GetAlbumListResponse {

    public AlbumListParams params;
    public String id;
    public boolean result;
    public String session;

}
