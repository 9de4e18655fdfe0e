/*
 * Holds a part string and an integer fs, both set at construction.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class FormatPatitionRequestParams {
    public String part;
    public int fs;
    public FormatPatitionRequestParams(String part,int fs){
        this.part = part;
        this.fs = fs;
    }
}
