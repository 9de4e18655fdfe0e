/*
 * Holds a list of AlbumList entries with an integer total.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class AlbumListParams {
    public ArrayList<AlbumList> list;
    public int total;
}
