/*
 * Settings of one network interface: addresses, gateway, DNS servers, MAC and DHCP mode.
 */
package com.velvara.nas_phone.bean;

public class NetWorkInfo {
    public String BSSID;
    public String DefaultGateway;
    public int Dhcp;
    public String DnsServer1;
    public String DnsServer2;
    public String IPAddress;
    public String Mac;
    public String SubnetMask;
    public String IfrName;
}
