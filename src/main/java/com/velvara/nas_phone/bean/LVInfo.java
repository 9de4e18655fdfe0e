/*
 * One LVInfo entry: its name, group, member names, memo, protocol, and total and free space. Both
 * space values are stored as longs.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class LVInfo {
    public long FreeSpace;
    public String GroupName;
    public ArrayList<String> Members;
    public String Memo;
    public String Name;
    public long TotalSpace;
    public String Protocol;
}
