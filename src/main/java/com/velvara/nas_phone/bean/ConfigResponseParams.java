/*
 * Wraps a ConfigTable under the field name table.
 */
package com.velvara.nas_phone.bean;

public class ConfigResponseParams {
    public ConfigTable table;
}
