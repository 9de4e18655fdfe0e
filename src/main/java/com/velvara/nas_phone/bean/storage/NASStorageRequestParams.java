/*
 * Holds an optional Name and LvInfo. The four constructors cover every combination of the two, and
 * any field not passed stays null.
 */
package com.velvara.nas_phone.bean.storage;

public class NASStorageRequestParams {
	public String Name;
	public LvInfo info;

	public NASStorageRequestParams() {
	}

	public NASStorageRequestParams(String name) {
		Name = name;
	}

	public NASStorageRequestParams(LvInfo info) {
		this.info = info;
	}

	public NASStorageRequestParams(String name, LvInfo info) {
		Name = name;
		this.info = info;
	}
}
