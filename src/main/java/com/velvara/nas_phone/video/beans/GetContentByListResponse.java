/*
 * Holds a success flag and, under params, the list of videos that one call returned.
 */
package com.velvara.nas_phone.video.beans;

import java.util.ArrayList;

/**
 * Reply of VideoStation.getContentByList.
 */
public class GetContentByListResponse {
    public boolean result;
    public ResponseParams params;

    public class ResponseParams {
        public ArrayList<VideoBean> video;
    }
}
