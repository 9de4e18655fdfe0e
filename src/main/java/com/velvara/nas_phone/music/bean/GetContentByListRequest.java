/*
 * Pairs a method name with the paging and sorting params of a content-list query.
 */
package com.velvara.nas_phone.music.bean;

public class GetContentByListRequest {
    public String method;
    public GetContentByListParams params;

    public GetContentByListRequest(String method,GetContentByListParams params){
        this.method=method;
        this.params=params;
    }
}
