/*
 * One multicall result: its numeric id, success flag and MulticallBean payload.
 */
package com.velvara.nas_phone.bean;

public class MulticallResponseParam {

    public boolean result;
    public MulticallBean params;
    public int id;
}
