/*
 * Describes a work group by name, custom name and a list of sub-device names; the list is stored
 * by reference, not copied.
 */
package com.velvara.nas_phone.bean.formatPatition;

import java.util.ArrayList;

public class AddWorkGroupInfo {
    public String Name;
    public String CustomName;
    public ArrayList<String> SubDevices;

    public AddWorkGroupInfo(String Name,String CustomName,ArrayList<String> SubDevices) {
        this.Name = Name;
        this.CustomName = CustomName;
        this.SubDevices = SubDevices;
    }
}
