package com.velvara.nas_phone.download.bean;

/**
 * Plain holder pairing a numeric code with a message string, with no logic.
 */
public class DownloadCommonError {
    public String message;
    public int code;
}
