/*
 * Pairs a method string with NASStorageRequestParams; the constructor sets both public fields.
 */
package com.velvara.nas_phone.bean.storage;

public class NASStorageRequest {
	public String method;
	public NASStorageRequestParams params;

	public NASStorageRequest(String method, NASStorageRequestParams params) {
		this.method = method;
		this.params = params;
	}
}
