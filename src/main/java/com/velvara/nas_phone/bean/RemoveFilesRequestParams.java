package com.velvara.nas_phone.bean;

import java.util.ArrayList;

/**
 * Params of FileManager.removeFiles and NASFileManager.removeFiles: the paths to delete, and for
 * the NAS variant the ID that its remove-status events (13141) carry back.
 */
public class RemoveFilesRequestParams {
    public ArrayList<String> fileName;
    public String ID;

    public RemoveFilesRequestParams(ArrayList<String> fileName) {
        this.fileName = fileName;
    }

    public RemoveFilesRequestParams(ArrayList<String> fileName, String ID) {
        this.fileName = fileName;
        this.ID = ID;
    }
}
