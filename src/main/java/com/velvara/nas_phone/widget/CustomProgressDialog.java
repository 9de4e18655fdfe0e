/*
 * Progress dialog built from a fixed layout under a predefined dialog style, with its window
 * centered and wrapped to that layout.
 */
package com.velvara.nas_phone.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.velvara.nas_phone.R;

public class CustomProgressDialog extends Dialog {
    public CustomProgressDialog(final Context context) {
        super(context, R.style.customProgressDialog); // 使用已定义的Dialog风格
        init();
    }

    public CustomProgressDialog(Context context, int defStyle) {
        this(context);
    }

    /**
     * Called once from the constructor, after the super call has created the window; setLayout
     * applies the wrap-content size together with the gravity already written into the window
     * attributes.
     */
    private void init() {
        View root = View.inflate(getContext(), R.layout.custom_progress_dialog_layout, null);

        setContentView(root);

        getWindow().getAttributes().gravity = Gravity.CENTER;// 设置自动居中
        // 设置窗口大小
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        super.show();
    }
}
