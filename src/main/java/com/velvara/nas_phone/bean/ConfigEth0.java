/*
 * Settings for the eth0 interface: address, mask, gateway, DNS servers, DHCP flags, MTU, type and
 * physical address; MTU is kept as a string.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class ConfigEth0 {
    public String IPAddress;
    public String SubnetMask;

    public String Type;
    public boolean DhcpEnable;
    public String MTU;
    public boolean EnableDhcpReservedIP;
    public String PhysicalAddress;

    public ArrayList<String> DnsServers;
    public String DefaultGateway;
}
