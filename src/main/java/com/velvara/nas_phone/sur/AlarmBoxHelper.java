/*
 * Constant holder only; the value ends with a slash so a file name can be appended directly.
 */
package com.velvara.nas_phone.sur;

public class AlarmBoxHelper
{

    /**
     * 报警盒图片保存路径
     */
    public static final String ALARMBOX_FILE_PATH = "alarmbox/";
}
