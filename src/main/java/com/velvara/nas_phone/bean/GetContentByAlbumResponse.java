/*
 * Reply whose params hold the photos of one album and a success flag.
 */
package com.velvara.nas_phone.bean;

public class GetContentByAlbumResponse {

    public GetContentByAlbumResponseParams params;
    public String id;
    public boolean result;
    public String session;

}
