/*
 * Base fragment offering the activity helpers through the host activity: a reused toast, a
 * ProgressDialog with a message, a CustomProgressDialog, orientation switching and soft keyboard
 * control. mContext is captured in onAttach and later cast to Activity to check whether the host
 * is finishing. Both dialogs follow the pattern build once, reconfigure while hidden, clear on
 * dismiss. onDestroyView and onDestroy both hide the keyboard and dismiss the dialogs; by the
 * second pass a dismissed dialog is already null, so the dialog steps do nothing.
 */
package com.velvara.nas_phone.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomProgressDialog;

public class BaseFragment extends Fragment {
    private Toast mToast = null;
    private ProgressDialog mProgressDialog = null;
    private CustomProgressDialog mCustomProgressDialog;
    /**
     * Set in onAttach; showProgressDialog casts it to Activity, so the fragment must be attached
     * before that call.
     */
    public Context mContext;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * 显示Toast
     *
     * @param message
     */
    protected void showToast(final String message) {
        // Skips silently when detached, since there is no activity to post to or to build the
        // toast from.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuses one toast so rapid messages overwrite the text rather than queueing.
                    if (mToast == null) {
                        mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(message);
                    }
                    mToast.show();
                }
            });
        }
    }

    protected void showToast(final int resId) {
        // Resolves the string through the activity only while attached; a detached call does
        // nothing.
        if (getActivity() != null) {

            showToast(getActivity().getString(resId));
        }
    }


    /**
     * true lets the sensor rotate the host activity; false locks it to portrait. Needs an attached
     * fragment.
     */
    protected void setRequestedOrientation(boolean isAutoSensor) {
        if (isAutoSensor) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * A dialog that is already showing keeps its old message and cancelable flag; the call just
     * returns.
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(message);
            mProgressDialog.setCancelable(cancelable);
        } else {
            if (mProgressDialog.isShowing()) {
                return;
            } else {
                mProgressDialog.setMessage(message);
                mProgressDialog.setCancelable(cancelable);
            }
        }

        // Checks the host through mContext so no dialog is shown on a finishing activity.
        if (!((Activity) mContext).isFinishing())
            mProgressDialog.show();
    }

    /**
     * Resolves the string resource and takes the message path.
     */
    protected void showProgressDialog(int resId, boolean cancelable) {
        String message = getString(resId);
        showProgressDialog(message, cancelable);
    }

    protected void hindProgressDialog() {
        // Only a showing dialog is dismissed and cleared; a hidden one stays for reuse.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    protected void hindSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im.isActive() || getActivity().getCurrentFocus() != null) {
            // Uses the content view's window token, so it hides whichever view is focused.
            im.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }
    }

    protected void showInputMethod() {
        InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!im.isActive() || getActivity().getCurrentFocus() != null) {
            // Forces the keyboard open for the host's focused view.
            im.showSoftInput(getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 显示自定义的进度条
     *
     * @param cancelable
     */
    public void showCustomProgressDialog(boolean cancelable) {
        // Does nothing when detached; unlike showProgressDialog it does not check whether the
        // activity is finishing.
        if (getActivity() != null) {
            LogUtil.d(BaseFragment.class, "showCustomProgressDialog is enter mCustomProgressDialog:" + mCustomProgressDialog);
            if (mCustomProgressDialog == null) {
                mCustomProgressDialog = new CustomProgressDialog(getActivity());
                mCustomProgressDialog.setCancelable(cancelable);
            } else {
                if (mCustomProgressDialog.isShowing()) {
                    return;
                } else {
                    mCustomProgressDialog.setCancelable(cancelable);
                }
            }
            mCustomProgressDialog.show();
        }
    }

    /**
     * 隐藏自定义的进度条
     */
    public void hideCustomProgressDialog() {
        LogUtil.d(BaseFragment.class, "hideCustomProgressDialog is enter mCustomProgressDialog:" + mCustomProgressDialog);
        if (mCustomProgressDialog != null) {
            LogUtil.d(BaseFragment.class, "mCustomProgressDialog.isShowing():" + mCustomProgressDialog.isShowing());
        }
        // Logs first, then dismisses and clears only a showing dialog.
        if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.dismiss();
            mCustomProgressDialog = null;
        }
    }


    public boolean onBackPress() {
        // The base answer is true for every fragment; subclasses override it to answer
        // differently.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hindSoftKeyboard();
        hindProgressDialog();
        hideCustomProgressDialog();
    }

    @Override
    public void onDestroyView() {
        // Cleans up as the view goes away; onDestroy later repeats the same steps.
        super.onDestroyView();
        hindSoftKeyboard();
        hindProgressDialog();
        hideCustomProgressDialog();
    }
}
