/*
 * Holds an album path and the new name it should take.
 */
package com.velvara.nas_phone.bean;

public class AlbumRenameRequestParams {
    public String path;
    public String newName;

    public AlbumRenameRequestParams(String path, String newName) {
        this.path = path;
        this.newName = newName;
    }
}
