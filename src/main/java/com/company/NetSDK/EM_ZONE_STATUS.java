/*
 * Int codes for zone status, from 0 for unknown to 4 for short circuit, numbered the same as the
 * area alarm trigger codes.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_ZONE_STATUS implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/* 未知 */
	public static final int EM_ZONE_STATUS_UNKNOWN = 0;
	/* 报警 */
	public static final int EM_ZONE_STATUS_ALARM   = 1;
	/* 窜防 */
	public static final int EM_ZONE_STATUS_TAMPER  = 2;
	/* 断线 */
	public static final int EM_ZONE_STATUS_BREAK   = 3;
	/* 短路 */
	public static final int EM_ZONE_STATUS_SHORT   = 4;
}
