/*
 * Shared integer result codes and string keys used across the app. The codes sit in separate
 * ranges: 1000s for login states, 2000s for adding or editing a device, 10000s for general
 * results, 40000s for manager errors, and hexadecimal 0x1124xxxx and 0x1113xxxx blocks for
 * download, storage, permission and privacy-space errors. They are plain ints, so callers match
 * them by equality or switch.
 */
package com.velvara.nas_phone.util;

public class ConstantUtils {
    public static final int SUCESS                                = 10001;
    public static final int FAIL                                   = 10002;
    public static final int UPDATE_UI                        = 10003;//刷新页面的列表
    public static final int GET_DATA_RESULT              = 10004;
    public static final int LOGIN_SUCCESS                  = 1001;
    public static final int LOGIN_ERROR                        = 1002;
    public static final int LOGIN_ING                             = 1003;
    public static final int LOGIN_OFFLINE                      = 1004;
    public static final int LOGIN_EXCEPTION                  =1005;
    public static final int ADD_DEVICE                            = 2001;//新加/编辑
    public static final int EDIT_DEVICE                             = 2002;
    /**
     * Loopback address, so any address built from it points at the device itself.
     */
    public static  final String BASE_IP                           = "127.0.0.1";
    public static  final int OutDownLoadsMaxLimit                 = 0x11240001;
    public static  final int OutListenPortLimit                   = 0x11240002;
    public static  final int OutDownLoadListMaxLimit              = 0x11240003;
    public static  final int OutStringLens                        = 0x11240004;
    public static  final int NoFindTorrent                        = 0x11240005;
    public static  final int UrlErr                               = 0x11240006;
    public static  final int TorrentParseErr                      = 0x11240007;
    public static  final int SavePathNoExist                      = 0x11240008;
    public static  final int FileReDownLoad                       = 0x11240009;
    public static  final int StorageNoEnough                      = 0x1124000A;
    public static  final int OutDownLoadsLimit                    = 0x1124000B;
    public static  final int OutDownLoadListLimit                 = 0x1124000C;
    public static  final int NotFindDownLoadInfo                  = 0x1124000D;
    public static  final int DownloadErr                          = 0x1124000E;
    public static  final int NotHavePermission                    = 0x1124000F;
    public static  final int ParamsIsIncorrect                    = 0x11240010;
    public static  final int InsufficientResources                = 0x11240011;
    public static  final int NoFindMsgFromDB                      = 0x11240012;
    public static  final int DBOperateError                       = 0x11240013;
    /**
     * InvaildUser (0x15) is declared before ServiceNotStarted (0x14); the values run in sequence
     * whatever the source order.
     */
    public static  final int InvaildUser                          = 0x11240015;
    public static  final int ServiceNotStarted                    = 0x11240014;

    /**
     * The 0x112402xx block holds the privacy-space password states and is kept apart from the
     * 0x112400xx download codes.
     */
    public static  final int NASFilePrivacySpace_PASSWORD_ERROR       = 0x11240201;
    public static  final int NASFilePrivacySpace_ACCESS_NEED_PASSWORD = 0x11240202;  //密码错误或者没有输入密码
    public static  final int NASFilePrivacySpace_CURRUSER_HAS_NOT     = 0x11240203;  // 当前用户没有密码
    public static  final int NASFilePrivacySpace_NOT_SET_PASSWORD     = 0x11240204;  // 用户没有设置过保险柜密码

    /**
     * These two sit in the 0x1113xxxx block, so their high 16 bits differ from those of the
     * 0x1124xxxx codes above.
     */
    public static  final int Nas_file_too_long                    = 0x11132060;
    public static  final int NoPermission                         = 0x11132024;

    public static  final String SURVEILLANCE                      = "Surveillance";
    //缩略图类型
    public static final String FILE = "file";
    public static final String PHOTO = "photo";
    public static final String VIDEO = "video";
    public static final String MUSIC = "music";

    //manager返回
    public static final int MANAGER_NETWORK_ERROR = 40001;
    public static final int MANAGER_EXCESS_ERROR = 40002;
    public static final int MANAGER_EXCESS_FOLDER_ERROR = 40003;
    public static final int MANAGER_DEVICE_OFFLINE_ERROR = 40004;
}
