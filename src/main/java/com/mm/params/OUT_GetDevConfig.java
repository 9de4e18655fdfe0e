package com.mm.params;

/**
 * Out-parameters of ConfigManager.getDevConfig: the caller puts the structures to fill in outData.
 */
public class OUT_GetDevConfig {
    public Object[] outData;
}
