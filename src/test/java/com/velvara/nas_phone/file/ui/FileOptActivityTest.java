/*
 * Drives the copy/move folder picker level by level against a logged-in NAS fixture. Each level is
 * a fresh FileOptActivity built from the Intent the level above started. The tests check the
 * extras passed down (load_path, file_opt_mode) and the operate_path result passed back up. A
 * second test taps the privacy-space row at the root and follows the set-password prompt to the
 * space's path.
 */
package com.velvara.nas_phone.file.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** C1: picking the copy/move target folder, level by level, on the device's folders. */
@RunWith(RobolectricTestRunner.class)
public class FileOptActivityTest {
    /**
     * Logs in before each test, so the picker has the device's folders to list.
     */
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    /**
     * Builds and sets up the activity from the given Intent, then blocks until the folder list has
     * at least one row, so callers can tap rows by position without racing the load.
     */
    private static FileOptActivity open(Intent intent) throws Exception {
        final FileOptActivity activity = Robolectric.buildActivity(FileOptActivity.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_paste_local_file);
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        return activity;
    }

    /**
     * Clicks the row at position and returns the Intent that click started, or null if it started
     * nothing; the shadow hands each started Intent out once.
     */
    private static Intent tapRow(Activity activity, int position) {
        NasFixture.row((RecyclerView) activity.findViewById(R.id.activity_paste_local_file), position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void movesIntoAFolderPickedTwoLevelsDown() throws Exception {
        // Creates the nested path on the device before the picker opens, so /lv and /lv/MultiMedia
        // both have a subfolder to list.
        fixture.put("lv/MultiMedia/Photo/Trip", null);
        // The mode set on the root must reach each deeper level unchanged.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileOptActivity.class).putExtra("file_opt_mode", 2002);
        FileOptActivity root = open(start);
        // the privacy space comes first at "/", then the device's "lv"
        Intent lv = tapRow(root, 1);
        assertEquals("/lv", lv.getStringExtra("load_path"));
        // getIntExtra falls back to 0, so a level that dropped the extra fails here.
        assertEquals(2002, lv.getIntExtra("file_opt_mode", 0));

        // The next level is built from the exact Intent the tap produced.
        FileOptActivity level = open(lv);
        // At /lv the second row is MultiMedia, and the new load_path is the parent's path with the
        // folder appended: "/lv" + "/MultiMedia".
        Intent media = tapRow(level, 1);
        assertEquals("/lv/MultiMedia", media.getStringExtra("load_path"));
        FileOptActivity deepest = open(media);
        // In this mode the bottom button reads file_move_folder, which shows which mode the level
        // is in.
        Button here = (Button) deepest.findViewById(R.id.activity_file_upload_iv);
        assertEquals(deepest.getString(R.string.file_move_folder), here.getText().toString());
        here.performClick();

        // The button picks the folder being shown, not a row: the result is RESULT_OK with
        // operate_path "/lv/MultiMedia".
        assertEquals(Activity.RESULT_OK, shadowOf(deepest).getResultCode());
        Intent picked = shadowOf(deepest).getResultIntent();
        assertEquals("/lv/MultiMedia", picked.getStringExtra("operate_path"));
        // each level hands the pick on to the one that opened it
        shadowOf(level).receiveResult(media, Activity.RESULT_OK, picked);
        // Given a child's RESULT_OK, the parent copies the same operate_path into its own result
        // and finishes, so the pick climbs back to whoever opened the root.
        assertEquals("/lv/MultiMedia", shadowOf(level).getResultIntent().getStringExtra("operate_path"));
        assertTrue(level.isFinishing());
    }

    /** P1 from the picker: the first visit offers to set up the privacy space, then opens it. */
    @Test
    public void privacyRootAsksToSetUpTheSpaceFirst() throws Exception {
        // Opened with no mode extra, unlike the move test.
        FileOptActivity root = open(new Intent(RuntimeEnvironment.getApplication(), FileOptActivity.class));
        // Row 0 at the root is the privacy space; on a first visit the tap shows a dialog instead
        // of opening a level, so the returned Intent is not used.
        tapRow(root, 0);
        // Waits until the latest dialog exists and is showing before clicking inside it.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Confirming in the dialog starts PrivacySpacePasswordActivity in set-password mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_album_confirm).performClick();
        Intent setPassword = shadowOf(root).getNextStartedActivity();
        assertEquals(PrivacySpacePasswordActivity.class.getName(), setPassword.getComponent().getClassName());
        assertEquals("open_type_set_password", setPassword.getStringExtra("open_type"));

        // A RESULT_OK with no data is enough: the root then opens the space itself at its fixed
        // path on the device.
        shadowOf(root).receiveResult(setPassword, Activity.RESULT_OK, null);
        Intent space = shadowOf(root).getNextStartedActivity();
        assertEquals("/mnt/lv/MultiMedia/_Privacy/privacy_admin/", space.getStringExtra("load_path"));
    }
}
