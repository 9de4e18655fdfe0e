/*
 * Holds an integer progress value and a state string, both unset by default.
 */
package com.velvara.nas_phone.bean.cloud;

public class UpgraderStateResponseParams {

    public int Progress;
    public String State;

}
