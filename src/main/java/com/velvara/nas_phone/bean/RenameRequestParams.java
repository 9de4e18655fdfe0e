package com.velvara.nas_phone.bean;

/**
 * Params of FileManager.rename: the file's path, its old full name and its new full name.
 */
public class RenameRequestParams {
    public String path;
    public String oldName;
    public String newName;

    public RenameRequestParams(String path, String oldName, String newName) {
        this.path = path;
        this.oldName = oldName;
        this.newName = newName;
    }
}
