/*
 * One disk device: Name, BUS, Capacity as a double, Firmware, Module, Parent, PhysicNo, SerialNo,
 * Media and State.
 */
package com.velvara.nas_phone.bean;

public class DeviceInfosDevice {
    public String Name;
    public String BUS;
    public double Capacity;
    public String Firmware;
    public String Module;
    public String Parent;
    public int PhysicNo;
    public String SerialNo;
    public String Media;
    public String State;
}
