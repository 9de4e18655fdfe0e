/*
 * Plays a local recording end to end. The test writes a .dav with start and end times and an empty
 * .jpg of the same name, then opens the download folder and clicks its only entry. It builds the
 * player from the intent the folder started. It checks the shown times, pause and double speed,
 * seeking by touching the seek bar, a snapshot and the result on leaving. Each check that depends
 * on playback or capture waits or idles, because those run asynchronously.
 */
package com.velvara.nas_phone.sur.localfile;

import static com.velvara.nas_phone.NasFixture.tap;
import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.uc.PlayWindow;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download_folder.DownloadFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * V10: a local recording (a 10-minute .dav with its picture, as the live preview records them)
 * opened from the download folder and played.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePlayBackActivityTest {

    @Test
    public void recordingFromDownloadFolderPlays() throws Exception {
        // Storage reports mounted, so code that checks the state treats external storage as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), "NAS/snapshot/video");
        // The start is in seconds, and the end is 600 s later. The seek bar's max is therefore 600
        // and its middle is start + 300.
        long start = 1767322800L;
        // writeFileTimes reports failure as false, which fails the test before any screen is
        // built.
        assertTrue(FileCamera.writeFileTimes(new File(video, "20260102030000000.dav").getPath(), start, start + 600));
        // The picture only has to exist for the folder to list the recording, so it is created
        // empty.
        new FileOutputStream(new File(video, "20260102030000000.jpg")).close();
        Context app = RuntimeEnvironment.getApplication();
        DownloadFileActivity folder = Robolectric.buildActivity(DownloadFileActivity.class,
                new Intent(app, DownloadFileActivity.class).putExtra(DownloadFileActivity.DOWNLOAD_TITLE, app.getString(R.string.home_sur)))
                .setup().get();
        final ListView files = (ListView) folder.findViewById(R.id.activity_download_listview);
        // The list loads asynchronously; exactly one entry is expected, the recording just
        // written.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        // The click starts the player for a result; its request code is checked before the player
        // is built from the same intent by hand.
        ShadowActivity.IntentForResult open = shadowOf(folder).getNextStartedActivityForResult();
        assertEquals(DownloadFileActivity.OPEN_FILE_PLAYBACK, open.requestCode);

        final FilePlayBackActivity player = Robolectric.buildActivity(FilePlayBackActivity.class, open.intent).setup().get();
        final PlayWindow window = (PlayWindow) player.findViewById(R.id.playwindow);
        final DVRSeekBar seekBar = (DVRSeekBar) player.findViewById(R.id.file_playBack_seekbar);
        waitFor(() -> window.isStreamPlayed(0));
        assertEquals(new Time(start).toShortString(), ((TextView) player.findViewById(R.id.file_playBack_startTime)).getText().toString());
        assertEquals(new Time(start + 600).toShortString(), ((TextView) player.findViewById(R.id.file_playBack_endTime)).getText().toString());
        assertEquals(600f, seekBar.getMax(), 0);

        // Paused, twice as fast, played on: two seconds later the recording is about four seconds further.
        player.findViewById(R.id.file_playback_play).performClick();
        // Status 2 after the first play click means paused here, and 0 after the second means
        // playing.
        assertEquals(2, window.getPlayerStatus(0));
        float paused = seekBar.getProgress();
        player.findViewById(R.id.file_playback_fast).performClick();
        player.findViewById(R.id.file_playback_play).performClick();
        assertEquals(0, window.getPlayerStatus(0));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // At double speed, two seconds of looper time should advance about four seconds. At least
        // three is accepted to leave room for timing.
        assertTrue(seekBar.getProgress() >= paused + 3);

        // The seek bar dragged to its middle: five minutes in.
        float middle = seekBar.getWidth() / 2f;
        // Half the bar's width maps to half of 600, so the current time should read start + 300.
        NasFixture.touch(seekBar, MotionEvent.ACTION_DOWN, middle, 1);
        NasFixture.touch(seekBar, MotionEvent.ACTION_UP, middle, 1);
        // 250 ms of looper time let the seek finish and the time label update.
        shadowOf(Looper.getMainLooper()).idleFor(250, TimeUnit.MILLISECONDS);
        assertEquals(new Time(start + 300).toShortString(), ((TextView) player.findViewById(R.id.file_playBack_currentTime)).getText().toString());

        final File snapshots = new File(Environment.getExternalStorageDirectory(), "NAS/snapshot");
        tap(player.findViewById(R.id.file_hor_menucamera));
        // A single .jpg directly in NAS/snapshot shows the capture ran, since the recording's
        // picture is one folder down.
        waitFor(() -> snapshots.list((d, name) -> name.endsWith(".jpg")).length == 1);
        player.findViewById(R.id.file_playback_back).performClick();
        // Leaving through the back button finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }
}
