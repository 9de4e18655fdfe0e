/*
 * Reply carrying a numeric result and shared response parameters.
 */
package com.velvara.nas_phone.bean;

public class FileInstanceResponse {
    public long result;
    public CommonResponseParams params;
}
