/*
 * One Robolectric test opens the drawer's settings page in MainActivity and works through each
 * setting in order on that same activity. Sizes come from files written beforehand: ten bytes in
 * the file download folder and one cache entry. The download limit is chosen through
 * FolderSizeActivity's result, Wi-Fi only is saved and broadcast, the cache is cleared through a
 * dialog, repeated taps on the version row turn the log on, and the licence and privacy rows open
 * PrivacyProtocolActivity. Each step sees the state the earlier steps left.
 */
package com.velvara.nas_phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** S1: the settings page of the drawer: sizes, Wi-Fi only, clearing the image cache, the log switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Unlike the photo tests, this fixture is not put through loggedIn().
     */
    @Rule
    public final NasFixture fixture = new NasFixture();

    /**
     * Glide keeps its instance in the static field "glide"; nulling it makes the next use build a
     * new one, so its cache is read from the storage this test writes.
     */
    @Before
    public void newGlide() throws Exception {
        // a new process: Glide's cache is the one this phone's storage holds
        Field glide = Glide.class.getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
    }

    @Test
    public void showsSizesAndActsOnEachSetting() throws Exception {
        // Ten characters give the "10B" the used size waits for.
        NasFixture.write(new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "file"), "a.txt"), "0123456789");
        final File cache = new File(Environment.getExternalStorageDirectory(), "NAS/nas_phone");
        NasFixture.write(new File(cache, "journal"), "");
        // The 2048-character entry is what the cache size shows through UIUtility.sizeToShow.
        NasFixture.write(new File(cache, "0123abcd.0"), new String(new char[2048]));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_menu_setting).performClick();
        // The settings view may not exist yet and its sizes arrive later, so this waits for both.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView used = (TextView) main.findViewById(R.id.setting_used_size);
                return used != null && "10B".equals(used.getText().toString());
            }
        });
        assertEquals(UIUtility.sizeToShow(2048), ((TextView) main.findViewById(R.id.setting_cache_size)).getText().toString());
        // Before any choice the limit shows "1 GB".
        assertEquals("1 GB", ((TextView) main.findViewById(R.id.setting_total_size)).getText().toString());

        // the limit of the download folder
        main.findViewById(R.id.folder_size).performClick();
        Intent sizes = shadowOf(main).getNextStartedActivity();
        assertEquals(FolderSizeActivity.class.getName(), sizes.getComponent().getClassName());
        // Index 2 of the size list shows "5 GB" and is saved under the "index" preference.
        shadowOf(main).receiveResult(sizes, Activity.RESULT_OK, new Intent().putExtra("size", 2));
        assertEquals("5 GB", ((TextView) main.findViewById(R.id.setting_total_size)).getText().toString());
        assertEquals(2, PreferenceUtils.getFloderSize("index"));

        // Wi-Fi only, switched on while on a mobile network: transfers are told at once
        ((ToggleButton) main.findViewById(R.id.setting_action_wifi)).performClick();
        // Turning the toggle on saves true and sends the wifi.setting_open broadcast, checked as
        // the last broadcast sent.
        assertTrue(PreferenceUtils.getWifiOpen("wifi"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.velvara.nas_phone.wifi.setting_open", sent.get(sent.size() - 1).getAction());

        // Clearing asks through a dialog; after the success toast the cache shows "0 KB" and the
        // entry is deleted.
        main.findViewById(R.id.setting_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(main.getString(R.string.setting_action_clear_sucess));
            }
        });
        assertEquals("0 KB", ((TextView) main.findViewById(R.id.setting_cache_size)).getText().toString());
        assertFalse(new File(cache, "0123abcd.0").exists());

        // three quick taps on the version switch the log on
        TextView version = (TextView) main.findViewById(R.id.setting_vision_info);
        String plain = version.getText().toString();
        // The main looper advances 100 ms before each of the four clicks, keeping them close
        // together; the openLog preference then reads true and the version text gains a leading
        // "V".
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            main.findViewById(R.id.setting_vision).performClick();
        }
        assertTrue(PreferenceUtils.getSharedPreferences().getBoolean("openLog", false));
        assertEquals("V" + plain, version.getText().toString());

        // the licence and privacy pages (their content: StartTest's A2)
        main.findViewById(R.id.software_license_agreement).performClick();
        // The licence row opens the page with the issoftwareLicenseAgree extra set to true, while
        // the privacy row opens the same activity without that extra.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra(PrivacyProtocolActivity.issoftwareLicenseAgree, false));
        main.findViewById(R.id.setting_privacy_protocol).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyProtocolActivity.class.getName(), privacy.getComponent().getClassName());
        assertFalse(privacy.hasExtra(PrivacyProtocolActivity.issoftwareLicenseAgree));
    }
}
