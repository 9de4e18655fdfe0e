/*
 * Tests the privacy-space password screen with a logged-in fixture. submit builds the screen in a
 * given open_type, types a password, clicks the button and waits for either a finish (accepted) or
 * a toast (refused). The test sets a password and checks through GetDataManager that the space is
 * open. It then logs in again to get a session where the space is locked, and checks that only the
 * right password opens it.
 */
package com.velvara.nas_phone.file.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.CommonResponse;
import com.velvara.nas_phone.manager.GetDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** P2: setting the privacy space password, then entering it in a new session. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySpacePasswordActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /**
     * Returns the activity once it has finished or shown a toast; callers read isFinishing and the
     * latest toast to tell which happened.
     */
    private static PrivacySpacePasswordActivity submit(String openType, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacySpacePasswordActivity.class)
                .putExtra("open_type", openType);
        final PrivacySpacePasswordActivity activity = Robolectric.buildActivity(PrivacySpacePasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.activity_privacy_password_edittext)).setText(password);
        // Cleared before the click so a toast left by an earlier submit cannot end the wait at
        // once or be read as this one's message.
        ShadowToast.reset();
        activity.findViewById(R.id.activity_privacy_password_btn).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        });
        return activity;
    }

    @Test
    public void setPasswordOpensTheSpaceAndANewSessionMustEnterIt() throws Exception {
        // too short for a new password: refused on the phone
        assertFalse(submit("open_type_set_password", "abc12").isFinishing());
        // too long, and the message gives the limits the phone checks
        assertFalse(submit("open_type_set_password", "abcdefghij123").isFinishing());
        // Length limits are checked on the phone: 5 characters ("abc12") and 13 ("abcdefghij123")
        // are both refused with this message.
        assertEquals("The password must be 6 to 12 characters long", ShadowToast.getTextOfLatestToast());
        // "abc123" is 6 characters, the lower bound, and is accepted with RESULT_OK.
        PrivacySpacePasswordActivity set = submit("open_type_set_password", "abc123");
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // privacySpaceAccess().result is true once the password is set in this session.
        assertTrue(GetDataManager.getInstance().privacySpaceAccess().result);

        // A fresh login starts a new session in which the space is locked again, though a password
        // exists.
        fixture.login();
        CommonResponse locked = GetDataManager.getInstance().privacySpaceAccess();
        // The test pins the error code the device returns for a locked space.
        assertEquals(287572482, locked.error.code);
        // One character off the set password: the screen stays open and shows
        // input_password_error.
        PrivacySpacePasswordActivity wrong = submit("open_type_input_password", "abc124");
        assertFalse(wrong.isFinishing());
        assertEquals(wrong.getString(R.string.input_password_error), ShadowToast.getTextOfLatestToast());
        PrivacySpacePasswordActivity right = submit("open_type_input_password", "abc123");
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
        // The right password opens the space for the new session too.
        assertTrue(GetDataManager.getInstance().privacySpaceAccess().result);
    }
}
