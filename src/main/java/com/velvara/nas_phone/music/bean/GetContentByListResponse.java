/*
 * Holds a content-list reply: a result flag, plus params carrying one page of MusicBean items and
 * a total.
 */
package com.velvara.nas_phone.music.bean;

import java.util.ArrayList;

public class GetContentByListResponse {
    int id;
    public boolean result;
    public ResponseParams params;

    public class ResponseParams {
        public ArrayList<MusicBean> list;
        public int total;
    }
}
