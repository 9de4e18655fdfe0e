/*
 * Robolectric tests that run DownloadManager's queue against the fixture's device and check the
 * saved files and the stored status of each record. Each test queues paths with prepare and polls
 * until files or records settle. Status 2 is what the empty-file test expects of a finished
 * download, and the lost-port test checks that a broken transfer does not get it. The lost-port
 * test changes the port from inside the listener's start callback, between the size request and
 * the transfer.
 */
package com.velvara.nas_phone.manager.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The phone's download queue (DownloadManager, DownloadTool) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    private static NAS_SqlTool db() {
        return NAS_SqlTool.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Downloads queued with save type "file" land in this folder.
     */
    private static File saved(String name) {
        return new File(CacheUtils.getDownloadFoldPath(RuntimeEnvironment.getApplication(), "file"), name);
    }

    /** An empty file finishes like any other and the queue goes on to the next one. */
    @Test
    public void emptyFileDoesNotStallTheQueue() throws Exception {
        fixture.put("lv/MultiMedia/empty.txt", "");
        fixture.put("lv/MultiMedia/notes.txt", "after the empty one");
        // Both paths go into one prepare call in this order. notes.txt being saved therefore shows
        // the queue moved past the empty file.
        DownloadManager.getInstance(RuntimeEnvironment.getApplication())
                .prepare(new ArrayList<String>(Arrays.asList("/lv/MultiMedia/empty.txt", "/lv/MultiMedia/notes.txt")), "file");

        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved("empty.txt").exists() && saved("notes.txt").exists();
            }
        });
        // The empty file is saved with zero length and recorded with status 2, the same as a
        // non-empty download.
        assertEquals(0, saved("empty.txt").length());
        assertEquals(2, db().getDownloadInfoInfoByUrl("/lv/MultiMedia/empty.txt").getStatus());
    }

    /** The device's port goes away between the size request and the transfer: not a finished file. */
    @Test
    public void lostPortIsNotRecordedAsFinished() throws Exception {
        fixture.put("lv/MultiMedia/notes.txt", "some text");
        DownloadManager manager = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
        // A one-slot array lets the anonymous listener record that the start callback ran.
        final boolean[] started = {false};
        manager.setOnDownloadListener(new Quiet() {
            @Override
            public void downloadStart(String url, long fileSize) {
                // the size request is done; the transfer starts after this
                LoginManager.getInstance().setP2PPort(0);
                started[0] = true;
            }
        });
        manager.prepare("/lv/MultiMedia/notes.txt", "file");
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll waits 100 ms first. It ends only once the start callback ran and the
                // status has moved off 1.
                Thread.sleep(100);
                return started[0] && db().getDownloadInfoInfoByUrl("/lv/MultiMedia/notes.txt").getStatus() != 1;
            }
        });

        // No file may be left in the download folder, and the record must not carry status 2.
        assertFalse(saved("notes.txt").exists());
        assertNotEquals(2, db().getDownloadInfoInfoByUrl("/lv/MultiMedia/notes.txt").getStatus());
    }

    /**
     * Gives every listener method an empty body, so a test overrides only the callback it needs.
     */
    private static class Quiet implements DownloadManager.OnDownloadListener {
        public void downloadProgress(String url, long totalComplete, long fileSize, String speed) { }
        public void allDownloadComplete() { }
        public void downloadStart(String url, long fileSize) { }
        public void downloadEnd(DownloadInfo info) { }
        public void downloadError(DownloadInfo info) { }
        public void downloadPause(DownloadInfo info) { }
        public void downloadErrorPausedAll(int i) { }
        public void downloadPauseAll() { }
        public void downloadPrepareing() { }
        public void downloadPrepared() { }
    }
}
