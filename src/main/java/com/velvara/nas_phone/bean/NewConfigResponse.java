/*
 * Reply whose params carry a configuration table, with id and result flag.
 */
package com.velvara.nas_phone.bean;

public class NewConfigResponse {

    public String id;
    public boolean result;
    public NewConfigResponseParams params;

}
