/*
 * Runs DiskManagerActivity and DiskSpaceActivity against the disk of the logged-in NAS device.
 * setUp gives the Monitor volume content through GetDataManager and caches the volume lists in
 * LoginManager, the way the home page does. One test formats the disk, creates the main volumes
 * and follows the reboot. The other creates and resizes a volume through the result round trip
 * between the manager and the volume-size screen.
 */
package com.velvara.nas_phone.device;

import static com.velvara.nas_phone.NasFixture.awaitBroadcast;
import static com.velvara.nas_phone.NasFixture.text;
import static com.velvara.nas_phone.NasFixture.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.CommonMultRequest;
import com.velvara.nas_phone.bean.MulticallResponseParam;
import com.velvara.nas_phone.bean.storage.LvInfo;
import com.velvara.nas_phone.device.bean.DiskBean;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * D6 the disk manager (SMART values, format, main disk and reboot) and D7 creating and resizing a
 * volume, against the device stand-in's disk.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskManagerTest {

    /**
     * loggedIn() makes NasFixture open a session before setUp runs, and the device calls in setUp
     * need that session.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    @Before
    public void setUp() throws Exception {
        // Monitor holds five and a half GB
        assertTrue(GetDataManager.getInstance().modifyLV(new LvInfo("Monitor", 5632, "StoragePool1")));
        // the volumes the home page caches after login
        ArrayList<MulticallResponseParam> lv = GetDataManager.getInstance().multiCall(new ArrayList<CommonMultRequest>(Arrays.asList(
                new CommonMultRequest(0, "NASStorage.getLVInfo"), new CommonMultRequest(1, "NASStorage.getLVFreeSpace"))));
        // The responses are read by position, so index 0 is the LV info and index 1 the free
        // space, matching the request ids 0 and 1.
        LoginManager.getInstance().setmLvInfo(lv.get(0).params.list);
        LoginManager.getInstance().setmLvFreeSpace(lv.get(1).params.list);
    }

    @Test
    public void diskIsFormattedAndGetsItsMainVolumesBeforeTheReboot() throws Exception {
        final DiskManagerActivity manager = Robolectric.buildActivity(DiskManagerActivity.class).setup().get();
        // formatting with the SMART panel never opened
        manager.findViewById(R.id.disk_manager_format_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The create-main button appears only after the format has finished on the device.
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return manager.findViewById(R.id.disk_manager_create_disk_main_btn).getVisibility() == View.VISIBLE; }
        });
        assertEquals("Create a storage space to start using the disk", text(manager, R.id.disk_manager_tip).getText().toString());

        // Opening the SMART panel only after the format checks that the panel still loads its five
        // values.
        manager.findViewById(R.id.activity_disk_manager_down).performClick();
        final ListView smart = (ListView) manager.findViewById(R.id.disk_manager_listview);
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return smart.getAdapter() != null && smart.getAdapter().getCount() == 5; }
        });

        manager.findViewById(R.id.disk_manager_create_disk_main_btn).performClick();
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return "The device is restarting".equals(ShadowToast.getTextOfLatestToast()); }
        });
        Intent restart = shadowOf(manager).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The mask isolates the single flag, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The reboot clears the login handle right away, before the device's offline broadcast
        // arrives.
        assertNull(LoginManager.getInstance().getDmssLoginHandle());
        // the rebooting device ends the session
        awaitBroadcast(0, LoginManager.OFFLINE_DEVICE);
    }

    /** Saves a size on the volume screen the manager asked for, and hands its result back. */
    private static void saveSize(final DiskManagerActivity manager, String gb) throws Exception {
        // the manager opens the volume screen once the device has answered
        final Intent asked = waitTicking(() -> shadowOf(manager).getNextStartedActivityForResult()).intent;
        final DiskSpaceActivity space = Robolectric.buildActivity(DiskSpaceActivity.class, asked).setup().get();
        text(space, R.id.activity_disk_space_size_name).setText(gb);
        space.findViewById(R.id.activity_disk_space_iv_save).performClick();
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return space.isFinishing(); }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(space).getResultCode());
        // This hands the volume screen's result back to the manager, as Android does when a
        // result-bearing screen finishes.
        shadowOf(manager).receiveResult(asked, Activity.RESULT_OK, shadowOf(space).getResultIntent());
    }

    private static DiskBean volume(ListView list, int position) {
        // Positions count the header row, so position 1 is Monitor and 3 is the row after
        // MultiMedia.
        return (DiskBean) list.getAdapter().getItem(position);
    }

    @Test
    public void volumeIsCreatedThenResized() throws Exception {
        final DiskManagerActivity manager = Robolectric.buildActivity(DiskManagerActivity.class).setup().get();
        final ListView volumes = (ListView) manager.findViewById(R.id.activity_disk_format_no);
        assertEquals(4, volumes.getCount()); // header, Monitor, MultiMedia, "create"

        // Position 3 is the "create" row here, so this opens the volume screen for a new volume.
        volumes.performItemClick(null, 3, 0);
        saveSize(manager, "5");
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return volumes.getCount() == 5; }
        });
        assertEquals("Volume1", volume(volumes, 3).getName());
        // 5 GB is stored as 5 × 1024 = 5120. The new volume takes position 3, and the "create" row
        // moves down to 4.
        assertEquals(5 * 1024, volume(volumes, 3).getTotalSpace());

        // Position 3 is now Volume1, so the same click opens a resize instead of a create.
        volumes.performItemClick(null, 3, 0);
        saveSize(manager, "6");
        waitTicking(new Callable<Boolean>() {
            public Boolean call() { return volume(volumes, 3).getTotalSpace() == 6 * 1024; }
        });

        // 5 GB would shrink Monitor below what it holds
        volumes.performItemClick(null, 1, 0);
        DiskSpaceActivity monitor = Robolectric.buildActivity(DiskSpaceActivity.class,
                waitTicking(() -> shadowOf(manager).getNextStartedActivityForResult()).intent).setup().get();
        text(monitor, R.id.activity_disk_space_size_name).setText("5");
        monitor.findViewById(R.id.activity_disk_space_iv_save).performClick();
        // 5 × 1024 = 5120 is below the 5632 Monitor holds. The screen rejects the size on the
        // click with a toast and stays open, so no wait is needed.
        assertEquals(monitor.getString(R.string.create_disk_small_tip), ShadowToast.getTextOfLatestToast());
    }
}
