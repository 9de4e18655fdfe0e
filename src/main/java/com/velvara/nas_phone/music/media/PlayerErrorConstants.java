/*
 * Gives the key names for an error's what and extra values, and three player error codes numbered
 * from 4001 to 4003.
 */
package com.velvara.nas_phone.music.media;

public class PlayerErrorConstants {

    public static final String MUSIC_ERROR_WHAT = "what";
    public static final String MUSIC_ERROR_EXTRA = "extra";
    public static final int MUSIC_NULL_ERROR = 4001;
    public static final int MUSIC_DURATION_ERROR = 4002;
    public static final int MUSIC_PLAY_PORT_ERROR = 4003;
}
