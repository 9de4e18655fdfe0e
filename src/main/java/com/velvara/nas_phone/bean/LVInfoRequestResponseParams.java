/*
 * Payload holding the LVInfo list carried by the reply classes.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class LVInfoRequestResponseParams {

    public ArrayList<LVInfo> list;
}
