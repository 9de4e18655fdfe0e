/*
 * Holds the fields of one logical volume. Each constructor fills a different subset and leaves the
 * rest null or zero, so code reading an instance must know which constructor built it.
 */
package com.velvara.nas_phone.bean.storage;

import java.util.ArrayList;

public class LvInfo {
	public String Name;
	public String CustomName;
	public long TotalSpace;
	public String GroupName;
	public ArrayList<String> SubDevices;

	public LvInfo(String name, long totalSpace, String groupName) {
		Name = name;
		TotalSpace = totalSpace;
		GroupName = groupName;
	}

	public LvInfo(long totalSpace, String groupName) {
		TotalSpace = totalSpace;
		GroupName = groupName;
	}

	public LvInfo(String name, String customName, ArrayList<String> subDevices) {
		Name = name;
		CustomName = customName;
		SubDevices = subDevices;
	}
}
