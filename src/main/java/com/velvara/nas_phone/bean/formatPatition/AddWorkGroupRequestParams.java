/*
 * Nests one AddWorkGroupInfo under an info field.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class AddWorkGroupRequestParams {
    public AddWorkGroupInfo info;
    public AddWorkGroupRequestParams(AddWorkGroupInfo info) {
        this.info = info;
    }
}
