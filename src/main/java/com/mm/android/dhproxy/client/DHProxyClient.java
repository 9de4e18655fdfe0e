/*
 * Wraps the native ToUProxy library through JNI. The static block loads the library, and init or
 * initWithName gets a native handle that is kept in mHandle. Every other public method passes that
 * handle to its matching native function. Calls must come in order: a successful init first, then
 * port, query and option calls, and exit last. Each forwarding method checks the handle first and
 * returns -1 (getDeviceInfo returns "failed") when it is 0 or -1, so calls made before a
 * successful init never reach native code.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient
{
	static {
		// Runs once, when the class is first initialized; if libToUProxy.so cannot be found, an
		// UnsatisfiedLinkError is thrown here and the class cannot be used.
		System.loadLibrary("ToUProxy");
	}
	
	/**
	 * Starts at -1 so that every method refuses work until init succeeds; both 0 and -1 count as
	 * no handle.
	 */
	private long		mHandle						= -1;

	public boolean init(String svraddr, int svrport, String svrkey)
	{
		// A failed init still stores the returned 0 or -1, so later calls return -1; calling init
		// again replaces an earlier handle without calling exit on it.
		mHandle = Init(svraddr, svrport, svrkey);
		if(mHandle == 0 || mHandle == -1) {
			return false;
		} else {
			Log.d("proxy_log", "init:"+mHandle);
			return true;
		}
	}
	
	public boolean initWithName(String svraddr, int svrport, String svrkey, String username)
	{
		mHandle = InitWithName(svraddr, svrport, svrkey, username);
		if(mHandle == 0 || mHandle == -1) {
			return false;
		} else {
			Log.d("proxy_log", "initWithName:"+mHandle);
			return true;
		}
	}

	public int addPort(String uuid, int remote_port, int local_port)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "addPort:"+mHandle);
		return AddPort(uuid, mHandle, remote_port, local_port);
	}

	public int addPortSync(String uuid, int remote_port, int local_port, int timeout)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "addPortSync:"+mHandle);
		// Differs from addPort only in the timeout, which is passed through to native code and
		// interpreted there.
		return AddPortSync(uuid, mHandle, remote_port, local_port, timeout);
	}
	
	public int addTcpRelayPort(String uuid, int remote_port, int local_port)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "addTcpRelayPort:"+mHandle);
		return AddTcpRelayPort(uuid, mHandle, remote_port, local_port);
	}

	public int addTcpRelayPortSync(String uuid, int remote_port, int local_port, int timeout)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "addTcpRelayPortSync:"+mHandle);
		return AddTcpRelayPortSync(uuid, mHandle, remote_port, local_port, timeout);
	}

	public int delPort(int port)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "delPort:"+mHandle);
		return DelPort(port, mHandle);
	}

	public int portStatus(int port)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "portStatus:"+mHandle);
		return PortStatus(port, mHandle);
	}
	
	public int status()
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "status:"+mHandle);
		return Status(mHandle);
	}

	public int query(String uuid)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "query:"+mHandle);
		return Query(uuid, mHandle);
	}
	
	public int queryRate(int port, DHProxyRateParam param)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "queryRate:"+mHandle);
		// The caller's param object is handed to native code together with the port and handle;
		// the int returned is the native return code.
		return QueryRate(port, param, mHandle);
	}
	
	public int queryRemoteInfo(int port, DHProxyRemotePortInfo info)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "queryRemoteInfo:"+mHandle);
		return QueryRemoteInfo(port, info, mHandle);
	}

	public int p2pSetOption(int options, int value)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "p2pSetOption:"+mHandle);
		return P2PSetOption(options, value, mHandle);
	}

	public int p2pGetOption(int options)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "p2pGetOption:"+mHandle);
		return P2PGetOption(options, mHandle);
	}

	public int setLogLevel(int level)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "setLogLevel:"+mHandle);
		return SetLogLevel(level, mHandle);
	}

	public String getDeviceInfo(String uuid)
	{
		// Returns the string "failed" instead of -1 when there is no handle, so callers must check
		// the string, not a number.
		if((mHandle == 0) || (mHandle == -1))
			return "failed";
		Log.d("proxy_log", "getDeviceInfo:"+mHandle);
		return GetDeviceInfo(uuid, mHandle);
	}

	public int regP2PTraversalInfoHandler(DHProxyEventNotifier notifier)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "regP2PTraversalInfoHandler:"+mHandle);
		// The notifier object is passed to native code along with the handle.
		return RegP2PTraversalInfoHandler(notifier, mHandle);
	}

	public int getSockFamily(int port)
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "getSockFamily:"+mHandle);
		return GetSockFamily(port, mHandle);
	}

	/**
	 * mHandle is reset here, so calls made after exit return -1 without reaching native
	 * code.
	 */
	public int exit()
	{
		if((mHandle == 0) || (mHandle == -1))
			return -1;
		Log.d("proxy_log", "exit:"+mHandle);
		// Saved before the reset because Exit still needs the live handle after mHandle is already
		// -1.
		long handle = mHandle;
		mHandle = -1;
		return Exit(handle);
	}

	/**
	 * Names, parameter order and types must match the functions the native library exports;
	 * changing any of them makes the call fail with UnsatisfiedLinkError. The handle sits in
	 * different positions across these signatures.
	 */
	private native long Init(String svraddr, int svrport, String svrkey);
	private native long InitWithName(String svraddr, int svrport, String svrkey, String username);
	private native int AddPort(String uuid, long handle, int remote_port, int local_port);
	private native int AddPortSync(String uuid, long handle, int remote_port, int local_port,int timeout);
	private native int AddTcpRelayPort(String uuid, long handle, int remote_port, int local_port);
	private native int AddTcpRelayPortSync(String uuid, long handle, int remote_port, int local_port,int timeout);
	private native int DelPort(int port, long handle);
	private native int PortStatus(int port, long handle);
	private native int Status(long handle);
	private native int Query(String uuid, long handle);
	private native int QueryRate(int port, DHProxyRateParam param, long handle);
	private native int QueryRemoteInfo(int port, DHProxyRemotePortInfo info, long handle);
	private native int P2PSetOption(int options, int value, long handle);
	private native int P2PGetOption(int options, long handle);
	private native int SetLogLevel(int level, long handle);
	private native String GetDeviceInfo(String uuid, long handle);
	private native int RegP2PTraversalInfoHandler(DHProxyEventNotifier notifier, long handle);
	private native int GetSockFamily(int port, long handle);
	private native int Exit(long handle);
}
