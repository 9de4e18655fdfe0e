/*
 * Turns integer or string error codes into user-facing text taken from the app's string resources.
 * Each of the four lookup methods takes a code and a Context and returns an empty string when the
 * Context is null. Otherwise it picks a string resource id through a switch or an if-chain, and
 * falls back to a generic message when nothing matches. No state is shared between calls, because
 * the class holds only constant codes, so the methods can be called in any order. Several negative
 * codes appear in more than one lookup, and the same code can map to a different message depending
 * on which method is called.
 */
package com.velvara.nas_phone.util;

import android.content.Context;

import com.velvara.nas_phone.R;
import com.mm.android.dahua.utility.LogHelper;

public class ErrorHelper {

	/** 获取服务器地址失败 */
	public static final int RESOLVE_P2P_SVR_TIMEOUT = 100;

	/** 获取本地端口失败 */
	public static final int P2P_GET_LOCAL_PORT_TIMEOUT = 101;

	/** 设备离线 */
	public static final int P2P_DEVICE_OFFLINE = 102;

	public static final int ERROR_DEFAULT = -1;

	/******************************************
	 ************** 以下是自定义错误码 *********************
	 *******************************************/
	/**
	 * 自定义错误码的起始值
	 */
	public static final int BASE_CUSTOM_ERROR = 20000;

	/** 未知错误 */
	public static final int UNKNOW_ERROR = BASE_CUSTOM_ERROR + 1;

	/** 获取配置失败 */
	public static final int GET_CONFIG_ERROR = UNKNOW_ERROR + 2;

	/** 保存配置失败 */
	public static final int SET_CONFIG_ERROR = UNKNOW_ERROR + 3;

	/** 没有报警输出通道 */
	public static final int NO_ALARMOUT_CHANNEL = UNKNOW_ERROR + 4;

	/**
	 * Numeric codes matched only by getNasError. Each has its own message, except that the two
	 * permission codes share fail_no_permission.
	 */
	public static final int NAS_ERROR_FILE_DISK_FULL = 286466053;
	public static final int NAS_ERROR_FILE_NAME_AREADY_EXIST = 286466128;
	public static final int NAS_ERROR_FILE_NO_PERMISSION = 286466084;
	public static final int NAS_ERROR_FILE_NO_PERMISSION2 = 285278249;
	public static final int NAS_ERROR_FILE_TOO_LONG = 286466144;

	/**
	 * Textual codes that getCameraError compares with equalsIgnoreCase, so "loginfailure" or
	 * "LOGINFAILURE" match Msg_Login_Failure as well.
	 */
	public static final String Msg_Login_Failure = "LoginFailure";
	public static final String Msg_Error_Has_Not_Init = "ErrorHasNotInit";
	public static final String Msg_User_Or_Pwd_Not_Valid = "UserOrPwdNotValid";
	public static final String Msg_Login_Connect_Timeout = "LoginConnectTimeout";
	public static final String Msg_Login_Connect_Failed = "LoginConnectFailed";
	public static final String Msg_Peer_In_BlackList = "PeerInBlackList";
	public static final String Msg_Peer_Has_Been_Blocked = "PeerHasBeenBlocked";

