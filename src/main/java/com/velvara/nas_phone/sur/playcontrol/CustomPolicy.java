/*
 * Window policy that returns true for isShowSwapWindowColor and otherwise keeps the WindowPolicy
 * defaults.
 */
package com.velvara.nas_phone.sur.playcontrol;

import com.mm.uc.WindowPolicy;

public class CustomPolicy extends WindowPolicy {
    public CustomPolicy() {
    }

    @Override
    public boolean isShowSwapWindowColor() {
        return true;
    }
}
