package com.velvara.nas_phone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvara.nas_phone.bean.DirectoryBean;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.bean.FileBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * F4 (sort a NAS folder) and F5/F6 (a new or renamed name that is already there).
 */
public class FileUtilTest {

    private static ElementInfo folder(String path, String created) {
        ElementInfo info = new ElementInfo("Directory");
        info.directory = new DirectoryBean();
        info.directory.path = path;
        info.directory.CreateTime = created;
        return info;
    }

    private static ElementInfo file(String path, String created, String modified) {
        ElementInfo info = new ElementInfo("File");
        info.file = new FileBean();
        info.file.path = path;
        info.file.CreateTime = created;
        info.file.ModifyTime = modified;
        return info;
    }

    private static List<String> names(List<ElementInfo> list) {
        List<String> names = new ArrayList<>();
        for (ElementInfo info : list) {
            String path = info.directory != null ? info.directory.path : info.file.path;
            names.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return names;
    }

    private static List<ElementInfo> folderListing() {
        List<ElementInfo> list = new ArrayList<>();
        list.add(file("/lv/a/b.txt", "2019-01-01 10:00:00", "2019-03-01 08:00:00"));
        list.add(folder("/lv/a/Zeta", "2019-02-01 10:00:00"));
        list.add(file("/lv/a/A.jpg", "2019-02-15 10:00:00", null));
        list.add(folder("/lv/a/alpha", "2018-12-01 10:00:00"));
        list.add(file("/lv/a/c.mp3", "2018-01-01 10:00:00", "2018-06-01 10:00:00"));
        return list;
    }

    @Test
    public void foldersComeFirstThenByNameIgnoringCaseEitherWay() {
        List<ElementInfo> list = folderListing();
        FileUtil.sortFiles(list, 0, true);
        assertEquals("[alpha, Zeta, A.jpg, b.txt, c.mp3]", names(list).toString());
        FileUtil.sortFiles(list, 0, false);
        assertEquals("[Zeta, alpha, c.mp3, b.txt, A.jpg]", names(list).toString());
    }

    @Test
    public void byTimeUsesTheShownTimeModifyBeforeCreate() {
        List<ElementInfo> list = folderListing();
        FileUtil.sortFiles(list, 1);
        assertEquals("[alpha, Zeta, c.mp3, A.jpg, b.txt]", names(list).toString());
        FileUtil.sortFiles(list, 1, false);
        assertEquals("[Zeta, alpha, b.txt, A.jpg, c.mp3]", names(list).toString());
    }

    @Test
    public void anExistingNameIsFoundByNameOrByPath() {
        List<ElementInfo> list = folderListing();
        assertTrue(FileUtil.isExists(list, "Zeta"));
        assertTrue(FileUtil.isExists(list, "/lv/a/b.txt"));
        assertFalse(FileUtil.isExists(list, "zeta"));
        assertFalse(FileUtil.isExists(list, "/lv/a/new"));
    }
}
