/*
 * Pairs a method string with ModifyLVRequestParams; the constructor sets both public fields.
 */
package com.velvara.nas_phone.bean.storage;

public class ModifyLVRequest {
	public String method;
	public ModifyLVRequestParams params;

	public ModifyLVRequest(String method, ModifyLVRequestParams params) {
		this.method = method;
		this.params = params;
	}

}
