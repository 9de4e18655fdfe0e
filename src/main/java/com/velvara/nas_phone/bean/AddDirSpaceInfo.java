/*
 * Groups the basic settings, user list and protocol list for a new directory space, placed in
 * AddDirSpaceRequestParams.info.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class AddDirSpaceInfo {

    private AddDirSpaceInfoBasic Basic;

    private ArrayList<AddDirSpaceInfoUsers> Users;

    private ArrayList<AddDirSpaceInfoProtocol> Protocol;

    public AddDirSpaceInfo(AddDirSpaceInfoBasic basic, ArrayList<AddDirSpaceInfoUsers> users, ArrayList<AddDirSpaceInfoProtocol> protocol) {
        Basic = basic;
        Users = users;
        Protocol = protocol;
    }
}
