/*
 * Reply whose params hold a list of SmartValue entries.
 */
package com.velvara.nas_phone.bean;

public class SmartValueResponse {

    public SmartValueResponseParams params;
    public String id;
    public boolean result;
    public String session;
}
