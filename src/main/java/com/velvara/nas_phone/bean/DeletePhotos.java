/*
 * One photo path together with an isDirectDel string flag.
 */
package com.velvara.nas_phone.bean;

public class DeletePhotos {
    public String path;

    public DeletePhotos(String path, String isDirectDel) {
        this.path = path;
        this.isDirectDel = isDirectDel;
    }

    public String isDirectDel;
}
