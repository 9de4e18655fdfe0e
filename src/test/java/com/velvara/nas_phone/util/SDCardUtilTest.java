package com.velvara.nas_phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * V1 records into the pair createRecordPath gives; the download folder (L1) finds a recording by
 * its picture of the same name.
 */
public class SDCardUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordingAndItsPictureShareOneTimestampName() {
        String dir = tmp.getRoot().getAbsolutePath() + "/NAS/snapshot/video/";
        String[] paths = SDCardUtil.createRecordPath(dir);
        assertTrue(new File(dir).isDirectory());
        assertTrue(paths[0], paths[0].matches(".*/NAS/snapshot/video/\\d{17}\\.dav"));
        assertEquals(paths[0].replace(".dav", ".jpg"), paths[1]);
    }
}
