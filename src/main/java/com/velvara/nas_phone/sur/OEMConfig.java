/*
 * Lazily created singleton that exposes OEM feature flags; the VTO flag is held as the string
 * "false" and nothing in this class changes it.
 */
package com.velvara.nas_phone.sur;

/**
 * OEM配置信息
 *
 */

public class OEMConfig {

    private static OEMConfig m_instance = null;

    /**
     * Stored as text, so callers compare strings rather than test a boolean.
     */
    private String enableVTO = "false";

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static OEMConfig instance(){
        if(m_instance == null){
            m_instance = new OEMConfig();
        }
        return m_instance;
    }

    /**
     * 获取VTO启用标志
     */
    public String getEnableVTO(){
        return enableVTO;
    }


}
