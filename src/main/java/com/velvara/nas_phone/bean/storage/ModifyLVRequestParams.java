/*
 * Bundles a name with an LvInfo for a ModifyLVRequest.
 */
package com.velvara.nas_phone.bean.storage;

public class ModifyLVRequestParams {
	public String name;
	public LvInfo info;

	public ModifyLVRequestParams(String name, LvInfo info) {
		this.name = name;
		this.info = info;
	}
}
