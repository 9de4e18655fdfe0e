package com.velvara.nas_phone.util;

import com.velvara.nas_phone.bean.ElementInfo;
import com.velvara.nas_phone.bean.FileBean;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting of file lists: folders always come before files; type 0 sorts by name (ignoring case),
 * type 1 by time; asc true is A-Z / oldest first, false Z-A / newest first. Without asc the order
 * is ascending.
 */
public class FileUtil {
    private static final int SORT_BY_TIME = 1;

    /** Last path segment: "/lv/MultiMedia/Photo" gives "Photo". */
    private static String lastSegment(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isFolder(ElementInfo info) {
        return info.directory != null;
    }

    private static String nameOf(ElementInfo info) {
        if (info.directory != null) {
            return lastSegment(info.directory.path);
        }
        return info.file != null ? lastSegment(info.file.path) : "";
    }

    /** The time a row shows: a file's modify time when known, else its create time. */
    private static String timeOf(ElementInfo info) {
        String time = null;
        if (info.directory != null) {
            time = info.directory.CreateTime;
        } else if (info.file != null) {
            time = info.file.getModifyTime() != null ? info.file.getModifyTime() : info.file.CreateTime;
        }
        return time == null ? "" : time;
    }

    public static void sortFiles(List<ElementInfo> list, int type) {
        sortFiles(list, type, true);
    }

    public static void sortFiles(List<ElementInfo> list, final int type, final boolean asc) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<ElementInfo>() {
            @Override
            public int compare(ElementInfo a, ElementInfo b) {
                if (isFolder(a) != isFolder(b)) {
                    return isFolder(a) ? -1 : 1;
                }
                int result = type == SORT_BY_TIME ? timeOf(a).compareTo(timeOf(b))
                        : String.CASE_INSENSITIVE_ORDER.compare(nameOf(a), nameOf(b));
                return asc ? result : -result;
            }
        });
    }

    public static void sortFilesByType(List<FileBean> list, int type) {
        sortFilesByType(list, type, true);
    }

    /** Same rules for phone files (name and last-modified time of the file itself). */
    public static void sortFilesByType(List<FileBean> list, final int type, final boolean asc) {
        if (list == null) {
            return;
        }
        Collections.sort(list, new Comparator<FileBean>() {
            @Override
            public int compare(FileBean a, FileBean b) {
                File fa = fileOf(a);
                File fb = fileOf(b);
                if (fa.isDirectory() != fb.isDirectory()) {
                    return fa.isDirectory() ? -1 : 1;
                }
                int result = type == SORT_BY_TIME ? compareLong(fa.lastModified(), fb.lastModified())
                        : String.CASE_INSENSITIVE_ORDER.compare(fa.getName(), fb.getName());
                return asc ? result : -result;
            }
        });
    }

    private static int compareLong(long x, long y) {
        return x < y ? -1 : (x == y ? 0 : 1);
    }

    private static File fileOf(FileBean bean) {
        return bean.file != null ? bean.file : new File(bean.path == null ? "" : bean.path);
    }

    /**
     * True when the list holds an entry with this name; a path is compared by its last segment.
     */
    public static boolean isExists(List<ElementInfo> list, String nameOrPath) {
        if (list == null || nameOrPath == null) {
            return false;
        }
        String name = lastSegment(nameOrPath);
        for (ElementInfo info : list) {
            if (info != null && name.equals(nameOf(info))) {
                return true;
            }
        }
        return false;
    }
}
