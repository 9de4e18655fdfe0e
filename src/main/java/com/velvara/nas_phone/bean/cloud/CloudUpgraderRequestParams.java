/*
 * Holds an integer way code and a proxy; the empty constructor leaves way at 0 and proxy null.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderRequestParams {
    public CloudUpgraderCommonProxy proxy;
    public int way;
    public CloudUpgraderRequestParams(){}
    public CloudUpgraderRequestParams(int way,CloudUpgraderCommonProxy proxy){
        this.way = way;
        this.proxy = proxy;
    }

}
