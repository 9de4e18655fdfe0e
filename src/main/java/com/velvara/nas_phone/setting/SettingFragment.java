/*
 * Runs the settings screen: it shows the download space used, the selected folder size limit and
 * the image cache size, and routes each tapped row to its action. onCreate loads the stored size
 * index, Wi-Fi flag and size labels before onCreateView builds the views, since initView reads
 * them. Sizes are measured on a worker thread and posted back to the UI thread. The folder limit
 * is chosen in FolderSizeActivity and returned through onActivityResult, and clearing the cache
 * runs ClearCacheTask behind a confirm dialog. Fast taps on the version row toggle debug logging,
 * stored under "openLog" in shared preferences.
 */
package com.velvara.nas_phone.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.GlideCacheUtil;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;

/**
 * @Description: 设置页面
 */
public class SettingFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * 使用了的总内存
     */
    private TextView mUsedSize;
    private TextView mTotalSize;
    private TextView mCacheSize;
    private ToggleButton mToggleBtn;
    private TextView mVisionInfo;
    /**
     * Set once a run of fast taps has toggled logging, so further fast taps do nothing until a
     * slow tap clears it.
     */
    private boolean mIsEnabelLog;
    /**
     * Count of consecutive fast taps on the version row; reset to 0 after a toggle or on a slow
     * tap.
     */
    private int mClickCount;
    private String mVersionName;
    private CustomDialog mClearCacheDialog;
    /**
     * Request code for FolderSizeActivity; onActivityResult matches it to know that the result
     * carries a size index.
     */
    private final int TOTALSIZE = 1;
    /**
     * Index into sizes for the current folder size limit; it is stored through PreferenceUtils and
     * exchanged with FolderSizeActivity in the "size" extra.
     */
    private int index;
    private String[] sizes;
    /**
     * Mirrors the Wi-Fi toggle; it is flipped in onClick rather than read back from the button.
     */
    private boolean wifiOpen;
    private GlideCacheUtil glideCacheUtil;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceUtils is initialised here, before this fragment uses any of its getters.
        PreferenceUtils.init(mContext);
        sizes = getResources().getStringArray(R.array.folder_size);
        index = PreferenceUtils.getFloderSize("index");
        wifiOpen = PreferenceUtils.getWifiOpen("wifi");
        glideCacheUtil = GlideCacheUtil.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }


    private void initView(View view) {
        view.findViewById(R.id.setting_iv_menu).setOnClickListener(this);
        mUsedSize = (TextView) view.findViewById(R.id.setting_used_size);
        mTotalSize = (TextView) view.findViewById(R.id.setting_total_size);
        mCacheSize = (TextView) view.findViewById(R.id.setting_cache_size);
        mToggleBtn = (ToggleButton) view.findViewById(R.id.setting_action_wifi);
        mToggleBtn.setOnClickListener(this);
        mToggleBtn.setChecked(wifiOpen);
        view.findViewById(R.id.folder_size).setOnClickListener(this);
        mVisionInfo = (TextView) view.findViewById(R.id.setting_vision_info);
        view.findViewById(R.id.setting_vision).setOnClickListener(this);
        view.findViewById(R.id.setting_privacy_protocol).setOnClickListener(this);
        view.findViewById(R.id.software_license_agreement).setOnClickListener(this);
        mTotalSize.setText(sizes[index]);
        view.findViewById(R.id.setting_clear).setOnClickListener(this);
        SharedPreferences settings = PreferenceUtils.getSharedPreferences();
        boolean isOpenLog = settings.getBoolean("openLog", false);
        mVersionName = UIUtility.getVersionName(mContext);
        // Applies the stored logging state each time the view is built, both to the version label
        // and to LogUtil.
        setVersionText(isOpenLog);
        initShowSize();

    }

    private void setVersionText(boolean isOpenLog) {
        LogUtil.d(SettingFragment.class, "setVersionText isOpenLog:" + isOpenLog);
        LogUtil.setIsDebug(isOpenLog);
        if (isOpenLog) {
            // A leading "V" marks that logging is on; with logging off, only the bare version name
            // shows.
            mVisionInfo.setText("V" + mVersionName);
        } else {
            mVisionInfo.setText(mVersionName);
        }
    }

    private void initShowSize() {
        // Both sizes are measured off the main thread; the result is posted only while the
        // fragment is still attached, since getActivity() returns null after detach.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String size = UIUtility.sizeToShow(CacheUtils.getDownloadFileSize(mContext));
                final String glideCacheSize = glideCacheUtil.getCacheSize(mContext.getApplicationContext());

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mUsedSize.setText(size);
                            mCacheSize.setText(glideCacheSize);
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        // A new HomeFragment is created on every click, though only the menu case uses it.
        HomeFragment homeFragment = HomeFragment.newInstance();
        Intent privacyProtocolIntent;
        switch (v.getId()) {
            case R.id.setting_iv_menu:
                activity.switchContent(homeFragment);
                break;
            case R.id.folder_size:
                Intent intent = new Intent(mContext, FolderSizeActivity.class);
                // Passes the current index so FolderSizeActivity can preselect that row; the
                // chosen index comes back under the same key.
                intent.putExtra("size", index);
                startActivityForResult(intent, TOTALSIZE);
                break;

            case R.id.setting_clear:
                showClearCachDialog();
                break;

            case R.id.setting_action_wifi:
                // Flips the stored flag; a broadcast goes out only when Wi-Fi is turned on, and
                // the new state is saved either way.
                wifiOpen = !wifiOpen;
                if (wifiOpen) {
                    mContext.sendBroadcast(new Intent("com.velvara.nas_phone.wifi.setting_open"));
                }
                PreferenceUtils.putWifiState("wifi",wifiOpen);
                break;
            case R.id.setting_vision:
                logEntrance();
                break;

            case R.id.setting_privacy_protocol:
                privacyProtocolIntent = new Intent(mContext, PrivacyProtocolActivity.class);
                startActivity(privacyProtocolIntent);
                break;
            case R.id.software_license_agreement:
                 privacyProtocolIntent = new Intent(mContext, PrivacyProtocolActivity.class);
                 // Opens the same activity as the privacy row; the extra makes it show the license
                 // agreement instead.
                 privacyProtocolIntent.putExtra(PrivacyProtocolActivity.issoftwareLicenseAgree,true);
                 startActivity(privacyProtocolIntent);
                 break;

            default:
                break;
        }

    }

    private void logEntrance() {
        SharedPreferences settings = PreferenceUtils.getSharedPreferences();
        boolean isOpenLog = settings.getBoolean("openLog", false);
        LogUtil.d(SettingFragment.class,"logEntrance is enter mClickCount:" + mClickCount+"--openLog:"+isOpenLog);
        // Toggling needs three consecutive calls in which isFastDoubleClick returns true. Fast
        // taps 1 and 2 raise mClickCount to 1 and 2, and tap 3 reaches 3, which flips "openLog"
        // and resets the count. Any slow tap resets the count and re-arms the toggle.
        if (UIUtility.isFastDoubleClick()) {

            if (!mIsEnabelLog) {
                LogUtil.d(SettingFragment.class,"logEntrance is enter mClickCount111:" + mClickCount+"--openLog:"+isOpenLog);
                mClickCount++;
                LogUtil.d(SettingFragment.class,"logEntrance is enter mClickCount222:" + mClickCount+"--openLog:"+isOpenLog);
                if (mClickCount >= 3) {
                    SharedPreferences.Editor editor = settings.edit();
                    LogUtil.d(SettingFragment.class,"logEntrance is enter mClickCount333:" + mClickCount+"--openLog:"+isOpenLog);
                    // Turning logging off or on also sets the Logger and LogHelper levels, so all
                    // three logging paths follow the stored flag.
                    if (isOpenLog) {
                        editor.putBoolean("openLog", false);
                        setVersionText(false);
                        LogUtil.setIsDebug(false);
                        Logger.setLogLevel(0, "");
                        LogHelper.setLogMode(false, false, false);
                    } else {
                        editor.putBoolean("openLog", true);
                        setVersionText(true);
                        Logger.setLogLevel(5, "");
                        LogHelper.setLogMode(true, true, true);
                        LogUtil.setIsDebug(true);
                    }
                    // commit writes the preference synchronously before the flags are reset.
                    editor.commit();
                    mIsEnabelLog = true;
                    mClickCount = 0;
                }
            }
        } else {
            mClickCount = 0;
            mIsEnabelLog = false;
        }
    }

    /**
     * 显示是否清除缓存的对话框
     */
    private void showClearCachDialog() {
        View view = View.inflate(mContext, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.confirm_clear_cahe);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        sure.setText(getResources().getString(R.string.clear_cahe));
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClearCacheTask().execute();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClearCacheDialog.dismiss();
            }
        });
        // Kept in a field so the cancel button and ClearCacheTask can dismiss the same dialog.
        mClearCacheDialog = new CustomDialog(mContext, 0, 0, view,
                R.style.settings_style);
        mClearCacheDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TOTALSIZE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a RESULT_OK reply changes the index; it is then saved and the label is
                    // updated, and a missing extra selects index 0.
                    index = data.getIntExtra("size", 0);
                    PreferenceUtils.putFloderSize("index", index);
                    mTotalSize.setText(sizes[index]);
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears Glide's disk cache between a progress dialog and a success toast; the clearing runs
     * in doInBackground because Glide requires disk-cache clearing off the main thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            mClearCacheDialog.dismiss();
            showCustomProgressDialog(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //清除Glide缓存
            Glide.get(mContext).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideCustomProgressDialog();
            Toast.makeText(mContext, getResources().getString(R.string.setting_action_clear_sucess), Toast.LENGTH_SHORT).show();
            // The label is set directly rather than measured again after clearing.
            mCacheSize.setText("0 KB");
        }
    }
}
