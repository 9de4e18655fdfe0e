/*
 * Response envelope with a numeric id, success flag, session and device params.
 */
package com.velvara.nas_phone.sur.bean;

public class RemoteDevicesResponse
{
    public long id;
    
    public boolean result;
    
    public RemoteDevicesResponseParams params;
    
    public String session;

}
