/*
 * Pairs a result flag with a parameters object holding LVInfo entries.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class AvailMonitorLVInfoResponse {
    public boolean  result;
    public AvailMonitorLVInfoResponseParam params;
}
