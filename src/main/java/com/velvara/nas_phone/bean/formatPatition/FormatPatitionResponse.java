/*
 * Pairs a result flag with space totals and a work group list.
 */
package com.velvara.nas_phone.bean.formatPatition;

public class FormatPatitionResponse {
    public boolean  result;
    public FormatPatitionResponseParams params;
}
