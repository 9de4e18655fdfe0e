/*
 * Payload of an album-content reply: a picture count and the PhotoBean list.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class GetContentByAlbumResponseParams {

    public int piccount;
    public ArrayList<PhotoBean> pic;

}
