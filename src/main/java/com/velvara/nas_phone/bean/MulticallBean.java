/*
 * Inner payload of one multicall result: serial, type and LVInfo list.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class MulticallBean  {

    public String sn;
    public String type;
    public ArrayList<LVInfo> list;
}
