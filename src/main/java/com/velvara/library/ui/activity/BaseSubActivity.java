package com.velvara.library.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvara.library.R;
import com.velvara.library.ui.dialog.BaseDialog;

/**
 * Screen whose content sits under the library's action bar: back on the left, the title in the
 * middle, two image options and a button (with a cancel text in its place) on the right. The bar is
 * built by setContentView, which then hands each bar view to its set...View hook so subclasses can
 * dress it and give it a click action; back finishes the screen unless a subclass changes it.
 */
public class BaseSubActivity extends AppCompatActivity {
	protected TextView title;
	protected TextView backView;
	protected Button optionRight;
	protected ImageView optionLeft;
	protected ImageView optionLeft2;
	protected TextView optionRightCancel;

	private ProgressDialog mProgressDialog;
	private BaseDialog mWaitingDialog;

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		View actionBar = getLayoutInflater().inflate(R.layout.lib_layout_sub_action_bar, root, false);
		root.addView(actionBar);
		root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		initActionBar(actionBar);
	}

	private void initActionBar(View actionBar) {
		title = (TextView) actionBar.findViewById(R.id.title);
		backView = (TextView) actionBar.findViewById(R.id.back);
		optionRight = (Button) actionBar.findViewById(R.id.optRightButton);
		optionLeft = (ImageView) actionBar.findViewById(R.id.optLeft);
		optionLeft2 = (ImageView) actionBar.findViewById(R.id.optLeft2);
		optionRightCancel = (TextView) actionBar.findViewById(R.id.optRightCancel);
		title.setText(getTitle());
		setBackView(backView);
		setOptionRightView(optionRight);
		setOptionLeftView(optionLeft);
		setOptionLeft2View(optionLeft2);
		setOptionRightCancelView(optionRightCancel);
	}

	protected void setBackView(TextView back) {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setOptionRightView(Button option) {
	}

	protected void setOptionLeftView(ImageView option) {
	}

	protected void setOptionLeft2View(ImageView option) {
	}

	protected void setOptionRightCancelView(TextView cancel) {
	}

	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
		if (title != null) {
			title.setText(text);
		}
	}

	/** Title from a format string and its arguments. */
	public void setTitle(int resId, Object... args) {
		setTitle(getString(resId, args));
	}

	public String getTitleString() {
		return title != null ? title.getText().toString() : String.valueOf(getTitle());
	}

	public void setOptionLeftVisiable(int visibility) {
		optionLeft.setVisibility(visibility);
	}

	public void setOptionLeft2Visiable(int visibility) {
		optionLeft2.setVisibility(visibility);
	}

	public void setOptionRightVisiable(int visibility) {
		optionRight.setVisibility(visibility);
	}

	/** One reused spinner; a call while it shows does nothing. */
	public void showProgressDialog(boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (mProgressDialog.isShowing()) {
			return;
		}
		mProgressDialog.setCancelable(cancelable);
		if (!isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * A spinner with a message; the listener hears when it is cancelled and when it goes away.
	 */
	public void showWaitingDialog(int msgResId, boolean cancelable, BaseDialog.DialogCloseListener listener) {
		hideWaitingDialog();
		mWaitingDialog = new BaseDialog(this);
		mWaitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWaitingDialog.setContentView(R.layout.lib_layout_waiting_dialog);
		((TextView) mWaitingDialog.findViewById(R.id.lib_waiting_message)).setText(msgResId);
		mWaitingDialog.setCancelable(cancelable);
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setDialogCloseListener(listener);
		if (!isFinishing()) {
			mWaitingDialog.show();
		}
	}

	public void hideWaitingDialog() {
		if (mWaitingDialog != null) {
			if (mWaitingDialog.isShowing()) {
				mWaitingDialog.dismiss();
			}
			mWaitingDialog = null;
		}
	}

	public void showInputMethod() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (im != null && focus != null) {
			im.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressDialog();
		hideWaitingDialog();
		super.onDestroy();
	}
}
