/*
 * Destination path, option string and source path list for a copy, plus an optional ID. The two
 * constructors differ only in whether ID is set.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class CopyFileRequestParams {
    /**
     * 复制移动时
     */
    public String ID;
    public String dstPath;
    public String option;
    public ArrayList<String> srcList;

    /**
     * Three-argument form leaves ID null.
     */
    public CopyFileRequestParams(String dstPath, String option, ArrayList<String> srcList) {
        this.dstPath = dstPath;
        this.option = option;
        this.srcList = srcList;
    }

    /**
     * Four-argument form also sets ID, for requests that must carry one.
     */
    public CopyFileRequestParams(String ID, String dstPath, String option, ArrayList<String> srcList) {
        this.ID = ID;
        this.dstPath = dstPath;
        this.option = option;
        this.srcList = srcList;
    }
}
