package com.velvara.nas_phone.download.bean;

import java.util.ArrayList;

/**
 * Wraps the list of MsgInfo entries; the list starts null until assigned.
 */
public class MsgListResponseParams {
	public ArrayList<MsgInfo> info;
}
