/*
 * Response with a result flag, an error and element info params.
 */
package com.velvara.nas_phone.bean;

public class CommonResponse {
    public CommonError error;
    public CommonResponseParams params;
    public boolean result;
}
