/*
 * Wraps an AddDirSpaceInfo under the field name info.
 */
package com.velvara.nas_phone.bean;

public class AddDirSpaceRequestParams {

    private AddDirSpaceInfo info;

    public AddDirSpaceRequestParams(AddDirSpaceInfo info) {
        this.info = info;
    }

}
