/*
 * List of LVInfo entries returned inside a free-space reply.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class FreeSpaceRequestResponseParams {
    public ArrayList<LVInfo> list;
}
