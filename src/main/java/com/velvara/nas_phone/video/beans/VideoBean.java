/*
 * Carries one video's paths, size, name and a selection mark for the library screen. The
 * constructor sets the first five fields, while title, duration and thumbpath can be set or
 * replaced afterwards through setters.
 */
package com.velvara.nas_phone.video.beans;

/**
 * A video: from VideoStation.getContentByList (gson) or from the phone's MediaStore for upload.
 */
public class VideoBean {
    public String origpath;
    public String thumbpath;
    /**
     * Flipped by the library screen in edit mode; only videos with this set go into its download
     * or delete lists.
     */
    public boolean isSelected;
    public long size;
    public String name;
    public String title;
    /**
     * Kept as display text; the grid shows it as it is, and shows nothing when it is null.
     */
    public String duration;

    public VideoBean(String origpath, String thumbpath, boolean isSelected, long size, String name) {
        this.origpath = origpath;
        this.thumbpath = thumbpath;
        this.isSelected = isSelected;
        this.size = size;
        this.name = name;
    }

    public String getOrigpath() {
        return origpath;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }
}
