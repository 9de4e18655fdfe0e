/*
 * Base activity giving screens shared UI helpers: two progress dialogs, one reused toast, soft
 * keyboard control and a permission check. Each dialog field is built on first show and
 * reconfigured on later shows while hidden. It is set back to null when dismissed, so the next
 * show builds a fresh one. onCreate hands the activity to the NasApplication. onPause and
 * onDestroy hide the keyboard, and onDestroy also dismisses both dialogs so none outlives the
 * window.
 */
package com.velvara.nas_phone.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velvara.nas_phone.main.NasApplication;
import com.velvara.nas_phone.widget.CustomProgressDialog;

public class BaseActivity extends AppCompatActivity {

    private CustomProgressDialog mProgressDialog;
    private ProgressDialog mConfigProgressDialog;

    /**
     * A call while the dialog is already showing returns without touching its cancelable flag, and
     * nothing is shown once the activity is finishing.
     */
    public void showProgressDialog(boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(this);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
            } else {
                mProgressDialog.setCancelable(cancelable);
            }
        }

        if (!isFinishing()) mProgressDialog.show();
    }

    /**
     * Follows the same pattern as showProgressDialog for a plain ProgressDialog; while one is
     * displayed, a new message or cancelable flag is ignored.
     */
    protected void showConfigProgressDialog(String message, boolean cancelable) {
        if (mConfigProgressDialog == null) {
            mConfigProgressDialog = new ProgressDialog(this);
            mConfigProgressDialog.setMessage(message);
            mConfigProgressDialog.setCancelable(cancelable);
        } else {
            if (mConfigProgressDialog.isShowing()) {
                return;
            } else {
                mConfigProgressDialog.setMessage(message);
                mConfigProgressDialog.setCancelable(cancelable);
            }
        }

        if (!isFinishing()) mConfigProgressDialog.show();
    }

    /**
     * Resolves the string resource first and then takes the message path.
     */
    protected void showConfigProgressDialog(int resId, boolean cancelable) {
        String message = getString(resId);
        showConfigProgressDialog(message, cancelable);
    }

    /**
     * Dismisses and clears the dialog only if it is showing; a built but hidden dialog is kept for
     * the next show to reuse.
     */
    public void hideConfigProgressDialog() {
        if (mConfigProgressDialog != null && mConfigProgressDialog.isShowing()) {
            mConfigProgressDialog.dismiss();
            mConfigProgressDialog = null;
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() || getCurrentFocus() != null) {
            // Uses the content view's window token, so the keyboard hides whichever view currently
            // holds focus.
            im.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    public void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || getCurrentFocus() != null) {
            // Forces the keyboard open for the view that currently has focus.
            im.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A single toast reused across calls, so a new message replaces the text of the current toast
     * instead of stacking new ones.
     */
    private Toast mToast = null;

    protected void showToast(final int resId) {
        showToast(getString(resId));
    }

    protected void showToast(final String message) {
        // Posted to the UI thread so background threads can call this too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast == null) {
                    mToast = Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(message);
                }
                mToast.show();
            }
        });
    }

    public boolean checkPermission(String permission) {
        // True only when the runtime check reports PERMISSION_GRANTED.
        return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NasApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftKeyboard();
        hideProgressDialog();
        hideConfigProgressDialog();
    }
}
