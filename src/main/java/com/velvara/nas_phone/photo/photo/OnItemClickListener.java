/*
 * Receives row taps and long presses with the row's adapter position.
 */
package com.velvara.nas_phone.photo.photo;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
