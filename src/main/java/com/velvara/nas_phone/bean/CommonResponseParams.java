/*
 * Carries the list of ElementInfo entries in a response.
 */
package com.velvara.nas_phone.bean;

import java.util.List;

public class CommonResponseParams {
    public List<ElementInfo> elementInfo;
}
