/*
 * Single callback, with no arguments, for opening the devices list.
 */
package com.velvara.nas_phone.sur.playback.playbackinterface;

public interface PlaybackOpenDevicesList {
    public void openDevicesList();
}
