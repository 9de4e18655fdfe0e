// Stand-in for the vendor renderer's window policy (com.mm.uc.WindowPolicy): choices the app can
// override (CustomPolicy). The default shows no colour on the cell a dragged window would swap with.
package com.mm.uc;

public class WindowPolicy {

    public WindowPolicy() {
    }

    public boolean isShowSwapWindowColor() {
        return false;
    }
}
