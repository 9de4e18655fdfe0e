/*
 * Describes one remote device by address, MAC, name, type, port, serial number, protocol and
 * channel count, plus a selection flag. It is java.io-serializable, which includes the nested
 * remoteDeviceBean field.
 */
package com.velvara.nas_phone.bean;

import java.io.Serializable;

public 
class RemoteDeviceBean implements Serializable {
    	
 public RemoteDeviceBean  remoteDeviceBean;
    	public String IP;
    	public String MAC;
    	public String machineName;
    	public String DeviceType;
    	public int Port;
    	public String serailNo;
    	public String ProtocolType;
    	public int channelnum;
    	public boolean isSelected;
    	public RemoteDeviceBean() {
    	}


    	/**
    	 * Creates the nested remoteDeviceBean on the first call and returns that same object on
    	 * later calls. The lock and the stored object both belong to this instance, so each
    	 * RemoteDeviceBean has its own child rather than one shared by all.
    	 */
    	public synchronized RemoteDeviceBean instance(){
	    	if (remoteDeviceBean==null)
	    		 remoteDeviceBean=new RemoteDeviceBean();
	    	return remoteDeviceBean;
    	}

		public String getIP() {
			return IP;
		}


		public void setIP(String iP) {
			IP = iP;
		}


		public String getSerailNo() {
			return serailNo;
		}


		public void setSerailNo(String serailNo) {
			this.serailNo = serailNo;
		}
}
