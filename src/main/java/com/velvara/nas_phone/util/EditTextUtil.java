package com.velvara.nas_phone.util;

import java.util.regex.Pattern;

/**
 * Input filters for the edit boxes: each returns the text with the characters that field does not
 * accept removed (the callers rewrite the box when the result differs).
 */
public class EditTextUtil {
    /** Characters no file or album name on the NAS may hold. */
    private static final Pattern NAME_PROHIBIT = Pattern.compile("[\\\\/:*?\"<>|]");
    /** Device and account names: letters, digits, spaces and - _ . @ ( ). */
    private static final Pattern DEVICE_NAME = Pattern.compile("[^\\p{L}\\p{N} _\\-.@()]");
    /** Passwords: visible ASCII characters, no spaces. */
    private static final Pattern PASSWORD = Pattern.compile("[^\\x21-\\x7E]");
    /** Serial numbers: ASCII letters and digits. */
    private static final Pattern SERIAL = Pattern.compile("[^A-Za-z0-9]");

    private static String filter(Pattern pattern, String str) {
        return str == null ? "" : pattern.matcher(str).replaceAll("");
    }

    public static String StringFilterPhotoAlbumProhibit(String str) {
        return filter(NAME_PROHIBIT, str);
    }

    public static String StringFilterDeviceName(String str) {
        return filter(DEVICE_NAME, str);
    }

    public static String StringADDDeviceName(String str) {
        return filter(DEVICE_NAME, str);
    }

    public static String StringFilterPassword(String str) {
        return filter(PASSWORD, str);
    }

    public static String StringFilterPasswordSetPrivacyPassword(String str) {
        return filter(PASSWORD, str);
    }

    public static String StringFilterSeria(String str) {
        return filter(SERIAL, str);
    }
}
