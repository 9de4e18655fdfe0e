package com.velvara.nas_phone.util;

import static org.junit.Assert.assertEquals;

import com.velvara.nas_phone.bean.DirectoryBean;
import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.bean.FileBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * F4 (sort a NAS folder): the order rules the screen's own test does not reach (the device gives
 * each file both times).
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

    /** Folders first; by name ignoring case, or by the time the list shows (modified, else created); either way round. */
    @Test
    public void foldersComeFirstThenByNameIgnoringCaseOrByTheShownTime() {
        List<ElementInfo> list = folderListing();
        FileUtil.sortFiles(list, 0, true);
        assertEquals("[alpha, Zeta, A.jpg, b.txt, c.mp3]", names(list).toString());
        FileUtil.sortFiles(list, 0, false);
        assertEquals("[Zeta, alpha, c.mp3, b.txt, A.jpg]", names(list).toString());
        FileUtil.sortFiles(list, 1);
        assertEquals("[alpha, Zeta, c.mp3, A.jpg, b.txt]", names(list).toString());
        FileUtil.sortFiles(list, 1, false);
        assertEquals("[Zeta, alpha, b.txt, A.jpg, c.mp3]", names(list).toString());
    }
}
