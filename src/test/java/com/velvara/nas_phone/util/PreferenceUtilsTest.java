package com.velvara.nas_phone.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start route (A1/A2): the privacy guide stores its flag with putBoolean and the splash screen
 * reads it with getAutoBackUp.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void privacyFlagWrittenByTheGuideIsWhatTheSplashReads() {
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        assertFalse("first run shows the guide", PreferenceUtils.getAutoBackUp("read_privacy_protocol"));

        PreferenceUtils.putBoolean("read_privacy_protocol", true);

        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        assertTrue(PreferenceUtils.getAutoBackUp("read_privacy_protocol"));
    }
}
