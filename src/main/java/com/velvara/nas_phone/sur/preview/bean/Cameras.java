/*
 * Pairs a unique channel number with a channel number; Camera keeps a list of these.
 */
package com.velvara.nas_phone.sur.preview.bean;

public class Cameras {
    public int uniqueChannel;
    public int channel;

    public Cameras(int uniqueChannel, int channel) {
        this.uniqueChannel = uniqueChannel;
        this.channel = channel;
    }
}
