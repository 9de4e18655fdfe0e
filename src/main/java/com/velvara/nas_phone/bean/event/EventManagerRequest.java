/*
 * Wraps a method name with EventManagerRequestParams; both references are kept as passed.
 */
package com.velvara.nas_phone.bean.event;

public class EventManagerRequest {
    public String method;
    public EventManagerRequestParams params;

    public EventManagerRequest(String method, EventManagerRequestParams params){
        this.method = method;
        this.params = params;
    }

}
