package com.mm.logic.utility;

/**
 * Record stream types: 1 main stream, 2 sub stream.
 */
public class StreamTypeUtils {

    /**
     * The other stream, to query when the first one has no recordings.
     */
    public static int getAnotherPlaybackType(int playbackType) {
        return playbackType == 1 ? 2 : 1;
    }
}
