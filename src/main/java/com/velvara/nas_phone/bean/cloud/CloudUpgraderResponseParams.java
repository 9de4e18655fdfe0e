/*
 * Holds one CloudUpgraderCommonInfo, reached through CloudUpgraderResponse.params.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderResponseParams {
    public CloudUpgraderCommonInfo info;
}
