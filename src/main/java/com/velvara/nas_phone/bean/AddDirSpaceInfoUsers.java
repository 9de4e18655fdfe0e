/*
 * Pairs a user name with an integer Auth value.
 */
package com.velvara.nas_phone.bean;

public class AddDirSpaceInfoUsers {

    private String Name;

    private int Auth;

    public AddDirSpaceInfoUsers(String name, int auth) {
        Name = name;
        Auth = auth;
    }
}
