/*
 * Bottom popup offering three actions: cancel, save to NAS and save to photo. Each button forwards
 * its click to one optional listener. The constructor sets touch behaviour and size, inflates the
 * layout and wires the buttons, so the listener can be set at any time before a click. show then
 * places the popup at the bottom of the parent's window. No click closes the popup by itself, so
 * the listener decides whether to dismiss it.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvara.nas_phone.R;

public class DownloadModeSelectPopup extends PopupWindow {
    /**
     * Null until setItemOnClickListener is called; clicks before then do nothing.
     */
    private OnItemOnClickListener mItemOnClickListener;

    private Context mContext;
    private View mRoot;

    public DownloadModeSelectPopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public DownloadModeSelectPopup(Context context, int width, int height) {
        mContext = context;
        // Focusable so the popup takes input. It is also outside-touchable and given a non-null
        // background, so a touch outside its bounds can dismiss it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_downloadselect, null);
        setContentView(view);
        mRoot = view.findViewById(R.id.popup_root);
        initUI();
    }

    private void initUI() {
        getContentView().findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onClickCancel();
                }
            }
        });

        getContentView().findViewById(R.id.popup_save_to_nas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onClickSaveToNas();
                }
            }
        });

        getContentView().findViewById(R.id.popup_save_to_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onClickSaveToPhoto();
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences all three buttons again.
     */
    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.mItemOnClickListener = listener;
    }

    public void show(View parent) {
        mRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        // Gravity.BOTTOM with zero offsets aligns the popup to the bottom edge of the window that
        // holds parent, not to parent itself.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each method matches one button in the inflated layout and is called on that button's click.
     */
    public interface OnItemOnClickListener {
        void onClickCancel();

        void onClickSaveToNas();

        void onClickSaveToPhoto();
    }
}
