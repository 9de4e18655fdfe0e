/*
 * Response with numeric id, session, result flag, error and device list.
 */
package com.velvara.nas_phone.bean;

public class DeviceInfosResponse {
    public CommonError error;
    public long id;
    public DeviceInfosResponseParams params;
    public boolean result;
    public String session;
}
