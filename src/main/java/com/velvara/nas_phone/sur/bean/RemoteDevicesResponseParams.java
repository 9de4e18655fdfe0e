/*
 * Holds the list of Camera entries returned inside a remote devices response.
 */
package com.velvara.nas_phone.sur.bean;

import com.velvara.nas_phone.sur.preview.bean.Camera;

import java.util.ArrayList;

public class RemoteDevicesResponseParams
{
    public ArrayList<Camera> camera;
}
