/*
 * Free space value paired with the name it belongs to.
 */
package com.velvara.nas_phone.bean;

public class LVFreeSpace {

    public long FreeSpace;
    public String Name;

}
