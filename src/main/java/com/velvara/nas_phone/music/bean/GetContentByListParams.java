/*
 * Groups the inputs of a content-list query: a name, a sort key and order, and a window of count
 * items starting at offset.
 */
package com.velvara.nas_phone.music.bean;

public class GetContentByListParams {
    String name;
    String key;
    String order;
    int offset;
    int count;

    public GetContentByListParams(String name, String key, String order, int offset, int count) {
        this.name = name;
        this.key = key;
        this.order = order;
        this.offset = offset;
        this.count = count;
    }
}
