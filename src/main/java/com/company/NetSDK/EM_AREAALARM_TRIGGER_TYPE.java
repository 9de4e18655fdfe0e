/*
 * Int codes for the kinds of trigger an area alarm reports, from 0 for unknown to 4 for short
 * circuit, held as constants on a class with no state.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class EM_AREAALARM_TRIGGER_TYPE implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/* 未知  */
	public static final int EM_AREAALARM_TRIGGER_TYPE_UNKNOWN = 0;
	/* 报警 */
	public static final int EM_AREAALARM_TRIGGER_TYPE_ALARM   = 1; 
	/* 窜防 */
	public static final int EM_AREAALARM_TRIGGER_TYPE_TAMPER  = 2;
	/* 断线 */
	public static final int EM_AREAALARM_TRIGGER_TYPE_BREAK   = 3;
	/* 短路 */
	public static final int EM_AREAALARM_TRIGGER_TYPE_SHORT   = 4;
}
