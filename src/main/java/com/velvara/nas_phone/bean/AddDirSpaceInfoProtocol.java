/*
 * Wraps one protocol Type string for a directory space.
 */
package com.velvara.nas_phone.bean;

public class AddDirSpaceInfoProtocol {

    private String Type;

    public AddDirSpaceInfoProtocol(String type) {
        Type = type;
    }
}
