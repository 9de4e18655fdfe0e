/*
 * Response with id, result flag and params wrapping a ConfigTable.
 */
package com.velvara.nas_phone.bean;

public class ConfigResponse {
    public String id;
    public boolean result;

    public ConfigResponseParams params;
}
