/*
 * Wraps the list of ElementInfo entries that a reply's params carry.
 */
package com.velvara.nas_phone.music.bean;

import com.velvara.nas_phone.bean.ElementInfo;

import java.util.List;

public class CommonResponseParams {
    public List<ElementInfo> elementInfo;
}
