/*
 * Pairs a method name with paging parameters; the constructor assigns both without checking either
 * for null.
 */
package com.velvara.nas_phone.download.bean;

public class MsgListRequest {
	public String method;
	public MsgListRequestParams params;

	public MsgListRequest(String method,MsgListRequestParams params) {
		this.method = method;
		this.params = params;
	}
}
