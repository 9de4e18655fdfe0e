/*
 * Maps one group name to a list of member name strings.
 */
package com.velvara.nas_phone.bean.formatPatition;

import java.util.ArrayList;

public class WorkGroupMember {
    public String Name;
    public ArrayList<String> Members;
}
