/*
 * Holds shared string and integer constants for the file screens: device paths, string keys,
 * request codes, operation codes and result codes for tasks and services. It has no behavior.
 * Callers compare against these values or pass them on, so changing one changes every place that
 * matches on it.
 */
package com.velvara.nas_phone.file.ui.constant;

public class FileConstants {
    /*************************fileFunConsts *******************************/
    public static final String ROOT = "/lv";                                               
    public static final String MULTIMEDIA = "/lv/MultiMedia";                              
    public static final String USB = "/usb/sdc";                                           
    public static final String USB2 = "/usb/sdd";  
    /**
     * Ends in "privacy_" with no trailing slash, so text appended to it extends the last path
     * segment instead of starting a new one.
     */
    public static final String ROOT_PRIVACY = "/mnt/lv/MultiMedia/_Privacy/privacy_";      
    /**
     * Starts with the text of USB, so a plain startsWith(USB) test also matches paths under this
     * one.
     */
    public static final String USB_MOV_DISK = "/usb/sdc1";                                
    public static final String SURVEILLANCE = "Surveillance";                              
    public static final String ROOT_PHOTO = "/lv/MultiMedia/Photo";                        
    public static final String FILE_TYPE_FILE = "File";                                    
    public static final String FILE_TYPE_DIRECTOYR = "Directory";                          
    /**
     * The lowercase string keys, such as OPERATE_PATH and UPLOAD_PATH, each equal their own
     * constant name in lowercase, which keeps each key distinct from the others here.
     */
    public static final String OPERATE_PATH = "operate_path";      
    public static final String USB_SD = "/sd"; 
    
    /*************************fileOptTaskConsts *******************************/
    public static final String UPLOAD_PATH = "upload_path";                                
    /**
     * Request codes sit in the 1000 range, operation codes in the 2000 range and result codes in
     * the 4000 range, so no value in one group repeats a value in another.
     */
    public static final int REQUEST_CODE_COPY = 1000;                                      
    public static final int REQUEST_CODE_MOVE = 1001;                                      
    public static final int FILE_OPT_COPY = 2001;                                          
    public static final int FILE_OPT_MOVE = 2002;                                           
    public static final int FILE_PIVACY_SET_PASSWORD = 2003;                               
    public static final int FILE_PIVACY_AUTHENTICATE_PASSWORD = 2004;                      
    public static final int FILE_OPT_CANCEL_ALL_ACTIVITY = 2005;                           
    /**
     * Small result values 1 through 4, continued by SHOW_ZIP_PASSWORD_DIALOG at 5. They overlap
     * numerically with the FileCompressStatus codes, so a bare int does not tell which set it came
     * from.
     */
    public static final int SUCESS = 1;                                                    
    public static final int FAIL = 2;                                                      
    public static final int CHECK_DOWNLOAD = 3;                                            
    public static final int IGNORE_TIP = 4;
    
    /*************************fileOptServiceConsts *******************************/
    public static final int COPY_SUCESS = 4001;                                            
    public static final int COPY_FAIL = 4002;                                              
    public static final int INSTALL_SUCESS = 4004;  
    public static final int INSTALL_FAIL = 4005;
    
    /*************************fileCompressMessageConsts *******************************/
    public static final int COMPRESS_SUCESS = 4006;                                        
    public static final int COMPRESS_FAIL = 4007;                                          
    public static final int REMOVE_SUCESS = 4008;                                          
    public static final int REMOVE_FAIL = 4009;                                            
    public static final int MOVE_SUCESS = 4010;                                            
    public static final int MOVE_FAIL = 4011; 
    public static final int COMPRESS_FAIL_PASSWORD_ERROR=4012;
    public static final int SHOW_ZIP_PASSWORD_DIALOG = 5;

    
    /**************************************************************************
     *添加filePath获得是否是隐私空间                                                                     
     *************************************************************************/
    public static final String FILE_TYPE_FILE_PRIVACY_ROOT = "file_type_file_privacy_root";
    
    /**************************************************************************
     *  压缩成功后bundle的key获取路径                                                                    
     *************************************************************************/
    public static final String FILE_COMPRESS_STATUS_INFO = "file_compress_status_info";
    /**************************************************************************
     * 区分点击的是"复制"还是"剪切"                                                                     
     *************************************************************************/
    public static final String FILE_OPT_MODE = "file_opt_mode";
    /**************************************************************************
     *添加传过来的数据，存入的key                                                                     
     *************************************************************************/
    public static final String FILE_OPT_DATA = "file_opt_data";
}
