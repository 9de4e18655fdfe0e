/*
 * Callback that receives a channel along with the chosen start and end times.
 */
package com.velvara.nas_phone.sur.playback.playbackinterface;

import com.mm.db.Channel;

import java.util.Date;

public interface IOpenChannel {
    public void openChannel(Channel channel, Date startTime, Date endTime);
}
