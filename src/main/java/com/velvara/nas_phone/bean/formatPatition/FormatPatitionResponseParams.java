/*
 * Holds free and total space as longs, plus a list of WorkGroupMember entries.
 */
package com.velvara.nas_phone.bean.formatPatition;

import java.util.ArrayList;

public class FormatPatitionResponseParams {
    public long FreeSpace;
    public long TotalSpace;
    public ArrayList<WorkGroupMember> list;
}
