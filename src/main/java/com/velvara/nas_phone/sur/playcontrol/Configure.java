package com.velvara.nas_phone.sur.playcontrol;

import android.content.res.Resources;

/**
 * Display values the screens scale by. screenDensity is the display's density (1 at 160 dpi).
 */
public class Configure {

    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;
}
