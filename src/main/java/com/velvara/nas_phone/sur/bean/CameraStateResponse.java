/*
 * Response envelope with a string id, success flag, session and camera-state params.
 */
package com.velvara.nas_phone.sur.bean;

public class CameraStateResponse
{
    public String id;
    
    public boolean result;
    
    public CameraStateParams params;
    
    public String session;
}
