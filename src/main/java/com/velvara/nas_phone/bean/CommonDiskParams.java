/*
 * Holds one volume string as the parameters of a disk request.
 */
package com.velvara.nas_phone.bean;

public class CommonDiskParams {
    public String volume;

    public CommonDiskParams(String volume) {
        this.volume = volume;
    }
}
