package com.mm.buss.oem;

/**
 * Values that differ between OEM builds of the app: the identifier that a device's software
 * version must carry when filtering is on, whether to filter, and the default channel name.
 * This build filters no device by identifier.
 */
public class OEMMoudle {
    private static final String IDENTIFIER = "";
    private static final String IS_IDENTIFIER = "false";
    private static final String DEFAULT_CHANNEL_NAME = "Channel";

    private static OEMMoudle mModule;

    public static synchronized OEMMoudle instance() {
        if (mModule == null) {
            mModule = new OEMMoudle();
        }
        return mModule;
    }

    public String getIdentifier() {
        return IDENTIFIER;
    }

    /**
     * "true" or "false" (parsed with Boolean.parseBoolean by the caller).
     */
    public String getIsIdentifier() {
        return IS_IDENTIFIER;
    }

    public String getDefaultChnName() {
        return DEFAULT_CHANNEL_NAME;
    }
}
