/*
 * Each public method only builds an Intent, and the caller starts it. Local files go through
 * viewFile, which wraps the file in a content URI from FileProvider and grants the receiving app
 * read access. URLs go through viewUrl, which parses the string unchanged and grants nothing.
 * getRecordFileIntent names an activity of this app directly instead of letting the system choose
 * an app by type.
 */
package com.velvara.nas_phone.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Intents that open a file: local files in another app through the app's FileProvider
 * (authority <package>.fileprovider), NAS files by their http URL, .dav recordings in the app's
 * own player.
 */
public class OpenFiles {
    /**
     * Must match the full class name of the player activity, because setClassName resolves it by
     * name.
     */
    public static final String RECORD_PLAYER = "com.velvara.nas_phone.sur.localfile.FilePlayBackActivity";

    private static Intent viewFile(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets a non-activity context start the intent. The read grant lets the receiving
        // app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FileProvider.getUriForFile throws IllegalArgumentException for a file outside the paths
        // configured for this authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    private static Intent viewUrl(String url, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // No read grant is added here, because the data is a plain URL rather than a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse(url), mimeType);
        return intent;
    }

    public static Intent getHtmlFileIntent(String url) {
        return viewUrl(url, "text/html");
    }

    public static Intent getVideoFileIntent(String url) {
        return viewUrl(url, "video/*");
    }

    public static Intent getVideoFileIntent(Context context, File file) {
        return viewFile(context, file, "video/*");
    }

    public static Intent getTextFileIntent(Context context, File file) {
        return viewFile(context, file, "text/plain");
    }

    public static Intent getPdfFileIntent(Context context, File file) {
        return viewFile(context, file, "application/pdf");
    }

    public static Intent getWordFileIntent(Context context, File file) {
        return viewFile(context, file, "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, File file) {
        return viewFile(context, file, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(Context context, File file) {
        return viewFile(context, file, "application/vnd.ms-powerpoint");
    }

    public static Intent getApkFileIntent(Context context, File file) {
        return viewFile(context, file, "application/vnd.android.package-archive");
    }

    /**
     * Opens a local .dav recording in sur.localfile.FilePlayBackActivity ("fileName" = the path,
     * "name" = the file name shown in its tool bar).
     */
    public static Intent getRecordFileIntent(Context context, String path) {
        Intent intent = new Intent();
        // setClassName with a context targets that class within the context's own package.
        intent.setClassName(context, RECORD_PLAYER);
        intent.putExtra("fileName", path);
        // File.getName keeps the last path segment, so "/a/b/c.dav" gives "c.dav".
        intent.putExtra("name", new File(path).getName());
        return intent;
    }
}
