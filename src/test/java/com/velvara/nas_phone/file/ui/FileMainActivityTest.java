/*
 * Drives FileMainActivity, the NAS folder browser, against the logged-in fixture, whose share
 * paths such as /lv/MultiMedia/Photo are folders under fixture.nas.getRoot(). Each test puts files
 * there and opens a folder with start or open, which wait through loaded until the list has rows
 * or shows its empty view. It then acts through the row, tap, choose, dialog and answer helpers.
 * NAS requests answer asynchronously, so outcomes are read from toasts via toast(), from the next
 * started activity, or from the files under the fixture root. The helpers act on the latest dialog
 * and toast Robolectric recorded, so each step handles the dialog it just opened before opening
 * another.
 */
package com.velvara.nas_phone.file.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.music.musicplay.MusicPlayDownloadActivity;
import com.velvara.nas_phone.photo.image.ImageActivity;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** F1-F10 and P1: the NAS file browser against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileMainActivityTest {
    /**
     * Share path used by most tests; nas() maps it to lv/MultiMedia/Photo under the fixture root.
     */
    private static final String PHOTO = "/lv/MultiMedia/Photo";
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /**
     * Turns a NAS path, without its leading slash, into the fixture's file on disk, so tests can
     * check what the device did.
     */
    private File nas(String path) {
        return new File(fixture.nas.getRoot(), path);
    }

    /**
     * With a null path no load_path extra is set and the root level opens, which lists the privacy
     * space and the lv share. The controller is returned for tests that drive the lifecycle by
     * hand.
     */
    private static ActivityController<FileMainActivity> start(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileMainActivity.class);
        if (path != null) {
            intent.putExtra("load_path", path);
        }
        ActivityController<FileMainActivity> controller = Robolectric.buildActivity(FileMainActivity.class, intent).setup();
        loaded(controller.get());
        return controller;
    }

    private static FileMainActivity open(String path) throws Exception {
        return start(path).get();
    }

    /**
     * Either rows or the visible empty view means the listing has arrived; checking both keeps an
     * empty folder from stalling the wait.
     */
    private static void loaded(final FileMainActivity activity) throws Exception {
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() > 0
                        || activity.findViewById(R.id.fragment_file_tv_nothing).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_file_listview);
    }

    /**
     * Names are read from the bound row views, so they reflect what is shown, in display order.
     */
    private static ArrayList<String> names(Activity activity) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            names.add(((TextView) NasFixture.row(list(activity), i).findViewById(R.id.item_file_list_tv_name)).getText().toString());
        }
        return names;
    }

    /**
     * Fails with the missing name instead of going on with a wrong position, so a later click
     * cannot hit another file.
     */
    private static View row(Activity activity, String name) {
        int i = names(activity).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        return NasFixture.row(list(activity), i);
    }

    /** A tap on a row, not so soon after the last one that the list takes it for a double tap. */
    private static void tap(Activity activity, String name) {
        NasFixture.tap(row(activity, name));
    }

    /** Runs the main looper, clock included, until the toast has shown (results may come first). */
    private static void toast(final String text) throws Exception {
        // Ten seconds of wall time are allowed. Each round moves the main looper's clock by 100 ms
        // so delayed posts run, and the short sleep gives background request threads time to
        // progress. On timeout the message names the last toast seen.
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowToast.showedToast(text)) {
            assertTrue("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the newest dialog is both present and showing, so a dismissed dialog from an
     * earlier step is not returned.
     */
    private static Dialog dialog() throws Exception {
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the single-line input dialog used for names and passwords, then presses its confirm
     * button.
     */
    private static void answer(String text) throws Exception {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.dialog_create_common_account)).setText(text);
        d.findViewById(R.id.dialog_create_common_confirm).performClick();
    }

    /**
     * The long press on the first name starts selection with that file; the remaining names are
     * added with single taps.
     */
    private static void choose(Activity activity, String... names) {
        row(activity, names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            tap(activity, names[i]);
        }
    }

    @Test
    public void browsesFoldersWithThePrivacySpaceFirst() throws Exception {
        fixture.put("lv/MultiMedia/Photo/b.jpg", "b");
        fixture.put("lv/MultiMedia/Photo/A.jpg", "a");
        fixture.put("lv/MultiMedia/Photo/Trip", null);
        FileMainActivity root = open(null);
        // The root shows two rows, with the privacy space first and the lv share after it.
        assertEquals(2, list(root).getAdapter().getItemCount());
        assertEquals(root.getString(R.string.encrypted_space), names(root).get(0));
        tap(root, "lv");
        // A folder tap starts a new FileMainActivity for the sub-path instead of changing the
        // current list.
        assertEquals("/lv", shadowOf(root).getNextStartedActivity().getStringExtra("load_path"));

        FileMainActivity photo = open(PHOTO);
        assertEquals("Photo", photo.getTitleString());
        // The folder comes before the files. The files follow the default order, b.jpg before
        // A.jpg, the same descending-name order sortsByTimeThenByName starts from.
        assertEquals("[Trip, b.jpg, A.jpg]", names(photo).toString());
        // b.jpg holds the single byte "b", so its size cell must show the app's formatting of 1
        // byte.
        assertEquals(UIUtility.formetFileSize(1), ((TextView) row(photo, "b.jpg").findViewById(R.id.item_file_list_tv_size)).getText().toString());
        tap(photo, "Trip");
        assertEquals(PHOTO + "/Trip", shadowOf(photo).getNextStartedActivity().getStringExtra("load_path"));
    }

    @Test
    public void opensImagesVideoAndMusicFromTheNas() throws Exception {
        fixture.put("lv/MultiMedia/Photo/beach.jpg", "jpeg");
        fixture.put("lv/MultiMedia/Photo/clip.mp4", "mp4");
        fixture.put("lv/MultiMedia/Photo/song.mp3", "mp3");
        fixture.put("lv/MultiMedia/Photo/notes.xyz", "?");
        FileMainActivity activity = open(PHOTO);

        tap(activity, "beach.jpg");
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        // A NAS image opens the viewer with open_type 1003 and its NAS path, not a local copy.
        assertEquals(1003, image.getIntExtra("open_type", 0));
        assertEquals(PHOTO + "/beach.jpg", ((PhotoBean) image.getParcelableArrayListExtra("urls").get(0)).getOriginalPath());

        tap(activity, "clip.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Video goes to the system viewer as ACTION_VIEW on a URL at the fixture's port; only the
        // tail is compared.
        assertTrue(video.getDataString().endsWith(":" + fixture.nas.getPort() + "//lv/MultiMedia/Photo/clip.mp4"));

        // the phone is on a mobile network: playing asks first
        tap(activity, "song.mp3");
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayDownloadActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(PHOTO + "/song.mp3", music.getStringExtra("download_path"));
        // Music goes to MusicPlayDownloadActivity with its NAS path and play_type 2.
        assertEquals(2, music.getIntExtra("play_type", 0));

        tap(activity, "notes.xyz");
        // An unknown extension ends in the can't-open toast.
        toast(activity.getString(R.string.file_canot_open));
    }

    @Test
    public void officeFileIsDownloadedThenOpened() throws Exception {
        fixture.put("lv/MultiMedia/Photo/report.pdf", "%PDF-1.4");
        final FileMainActivity activity = open(PHOTO);
        tap(activity, "report.pdf");
        // The PDF is downloaded to the phone first. The viewer's start is polled for up to 10 s,
        // with the main looper clock moved 200 ms at a time so posted callbacks run.
        long end = System.currentTimeMillis() + 10000;
        Intent viewer;
        while ((viewer = shadowOf(activity).getNextStartedActivity()) == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The viewer gets the PDF MIME type, and the copy it opens sits in the "file" download
        // folder with the NAS's bytes.
        assertEquals("application/pdf", viewer.getType());
        File saved = new File(CacheUtils.getDownloadFoldPath(activity, "file"), "report.pdf");
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    /** Cancelling the wait for an office file drops its download. */
    @Test
    public void cancellingTheOpenDropsTheDownload() throws Exception {
        // The empty file is then grown to 256L << 20 = 268,435,456 bytes.
        final File big = fixture.put("lv/MultiMedia/Photo/big.pdf", "");
        RandomAccessFile f = new RandomAccessFile(big, "rw");
        // big enough that the download is still running when the wait is cancelled
        f.setLength(256L << 20);
        f.close();
        FileMainActivity activity = open(PHOTO);
        tap(activity, "big.pdf");
        final com.velvara.nas_phone.manager.download.NAS_SqlTool db =
                com.velvara.nas_phone.manager.download.NAS_SqlTool.getInstance(activity);
        // A download row for the file's path appears once the open has started its download. Only
        // then is the wait dialog cancelled, so the cancel hits a running download.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.getDownloadInfoInfoByUrl(PHOTO + "/big.pdf") != null;
            }
        });
        dialog().cancel();
        // Cancelling removes the row; the sleep in each poll spaces out the database queries.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(50);
                return db.getDownloadInfoInfoByUrl(PHOTO + "/big.pdf") == null;
            }
        });

        // the file downloaded later, from elsewhere, is not opened by the cancelled open
        f = new RandomAccessFile(big, "rw");
        // The file is cut to 8 bytes so the second download, started directly through
        // DownloadManager, finishes quickly.
        f.setLength(8);
        f.close();
        DownloadManager.getInstance(activity).prepare(PHOTO + "/big.pdf", "file");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db.checkDownLoadStatus2(PHOTO + "/big.pdf", 2).getStatus() == 2;
            }
        });
        // Two seconds of main looper time let any callback left from the cancelled open run; none
        // may start an activity.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opens the search and types a key once the list the opened search shows is in. */
    private static void search(Activity activity, String key) {
        // Idling the looper shows the search field before text is typed. The callers' waits follow
        // the text change with no extra press.
        activity.findViewById(R.id.activity_file_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.dialog_file_search_edittext)).setText(key);
    }

    @Test
    public void searchesTheFolderByName() throws Exception {
        fixture.put("lv/MultiMedia/Photo/Report.pdf", "r");
        fixture.put("lv/MultiMedia/Photo/photo.jpg", "p");
        final FileMainActivity activity = open(PHOTO);
        // "REP" must find Report.pdf, so matching ignores case; photo.jpg lacks "rep" and drops
        // out.
        search(activity, "REP");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("[Report.pdf]", names(activity).toString());
        ((EditText) activity.findViewById(R.id.dialog_file_search_edittext)).setText("zzz");
        // A key that matches nothing must bring up the empty view.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.fragment_file_tv_nothing).getVisibility() == View.VISIBLE;
            }
        });
        activity.findViewById(R.id.activity_file_search_cancel).performClick();
        // Cancelling the search restores the full folder of two files.
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    /** A long press on a search hit selects that file, not the one at its place in the folder. */
    @Test
    public void longPressOnASearchHitSelectsIt() throws Exception {
        fixture.put("lv/MultiMedia/Photo/a.jpg", "a");
        fixture.put("lv/MultiMedia/Photo/b.jpg", "b");
        final FileMainActivity activity = open(PHOTO);
        // Only a.jpg contains "a.". In the folder's descending-name order b.jpg would be row 0, so
        // a rename dialog showing a.jpg proves the hit itself was selected.
        search(activity, "a.");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == 1;
            }
        });
        NasFixture.row(list(activity), 0).performLongClick();
        activity.findViewById(R.id.activity_file_rename_iv).performClick();
        assertEquals("a.jpg", ((EditText) dialog().findViewById(R.id.dialog_create_common_account)).getText().toString());
    }

    /** A search hit on the privacy space opens it like a tap in the full list does. */
    @Test
    public void privacySpaceFoundBySearchOpens() throws Exception {
        final FileMainActivity root = open(null);
        // Exactly one root row matches "privacy"; the lv share does not.
        search(root, "privacy");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(root).getAdapter().getItemCount() == 1;
            }
        });
        // The hit is tapped with the same spaced tap used in the full list and must bring up the
        // privacy space's start dialog.
        NasFixture.tap(NasFixture.row(list(root), 0));
        assertTrue(((TextView) dialog().findViewById(R.id.dialog_delete_album_title)).getText().toString()
                .equals(root.getString(R.string.start_encrypted_space)));
    }

    @Test
    public void sortsByTimeThenByName() throws Exception {
        // Times are in milliseconds. b is oldest (1e12), c is next (2e12) and a is newest (3e12);
        // the first listing is names descending, c, b, a.
        fixture.put("lv/MultiMedia/Photo/a.jpg", "a").setLastModified(3000000000000L);
        fixture.put("lv/MultiMedia/Photo/b.jpg", "b").setLastModified(1000000000000L);
        fixture.put("lv/MultiMedia/Photo/c.jpg", "c").setLastModified(2000000000000L);
        FileMainActivity activity = open(PHOTO);
        assertEquals("[c.jpg, b.jpg, a.jpg]", names(activity).toString());
        // each pick sorts and turns the order round: by time, oldest first
        sort(activity, 1);
        // Time ascending: b (1e12), c (2e12), a (3e12).
        assertEquals("[b.jpg, c.jpg, a.jpg]", names(activity).toString());
        sort(activity, 1);
        // The same pick again reverses it: a, c, b.
        assertEquals("[a.jpg, c.jpg, b.jpg]", names(activity).toString());
        sort(activity, 0);
        // Item 0 sorts by name, ascending: a, b, c.
        assertEquals("[a.jpg, b.jpg, c.jpg]", names(activity).toString());
    }

    /**
     * The sort menu is a popup window; item is a row of its list, 0 for name and 1 for time, as
     * the expected orders above show.
     */
    private static void sort(FileMainActivity activity, int item) {
        activity.findViewById(R.id.activity_file_sort_tv).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.widget_title_popup_list);
        shadowOf(popup).populateItems();
        shadowOf(popup).performItemClick(item);
    }

    @Test
    public void createsFoldersAndTopLevelShares() throws Exception {
        FileMainActivity photo = open(PHOTO);
        photo.findViewById(R.id.activity_create_dir).performClick();
        answer("Trip");
        // loaded waits for the refreshed list; the folder on disk is polled separately, since it
        // may appear later.
        loaded(photo);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nas("lv/MultiMedia/Photo/Trip").isDirectory();
            }
        });
        photo.findViewById(R.id.activity_create_dir).performClick();
        // A second folder with the same name is refused with the name-exists toast.
        answer("Trip");
        toast(photo.getString(R.string.file_name_exists));

        FileMainActivity root = open(null);
        root.findViewById(R.id.activity_create_dir).performClick();
        // At the root, a new folder is created as a share under lv/MultiMedia, not beside lv.
        answer("Family");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nas("lv/MultiMedia/Family").isDirectory();
            }
        });
    }

    /** A name the folder already has is refused by the device and reported as such. */
    @Test
    public void renamesTheSelectedFile() throws Exception {
        fixture.put("lv/MultiMedia/Photo/old.jpg", "x");
        fixture.put("lv/MultiMedia/Photo/taken.jpg", "y");
        FileMainActivity activity = open(PHOTO);
        choose(activity, "old.jpg");
        activity.findViewById(R.id.activity_file_rename_iv).performClick();
        assertEquals("old.jpg", ((EditText) dialog().findViewById(R.id.dialog_create_common_account)).getText().toString());
        // taken.jpg already exists, so this rename fails and old.jpg stays.
        answer("taken.jpg");
        toast(activity.getString(R.string.file_name_exists));
        assertTrue(nas("lv/MultiMedia/Photo/old.jpg").isFile());

        choose(activity, "old.jpg");
        activity.findViewById(R.id.activity_file_rename_iv).performClick();
        answer("new.jpg");
        toast(activity.getString(R.string.file_rename_success));
        assertTrue(nas("lv/MultiMedia/Photo/new.jpg").isFile());
        assertFalse(nas("lv/MultiMedia/Photo/old.jpg").exists());
    }

    @Test
    public void deleteCopyAndMoveFinishByDeviceEvents() throws Exception {
        fixture.put("lv/MultiMedia/Photo/a.jpg", "a");
        fixture.put("lv/MultiMedia/Photo/b.jpg", "b");
        fixture.put("lv/MultiMedia/Photo/c.jpg", "c");
        fixture.put("lv/MultiMedia/Music", null);
        FileMainActivity activity = open(PHOTO);

        choose(activity, "a.jpg");
        activity.findViewById(R.id.activity_file_delete_iv).performClick();
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The result is read from the toast and then from the file tree; loaded waits for the
        // refreshed list before the next selection.
        toast(activity.getString(R.string.delete_sucess));
        assertFalse(nas("lv/MultiMedia/Photo/a.jpg").exists());
        loaded(activity);

        choose(activity, "b.jpg");
        activity.findViewById(R.id.activity_file_copy_iv).performClick();
        // Copy does not pick its target itself. It starts FileOptActivity with file_opt_mode 2001,
        // and the chosen folder comes back as operate_path in the result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileOptActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2001, pick.getIntExtra("file_opt_mode", 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("operate_path", "/lv/MultiMedia/Music"));
        toast(activity.getString(R.string.file_paste_folder_sucess));
        assertTrue(nas("lv/MultiMedia/Music/b.jpg").isFile());
        // Copy keeps the source; the move below removes it.
        assertTrue(nas("lv/MultiMedia/Photo/b.jpg").isFile());

        loaded(activity);
        choose(activity, "c.jpg");
        activity.findViewById(R.id.activity_file_move_iv).performClick();
        pick = shadowOf(activity).getNextStartedActivity();
        // Move uses the same picker with mode 2002.
        assertEquals(2002, pick.getIntExtra("file_opt_mode", 0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("operate_path", "/lv/MultiMedia/Music"));
        toast(activity.getString(R.string.file_move_folder_sucess));
        assertTrue(nas("lv/MultiMedia/Music/c.jpg").isFile());
        assertFalse(nas("lv/MultiMedia/Photo/c.jpg").exists());
    }

    /** After a sub-folder is closed, its parent still gets the results of its own requests. */
    @Test
    public void parentFolderStillHearsResultsAfterASubFolderCloses() throws Exception {
        fixture.put("lv/MultiMedia/Photo/a.jpg", "a");
        fixture.put("lv/MultiMedia/Photo/Trip", null);
        ActivityController<FileMainActivity> parent = start(PHOTO);
        tap(parent.get(), "Trip");
        Intent sub = shadowOf(parent.get()).getNextStartedActivity();
        // Paused and stopped as when the sub-folder's screen covers it.
        parent.pause().stop();
        ActivityController<FileMainActivity> child = Robolectric.buildActivity(FileMainActivity.class, sub).setup();
        loaded(child.get());
        // back: the folder below comes forward, the closed one goes away
        child.pause();
        // The child's stop and destroy run after the parent has resumed, so the delete below
        // checks the parent after the child's teardown.
        parent.restart().start().resume();
        child.stop().destroy();

        choose(parent.get(), "a.jpg");
        parent.get().findViewById(R.id.activity_file_delete_iv).performClick();
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        toast(parent.get().getString(R.string.delete_sucess));
    }

    @Test
    public void installsAnApkOnTheNasAndReportsAFailedOne() throws Exception {
        // put with empty content supplies the path. The ZipOutputStream then rewrites the file as
        // an archive holding one AndroidManifest.xml entry of a single byte.
        ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(fixture.put("lv/MultiMedia/Photo/app.apk", "")));
        apk.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        apk.write(1);
        apk.close();
        // broken.apk is plain text, not an archive.
        fixture.put("lv/MultiMedia/Photo/broken.apk", "not a package");
        FileMainActivity activity = open(PHOTO);

        tap(activity, "app.apk");
        // Installing asks first, and the dialog's message is the install tip.
        assertEquals(activity.getString(R.string.install_tip), ((TextView) dialog().findViewById(R.id.dialog_delete_message)).getText());
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        toast(activity.getString(R.string.install_sucess));

        tap(activity, "broken.apk");
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The broken package is reported with the failure toast.
        toast(activity.getString(R.string.install_fail));
    }

    @Test
    public void unzipsAfterAskingForThePassword() throws Exception {
        File inner = new File(RuntimeEnvironment.getApplication().getCacheDir(), "inner.txt");
        NasFixture.write(inner, "unpacked on the NAS");
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(true);
        params.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // put supplies the path, and the empty file is removed before zip4j writes the archive
        // there. The archive is encrypted with ZIP_STANDARD under pw1234.
        ZipFile zip = new ZipFile(fixture.put("lv/MultiMedia/Photo/box.zip", "").getPath(), "pw1234".toCharArray());
        nas("lv/MultiMedia/Photo/box.zip").delete();
        zip.addFile(inner, params);
        zip.close();
        FileMainActivity activity = open(PHOTO);

        tap(activity, "box.zip");
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // The wait toast comes first and the password dialog afterwards, so the dialog's input
        // field is polled for.
        toast(activity.getString(R.string.unzip_wait_tip));
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_create_common_account) != null;
            }
        });
        // A wrong password ends with the password-error toast and nothing extracted.
        answer("wrong1");
        toast(activity.getString(R.string.unzip_fail_password_error));
        assertFalse(nas("lv/MultiMedia/Photo/inner.txt").exists());

        tap(activity, "box.zip");
        dialog().findViewById(R.id.dialog_delete_confirm).performClick();
        // isShowing is also required here. Otherwise the latest dialog could still be the
        // dismissed password dialog from the first try, which has the same field.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_create_common_account) != null
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        answer("pw1234");
        toast(activity.getString(R.string.unzip_sucess));
        assertTrue(nas("lv/MultiMedia/Photo/inner.txt").isFile());
    }

    @Test
    public void downloadsSelectedFilesWithinTheLimits() throws Exception {
        fixture.put("lv/MultiMedia/Photo/a.jpg", "first");
        fixture.put("lv/MultiMedia/Photo/b.jpg", "second");
        FileMainActivity activity = open(PHOTO);
        File folder = new File(CacheUtils.getDownloadFoldPath(activity, "file"));

        // the download folder is over its size limit (1 GB)
        RandomAccessFile big = new RandomAccessFile(new File(folder, "big.iso"), "rw");
        // (1L << 30) + 4096 = 1,073,745,920 bytes, just past 1 GiB.
        big.setLength((1L << 30) + 4096);
        big.close();
        // Both files are selected once; all three presses below reuse this selection.
        choose(activity, "a.jpg", "b.jpg");
        activity.findViewById(R.id.activity_file_download_iv).performClick();
        // The toast is read straight after the click, so the size check runs on the click itself;
        // the big file is removed before the next try.
        assertEquals(activity.getString(R.string.more_than_download), ShadowToast.getTextOfLatestToast());
        new File(folder, "big.iso").delete();

        // Wi-Fi only, on a mobile network
        PreferenceUtils.putWifiState("wifi", true);
        // The Wi-Fi refusal is also read straight after the click, and the preference is reset
        // before the final press.
        activity.findViewById(R.id.activity_file_download_iv).performClick();
        assertEquals(activity.getString(R.string.wifi_tips), ShadowToast.getTextOfLatestToast());
        PreferenceUtils.putWifiState("wifi", false);

        activity.findViewById(R.id.activity_file_download_iv).performClick();
        assertEquals(activity.getString(R.string.add_download_list), ShadowToast.getTextOfLatestToast());
        final File a = new File(folder, "a.jpg");
        final File b = new File(folder, "b.jpg");
        // Downloads land asynchronously in the "file" download folder. Both files are awaited, and
        // b's content is compared to tell the two apart.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.exists() && b.exists();
            }
        });
        assertEquals("second", new String(java.nio.file.Files.readAllBytes(b.toPath()), "UTF-8"));
    }

    @Test
    public void privacySpaceIsSetUpOnFirstOpenAndThenListed() throws Exception {
        FileMainActivity root = open(null);
        // Row 0 at the root is the privacy space. With no password set yet, tapping it offers
        // setup.
        NasFixture.tap(NasFixture.row(list(root), 0));
        dialog().findViewById(R.id.dialog_delete_album_confirm).performClick();
        Intent setPassword = shadowOf(root).getNextStartedActivity();
        assertEquals(PrivacySpacePasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        assertEquals("open_type_set_password", setPassword.getStringExtra("open_type"));
        // The password is set on the NAS by the test, then RESULT_OK is handed back to the
        // browser.
        assertTrue(GetDataManager.getInstance().privacySpaceSetUserAuthInfo("abc123").result);
        shadowOf(root).receiveResult(setPassword, Activity.RESULT_OK, null);
        String space = shadowOf(root).getNextStartedActivity().getStringExtra("load_path");
        // After setup the browser opens the admin's space under /mnt; the file below is put at the
        // same path without /mnt under the fixture root.
        assertEquals("/mnt/lv/MultiMedia/_Privacy/privacy_admin", space);

        fixture.put("lv/MultiMedia/_Privacy/privacy_admin/diary.txt", "secret");
        FileMainActivity inside = open(space);
        // Inside the space the title is the privacy space's name, not the folder's.
        assertEquals(inside.getString(R.string.encrypted_space), inside.getTitleString());
        assertEquals("[diary.txt]", names(inside).toString());
    }
}
