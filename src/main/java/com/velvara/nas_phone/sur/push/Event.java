/*
 * A signal flag whose writes happen under the object's own monitor; DownFacePictureTask also waits
 * and notifies on that same monitor.
 */
package com.velvara.nas_phone.sur.push;

public class Event {
    // 状态值：true 为有信号，false为无信号。
    public boolean   bSet			= false;

    public Event(boolean initValue)
    {
        synchronized(this)
        {
            bSet = initValue;
        }
    }

    public void setEvent()
    {
        synchronized(this)
        {
            bSet = true;
        }
    }

    /** 重置事件 */
    public void resetEvent()
    {
        synchronized(this)
        {
            bSet = false;
        }
    }

}
