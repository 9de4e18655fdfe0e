/*
 * Carries a proxy IP and port, both as strings; the empty constructor leaves both null.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderCommonProxy {
    public String IP;
    public String Port;
    public CloudUpgraderCommonProxy(){

    }
    public CloudUpgraderCommonProxy(String IP, String Port){
        this.IP = IP;
        this.Port = Port;
    }


}