	/**
	 * Walks the if-chain from top to bottom and keeps the first matching branch. A code that
	 * matches nothing keeps the login_timeout default, and so does null, since equalsIgnoreCase
	 * returns false for a null argument.
	 */
	public static String getCameraError(String errorCode, Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		int codeResId = R.string.login_timeout;
		if(Msg_Login_Connect_Failed.equalsIgnoreCase(errorCode)){
			codeResId=R.string.error_login_connect_failed;

		}
		else if(Msg_Error_Has_Not_Init.equalsIgnoreCase(errorCode)){
			codeResId=R.string.error_has_not_init;
		}
		else  if(Msg_User_Or_Pwd_Not_Valid.equalsIgnoreCase(errorCode)){
			codeResId= R.string.error_user_or_pwd_not_valid;
		}
		else  if(Msg_Login_Connect_Timeout.equalsIgnoreCase(errorCode)){
			codeResId=R.string.error_login_connect_timeout;
		}
		else  if(Msg_Login_Failure.equalsIgnoreCase(errorCode)){
			codeResId= R.string.error_login_failure;
		}
		else  if(Msg_Peer_In_BlackList.equalsIgnoreCase(errorCode)){
			codeResId=R.string.error_peer_in_black_list;
		}
		else  if(Msg_Peer_Has_Been_Blocked.equalsIgnoreCase(errorCode)){
			codeResId=R.string.error_peer_has_ben_blocked;
		}



		if (codeResId == -1) {
			result = context.getString(R.string.common_connect_failed);
		} else {
			result = context.getString(codeResId);
		}
		return result;
	}
	/**
	 * Maps three groups of numeric codes: the small positive P2P codes 100 to 102, the negative
	 * SDK codes, and the custom 2000x codes. Any other value is logged and answered with the
	 * common_connect_failed text.
	 */
	public static String getError(int errorCode, Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		// -1 is the no-match marker checked after the switch; generated resource ids are positive,
		// so no real id collides with it.
		int codeResId = -1;
		// 负数错误码由设备SDK返回
		switch (errorCode) {

			case P2P_GET_LOCAL_PORT_TIMEOUT:
				codeResId = R.string.login_timeout; // 代理超时
				break;
			case RESOLVE_P2P_SVR_TIMEOUT:
				codeResId = R.string.login_timeout; // 代理超时
				break;
			// The case falls through, so P2P_DEVICE_OFFLINE and the SDK code below share one
			// message, which is also the text used for unmatched codes.
			case P2P_DEVICE_OFFLINE:
			case -2147483540:
				codeResId = R.string.common_connect_failed; // 连接状态错误
				break;
			case -2147483546:
			case -2147483541:
				codeResId = R.string.login_timeout;
				break;
			case -2147483548:
        		codeResId = R.string.login_psw_error;
        		break;
        	case -2147483545:
        		codeResId = R.string.login_user_logined;
        		break;
        	case -2147483544:
				codeResId = R.string.login_user_locked;
				break;
			case -2147483542:
				codeResId = R.string.login_system_busy;
				break;
			case -2147483538:
				codeResId = R.string.login_out_of_max_con;
				break;
        	case -2147483547:
        	case -2147483543:
        		codeResId = R.string.common_msg_user_not_exist;
        		break;
        	case -2147483627:
                codeResId = R.string.fail_no_permission;
        		break;
        	case -2147483624:
        		codeResId = R.string.pb_no_record;
        		break;
        	// This group maps to common_msg_no_permission, whereas -2147483627 just above maps to
        	// fail_no_permission. getNasError sends all four of these codes to fail_no_permission.
        	case -2147483623:
        	case -2147483269:
        	case -2147483136:
              codeResId = R.string.common_msg_no_permission;
        		break;    	
			case -2147483569:
				codeResId = R.string.common_msg_dev_not_supported;
        		break;
        	case -2147483498:
        		codeResId = R.string.common_msg_pwd_modify_pwd_error;
        		break;
        	case -2147483497:
        		codeResId = R.string.common_msg_pwd_modify_dif_pwd;
        		break;
        	case -2147483499:
        		codeResId = R.string.common_msg_pwd_modify_not_allowed;
        		break;
        	case -2147483562:
        		codeResId = R.string.common_msg_pwd_modify_exceed_times;
        		break;
        	case -2147483135:
        		codeResId = R.string.common_msg_pwd_modify_low_safe;
        		break;
        	case NO_ALARMOUT_CHANNEL :
        		codeResId = R.string.remote_no_alarm_out;
        		break;	        		
			case GET_CONFIG_ERROR:
					codeResId=R.string.common_msg_get_cfg_failed;
				break;
			case SET_CONFIG_ERROR:
				 codeResId=R.string.common_msg_save_cfg_failed;
				break;
			case UNKNOW_ERROR:
				 codeResId=R.string.common_msg_unknow_error;
				break;

			// Logs the raw code and then the code masked to its low 16 bits. For example, 65537 is
			// logged as 65537 and then as 1. Control then reaches the generic fallback below.
			default:
				LogHelper.d("errorcode", errorCode+"", null);
				LogHelper.d("errorcode", (0xFFFF&errorCode)+"", null);
				 
				break;
		}
		// Unmatched codes get the connection-failed text here, while getNasError and
		// getDownloadError fall back to the unknown-error text instead.
		if (codeResId == -1) {
			result = context.getString(R.string.common_connect_failed);
		} else {
			result = context.getString(codeResId);
		}
		return result;
	}
	/**
	 * Reuses most of getError's SDK mappings and adds the NAS file codes and -2147483646. The P2P
	 * codes 100 to 102 have no case here, so they land in default and yield the unknown-error
	 * text.
	 */
	public static String getNasError(int errorCode, Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		int codeResId = -1;
		switch (errorCode) {

			case NAS_ERROR_FILE_NAME_AREADY_EXIST:
				codeResId = R.string.file_name_exists;
				break;
			case NAS_ERROR_FILE_TOO_LONG:
				codeResId = R.string.nas_error_file_path_too_long; //文件路径过长
				break;
			case NAS_ERROR_FILE_DISK_FULL:
				codeResId = R.string.nas_error_file_disk_full;
				break;
			// Among the lookups in this class, only this one recognises this code.
			case -2147483646:
				codeResId = R.string.nas_error_file_network;
				break;
			case NAS_ERROR_FILE_NO_PERMISSION: // 无法创建文件，无权限
				codeResId = R.string.fail_no_permission;
				break;
			case NAS_ERROR_FILE_NO_PERMISSION2: // 无法创建文件，无权限
				codeResId = R.string.fail_no_permission;
				break;
				case -2147483548:
					codeResId = R.string.login_psw_error;
					break;
				case -2147483546:
				case -2147483541:
					codeResId = R.string.login_timeout;
					break;
				case -2147483545:
					codeResId = R.string.login_user_logined;
					break;
				case -2147483544:
					codeResId = R.string.login_user_locked;
					break;
				case -2147483542:
					codeResId = R.string.login_system_busy;
					break;
				case -2147483540:
					codeResId = R.string.common_connect_failed;
					break;
				case -2147483538:
					codeResId = R.string.login_out_of_max_con;
					break;
				case -2147483547:
				case -2147483543:
					codeResId = R.string.common_msg_user_not_exist;
					break;
				case -2147483627:
				case -2147483623:
				case -2147483269:
				case -2147483136:
					codeResId = R.string.fail_no_permission;
					break;
				case -2147483624:
					codeResId = R.string.pb_no_record;
					break;
				case -2147483569:
					codeResId = R.string.common_msg_dev_not_supported;
					break;
				case -2147483498:
					codeResId = R.string.common_msg_pwd_modify_pwd_error;
					break;
				case -2147483497:
					codeResId = R.string.common_msg_pwd_modify_dif_pwd;
					break;
				case -2147483499:
					codeResId = R.string.common_msg_pwd_modify_not_allowed;
					break;
				case -2147483562:
					codeResId = R.string.common_msg_pwd_modify_exceed_times;
					break;
				case -2147483135:
					codeResId = R.string.common_msg_pwd_modify_low_safe;
					break;
	
					case GET_CONFIG_ERROR:
						codeResId=R.string.common_msg_get_cfg_failed;
					break;
					case SET_CONFIG_ERROR:
						 codeResId=R.string.common_msg_save_cfg_failed;
						break;
					case UNKNOW_ERROR:
						 codeResId=R.string.common_msg_unknow_error;
						break;
					case NO_ALARMOUT_CHANNEL :
						codeResId = R.string.remote_no_alarm_out;
						break;
			default:
				LogHelper.d("errorcode", errorCode+"", null);
				LogHelper.d("errorcode", (0xFFFF&errorCode)+"", null);
				break;
		}
		// Any code not listed, after being logged, is shown as the unknown-error text rather than
		// a connection failure.
		if (codeResId == -1) {
			result = context.getString(R.string.common_msg_unknow_error);
		} else {
			result = context.getString(codeResId);
		}
		return result;
	}
	/**
	 * Case labels come from ConstantUtils, so they must be compile-time int constants with
	 * distinct values or the switch will not compile. Each maps to a string resource that has the
	 * same name as its constant, and anything else yields the unknown-error text.
	 */
	public static String getDownloadError(int errorCode, Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		int codeResId = -1;
		switch (errorCode) {


			case ConstantUtils.OutDownLoadsMaxLimit:
				codeResId = R.string.OutDownLoadsMaxLimit;
				break;
			case ConstantUtils.OutListenPortLimit:
				codeResId = R.string.OutListenPortLimit;
				break;
			case ConstantUtils.OutDownLoadListMaxLimit:
				codeResId = R.string.OutDownLoadListMaxLimit;
				break;
			case ConstantUtils.OutStringLens:
				codeResId = R.string.OutStringLens;
				break;
			case ConstantUtils.NoFindTorrent:
				codeResId = R.string.NoFindTorrent;
				break;
			case ConstantUtils.UrlErr:
				codeResId = R.string.UrlErr;
				break;
			case ConstantUtils.SavePathNoExist:
				codeResId = R.string.SavePathNoExist;
				break;
			case ConstantUtils.FileReDownLoad:
				codeResId = R.string.FileReDownLoad;
				break;
			case ConstantUtils.StorageNoEnough:
				codeResId = R.string.StorageNoEnough;
				break;
			case ConstantUtils.OutDownLoadsLimit:
				codeResId = R.string.OutDownLoadsLimit;
				break;
			case ConstantUtils.OutDownLoadListLimit:
				codeResId = R.string.OutDownLoadListLimit;
				break;
			case ConstantUtils.NotFindDownLoadInfo:
				codeResId = R.string.NotFindDownLoadInfo;
				break;
			case ConstantUtils.DownloadErr:
				codeResId = R.string.DownloadErr;
				break;
			case ConstantUtils.NotHavePermission:
				codeResId = R.string.NotHavePermission;
				break;
			case ConstantUtils.ParamsIsIncorrect:
				codeResId = R.string.ParamsIsIncorrect;
				break;
			case ConstantUtils.InvaildUser:
				codeResId = R.string.InvaildUser;
				break;
			case ConstantUtils.DBOperateError:
				codeResId = R.string.DBOperateError;
				break;
			case ConstantUtils.NoFindMsgFromDB:
				codeResId = R.string.NoFindMsgFromDB;
				break;
			case ConstantUtils.InsufficientResources:
				codeResId = R.string.InsufficientResources;
				break;
			case ConstantUtils.ServiceNotStarted:
				codeResId = R.string.ServiceNotStarted;
				break;

			default:
				LogHelper.d("errorcode", errorCode+"", null);
				LogHelper.d("errorcode", errorCode+"", null);
				break;
		}
		if (codeResId == -1) {
			result = context.getString(R.string.common_msg_unknow_error);
		} else {
			result = context.getString(codeResId);
		}
		return result;
	}

}
