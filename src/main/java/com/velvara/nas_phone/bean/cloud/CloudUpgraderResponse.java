/*
 * Reply with id, result flag, session string and nested package parameters.
 */
package com.velvara.nas_phone.bean.cloud;

public class CloudUpgraderResponse {
    public int id;
    public boolean result;
    public String session;
    public CloudUpgraderResponseParams params;
}
