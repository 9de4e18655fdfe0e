package com.mm.params;

/**
 * In-parameters of CommonConfigServer.getNewDevConfig: the config name ("Alarm", ...) and channel.
 */
public class IN_GetNewDevConfig {
    public int nChannelID;
    public String nStrCommand;
}
