/*
 * Wraps the list of per-channel camera states carried in a response.
 */
package com.velvara.nas_phone.sur.bean;

import java.util.ArrayList;

public class CameraStateParams
{
    public ArrayList<CameraState> states;
}
