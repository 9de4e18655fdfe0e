/*
 * Groups a new version string, an integer way code, a proxy and package info for an execute
 * request; the constructor order differs from the field order.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderExecuteRequestParams {
    public CloudUpgraderCommonProxy proxy;
    public int way;
    public CloudUpgraderCommonInfo info;
    public String NewVersion;

    public CloudUpgraderExecuteRequestParams(String NewVersion,int way, CloudUpgraderCommonProxy proxy, CloudUpgraderCommonInfo info){
        this.NewVersion = NewVersion;
        this.way = way;
        this.proxy = proxy;
        this.info = info;
    }
}
