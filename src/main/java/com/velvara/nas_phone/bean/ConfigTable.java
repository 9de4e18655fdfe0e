/*
 * Host name, domain, default interface name and eth0 settings.
 */
package com.velvara.nas_phone.bean;

public class ConfigTable {
    public String DefaultInterface;
    public String Hostname;
    public String Domain;
    public ConfigEth0 eth0;
}
