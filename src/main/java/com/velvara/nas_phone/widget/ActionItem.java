package com.velvara.nas_phone.widget;

import android.content.Context;

/**
 * One entry of a TitlePopup: its text (a String, callers cast it).
 */
public class ActionItem {
    public CharSequence mTitle;

    public ActionItem(Context context, int titleId) {
        this.mTitle = context.getResources().getString(titleId);
    }
}
