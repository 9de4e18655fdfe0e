/*
 * Exercises camera management on the NAS's channels: delete, edit, manual add, add from discovery
 * and one-key append. Each test logs in and binds a local socket whose port serves as a camera
 * port. It then drives the channel list, add and edit screens, handing results between activities
 * by hand. After each action the test reads the cameras held by ChannelDataManager, so assertions
 * check what was stored rather than what the screen shows. Small helpers build screens from
 * started intents, click child controls and pick dialog items.
 */
package com.velvara.nas_phone.sur.preview;

import static com.velvara.nas_phone.NasFixture.tap;
import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.preview.bean.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * V2-V7: the cameras of the NAS's channels, managed from the channel list the live preview opens,
 * against the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraManagementTest {
    /**
     * The rule's nas field registers cameras on the NAS's LAN for the discovery and one-key tests.
     */
    @Rule
    public final NasFixture fixture = new NasFixture();
    /**
     * Bound only for its port, which the tests give as a camera's port; accept is never called.
     */
    private ServerSocket camera;

    @Before
    public void login() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getLocalPort.
        camera = new ServerSocket(0);
        NasFixture.login(NasFixture.store("admin12345"));
    }

    @After
    public void stop() throws Exception {
        // Released after every test, including failed ones.
        camera.close();
    }

    /** The enabled camera the device has on a channel (0-based), as the app reads it. */
    private static Camera cameraOn(int uniqueChannel) {
        // Gives the first enabled camera on the channel. Disabled entries on the same channel are
        // skipped, and null means none, which deleteCamera relies on.
        for (Camera c : ChannelDataManager.getInstance().getRemoteDevices()) {
            if (c.Enable && c.UniqueChannel == uniqueChannel) {
                return c;
            }
        }
        return null;
    }

    /** The channel list as the live preview opens it. */
    private static DeviceListActivity openList(int rows) throws Exception {
        // openChannels is empty, so no channel starts out marked as open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra("type", "multiopen").putIntegerArrayListExtra("openChannels", new ArrayList<Integer>());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        final ExpandableListView view = (ExpandableListView) list.findViewById(R.id.pop_listview);
        // rows is the group count to wait for, 0 when no camera exists yet.
        waitFor(() -> view.getExpandableListAdapter() != null && view.getExpandableListAdapter().getGroupCount() == rows);
        return list;
    }

    private static void childButton(DeviceListActivity list, int row, int id) {
        ExpandableListView view = (ExpandableListView) list.findViewById(R.id.pop_listview);
        // Builds the group's first child view fresh and clicks the control by id, which fires its
        // listener without expanding the group.
        view.getExpandableListAdapter().getChildView(row, 0, true, null, view).findViewById(id).performClick();
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        // Takes the next activity started for a result and checks its class. It then builds the
        // activity from that same intent, so the extras the caller set arrive.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        // Clicks the item at that index in the latest alert dialog. Index 1 picks the second
        // entry, which puts the camera on channel index 1 in the manual-add test.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        // Idling runs the choice's handler before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** V3: a camera's delete button, confirmed, removes it from the device. */
    @Test
    public void deleteCamera() throws Exception {
        assertTrue(ChannelDataManager.getInstance().addCameraByPrivate("127.0.0.2", camera.getLocalPort(), "admin", "admin", 1, 1));
        DeviceListActivity list = openList(1);
        childButton(list, 0, R.id.device_manager_delete);
        // The delete asks for confirmation; only the confirm click removes the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        final ExpandableListView view = (ExpandableListView) list.findViewById(R.id.pop_listview);
        // The list refreshes asynchronously. Afterwards it has no group, and no enabled camera
        // remains on channel 0.
        waitFor(() -> view.getExpandableListAdapter().getGroupCount() == 0);
        assertNull(cameraOn(0));
    }

    /** V4: editing a camera refuses the NAS's own address and saves another one, on the camera's own port. */
    @Test
    public void editCameraRefusesNasAddress() throws Exception {
        assertTrue(ChannelDataManager.getInstance().addCameraByPrivate("127.0.0.2", camera.getLocalPort(), "admin", "admin", 1, 1));
        DeviceListActivity list = openList(1);
        childButton(list, 0, R.id.device_manager_rename);
        ChannelManagerActivity edit = started(list, ChannelManagerActivity.class);
        // The edit screen is prefilled from the stored camera's address and port.
        assertEquals("127.0.0.2", ((EditText) edit.findViewById(R.id.activity_channel_ip_content)).getText().toString());
        assertEquals(String.valueOf(camera.getLocalPort()), ((EditText) edit.findViewById(R.id.activity_channel_port_content)).getText().toString());
        type(edit, R.id.activity_channel_ip_content, "127.0.0.1");
        tap(edit.findViewById(R.id.activity_channel_btn_save));
        waitFor(() -> edit.getString(R.string.dev_msg_ip_is_local).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("127.0.0.2", cameraOn(0).DeviceInfo.Address);

        type(edit, R.id.activity_channel_ip_content, "127.0.0.3");
        tap(edit.findViewById(R.id.activity_channel_btn_save));
        // A different address is saved and the screen finishes. The port is still the socket's
        // port, since only the address was typed.
        waitFor(() -> edit.isFinishing());
        assertEquals("127.0.0.3", cameraOn(0).DeviceInfo.Address);
        assertEquals(camera.getLocalPort(), cameraOn(0).DeviceInfo.Port);
        // Fed the edit result, the list finishes with code 1 and a gIds list of one entry.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(1, shadowOf(list).getResultCode());
        assertEquals(1, shadowOf(list).getResultIntent().getIntegerArrayListExtra("gIds").size());
    }

    /** V5: add a camera by hand on channel 2 with the Onvif protocol. */
    @Test
    public void addOnvifCameraManually() throws Exception {
        DeviceListActivity list = openList(0);
        tap(list.findViewById(R.id.pop_btn_add_channel));
        ChannelAddActivity add = started(list, ChannelAddActivity.class);
        tap(add.findViewById(R.id.activity_add_channel_manual));
        ChannelManagerActivity manual = started(add, ChannelManagerActivity.class);
        tap(manual.findViewById(R.id.activity_channel_channel_content));
        choose(1);
        tap(manual.findViewById(R.id.activity_channel_protocol_content));
        choose(1);
        type(manual, R.id.activity_channel_ip_content, "127.0.0.2");
        type(manual, R.id.activity_channel_account_content, "admin");
        type(manual, R.id.activity_channel_password_content, "secret1");
        // The remaining fields are filled as strings; the HTTP port is the socket's port, so the
        // saved camera can be checked against it.
        type(manual, R.id.activity_channel_remote_content, "1");
        type(manual, R.id.activity_channel_http_port_content, String.valueOf(camera.getLocalPort()));
        type(manual, R.id.activity_channel_rtsp_port_content, "554");
        tap(manual.findViewById(R.id.activity_channel_btn_save));
        waitFor(() -> manual.isFinishing());
        // Channel 2 is index 1 in 0-based channel numbers.
        Camera added = cameraOn(1);
        assertEquals("127.0.0.2", added.DeviceInfo.Address);
        assertEquals("Onvif", added.DeviceInfo.ProtocolType);
        assertEquals(camera.getLocalPort(), added.DeviceInfo.HttpPort);

        // Results are chained by hand, first from manual add to the add screen and then from the
        // add screen to the list, which then shows one group.
        shadowOf(add).receiveResult(manual.getIntent(), shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        final ExpandableListView view = (ExpandableListView) list.findViewById(R.id.pop_listview);
        waitFor(() -> view.getExpandableListAdapter().getGroupCount() == 1);
    }

    /** V6: a camera the device's discovery finds on its LAN is added on the first free channel. */
    @Test
    public void autoAddCameraFoundByDiscovery() throws Exception {
        // Puts a camera on the NAS's LAN that its discovery will report.
        fixture.nas.addLanCamera("CAM0001", "Gate", "127.0.0.4", "3c:ef:8c:00:00:04", "IPC-HDW", "Private");
        ChannelAutoAddActivity auto = Robolectric.buildActivity(ChannelAutoAddActivity.class).setup().get();
        // Found devices collect in a static buffer on ChannelAutoAddActivity; ten seconds of
        // looper time pass before the list is read.
        waitFor(() -> ChannelAutoAddActivity.autoAddDeviceBufferList.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        ListView found = (ListView) auto.findViewById(R.id.activity_channel_auto_add_listview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // Clicking the entry and confirming adds it, and the activity finishes with RESULT_OK. No
        // camera existed before, so the first free channel is 0.
        waitFor(() -> auto.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
        assertEquals("127.0.0.4", cameraOn(0).DeviceInfo.Address);
    }

    /** V7: one-key append makes the device add the cameras on its LAN. */
    @Test
    public void oneKeyAppend() throws Exception {
        fixture.nas.addLanCamera("CAM0002", "Yard", "127.0.0.5", "3c:ef:8c:00:00:05", "IPC-HFW", "Onvif");
        ChannelAddActivity add = Robolectric.buildActivity(ChannelAddActivity.class).setup().get();
        tap(add.findViewById(R.id.activity_add_channel_onekey));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_channel_onekey_add_confirm).performClick();
        // After the confirm click, the smart_add_loading_text toast is awaited before the stored
        // camera is read.
        waitFor(() -> add.getString(R.string.smart_add_loading_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("127.0.0.5", cameraOn(0).DeviceInfo.Address);
        // The camera lands on channel 0 with the Onvif protocol it was registered with on the LAN.
        assertEquals("Onvif", cameraOn(0).DeviceInfo.ProtocolType);
    }
}
