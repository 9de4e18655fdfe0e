package com.velvara.nas_phone.download.bean;

/**
 * Response holder whose params wraps the MsgInfo list; id is a string here.
 */
public class MsgListResponse {
	public String session;
	public boolean result;
	public MsgListResponseParams params;
	public String id;
}
