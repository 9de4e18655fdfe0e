package com.velvara.nas_phone.bean;

/**
 * Params of configManager.getConfig: the name of the config table, e.g. NAS_NET_CONF.
 */
public class ConfigRequestParams {
    public String name;

    public ConfigRequestParams(String name) {
        this.name = name;
    }
}
