package com.velvara.nas_phone.device.photo_back;

import java.util.ArrayList;
import java.util.List;

/**
 * A local album: the folder that holds images, named after its last path segment. The folder path
 * has no trailing "/", the same form PhotoBackupService compares backup albums with.
 */
public class PhotoAlbum {
    private String name;
    private String foderPath;
    private List<Photo> photos = new ArrayList<>();
    private boolean select;

    public PhotoAlbum(String name, String foderPath) {
        this.name = name;
        this.foderPath = foderPath;
    }

    public String getName() {
        return name;
    }

    public String getFoderPath() {
        return foderPath;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
