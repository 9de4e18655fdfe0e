/*
 * Paging query values: type and status codes plus an offset and a count, all set together by the
 * constructor with no range checks.
 */
package com.velvara.nas_phone.download.bean;

public class MsgListRequestParams {
    public int type;
    public int status;
    public int offset;      //分页偏移量
    public int count;

    public MsgListRequestParams(int type, int status, int offset, int count) {
        this.type = type;
        this.status = status;
        this.offset = offset;
        this.count = count;
    }
}
