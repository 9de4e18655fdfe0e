/*
 * Pairs a result flag with progress and state parameters.
 */
package com.velvara.nas_phone.bean.cloud;

public class UpgraderStateResponse {
    public boolean result;
    public UpgraderStateResponseParams params;
}
