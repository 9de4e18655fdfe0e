/*
 * Holds the file names for a removal request, keeping the caller's list itself rather than a copy.
 */
package com.velvara.nas_phone.music.bean;

import java.util.ArrayList;

public class RemoveFilesRequestParams {
    private ArrayList<String> fileName;

    public RemoveFilesRequestParams(ArrayList<String> fileName) {
        this.fileName = fileName;
    }
}
