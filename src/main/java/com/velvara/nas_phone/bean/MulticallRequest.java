/*
 * Request body that batches several CommonMultRequest calls under one method name. Unlike most
 * request classes here, it has a getter and setter for each field, so its method and list can be
 * replaced after construction.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class MulticallRequest {
    public String method;
    public ArrayList<CommonMultRequest> params;

    public String getMethod() {
        return method;
    }

    /**
     * The list is stored by reference, so later changes to it show up here.
     */
    public MulticallRequest(String method, ArrayList<CommonMultRequest> params) {
        this.method = method;
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public ArrayList<CommonMultRequest> getParams() {
        return params;
    }

    public void setParams(ArrayList<CommonMultRequest> params) {
        this.params = params;
    }

}
