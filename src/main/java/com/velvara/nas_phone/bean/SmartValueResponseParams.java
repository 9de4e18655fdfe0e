/*
 * Payload holding the SmartValue list of a SMART query reply.
 */
package com.velvara.nas_phone.bean;

import java.util.ArrayList;

public class SmartValueResponseParams {

    public ArrayList<SmartValue> values;

}
