package com.velvara.nas_phone.device.photo_back;

/**
 * One local image found by ImageModel: its file path.
 */
public class Photo {
    private String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
