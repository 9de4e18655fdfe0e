/*
 * Holds the name of the directory to create.
 */
package com.velvara.nas_phone.bean;

public class CreateDirectoryRequestParams {
    public String name;

    public CreateDirectoryRequestParams(String name) {
        this.name = name;
    }
}
