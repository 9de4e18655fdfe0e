/*
 * Drives EnterBTActivity end to end against the logged-in fixture. A small .torrent file is
 * written to the phone's "file" download folder. The activity's storage search is hurried until
 * its list shows that file, and a tap plus the dialog's confirm sends the file to the NAS. The
 * test then waits for the activity to finish and checks the toast, the uploaded file on the NAS
 * and the task GetDataManager lists.
 */
package com.velvara.nas_phone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** N3: a .torrent file on the phone is sent to the NAS and added as a download there. */
@RunWith(RobolectricTestRunner.class)
public class EnterBTActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /** The search waits 10 s for the media scanner before its MediaStore query; cut that short. */
    private static void wakeSearch() {
        // Every live thread's stack is scanned, since the search task's thread is created inside
        // the activity. Any thread with a SearchBtTask frame anywhere in its stack is interrupted,
        // so it is caught while blocked in its wait. If no such thread exists yet, nothing
        // happens.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().endsWith("EnterBTActivity$SearchBtTask")) {
                    t.interrupt();
                }
            }
        }
    }

    @Test
    public void torrentFromThePhoneIsUploadedAndStarted() throws Exception {
        // The file goes in the folder CacheUtils gives for the "file" category; its body is a
        // minimal bencoded dictionary, enough to make a .torrent file.
        File torrent = new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "file"), "ubuntu.iso.torrent");
        NasFixture.write(torrent, "d8:announce0:e");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        final EnterBTActivity activity = Robolectric.buildActivity(EnterBTActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_enter_bt_listview);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Interrupting on every poll, not once, covers a search task that had not started
                // when the first poll ran.
                wakeSearch();
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(torrent.getPath(), ((LocalBt) list.getAdapter().getItem(0)).getPath());

        // Rows must be laid out before performItemClick can hit position 0.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(activity.getString(R.string.add_download_list), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(fixture.nas.getRoot(), "lv/MultiMedia/Download/.torrent/ubuntu.iso.torrent").isFile());
        ArrayList<MsgInfo> tasks = GetDataManager.getInstance().getMsgList(1, 31, 0, 1000);
        // The task is named after the torrent without its extension: ubuntu.iso.torrent becomes
        // ubuntu.iso.
        assertEquals("ubuntu.iso", tasks.get(0).name);
    }
}
