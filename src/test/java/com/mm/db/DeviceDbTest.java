package com.mm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mm.buss.device.DeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device store: a shared device list (X, the device module's QR payload) is added to it, and
 * the channel names the login and the surveillance screens (V2, V9) keep per device.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDbTest {

    private static Device device(int type, int deviceType, String serial, String name, String uid) {
        Device device = new Device();
        device.setType(type);
        device.setDeviceType(deviceType);
        device.setIp(serial);
        device.setPort("37777");
        device.setDeviceName(name);
        device.setUserName("admin");
        device.setPassWord("pw");
        device.setUid(uid);
        device.setChannelCount(1);
        device.setPreviewType(1);
        device.setPlaybackType(2);
        return device;
    }

    /** A shared device list (QR code) is added once; each added device's id is the sequence's. */
    @Test
    public void sharedDevicesAreAddedOnceWithTheirSequenceId() {
        ArrayList<Device> shared = new ArrayList<Device>(Arrays.asList(
                device(0, 0, "SN-Q1", "Hall", "uid-hall"),
                device(1, 3, "10.0.0.9", "Gate", "uid-gate")));
        String qr = DeviceModule.instance().creatQRCodeString(shared);

        List<Integer> ids = DeviceModule.instance().parseQRResult(qr, 0);
        assertEquals(2, ids.size());
        int id = ids.get(0);
        assertEquals(id, DBHelper.instance().getSequence("devices"));
        assertEquals(-11, (int) ids.get(1));
        Device hall = DeviceManager.instance().getDeviceByID(id);
        assertEquals("SN-Q1", hall.getIp());
        assertEquals("Channel 01", ChannelManager.instance().getChannelsByDid(id).get(0).getName());

        // already stored: nothing is added again
        assertEquals(Arrays.asList(-11), DeviceModule.instance().parseQRResult(qr, 0));

        // the door station comes back from the store as a DoorDevice
        List<Integer> doorIds = DeviceModule.instance().parseQRResult(qr, 1);
        assertEquals(Arrays.asList(-11, id + 1), doorIds);
        assertTrue(DeviceManager.instance().getDeviceByUID("uid-gate") instanceof DoorDevice);
    }

    /** Channel names are kept per device; a new list renames, adds and drops channels. */
    @Test
    public void channelNamesPerDevice() {
        ChannelManager channels = ChannelManager.instance();
        channels.updateChannelNames(1, new String[]{"Door", "Yard", "Hall"});
        channels.updateChannelNames(2, new String[]{"Garage"});
        int yardId = channels.getChannelByDIDAndNum(1, 1).getId();

        channels.updateChannelNames(1, new String[]{"Front door", "Yard"});

        List<Channel> list = channels.getChannelsByDid(1);
        assertEquals(2, list.size());
        assertEquals("Front door", list.get(0).getName());
        assertEquals(yardId, list.get(1).getId());
        assertNull(channels.getChannelByDIDAndNum(1, 2));
        assertEquals("Garage", channels.getChannelsByDid(2).get(0).getName());
    }
}
