/*
 * Takes a download link typed by the user or picked up from the clipboard and asks the server to
 * start downloading it. On creation the activity prefills the input from the current clipboard and
 * listens for later clipboard changes, applying the same prefix test both times; the listener is
 * removed in onDestroy. Pressing the start button checks that the field is not empty and calls
 * startDownload on a worker thread. mHandler then shows the outcome and closes the screen on
 * success.
 */
package com.velvara.nas_phone.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.download.bean.DownloadCommonResponse;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;

/**
 * 通过输入或剪贴板中的网络链接添加下载
 */
public class EnterWebActivity extends BaseActivity implements View.OnClickListener {
    private InputMethodManager imManager;
    private EditText mEnterWeb;
    private TextView mErrorTip;
    private ClipboardManager manager;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;
    private static final int DOWNLOAD_SUCESS = 10001;
    private static final int DOWNLOAD_FAIL = 10002;
    /**
     * Handles the worker thread's result on the main thread. Success shows a toast and closes the
     * activity; failure keeps it open so the link can be edited. A zero arg1 means no server code
     * came back, so a generic message is shown instead of ErrorHelper's text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_SUCESS:
                    Toast.makeText(EnterWebActivity.this, getResources().getString(R.string.add_download_list),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case DOWNLOAD_FAIL:
                    int code = msg.arg1;
                    if (code != 0) {
                        Toast.makeText(EnterWebActivity.this, ErrorHelper.getDownloadError(code,
                                        EnterWebActivity.this),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EnterWebActivity.this, getResources().getString(R.string.common_msg_get_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_web);
        // Both services are fetched before initView, which reads the clipboard through manager.
        imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        registerClipEvents();
    }

    private void initView() {
        findViewById(R.id.activity_enter_web_back).setOnClickListener(this);
        findViewById(R.id.action_enter_serial).setOnClickListener(this);
        mEnterWeb = (EditText) findViewById(R.id.activity_enter_web_number);
        mErrorTip = (TextView) findViewById(R.id.tips);
        // Prefills the field only when the first clip item's text, trimmed and lowercased, starts
        // with http, https, ftp, ftps or magnet. For example, "  Magnet:?xt=…  " passes and is
        // entered trimmed but in its own case. The cursor is placed at the end.
        ClipData data = manager.getPrimaryClip();
        if (data != null && data.getItemAt(0) != null) {
            CharSequence text = data.getItemAt(0).getText();
            String itemString = text != null ? text.toString() : null;
            LogUtil.d(EnterWebActivity.class, "itemString:" + itemString);
            if (null != itemString && (itemString.trim().toLowerCase().startsWith("http") || itemString.trim().toLowerCase().
                    startsWith("https") || itemString.trim().toLowerCase().startsWith("ftp") || itemString.trim().
                    toLowerCase().startsWith("ftps") || itemString.trim().toLowerCase().startsWith("magnet"))) {
                mEnterWeb.setText(itemString.trim());
                mEnterWeb.setSelection(itemString.trim().length());
            }
        }
    }

    private void registerClipEvents() {
        // Applies the same prefix test as initView on each clipboard change while the screen
        // exists, replacing whatever the field holds.
        mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                LogUtil.d(EnterWebActivity.class, "registerClipEvents");
                if (manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
                    CharSequence text = manager.getPrimaryClip().getItemAt(0).getText();
                    String itemString = text != null ? text.toString() : null;
                    LogUtil.d(EnterWebActivity.class, "itemString:" + itemString);
                    if (null != itemString && (itemString.trim().toLowerCase().startsWith("http") || itemString.trim().toLowerCase().
                            startsWith("https") || itemString.trim().toLowerCase().startsWith("ftp") || itemString.trim().
                            toLowerCase().startsWith("ftps") || itemString.trim().toLowerCase().startsWith("magnet"))) {
                        mEnterWeb.setText(itemString.trim());
                        mEnterWeb.setSelection(itemString.trim().length());
                    }

                }
            }
        };
        manager.addPrimaryClipChangedListener(mClipChangedListener);
    }

    /**
     * Undoes registerClipEvents, and does nothing if either field is null.
     */
    private void removeClipEvents() {
        if (manager != null && mClipChangedListener != null) {
            LogUtil.d(EnterWebActivity.class, "removeClipEvents");
            manager.removePrimaryClipChangedListener(mClipChangedListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_enter_web_back:
                finish();
                break;
            case R.id.action_enter_serial:
                // Hides the soft keyboard from the focused window before the request.
                if (imManager != null && imManager.isActive()) {
                    imManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                final String url = mEnterWeb.getText().toString().trim();
                if (checkWeb(url)) {
                    // startDownload runs on a plain thread, and its result reaches the UI only
                    // through mHandler. The second argument is true for a link, where the torrent
                    // screen passes false.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DownloadCommonResponse commonResponse = GetDataManager.getInstance().startDownload(url, true);
                            if (commonResponse != null && commonResponse.result) {
                                mHandler.sendEmptyMessage(DOWNLOAD_SUCESS);
                            } else if (commonResponse != null && !commonResponse.result) {
                                Message msg = Message.obtain();
                                msg.what = DOWNLOAD_FAIL;
                                if (commonResponse.error != null) {
                                    msg.arg1 = commonResponse.error.code;
                                }
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = DOWNLOAD_FAIL;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }).start();

                }
                break;

        }
    }

    /**
     * 判断网址是否为空
     */
    public boolean checkWeb(String url) {
        // Only emptiness is tested: the caller has already trimmed the text, and any non-empty
        // string is accepted without a format check. The tip is shown for an empty string and
        // hidden otherwise.
        boolean flag = false;
        if (url.equals("")) {
            mErrorTip.setVisibility(View.VISIBLE);
        } else {
            mErrorTip.setVisibility(View.INVISIBLE);
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(EnterWebActivity.class, "onDestroy is enter");
        // Removes the clipboard listener added in onCreate.
        removeClipEvents();
    }
}
