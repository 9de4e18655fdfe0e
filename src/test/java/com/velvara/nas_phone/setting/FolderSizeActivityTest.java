package com.velvara.nas_phone.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * S2: the download folder size limit. SettingFragment indexes its size list with the result.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSizeActivityTest {

    private FolderSizeActivity open(int size) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderSizeActivity.class);
        intent.putExtra("size", size);
        return Robolectric.buildActivity(FolderSizeActivity.class, intent).setup().get();
    }

    /** Only sizes below the card's free space can be chosen; back returns the chosen row. */
    @Test
    public void choosesASizeThatFits() {
        // 8 GiB free (4096-byte blocks): 1, 2 and 5 GB fit, 10 GB and up do not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = 8 * 262144;
        ShadowStatFs.registerStats(CacheUtils.getSDCardPath(), blocks, blocks, blocks);
        FolderSizeActivity activity = open(0);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        assertEquals(6, list.getCount());
        TextView tenGb = (TextView) list.getChildAt(3).findViewById(R.id.item_folder_size_name);
        assertEquals("10 GB", tenGb.getText().toString());
        assertFalse(tenGb.isEnabled());
        shadowOf(list).performItemClick(3);
        shadowOf(list).performItemClick(2);
        activity.onBackPressed();

        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("size", -1));
    }

    /** No SD card: no rows, and the result still indexes the size list. */
    @Test
    public void noCardStillGivesAValidIndex() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FolderSizeActivity activity = open(4);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getCount());

        activity.onBackPressed();

        int size = shadowOf(activity).getResultIntent().getIntExtra("size", -1);
        int count = activity.getResources().getStringArray(R.array.folder_size).length;
        assertTrue(size >= 0 && size < count);
    }
}
