/*
 * Plain data holder for one channel's connection state and error text.
 */
package com.velvara.nas_phone.sur.bean;

public class CameraState
{
    public int channel;
    
    public String connectionState;
    
    public String errorMessage;
}
