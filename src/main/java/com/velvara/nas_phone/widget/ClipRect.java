package com.velvara.nas_phone.widget;

/**
 * A span [start, end] on a play-back seek bar, in the bar's own units.
 */
public class ClipRect {
    public long start;
    public long end;

    public ClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
