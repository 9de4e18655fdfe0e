package com.velvara.nas_phone.download;

/**
 * A .torrent file found on the phone. Id and size are filled only for MediaStore entries, as the
 * strings MediaStore returns.
 */
public class LocalBt {
    private String id;
    private String name;
    private String path;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
