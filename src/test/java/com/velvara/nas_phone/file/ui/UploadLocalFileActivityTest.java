/*
 * Tests picking phone files from external storage and uploading them into a NAS folder. The first
 * test fills the shadowed SD card and opens UploadLocalFileActivity for /lv/MultiMedia/Photo. It
 * walks into a folder and back, selects one file and checks that its bytes land under the
 * fixture's root. The second writes part of a file straight to the device's HTTP upload endpoint,
 * then hands the whole file to UploadManager and checks that only the rest is sent. waitForList is
 * the sync point between the asynchronous listing and each click that follows.
 */
package com.velvara.nas_phone.file.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.FileBean;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.upload.UploadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** F11: phone files uploaded into the NAS folder the file browser shows. */
@RunWith(RobolectricTestRunner.class)
public class UploadLocalFileActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();
    /**
     * Robolectric's external storage root; files written here are what the activity lists.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    /**
     * Maps each adapter item to its FileBean's file name, in adapter order, so indexOf gives the
     * position to click.
     */
    private static ArrayList<String> names(ListView list) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(new File(((FileBean) list.getAdapter().getItem(i)).getPath()).getName());
        }
        return names;
    }

    /**
     * Polls until name is listed; populateItems runs on each poll so the view's rows follow the
     * current adapter before performItemClick uses them.
     */
    private static void waitForList(final ListView list, final String name) throws Exception {
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(list).populateItems();
                return names(list).contains(name);
            }
        });
    }

    @Test
    public void uploadsTheChosenPhoneFileIntoTheFolder() throws Exception {
        // The four entries cover a folder, a normal file, a dot file and a zero-byte file; the
        // checks below show only DCIM and notes.txt are listed.
        NasFixture.write(new File(sd, "DCIM/a.jpg"), "jpeg");
        NasFixture.write(new File(sd, "notes.txt"), "phone notes");
        NasFixture.write(new File(sd, ".hidden"), "x");
        NasFixture.write(new File(sd, "empty.txt"), "");
        // Granted before setup, so the listing runs with both storage permissions in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLocalFileActivity.class)
                .putExtra("upload_path", "/lv/MultiMedia/Photo");
        UploadLocalFileActivity activity = Robolectric.buildActivity(UploadLocalFileActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_upload_local_file);
        // notes.txt showing up means the root listing has loaded.
        waitForList(list, "notes.txt");
        assertTrue(names(list).contains("DCIM"));
        assertFalse(names(list).contains(".hidden"));
        assertFalse(names(list).contains("empty.txt"));

        // Clicking a folder opens it in the same list.
        shadowOf(list).performItemClick(names(list).indexOf("DCIM"));
        waitForList(list, "a.jpg");
        // a choice made in a folder does not stay after leaving it: upload is off again
        shadowOf(list).performItemClick(names(list).indexOf("a.jpg"));
        // Back goes up one folder instead of closing the screen, so the root listing returns.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitForList(list, "notes.txt");
        // The upload button is disabled after coming back, so the choice of a.jpg was dropped on
        // leaving DCIM.
        assertFalse(activity.findViewById(R.id.activity_file_upload_iv).isEnabled());
        shadowOf(list).performItemClick(names(list).indexOf("notes.txt"));
        // With notes.txt selected, upload shows file_upload_add_success and finishes at once; the
        // transfer goes on afterwards, hence the wait below.
        activity.findViewById(R.id.activity_file_upload_iv).performClick();
        assertEquals(activity.getString(R.string.file_upload_add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // The NAS folder maps to the same relative path under the fixture's root.
        final File stored = new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/notes.txt");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.isFile();
            }
        });
        assertEquals("phone notes", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        // a.jpg was chosen once but not kept, so it must not reach the device.
        assertFalse(new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/a.jpg").exists());
    }

    /** An upload the NAS has partly received goes on from where it stopped. */
    @Test
    public void resumesFromWhatTheNasAlreadyHas() throws Exception {
        // Ten bytes, "0123456789".
        File local = new File(sd, "movie.txt");
        NasFixture.write(local, "0123456789");
        // the NAS already holds 4 bytes of it, from an earlier attempt
        String uuid = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID) + "admin";
        // A token for the device id plus "admin", valid for 86400 seconds (one day), so the raw
        // request is made as that user.
        String token = GetDataManager.getInstance().makeToken(uuid, 86400);
        // Declares offset 0 and fileLength 10 but sends only 4 bytes, leaving a partial file on
        // the device.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + fixture.nas.getPort()
                + "/Limited-Resource/lv/MultiMedia/Photo/movie.txt?action=upload&uuid=" + uuid + "&token=" + token
                + "&offset=0&fileLength=10").openConnection();
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        out.write("ABCD".getBytes("UTF-8"));
        out.close();
        // 200 confirms the device stored the partial write before the manager starts.
        assertEquals(200, post.getResponseCode());

        // Queues the local file for the folder without any activity; the test expects the manager
        // to continue from what is already stored.
        UploadManager.getInstance(RuntimeEnvironment.getApplication())
                .prepare(new ArrayList<String>(Collections.singletonList(local.getPath())), "/lv/MultiMedia/Photo");
        final File stored = new File(fixture.nas.getRoot(), "lv/MultiMedia/Photo/movie.txt");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored.isFile();
            }
        });
        // The device kept "ABCD" for bytes 0-3 and the manager sent bytes 4-9 ("456789"), giving
        // "ABCD456789"; sending from 0 again would have given "0123456789".
        assertEquals("ABCD456789", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
    }
}
