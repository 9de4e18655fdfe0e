package com.mm.params;

/**
 * Out-parameters of CommonConfigServer.getNewDevConfig: the structure the config is parsed into,
 * and the error code when it fails.
 */
public class OUT_GetNewDevConfig {
    public Object outData;
    public int nErrorCode;
}
