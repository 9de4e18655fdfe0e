/*
 * Payload of a user-info reply holding one User record. User and Group are non-static inner
 * classes, so creating either directly needs an enclosing UserInfoResponseParams instance.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class UserInfoResponseParams {

    public User user;
    public class User {

        public boolean Anonymous;
        public String Group;
        public int Id;
        public String Memo;
        public String Name;
        public String Password;
        public String PasswordModifiedTime;
        public boolean Reserved;
        public boolean Sharable;
        public ArrayList<String> AuthorityList;
    }

    /**
     * Declares no members. User stores its group as a String, not as this class.
     */
    public class Group{
    }

}
