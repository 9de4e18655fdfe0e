/*
 * Multicall reply whose params list holds one result for each batched call.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class MulticallResponse {

    public String id;
    public boolean result;
    public ArrayList<MulticallResponseParam> params;
}
