/*
 * Robolectric tests of the people screen, opened the way the album list opens it: with the
 * face_root album read straight from GetDataManager. The fixture holds two people, p1 and p2, with
 * one photo each. Tests tap rows of the grid through NasFixture.row and check the intent sent to
 * PhotoActivity, hiding through a confirm dialog, and a rename that runs from PhotoActivity to
 * AlbumFaceRenameActivity and back as a result. Outcomes are checked both on screen and by listing
 * the people root again through GetDataManager.
 */
package com.velvara.nas_phone.photo.album.album_face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.bean.AlbumList;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.photo.photo.PhotoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The people album (a tap on the people tab's row): M10 browse people, M11 hide people, M9 rename
 * a person from the person's photo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumFaceActivityTest {
    /**
     * People paths are this root plus "/p1" or "/p2".
     */
    private static final String PEOPLE = "/lv/MultiMedia/Photo/_People";
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    @Before
    public void setUp() throws Exception {
        fixture.put("lv/MultiMedia/Photo/_People/p1/e.jpg", "jpeg");
        fixture.put("lv/MultiMedia/Photo/_People/p2/f.jpg", "jpeg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The people screen as the album list opens it, once its grid shows the given number of people. */
    private static AlbumFaceActivity open(int people) throws Exception {
        // Lists the first 15 albums at "/" and keeps the last one whose attribute is "face_root";
        // with none, root stays null and the extra carries null.
        AlbumList root = null;
        for (AlbumList album : GetDataManager.getInstance().getAlbumList("/", 0, 15).params.list) {
            // The ternary keeps the earlier match when an album does not match, so a later match
            // replaces an earlier one.
            root = "face_root".equals(album.attribute) ? album : root;
        }
        // The key "album" is the one the album list's people row uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumFaceActivity.class).putExtra("album", root);
        AlbumFaceActivity activity = Robolectric.buildActivity(AlbumFaceActivity.class, intent).setup().get();
        NasFixture.waitFor(() -> grid(activity).getAdapter().getItemCount() == people);
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.album_face_recyclerview);
    }

    /**
     * Clicks go to the inner container view of the row, not to the row view itself.
     */
    private static View person(Activity activity, int position) {
        return NasFixture.row(grid(activity), position).findViewById(R.id.item_album_face_container);
    }

    @Test
    public void showsUnnamedPeopleAndOpensOne() throws Exception {
        AlbumFaceActivity activity = open(2);
        // A person with no name shows the undefault string, not the folder name p1.
        TextView name = (TextView) NasFixture.row(grid(activity), 0).findViewById(R.id.item_album_face_name);
        assertEquals(activity.getString(R.string.undefault), name.getText().toString());
        person(activity, 1).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photos.getComponent().getClassName());
        // The person passes its own album, with attribute "face", under "AlbumList".
        AlbumList p2 = photos.getParcelableExtra("AlbumList");
        assertEquals(PEOPLE + "/p2", p2.getPath());
        assertEquals("face", p2.attribute);
    }

    /** Hiding everyone shows the empty view; a person found later shows in the grid again. */
    @Test
    public void hidesSelectedPeople() throws Exception {
        AlbumFaceActivity activity = open(2);
        // Choice enters selection mode and selects p1; the hide button and its confirm leave one
        // person.
        activity.findViewById(R.id.activity_album_face_choice).performClick();
        person(activity, 0).performClick();
        activity.findViewById(R.id.activity_album_face_no_diplay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(() -> grid(activity).getAdapter().getItemCount() == 1);
        // Listing the device again also returns only p2, so hiding changes what the device lists,
        // not only the grid.
        ArrayList<AlbumList> left = GetDataManager.getInstance().getAlbumList(PEOPLE, 0, 100).params.list;
        assertEquals(1, left.size());
        assertEquals(PEOPLE + "/p2", left.get(0).getPath());

        // Select all takes the remaining person; hiding it empties the grid and shows the
        // no-content view.
        activity.findViewById(R.id.activity_album_face_select_all).performClick();
        activity.findViewById(R.id.activity_album_face_no_diplay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_confirm).performClick();
        NasFixture.waitFor(() -> grid(activity).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_album_face_nocontent).getVisibility());

        // A new person p3 on the device shows after a pull-to-refresh, and the empty view is
        // hidden again.
        fixture.put("lv/MultiMedia/Photo/_People/p3/g.jpg", "jpeg");
        ((RefreshLayout) activity.findViewById(R.id.album_face_refreshLayout)).autoRefresh();
        NasFixture.waitFor(() -> grid(activity).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertFalse(activity.findViewById(R.id.activity_album_face_nocontent).isShown());
    }

    @Test
    public void renamesAPersonFromTheirPhotos() throws Exception {
        // Opening p1 leads to its photo screen, built from the intent the tap started.
        AlbumFaceActivity people = open(2);
        person(people, 0).performClick();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, shadowOf(people).getNextStartedActivity()).setup().get();
        TextView title = (TextView) photos.findViewById(R.id.activity_photo_name);
        // An unnamed person's photo screen titles itself with the add_album_name prompt.
        assertEquals(photos.getString(R.string.add_album_name), title.getText().toString());

        // Tapping the title starts the rename screen, which is built from that intent.
        title.performClick();
        Intent rename = shadowOf(photos).getNextStartedActivity();
        AlbumFaceRenameActivity renaming = Robolectric.buildActivity(AlbumFaceRenameActivity.class, rename).setup().get();
        ((EditText) renaming.findViewById(R.id.activity_photo_album_rename_name)).setText(" Anna ");
        renaming.findViewById(R.id.activity_album_face_rename_complete).performClick();
        // The rename ends asynchronously, so its result is read only after it is finishing.
        NasFixture.waitFor(renaming::isFinishing);
        // The rename's result code and intent are handed to the photo screen by hand; after that
        // the title shows the new name.
        shadowOf(photos).receiveResult(rename, shadowOf(renaming).getResultCode(), shadowOf(renaming).getResultIntent());
        assertEquals("Anna", title.getText().toString());
        // p1 is first in the device listing, and its custom name is stored there.
        assertEquals("Anna", GetDataManager.getInstance().getAlbumList(PEOPLE, 0, 100).params.list.get(0).getCustomName());
    }
}
