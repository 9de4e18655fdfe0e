package com.velvara.nas_phone.setting;

/**
 * One row of FolderSizeActivity: the size label, whether it may be chosen and whether it is the
 * current choice.
 */
public class SizeBean {
    private String size;
    private boolean enable;
    private boolean selected;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
