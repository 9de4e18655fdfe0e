/*
 * Tests the NAS download list, with two tasks set up before each test. One downloads from a local
 * ServerSocket that never answers, so it stays running. The other fetches a file the fixture
 * serves and finishes into the Download folder. open waits for four rows and lays the list out so
 * its rows can be clicked, running returns the first entry of the running list, and paused waits
 * for status 3 and the bottom bar to hide. The tests pause and delete tasks in edit mode, then
 * check which tasks remain and whether the fetched file still exists.
 */
package com.velvara.nas_phone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.manager.GetDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * N1: the NAS's own download tasks: one still running (a server that never answers), one
 * finished (a file the NAS fetched from its own share).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();
    /**
     * With a backlog of 5, connections are queued but never accepted or answered, so the download
     * from it does not finish.
     */
    private ServerSocket silent;
    private File fetched;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port, read back through getLocalPort.
        silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The file the second task fetches through the fixture's own HTTP port.
        fixture.put("lv/MultiMedia/Photo/song.mp3", "music");
        GetDataManager data = GetDataManager.getInstance();
        assertTrue(data.startDownload("http://127.0.0.1:" + silent.getLocalPort() + "/big.iso", true).result);
        assertTrue(data.startDownload("http://127.0.0.1:" + fixture.nas.getPort() + "/lv/MultiMedia/Photo/song.mp3", true).result);
        // The NAS stores the finished download in its Download folder under the same file name.
        fetched = new File(fixture.nas.getRoot(), "lv/MultiMedia/Download/song.mp3");
        // Setup waits for one entry in the finished list, so each test starts with one task
        // finished and one running.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetDataManager.getInstance().getMsgList(2, 32, 0, 1000).size() == 1;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        silent.close();
    }

    private static DownloadActivity open() throws Exception {
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_download_listview);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four rows: a header and a task for running, then a header and a task for
                // finished.
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        // populateItems lays the rows out so that performItemClick finds a child view at each
        // position.
        shadowOf(list).populateItems();
        return activity;
    }

    private static void tap(DownloadActivity activity, int position) {
        shadowOf((ListView) activity.findViewById(R.id.activity_download_listview)).performItemClick(position);
    }

    private static MsgInfo running() {
        ArrayList<MsgInfo> list = GetDataManager.getInstance().getMsgList(1, 31, 0, 1000);
        // null once nothing is running, which the second test waits for after its delete.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The task is paused on the NAS and the screen has left edit mode. */
    private static void paused(final DownloadActivity activity) throws Exception {
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // running() is dereferenced directly, so this wait needs the running task to still
                // exist.
                return running().getStatus() == 3 && activity.findViewById(R.id.transport_bottom).getVisibility() != View.VISIBLE;
            }
        });
    }

    private static void deleteSelected(DownloadActivity activity) throws Exception {
        activity.findViewById(R.id.item_download_bottom_delete).performClick();
        // The delete asks for confirmation, given here through the latest dialog's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
    }

    @Test
    public void pausesARunningTaskAndDeletesAFinishedOneWithItsFile() throws Exception {
        DownloadActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.activity_download_listview);
        // [downloading header, big.iso, finished header, song.mp3]
        assertEquals("big.iso", ((MsgInfo) list.getAdapter().getItem(1)).name);
        assertEquals("song.mp3", ((MsgInfo) list.getAdapter().getItem(3)).name);

        // Edit mode on, the running task selected, then the start/pause button pauses it.
        activity.findViewById(R.id.activity_download_iv_menu_choice).performClick();
        tap(activity, 1);
        activity.findViewById(R.id.item_download_bottom_start).performClick();
        paused(activity);

        // a refetch that started before edit mode ends after the tap: the finished entry it
        // brings stays checked
        Thread.sleep(1100);
        // Real time passes before idling, so a refetch is under way when edit mode is entered
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps the old row object, so the wait can tell when a refetch has replaced the list's
        // entries.
        final Object before = list.getAdapter().getItem(3);
        activity.findViewById(R.id.activity_download_iv_menu_choice).performClick();
        tap(activity, 3);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItem(3) != before;
            }
        });
        // The entry the refetch brought keeps the selection made on the old one.
        assertTrue(((MsgInfo) list.getAdapter().getItem(3)).isSelected());
        deleteSelected(activity);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GetDataManager.getInstance().getMsgList(2, 32, 0, 1000).isEmpty();
            }
        });
        // The fetched file is gone from the NAS share, and the running task is untouched.
        assertFalse(fetched.exists());
        assertEquals("big.iso", running().name);
    }

    /** With a finished task selected, pause is disabled; the finished task is not deleted later. */
    @Test
    public void aFinishedTaskSelectedDuringPauseIsNotDeletedLater() throws Exception {
        DownloadActivity activity = open();
        activity.findViewById(R.id.activity_download_iv_menu_choice).performClick();
        tap(activity, 1);
        tap(activity, 3);
        // With a finished task selected, pause has no effect: after a second the task is not
        // paused and edit mode is still on.
        activity.findViewById(R.id.item_download_bottom_start).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(running().getStatus() != 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transport_bottom).getVisibility());
        // Deselecting the finished task lets the pause go through.
        tap(activity, 3);
        activity.findViewById(R.id.item_download_bottom_start).performClick();
        paused(activity);

        activity.findViewById(R.id.activity_download_iv_menu_choice).performClick();
        // In a new edit session only the running task is selected and deleted.
        tap(activity, 1);
        deleteSelected(activity);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return running() == null;
            }
        });
        // The finished task and its file survive, so its earlier selection was not carried into
        // the delete.
        assertEquals(1, GetDataManager.getInstance().getMsgList(2, 32, 0, 1000).size());
        assertTrue(fetched.exists());
    }
}
