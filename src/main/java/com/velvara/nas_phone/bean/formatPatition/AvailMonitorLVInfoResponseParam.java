/*
 * Holds a list of LVInfo entries, null until it is assigned.
 */
package com.velvara.nas_phone.bean.formatPatition;

import com.velvara.nas_phone.bean.LVInfo;

import java.util.ArrayList;

public class AvailMonitorLVInfoResponseParam {
    public ArrayList<LVInfo> list;
}
