/*
 * Holds a reply whose result is a numeric value, together with nested params.
 */
package com.velvara.nas_phone.music.bean;

public class FileInstanceResponse {
    public long result;
    public CommonResponseParams params;
}
