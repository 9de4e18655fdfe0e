package com.velvara.library.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog that reports its end to a DialogCloseListener: onCancel when the user cancels it (back
 * key, outside touch), onDismiss whenever it goes away.
 */
public class BaseDialog extends Dialog {

	public interface DialogCloseListener {
		void onCancel();

		void onDismiss();
	}

	public BaseDialog(Context context) {
		super(context);
	}

	public void setDialogCloseListener(final DialogCloseListener listener) {
		if (listener == null) {
			setOnCancelListener(null);
			setOnDismissListener(null);
			return;
		}
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
	}
}
