/*
 * Drives the live preview screen end to end under Robolectric. Before each test, a camera whose
 * port is a local listening socket is added on the NAS's first channel. openFirstChannel then
 * opens the screen, picks that channel in the channel list and waits for its stream. It is the
 * only method that sets activity and playWindow, so it must run before anything reads them. The
 * socket stays bound from loginWithCamera to stop, so the camera's port stays open for the whole
 * test.
 */
package com.velvara.nas_phone.sur;

import static com.velvara.nas_phone.NasFixture.tap;
import static com.velvara.nas_phone.NasFixture.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.mm.Api.DirectBaseCamera;
import com.mm.uc.PlayWindow;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.preview.ChannelDataManager;
import com.velvara.nas_phone.sur.preview.DeviceListActivity;
import com.velvara.nas_phone.sur.preview.LivePreviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

/**
 * V1, V2: the live preview against the device stand-in, with a camera (a listening socket) on
 * the NAS's first channel; channels are chosen in the app's channel list.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveillanceActivityTest {
    /**
     * Its nas field is read later to check the camera position that a PTZ swipe produces.
     */
    @Rule
    public final NasFixture fixture = new NasFixture();
    /**
     * The socket is only bound so that its port is in use; accept is never called on it.
     */
    private ServerSocket camera;
    /**
     * Null until openFirstChannel runs; the same holds for playWindow below.
     */
    private SurveillanceActivity activity;
    private PlayWindow playWindow;

    @Before
    public void loginWithCamera() throws Exception {
        // Port 0 lets the system pick any free port, and getLocalPort reads it back, so runs never
        // depend on a fixed port.
        camera = new ServerSocket(0);
        NasFixture.login(NasFixture.store("admin12345"));
        // addCameraByPrivate reports refusal as false, and asserting here fails the setup before
        // any screen opens, so no test runs without its camera.
        assertTrue(ChannelDataManager.getInstance().addCameraByPrivate("127.0.0.1", camera.getLocalPort(), "admin", "admin", 1, 1));
    }

    @After
    public void stop() throws Exception {
        // JUnit runs @After even when a test fails, so the port is released between tests.
        camera.close();
    }

    /** Opens the surveillance screen and the first channel through the channel list (V2). */
    private void openFirstChannel() throws Exception {
        // setup() takes the activity through create, start and resume, so the preview fragment is
        // already in sur_content when it is checked.
        activity = Robolectric.buildActivity(SurveillanceActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.sur_content) instanceof LivePreviewFragment);
        playWindow = (PlayWindow) activity.findViewById(R.id.playwindow);

        tap(activity.findViewById(R.id.activity_sur_channel));
        // The channel button starts the list for a result, and type multiopen is the mode the
        // preview opens it in.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("multiopen", open.getStringExtra("type"));
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, open).setup().get();
        final ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.pop_listview);
        // The adapter fills asynchronously, so the test polls until the single camera added in
        // setup appears as one group.
        waitFor(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // A group view is built fresh and its select control clicked, then start preview makes the
        // list finish with its result.
        adapter.getGroupView(0, false, null, rows).findViewById(R.id.item_channel_select).performClick();
        list.findViewById(R.id.pop_btn_start_preview).performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not deliver results between activities, so the list's code and intent
        // are handed to the preview by hand.
        shadowOf(activity).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        final ImageView start = (ImageView) activity.findViewById(R.id.home_start);
        // Playback starts asynchronously, so both the playing stream in window 0 and the selected
        // start button are awaited; window 1 stays empty because only one channel was chosen.
        waitFor(() -> playWindow.isStreamPlayed(0) && start.isSelected());
        assertFalse(playWindow.isCameraExist(1));
    }

    /**
     * listFiles returns null for a missing or unreadable folder. An empty array is returned
     * instead, so counts start at zero before the first file appears.
     */
    private static File[] files(File dir, final String suffix) {
        File[] found = dir.listFiles((d, name) -> name.endsWith(suffix));
        return found == null ? new File[0] : found;
    }

    /** V1: stop and start the window, take a snapshot, record a .jpg/.dav pair. */
    @Test
    public void chosenChannelPlaysStopsSnapshotsAndRecords() throws Exception {
        openFirstChannel();
        final ImageView start = (ImageView) activity.findViewById(R.id.home_start);
        // The first tap stops window 0 at once and deselects the button. The second tap restarts
        // it, which is asynchronous and therefore awaited.
        tap(start);
        assertFalse(playWindow.isStreamPlayed(0));
        assertFalse(start.isSelected());
        tap(start);
        waitFor(() -> playWindow.isStreamPlayed(0));

        final File snapshots = new File(Environment.getExternalStorageDirectory(), "NAS/snapshot");
        tap(activity.findViewById(R.id.menu_capture));
        // Only direct entries of NAS/snapshot are listed, so recording pictures under its video
        // folder do not add to this count.
        waitFor(() -> files(snapshots, ".jpg").length == 1);

        tap(activity.findViewById(R.id.menu_record));
        assertTrue(playWindow.isRecording(0));
        // One second of real time passes, so the recording spans more than a second before it is
        // stopped.
        Thread.sleep(1100);
        tap(activity.findViewById(R.id.menu_record));
        assertFalse(playWindow.isRecording(0));
        assertEquals(activity.getString(R.string.pb_record_finish), ShadowToast.getTextOfLatestToast());
        // A finished recording is expected as a picture and a .dav of the same base name in
        // snapshot/video; for example, X.jpg there requires X.dav beside it.
        File[] pictures = files(new File(snapshots, "video"), ".jpg");
        assertEquals(1, pictures.length);
        String dav = pictures[0].getName().replace(".jpg", ".dav");
        // the download folder lists a recording by its picture of the same name
        assertTrue(new File(pictures[0].getParentFile(), dav).isFile());
    }

    /**
     * Gives the resource id the drawable was created from, so an icon can be compared with an
     * R.drawable constant.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger moved across the view from (x1, y1) to (x2, y2) in 50 ms. */
    private static void swipe(View view, float x1, float y1, float x2, float y2) {
        // 100 ms of main-looper time pass first, so this gesture starts apart from any earlier
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        long t = SystemClock.uptimeMillis();
        // Four events: down at the start, a move to the midpoint, a move to the end and up at the
        // end. For a swipe from 3w/4 to w/4 the midpoint is w/2.
        float[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}, {x2, y2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            // Event times are t+0, 20, 40 and 60 ms, all sharing the down time t, so the views see
            // one continuous gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // Queued main-thread work runs here, so handlers posted by the gesture finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** V1: sound, main stream, burst snapshot, PTZ, split and paging, and closing a window by dragging it away. */
    @Test
    public void previewMenusAndGestures() throws Exception {
        // captureMode 1 is stored before the screen opens; with it, one capture tap is expected to
        // yield three .jpg files, as the wait below checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("dss_config", 0).edit().putInt("captureMode", 1).commit();
        openFirstChannel();
        ImageView sound = (ImageView) activity.findViewById(R.id.menu_sound);
        tap(sound);
        assertEquals(R.drawable.menu_first_soundon, shown(sound));

        ImageView stream = (ImageView) activity.findViewById(R.id.menu_stream);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        stream.performClick();
        // The stream tap switches camera 0 to stream type 2 and shows the HD icon at once; the
        // icon is checked again after the stream restarts, so it must not revert.
        assertEquals(2, ((DirectBaseCamera) playWindow.getCamera(0)).getStreamType());
        assertEquals(R.drawable.sur_body_hd_n, shown(stream));
        waitFor(() -> playWindow.isStreamPlayed(0));
        assertEquals(R.drawable.sur_body_hd_n, shown(stream));

        final File snapshots = new File(Environment.getExternalStorageDirectory(), "NAS/snapshot");
        tap(activity.findViewById(R.id.menu_capture));
        waitFor(() -> files(snapshots, ".jpg").length == 3);

        // PTZ: the window fills the view, and a swipe to the left turns the camera left.
        View cloud = activity.findViewById(R.id.menu_cloud);
        tap(cloud);
        waitFor(() -> cloud.isSelected());
        // With PTZ on, one window fills the page. The right-to-left swipe through the middle
        // should change only the first of the camera's three position values, to -5.
        assertEquals(1, playWindow.getPageCellNumber());
        float w = playWindow.getWidth();
        float h = playWindow.getHeight();
        swipe(playWindow, w * 3 / 4, h / 2, w / 4, h / 2);
        waitFor(() -> fixture.nas.ptzPosition(0)[0] == -5);
        assertArrayEquals(new int[] {-5, 0, 0}, fixture.nas.ptzPosition(0));
        tap(cloud);
        assertFalse(cloud.isSelected());
        // Turning PTZ off restores four windows per page.
        assertEquals(4, playWindow.getPageCellNumber());

        // One window a page, the next page, and back to four.
        tap(activity.findViewById(R.id.menu_split));
        // Split toggles between one and four windows per page. With one per page, a left swipe
        // moves to page 1, and switching back to four resets to page 0.
        assertEquals(1, playWindow.getPageCellNumber());
        swipe(playWindow, w * 3 / 4, h / 2, w / 4, h / 2);
        assertEquals(1, playWindow.getCurrentPage());
        tap(activity.findViewById(R.id.menu_split));
        assertEquals(4, playWindow.getPageCellNumber());
        assertEquals(0, playWindow.getCurrentPage());

        // Window 0 held, dragged onto the delete bar over the top of the view, and let go.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        // (w/8, h/8) lies in the top-left quarter, where window 0 sits in the four-window page.
        NasFixture.touch(playWindow, MotionEvent.ACTION_DOWN, w / 8, h / 8);
        // A second of looper time between down and move makes the press long enough to pick the
        // window up; the move to y 0 drops it on the delete bar.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        NasFixture.touch(playWindow, MotionEvent.ACTION_MOVE, w / 8, 0);
        NasFixture.touch(playWindow, MotionEvent.ACTION_UP, w / 8, 0);
        assertFalse(playWindow.isCameraExist(0));
        assertFalse(playWindow.isStreamPlayed(0));
    }
}
