package com.velvara.nas_phone.video.beans;

/**
 * Params of VideoStation.getContentByList, named as in MusicStation.getContentByList: key is the
 * caller's offset text, offset the index of the first video, count how many.
 */
public class GetContentByListRequestParams {
    public String key;
    public int offset;
    public int count;

    public GetContentByListRequestParams(String key, int offset, int count) {
        this.key = key;
        this.offset = offset;
        this.count = count;
    }
}
