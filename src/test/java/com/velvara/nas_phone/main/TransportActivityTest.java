/*
 * Robolectric tests that drive the transfer list from end to end. The helpers fill the database by
 * running real uploads and downloads against the fixture's device. The tests then open the screen,
 * wait until both lists show the expected row counts, and click headers, rows, bottom-bar buttons
 * and dialog buttons. They check the database, the saved files and the started intents. Because
 * results arrive asynchronously, every check polls through NasFixture.waitFor. TransportActivity
 * and the drawer's transfer list in MainActivity run the same delete sequence, so both use
 * deleteAllButTheFirst.
 */
package com.velvara.nas_phone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** T1: the transfer list (TransportActivity and the drawer's TransportFragment). */
@RunWith(RobolectricTestRunner.class)
public class TransportActivityTest {
    /**
     * Each test starts logged in. Paths given to fixture.put drop the leading slash, so the
     * helpers strip it from NAS paths.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /**
     * The same store the managers write to. The tests read it to see when a transfer has been
     * recorded and to check what a delete left behind.
     */
    private static NAS_SqlTool db() {
        return NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Where a download of a given save type lands on the phone. For example, saved("photo",
     * "beach.jpg") is beach.jpg inside the photo download folder.
     */
    private static File saved(String type, String name) {
        return new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), type), name);
    }

    /**
     * Puts the file on the device, queues it with DownloadManager and waits until it is saved. For
     * "/lv/MultiMedia/Photo/beach.jpg" the device key is "lv/MultiMedia/Photo/beach.jpg" and the
     * saved name is "beach.jpg". After an earlier download of the same type the record count is
     * already above zero, so the file check is what makes the second call wait.
     */
    private void downloaded(String nasPath, final String type) throws Exception {
        fixture.put(nasPath.substring(1), "bytes of " + nasPath);
        final File file = saved(type, nasPath.substring(nasPath.lastIndexOf('/') + 1));
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).prepare(nasPath, type);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return file.exists() && db().getDownloadedInfosBySaveType(type).size() > 0;
            }
        });
    }

    /**
     * Writes each name into the app's files folder and queues all of them in one prepare call. It
     * then waits until the device's upload records number exactly as many as the names, so
     * uploaded("a.txt", "b.txt") waits for 2.
     */
    private void uploaded(final String... names) throws Exception {
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            NasFixture.write(f, "phone file " + name);
            paths.add(f.getPath());
        }
        UploadManager.getInstance(RuntimeEnvironment.getApplication()).prepare(paths, "/lv/MultiMedia/Photo");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getInfosUploadedByDevice(LoginManager.getInstance().getCurrentDevice()).size() == names.length;
            }
        });
    }

    private static ListView list(TransportActivity activity, boolean upload) throws Exception {
        final ListView list = (ListView) activity.findViewById(upload ? R.id.transport_listview_upload : R.id.transport_listview_download);
        // Without populateItems the shadow list has no rows laid out, so getCount and
        // performItemClick would not see the adapter's items.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * setup() takes the activity through create, start and resume. The counts include the group
     * header rows, so one finished upload gives 2.
     */
    private static TransportActivity open(final int uploads, final int downloads) throws Exception {
        final TransportActivity activity = Robolectric.buildActivity(TransportActivity.class).setup().get();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return list(activity, true).getCount() == uploads && list(activity, false).getCount() == downloads;
            }
        });
        return activity;
    }

    @Test
    public void showsTransfersResumesAWaitingDownloadAndOpensAFinishedOne() throws Exception {
        uploaded("notes.txt");
        downloaded("/lv/MultiMedia/Photo/beach.jpg", "photo");
        // Wi-Fi only, on a mobile network: the download waits
        PreferenceUtils.putWifiState("wifi", true);
        // With Wi-Fi only set, song.mp3 gets a record but is not fetched. The wait is for the
        // record alone, so it shows up in the active group.
        fixture.put("lv/MultiMedia/Music/song.mp3", "music");
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).prepare("/lv/MultiMedia/Music/song.mp3", "music");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getDownloadInfoInfoByUrl("/lv/MultiMedia/Music/song.mp3") != null;
            }
        });

        // uploads: [done header, notes.txt]; downloads: [active header, song.mp3, done header, beach.jpg]
        TransportActivity activity = open(2, 4);
        // Row 3 of the download list is beach.jpg under the finished header. Tapping a finished
        // photo must start the image viewer on the saved file.
        activity.findViewById(R.id.transport_rl_download).performClick();
        shadowOf(list(activity, false)).performItemClick(3);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1002, viewer.getIntExtra("open_type", 0));
        assertEquals(saved("photo", "beach.jpg").getPath(),
                ((PhotoBean) viewer.getParcelableArrayListExtra("urls").get(0)).getOriginalPath());

        // Wi-Fi only is turned off before the resume; otherwise the resumed download would keep
        // waiting.
        PreferenceUtils.putWifiState("wifi", false);
        final View bottom = activity.findViewById(R.id.transport_bottom);
        // The menu icon enters edit mode and row 1 (song.mp3) is checked. The wait then needs both
        // the saved file and the bottom bar gone.
        activity.findViewById(R.id.transport_iv_menu_choice).performClick();
        shadowOf(list(activity, false)).performItemClick(1);
        // the left button (play icon) starts the selected transfers
        activity.findViewById(R.id.item_download_bottom_pause).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved("music", "song.mp3").exists() && bottom.getVisibility() != View.VISIBLE;
            }
        });

        // Tapping header row 0 of the upload list asks to delete every finished upload. Confirming
        // empties the device's upload records, and the empty-list view then shows.
        activity.findViewById(R.id.transport_rl_upload).performClick();
        shadowOf(list(activity, true)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().getInfosUploadedByDevice(LoginManager.getInstance().getCurrentDevice()).isEmpty();
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transport_upload_nocontent).getVisibility());
    }

    /** A header delete that was cancelled must not add the finished uploads to a later delete. */
    @Test
    public void cancelledDeleteOfAllDoesNotWidenALaterDelete() throws Exception {
        // Two uploads give 3 rows: the header, then a.txt and b.txt. Row 0 opens the delete-all
        // dialog, which is cancelled here.
        uploaded("a.txt", "b.txt");
        TransportActivity activity = open(3, 0);
        shadowOf(list(activity, true)).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_cancel).performClick();

        // In edit mode only row 1 is checked and deleted. If the cancelled header delete had left
        // its selection behind, both records would go instead of one.
        activity.findViewById(R.id.transport_iv_menu_choice).performClick();
        shadowOf(list(activity, true)).performItemClick(1);
        activity.findViewById(R.id.item_download_bottom_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        final View bottom = activity.findViewById(R.id.transport_bottom);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bottom.getVisibility() != View.VISIBLE;
            }
        });
        assertEquals(1, db().getInfosUploadedByDevice(LoginManager.getInstance().getCurrentDevice()).size());
    }

    /**
     * In edit mode, with the first finished row checked: all are selected, the first is tapped
     * off, and a delete is cancelled, then confirmed with the files. Only the second row goes,
     * with its file.
     */
    private static void deleteAllButTheFirst(Activity screen, ListView downloads) throws Exception {
        // Both rows are read before any delete, because the adapter's items change once a row is
        // removed.
        final DownloadInfo kept = (DownloadInfo) downloads.getAdapter().getItem(1);
        final DownloadInfo gone = (DownloadInfo) downloads.getAdapter().getItem(2);
        // Select all, then a tap on row 1 unchecks it, so only row 2 stays checked.
        screen.findViewById(R.id.transport_iv_select_all).performClick();
        shadowOf(downloads).performItemClick(1);
        screen.findViewById(R.id.item_download_bottom_delete).performClick();
        // The first delete is cancelled. On the second, dialog_delete_select is ticked so the file
        // goes along with the record.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_cancel).performClick();
        screen.findViewById(R.id.item_download_bottom_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_select).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The wait only watches the file. The short sleep leaves time for the record to go too
        // before the count and the kept file are checked.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !saved("photo", gone.getFileName()).exists();
            }
        });
        Thread.sleep(500);
        assertEquals(1, db().getDownloadedInfosBySaveType("photo").size());
        assertTrue(saved("photo", kept.getFileName()).exists());
    }

    @Test
    public void editModeDeletesOnlyTheCheckedDownloadsAfterACancel() throws Exception {
        downloaded("/lv/MultiMedia/Photo/beach.jpg", "photo");
        downloaded("/lv/MultiMedia/Photo/dunes.jpg", "photo");
        // Two finished photos give 3 download rows: the header, then the two files. Edit mode with
        // row 1 checked is what deleteAllButTheFirst expects.
        TransportActivity activity = open(0, 3);
        activity.findViewById(R.id.transport_rl_download).performClick();
        activity.findViewById(R.id.transport_iv_menu_choice).performClick();
        shadowOf(list(activity, false)).performItemClick(1);
        deleteAllButTheFirst(activity, list(activity, false));
    }

    @Test
    public void drawerTransferListDeletesADownloadWithItsFile() throws Exception {
        downloaded("/lv/MultiMedia/Photo/beach.jpg", "photo");
        downloaded("/lv/MultiMedia/Photo/dunes.jpg", "photo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the drawer's transfer list goes through a fragment. Idling the main looper runs
        // it so that the list view exists.
        main.findViewById(R.id.left_menu_transport).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView downloads = (ListView) main.findViewById(R.id.transport_listview_download);
        // The fragment fills the list later, so each poll lays the rows out again before counting
        // header plus two.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(downloads).populateItems();
                return downloads.getCount() == 3;
            }
        });
        main.findViewById(R.id.transport_rl_download).performClick();
        // A long press on row 1, sent straight to the listener, enters edit mode with that row
        // checked. This is the same start state the activity test reaches through the menu icon.
        downloads.getOnItemLongClickListener().onItemLongClick(downloads, null, 1, 1);
        deleteAllButTheFirst(main, downloads);
    }
}
