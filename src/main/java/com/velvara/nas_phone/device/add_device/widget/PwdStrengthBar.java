/*
 * A three-segment password strength bar inflated from a layout, with red, yellow and blue segments
 * switched on in turn through their enabled state. All segments start disabled, and updateBar maps
 * a numeric score to how many segments are enabled, using thresholds at 50 and 70.
 */
package com.velvara.nas_phone.device.add_device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velvara.nas_phone.R;

public class PwdStrengthBar extends LinearLayout {

    private View mRedBar;
    private View mYellowBar;
    private View mBlueBar;

    public PwdStrengthBar(Context context) {
        this(context, null);
    }

    public PwdStrengthBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PwdStrengthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the returned view is the bar itself and the lookups below search its own children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pwd_strength_bar, this);
        mRedBar = (View) view.findViewById(R.id.pwd_strength_bar_red);
        mYellowBar = (View) view.findViewById(R.id.pwd_strength_bar_yellow);
        mBlueBar = (View) view.findViewById(R.id.pwd_strength_bar_blue);
        // Segments start disabled so that no strength is shown until updateBar is first called.
        mRedBar.setEnabled(false);
        mYellowBar.setEnabled(false);
        mBlueBar.setEnabled(false);
    }

    /**
     * Example: 65 enables red and yellow, 70 or more enables all three, and any value below 50,
     * including negatives, still enables red.
     */
    public void updateBar(int strength) {
        if (strength >= 70) {
            mRedBar.setEnabled(true);
            mYellowBar.setEnabled(true);
            mBlueBar.setEnabled(true);
        } else if (strength >= 50) {
            mRedBar.setEnabled(true);
            mYellowBar.setEnabled(true);
            mBlueBar.setEnabled(false);
        } else {
            mRedBar.setEnabled(true);
            mYellowBar.setEnabled(false);
            mBlueBar.setEnabled(false);
        }
    }
}
