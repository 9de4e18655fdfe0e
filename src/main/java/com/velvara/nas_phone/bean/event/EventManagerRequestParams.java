/*
 * Carries an action, a code and APK path data, and can optionally add an index and a
 * CommonResponse.
 */
package com.velvara.nas_phone.bean.event;

import com.velvara.nas_phone.bean.CommonResponse;

public class EventManagerRequestParams {
    public String action;
    public String code;
    public EventManagerData data;
    public int index;
    public CommonResponse param;
    /**
     * This shorter form leaves index at 0 and param null, so a caller that needs either must use
     * the five-argument constructor.
     */
    public EventManagerRequestParams(String action,String code, EventManagerData data){
        this.action = action;
        this.code = code;
        this.data = data;
    }
    public EventManagerRequestParams(String action,String code, EventManagerData data,int index, CommonResponse param){
        this.action = action;
        this.code = code;
        this.data = data;
        this.index = index;
        this.param = param;
    }

}
