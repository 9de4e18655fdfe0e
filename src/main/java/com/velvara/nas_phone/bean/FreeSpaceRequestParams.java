/*
 * Parameter object whose single field carries the name being queried.
 */
package com.velvara.nas_phone.bean;

public class FreeSpaceRequestParams {

    public String Name;

    public FreeSpaceRequestParams(String name) {
        Name = name;
    }
}
