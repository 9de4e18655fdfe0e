package com.mm.params;

/**
 * In-parameters of ConfigManager.getDevConfig: the SDK config command and the channel.
 */
public class IN_GetDevConfig {
    public int nCommand;
    public int nChannelID;
}
