// Stand-in for the vendor renderer's login parameters (com.mm.Api.LoginParam): how a play window
// reaches the device of a camera. LoginModule.getLoginParam fills it.
package com.mm.Api;

public class LoginParam
{
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	/** 0 = by serial number (P2P), 1 and 2 = by address in domain. */
	public int loginType;
	public String deviceSequence;
	public String[] p2pServer;
	public String domain;
}
