package com.velvara.nas_phone.main.left;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.db.Device;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download_folder.DownloadFileActivity;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The drawer: it names the current device when opened (A6), and its download folder row leads to
 * the downloaded files of a category (L2, L1).
 */
@RunWith(RobolectricTestRunner.class)
public class LeftFragmentTest {

    @After
    public void noDevice() {
        LoginManager.getInstance().setCurrentDevice(null);
    }

    /** Home's menu button; a second tap within 500 ms would be dropped as a double click. */
    private static void openDrawer(MainActivity main) {
        SystemClock.sleep(600);
        main.findViewById(R.id.home_menu).performClick();
    }

    /** The device chosen after the drawer was built is the one the open drawer names. */
    @Test
    public void openingNamesTheCurrentDevice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device device = new Device();
        device.setIp("SN0001");
        device.setDeviceName("Home NAS");
        LoginManager.getInstance().setCurrentDevice(device);
        openDrawer(main);

        assertEquals("Home NAS", ((TextView) main.findViewById(R.id.left_menu_device_name)).getText().toString());
    }

    @Test
    public void downloadFolderOpensACategory() {
        NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).insertDownloadInfo(new DownloadInfo(0, 10, 10,
                "/lv/MultiMedia/Photo/a.jpg", "a.jpg", "a.jpg.tmp", "photo", 2, "2024-05-01 10:00:00", "/sdcard/NAS/download/photo/a.jpg", "SN0001"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawer(main);
        main.findViewById(R.id.left_menu_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView folders = (ListView) main.findViewById(R.id.download_folder_listview);
        shadowOf(folders).populateItems();
        String[] names = new String[folders.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) folders.getItemAtPosition(i);
        }
        assertEquals(Arrays.asList("Files", "Photos", "Music", "Videos", "Surveillance"), Arrays.asList(names));
        shadowOf(folders).performItemClick(1);
        Intent photos = shadowOf(main).getNextStartedActivity();
        assertEquals("Photos", photos.getStringExtra(DownloadFileActivity.DOWNLOAD_TITLE));

        DownloadFileActivity files = Robolectric.buildActivity(DownloadFileActivity.class, photos).setup().get();
        ListView list = (ListView) files.findViewById(R.id.activity_download_listview);
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            if (System.currentTimeMillis() > end) break;
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("a.jpg", ((DownloadInfo) list.getAdapter().getItem(0)).getFileName());
    }
}
