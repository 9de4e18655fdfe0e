/*
 * Checks that EnterWebActivity fills its link field from the clipboard, trimmed. Text that is not
 * a link gets an error toast and the activity stays open. A real link closes the activity with the
 * confirming toast. The fixture's NAS then fetches that link from its own HTTP port into its
 * Download folder, which the test awaits through GetDataManager's list.
 */
package com.velvara.nas_phone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.velvara.nas_phone.NasFixture;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.ErrorHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** N2: a web link, taken from the clipboard, becomes a download on the NAS. */
@RunWith(RobolectricTestRunner.class)
public class EnterWebActivityTest {
    @Rule
    public final NasFixture fixture = new NasFixture().loggedIn();

    private static void confirm(final EnterWebActivity activity, String link) throws Exception {
        ((EditText) activity.findViewById(R.id.activity_enter_web_number)).setText(link);
        // Old toasts are cleared so the wait below stops only at the toast this click produces.
        ShadowToast.reset();
        activity.findViewById(R.id.action_enter_serial).performClick();
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void clipboardLinkIsFetchedByTheNas() throws Exception {
        fixture.put("lv/MultiMedia/Photo/beach.jpg", "jpeg bytes");
        // The scheme is written in capitals and the field is expected to keep them as they are;
        // the URL points at a file put on the fixture's own port.
        String link = "HTTP://127.0.0.1:" + fixture.nas.getPort() + "/lv/MultiMedia/Photo/beach.jpg";
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Two leading spaces and a trailing newline surround the link; the assertion below expects
        // them trimmed off.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "  " + link + "\n"));
        EnterWebActivity activity = Robolectric.buildActivity(EnterWebActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.activity_enter_web_number);
        assertEquals(link, field.getText().toString());

        confirm(activity, "not a link");
        // The expected text is whatever ErrorHelper gives for this code, so the test does not
        // depend on the wording.
        assertEquals(ErrorHelper.getDownloadError(0x11240006, activity), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        confirm(activity, link);
        assertEquals(activity.getString(R.string.add_download_list), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The fetch runs on the NAS after the activity has closed, so the test polls until exactly
        // one entry named beach.jpg is listed.
        NasFixture.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<MsgInfo> done = GetDataManager.getInstance().getMsgList(2, 32, 0, 1000);
                return done.size() == 1 && "beach.jpg".equals(done.get(0).name);
            }
        });
        assertTrue(new File(fixture.nas.getRoot(), "lv/MultiMedia/Download/beach.jpg").isFile());
    }
}
