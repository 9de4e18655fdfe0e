package com.mm.Component.NameSolution;

/**
 * Stand-in for the vendor login component's login parameters. LoginDeviceType 0 logs in by serial
 * number (deviceSequence, P2P); 1 and 2 by address (domain).
 */
public class DeviceLoginInfo {
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public int iP2PMode;
    public int isNetSDKOpt;
    public int LoginDeviceType;
    public String deviceSequence;
    public String[] p2pServer;
    public String domain;
}
