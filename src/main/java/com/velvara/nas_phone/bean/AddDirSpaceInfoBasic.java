/*
 * Basic settings for a new directory space: Name, LVName, VGName and an optional Path.
 */
package com.velvara.nas_phone.bean;

public class AddDirSpaceInfoBasic {

    private String Name;

    private String LVName;

    private String VGName;

    private String Path;

    public AddDirSpaceInfoBasic(String name, String LVName, String VGName, String path) {
        Name = name;
        this.LVName = LVName;
        this.VGName = VGName;
        Path = path;
    }

    /**
     * This form leaves Path null.
     */
    public AddDirSpaceInfoBasic(String name, String LVName, String VGName) {
        Name = name;
        this.LVName = LVName;
        this.VGName = VGName;
    }
}
