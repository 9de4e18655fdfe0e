/*
 * Source archive, destination path, password and ID for a decompression. The only constructor sets
 * all four together.
 */
package com.velvara.nas_phone.bean;

public class DecompressFileRequestParams {
    public String ID;
    public String srcFile;
    public String dstPath;
    public String passwd;


    public DecompressFileRequestParams(String ID, String srcFile, String dstPath, String passwd) {
        this.ID = ID;
        this.srcFile = srcFile;
        this.dstPath = dstPath;
        this.passwd = passwd;
    }
}
