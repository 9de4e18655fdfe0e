/*
 * Configuration table: the active link name and a list of interfaces.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class NewConfigTable {

    public String ActiveNetLink;
    public ArrayList<NetWorkInfo> NetWork;
}
