/*
 * Int codes for kinds of zone trouble; there is no alarm code, so tamper, break and short are 1 to
 * 3, one below their zone status values.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_ZONE_TROUBLE_TYPE implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/* 未知 */
	public static final int EM_ZONE_TROUBLE_TYPE_UNKNOWN = 0;
	/* 窜防 */
	public static final int EM_ZONE_TROUBLE_TYPE_TAMPER  = 1;
	/* 断线 */
	public static final int EM_ZONE_TROUBLE_TYPE_BREAK   = 2;
	/* 短路 */
	public static final int EM_ZONE_TROUBLE_TYPE_SHORT   = 3; 
}
