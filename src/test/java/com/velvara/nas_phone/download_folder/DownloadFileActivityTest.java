/*
 * Exercises DownloadFileActivity, which lists the phone's downloaded files for the category named
 * by its "download_title" extra. One test downloads a photo from the NAS, opens it in
 * ImageActivity and deletes it along with its database row. Another goes through MainActivity's
 * drawer to a category filled from a row inserted straight into the download database. The last
 * builds the surveillance category from snapshot files on external storage, where a recording and
 * its snapshot form one entry.
 */
package com.velvara.nas_phone.download_folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.download.DownloadInfo;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;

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

/** L1, L2: the phone's download folder by category: list, open, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {
    /**
     * This rule is not logged in; only the test that downloads from the NAS calls login itself.
     */
    @Rule
    public final NasFixture fixture = new NasFixture();

    /**
     * title is a string resource id, and the activity receives its text. The adapter is awaited
     * because it may be set after setup returns. populateItems lays out rows so later clicks have
     * views to hit.
     */
    private static DownloadFileActivity open(int title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadFileActivity.class)
                .putExtra("download_title", RuntimeEnvironment.getApplication().getString(title));
        final DownloadFileActivity activity = Robolectric.buildActivity(DownloadFileActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activity_download_listview);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        shadowOf(list).populateItems();
        return activity;
    }

    /**
     * Enters choice mode, selects every row, presses the bottom bar and confirms. Deletion may
     * finish after the click, so the visible empty-list view marks the end.
     */
    private static void deleteAll(final DownloadFileActivity activity) throws Exception {
        activity.findViewById(R.id.activity_download_menu_choice).performClick();
        activity.findViewById(R.id.activity_download_select_all).performClick();
        activity.findViewById(R.id.activity_download_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.activity_download_nocontent).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void downloadedPhotoOpensInTheViewerAndIsDeletedWithItsFile() throws Exception {
        fixture.put("lv/MultiMedia/Photo/beach.jpg", "jpeg bytes");
        fixture.login();
        final File saved = new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "photo"), "beach.jpg");
        // Downloading through DownloadManager, instead of writing the file by hand, also creates
        // the "photo" row in the download database; the wait ends when that row exists.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication()).prepare("/lv/MultiMedia/Photo/beach.jpg", "photo");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).getDownloadedInfosBySaveType("photo").size() == 1;
            }
        });

        DownloadFileActivity activity = open(R.string.home_photo);
        ListView list = (ListView) activity.findViewById(R.id.activity_download_listview);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // Here the viewer gets open_type 1002, where a tap in the NAS browser passes 1003. The
        // photo's original path is the local copy, not the NAS path.
        assertEquals(1002, viewer.getIntExtra("open_type", 0));
        ArrayList<PhotoBean> urls = viewer.getParcelableArrayListExtra("urls");
        assertEquals(saved.getPath(), urls.get(0).getOriginalPath());

        deleteAll(activity);
        assertFalse(saved.exists());
        // Deleting removes both the local file and the download's database row.
        assertTrue(NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).getDownloadedInfosBySaveType("photo").isEmpty());
    }

    /** L2: the drawer's download folder lists the categories; a row opens the files downloaded in it. */
    @Test
    public void drawerListsTheCategoriesAndOpensOne() throws Exception {
        // A row with save type "photo" is inserted straight into the database, with a local path
        // that is never written. The category then lists it with no download or login.
        NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication()).insertDownloadInfo(new DownloadInfo(0, 10, 10,
                "/lv/MultiMedia/Photo/a.jpg", "a.jpg", "a.jpg.tmp", "photo", 2, "2024-05-01 10:00:00", "/sdcard/NAS/download/photo/a.jpg", NasFixture.SERIAL));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_menu_download).performClick();
        // Running the main looper lets the drawer's folder list be built after the click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView folders = (ListView) main.findViewById(R.id.download_folder_listview);
        shadowOf(folders).populateItems();
        ArrayList<Object> names = new ArrayList<Object>();
        for (int i = 0; i < folders.getCount(); i++) {
            names.add(folders.getItemAtPosition(i));
        }
        assertEquals("[Files, Photos, Music, Videos, Surveillance]", names.toString());
        // The Photos row is found by its label, not by a fixed position.
        shadowOf(folders).performItemClick(names.indexOf(main.getString(R.string.home_photo)));
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), files.getComponent().getClassName());

        // The intent the drawer started is replayed into a real activity, so what that intent
        // carries is what gets tested.
        DownloadFileActivity photos = Robolectric.buildActivity(DownloadFileActivity.class, files).setup().get();
        final ListView list = (ListView) photos.findViewById(R.id.activity_download_listview);
        NasFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("a.jpg", ((DownloadInfo) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void surveillanceListsRecordingsBySnapshotAndDeletesBoth() throws Exception {
        // Surveillance entries come from this snapshot folder on external storage. Recordings sit
        // in its video subfolder, and stills sit at its top.
        String snapshots = Environment.getExternalStorageDirectory() + "/NAS/snapshot/";
        File recordingShot = new File(snapshots + "video/20190305143012123.jpg");
        File recording = new File(snapshots + "video/20190305143012123.dav");
        File still = new File(snapshots + "20190306101010000.jpg");
        NasFixture.write(recordingShot, "jpeg");
        NasFixture.write(recording, "dav");
        NasFixture.write(still, "jpeg");

        DownloadFileActivity activity = open(R.string.home_sur);
        ListView list = (ListView) activity.findViewById(R.id.activity_download_listview);
        // Three files give two rows. The recording's .jpg shares the .dav's base name and is not
        // listed on its own, while the top-level still is.
        assertEquals(2, list.getAdapter().getCount());
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            names.add(((DownloadInfo) list.getAdapter().getItem(i)).getFileName());
        }
        assertTrue(names.contains("20190305143012123.dav"));
        assertTrue(names.contains("20190306101010000.jpg"));

        deleteAll(activity);
        assertFalse(recording.exists());
        // Deleting the recording's row also removes its snapshot image.
        assertFalse(recordingShot.exists());
        assertFalse(still.exists());
    }
}
