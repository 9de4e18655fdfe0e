/*
 * Pairs a method name with StartDownloadRequestParams; it has the same shape as
 * DownloadCommonRequest, with both fields set by the constructor.
 */
package com.velvara.nas_phone.download.bean;

public class StartDownloadRequest {

	public String method;
	public StartDownloadRequestParams params;

	public StartDownloadRequest(String method, StartDownloadRequestParams params) {
		super();
		this.method = method;
		this.params = params;
	}
}
