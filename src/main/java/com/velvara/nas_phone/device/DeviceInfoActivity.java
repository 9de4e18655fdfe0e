/*
 * Shows device details and runs the firmware upgrade flow. initData first checks the user's
 * "Settings" right. A worker thread then fetches the device type and serial number in a single
 * multiCall, then the software version, then (with that right) the cloud upgrade check, and
 * finally posts message 10004. The handler fills the views from that message. When an upgrade is
 * available, it starts UpdateUpgradeStatusTask, which sends message 10003 while the state is
 * active; 10003 re-runs the task at most once per second and draws the progress. Clicking the
 * upgrade label runs StartUpgradeTask, which starts the upgrade and begins the same polling.
 * onDestroy ends the polling loop by removing 10003 and nulling the handler.
 */
package com.velvara.nas_phone.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.CommonMultRequest;
import com.velvara.nas_phone.bean.MulticallBean;
import com.velvara.nas_phone.bean.MulticallResponseParam;
import com.velvara.nas_phone.bean.Version;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderCommonInfo;
import com.velvara.nas_phone.bean.cloud.UpgraderStateResponseParams;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;

/**
 * 设备信息
 */

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Turned false only when the user-info list is non-empty and lacks "Settings". A null or empty
     * list keeps upgrade access.
     */
    private boolean hasSettingAccess = true;//是否有设置权限

    private TextView mProductModel, mSystemVersion, mBuildDate, mSerialNumber, mNewVersion, mNewVersionBuildDate, mUpgrade, mPrgressText, mUpgradeError;
    private RelativeLayout mNewVerisonContainer, mNewVersionBuildContainer, mUpgradeContainer;

    private View mUpgradePoint;

    private ProgressBar mUpgradeProgress;

    /**
     * Set once an upgrade starts or a poll sees an active state, and it blocks further upgrade
     * clicks. It is cleared only when starting the upgrade fails.
     */
    private boolean upgrading;

    /**
     * Written on AsyncTask background threads, then read in onPostExecute and in the 10003 branch
     * of the handler.
     */
    private UpgraderStateResponseParams upgraderState;

    private CloudUpgraderCommonInfo cloudUpgraderCommonInfo;

    private Version softwareVersion;
    private String serialNo, deviceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        // initView must come first, because initData may hide mUpgradeContainer.
        initTitle();
        initView();
        initData();
    }

    private void initTitle() {
        findViewById(R.id.header_back_img).setOnClickListener(this);

        TextView mTitleName = (TextView) findViewById(R.id.header_back_title_name);
        mTitleName.setText(getResources().getString(R.string.device_info));

        findViewById(R.id.header_right_img).setVisibility(View.INVISIBLE);
    }

    private void initView() {

        mProductModel = (TextView) findViewById(R.id.activity_device_product_model_name);
        mSystemVersion = (TextView) findViewById(R.id.activity_device_system_version_name);
        mBuildDate = (TextView) findViewById(R.id.activity_device_build_date_name);
        mSerialNumber = (TextView) findViewById(R.id.activity_device_serial_number_name);
        findViewById(R.id.activity_device_serial_iv).setOnClickListener(this);

        mUpgradePoint = findViewById(R.id.activity_device_upgrade_point);

        mNewVerisonContainer = (RelativeLayout) findViewById(R.id.activity_device_new_version_container);
        mNewVersionBuildContainer = (RelativeLayout) findViewById(R.id.activity_device_new_version_build_container);

        mNewVersion = (TextView) findViewById(R.id.activity_device_build_new_version);
        mNewVersionBuildDate = (TextView) findViewById(R.id.activity_device_build_date_new_name);
        mUpgrade = (TextView) findViewById(R.id.activity_device_upgrade_name);
        mUpgrade.setOnClickListener(this);

        mUpgradeProgress = (ProgressBar) findViewById(R.id.activity_disk_manager_progressbar);
        mPrgressText = (TextView) findViewById(R.id.activity_disk_manager_progress);
        mUpgradeError = (TextView) findViewById(R.id.activity_disk_manager_upgrade_error);

        mUpgradeContainer = (RelativeLayout) findViewById(R.id.activity_device_upgrade_container);
    }


    /**
     * 升级的状态
     *
     * @param isNew   是否最新版本
     * @param isError 获取失败。3种状态：最新版本，可升级，获取失败
     */
    private void showIsNewVersion(boolean isNew, boolean isError) {
        // The error case takes precedence over isNew; in both of the first two states, the label
        // is not clickable and the progress views are hidden.
        if (isError) {//获取失败
            mUpgrade.setText(getResources().getString(R.string.device_upgrade_check_fail));
            mUpgrade.setTextColor(getResources().getColor(R.color.error_tips));
            mUpgradePoint.setVisibility(View.INVISIBLE);

            mUpgradeProgress.setVisibility(View.INVISIBLE);
            mPrgressText.setVisibility(View.INVISIBLE);
            mUpgradeError.setVisibility(View.INVISIBLE);
            mUpgrade.setClickable(false);
        } else if (isNew) {//已是最新版本
            mUpgrade.setText(getResources().getString(R.string.latest_version));
            mUpgradePoint.setVisibility(View.INVISIBLE);
            mUpgrade.setTextColor(getResources().getColor(R.color.common_sub_title));

            mUpgradeProgress.setVisibility(View.INVISIBLE);
            mPrgressText.setVisibility(View.INVISIBLE);
            mUpgradeError.setVisibility(View.INVISIBLE);
            mUpgrade.setClickable(false);
        } else { //升级
            // The upgrade state shows the new-version rows and makes the label clickable. The
            // progress bar stays hidden until UpdateUpgradeStatusTask sees an active upgrade.
            mUpgradePoint.setVisibility(View.VISIBLE);
            mUpgrade.setText(getResources().getString(R.string.grade));
            mUpgrade.setTextColor(getResources().getColor(R.color.color_upgrade));
            mPrgressText.setVisibility(View.VISIBLE);
            mUpgrade.setClickable(true);

            mNewVerisonContainer.setVisibility(View.VISIBLE);
            mNewVersionBuildContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        showProgressDialog(false);

        ArrayList<String> stringArrayList = LoginManager.getInstance().getUserInfo();
        // A null or empty list skips this check, leaving hasSettingAccess true.
        if (stringArrayList != null && stringArrayList.size() > 0) {

            if (stringArrayList.contains("Settings")) {
                hasSettingAccess = true;
            } else {
                hasSettingAccess = false;

                // Without this right, the upgrade section is hidden, and the worker also skips
                // upgradeCheck.
                mUpgradeContainer.setVisibility(View.GONE);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<CommonMultRequest> request = new ArrayList<>();
                // Replies are read by position: index 0 gives the type and index 1 gives the
                // serial. With fewer than two replies, or a failed entry, that value stays null
                // and its view keeps the layout's text.
                request.add(new CommonMultRequest(0, "magicBox.getDeviceType"));
                request.add(new CommonMultRequest(1, "magicBox.getSerialNo"));

                ArrayList<MulticallResponseParam> multicallResponseParams = GetDataManager.getInstance().multiCall(request);
                if (multicallResponseParams != null && multicallResponseParams.size() >= 2) {

                    if (multicallResponseParams.get(0) != null && multicallResponseParams.get(0).result) {
                        MulticallBean params = multicallResponseParams.get(0).params;
                        if (params != null) {
                            deviceType = params.type;
                        }
                    }

                    if (multicallResponseParams.get(1) != null && multicallResponseParams.get(1).result) {
                        MulticallBean params = multicallResponseParams.get(1).params;
                        if (params != null) {
                            serialNo = params.sn;
                        }
                    }
                }

                //获取软件版本信息
                long softwareId = GetDataManager.getInstance().getInstanceId("magicBox.factory.instance");
                // An id of 0 is treated as a failed lookup, so softwareVersion stays null and the
                // version rows are left unchanged.
                if(softwareId != 0){
                    softwareVersion = GetDataManager.getInstance().getSoftwareVersion(softwareId);
                    LogUtil.d(DeviceInfoActivity.class, "deviceType:"+deviceType +"--serialNo:"+serialNo);
                }

                //get upgrade  info
                if (hasSettingAccess) {
                    cloudUpgraderCommonInfo = GetDataManager.getInstance().upgradeCheck();
                }

                // The handler is copied to a local first, so a handler nulled by onDestroy after
                // the check is never dereferenced here.
                Handler h = handler;
                if (h != null)
                    h.sendEmptyMessage(10004);
            }
        }).start();
    }

    /**
     * 时间
     */
    private long lastTimeMillis;
    /**
     * The raw NewVersion string from the cloud check; StartUpgradeTask later passes it to
     * upgradeExecute.
     */
    private String newVersion;

    /**
     * Message 10003 is a poll tick during an upgrade; message 10004 means the worker in initData
     * has finished.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10003:
                    long currentTimeMillis = System.currentTimeMillis();
                    // Polls run at most once per 1000 ms. For example, with the last poll at 1000
                    // and this tick at 1500, the tick is re-posted for 2500, which then polls.
                    // Each poll that finds an active state sends 10003 again, so the loop
                    // continues until the state is "Noupgrade" or null.
                    if (currentTimeMillis - lastTimeMillis >= 1000) {
                        lastTimeMillis = currentTimeMillis;
                        UpdateUpgradeStatusTask updateUpgradeStatusTask = new UpdateUpgradeStatusTask();
                        updateUpgradeStatusTask.execute();
                    } else {
                        handler.sendEmptyMessageDelayed(10003, 1000);
                    }

                    // The progress shown comes from the previously fetched state, not from the
                    // task just started. Progress is a percentage against a maximum of 100.
                    if (upgraderState != null && upgraderState.State != null && upgraderState.State.equals("Downloading")) {
                        mUpgradeProgress.setProgress(upgraderState.Progress);
                        mPrgressText.setText(String.format(getString(R.string.upgrade_progress), upgraderState.Progress + "%"));
                    } else if (upgraderState != null && upgraderState.State != null && upgraderState.State.equals("Upgrading")) {
                        mUpgradeProgress.setProgress(upgraderState.Progress);
                        mPrgressText.setText(String.format(getString(R.string.upgrade_progress), upgraderState.Progress + "%"));
                    } else if (upgraderState != null && upgraderState.State != null && upgraderState.State.equals("Preparing")) {
                        mPrgressText.setText(getResources().getText(R.string.perpare_progress));
                    }
                    break;
                case 10004:
                    hideProgressDialog();

                    if (softwareVersion != null) {
                        String version = softwareVersion.Version;
                        // The last two characters of the version are dropped; for example, a
                        // 10-character version shows its first 8. Versions of two characters or
                        // fewer are shown whole.
                        if (version != null && version.length() > 2) {
                            mSystemVersion.setText(version.substring(0, version.length() - 2));
                        } else if (version != null) {
                            mSystemVersion.setText(version);
                        }
                        mBuildDate.setText(softwareVersion.BuildDate);
                    }

                    if (deviceType != null) {
                        mProductModel.setText(deviceType);
                    }

                    if (serialNo!=null) {
                        mSerialNumber.setText(serialNo);
                    }

                    if (hasSettingAccess) {
                        if (cloudUpgraderCommonInfo != null) {
                            // "None" means already up to date and "Regular" means an upgrade is
                            // available. Any other state leaves the upgrade row as laid out, and a
                            // null result is shown as a failed check.
                            if (cloudUpgraderCommonInfo.State.equals("None")) {//已是最新版本
                                showIsNewVersion(true, false);
                            } else if (cloudUpgraderCommonInfo.State.equals("Regular")) {
                                showIsNewVersion(false, false);
                                newVersion = cloudUpgraderCommonInfo.NewVersion;
                                // NewVersion is split on commas. The first piece is trimmed by two
                                // characters, like the current version, and the text after the
                                // first colon of the second piece is the build date. For example,
                                // "ver01,x:y" shows "ver" and "y"; the date uses only element 1,
                                // so any further colons cut it short.
                                String[] splits = newVersion.split(",");
                                if (splits != null && splits.length >= 2) {
                                    String s = splits[0];
                                    if (s != null && s.length() > 2) {
                                        mNewVersion.setText(s.substring(0, s.length() - 2));
                                    } else if (s != null) {
                                        mNewVersion.setText(s);
                                    }

                                    String[] splits1 = splits[1].split(":");
                                    if (splits1 != null && splits1.length >= 2) {
                                        mNewVersionBuildDate.setText(splits1[1]);
                                    }
                                }

                                // 可升级,去获取当前升级的状态
                                UpdateUpgradeStatusTask updateUpgradeStatusTask = new UpdateUpgradeStatusTask();
                                // Checks whether an upgrade is already running, so that reopening
                                // this screen resumes showing the progress.
                                updateUpgradeStatusTask.execute();
                            }
                        } else {
                            showIsNewVersion(false, true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_img:
                finish();
                break;
            case R.id.activity_device_serial_iv:
                Intent intent = new Intent(this, SerialInfoActivity.class);
                // serialNo is null here if the multiCall failed; it is passed under the key
                // "serial_code" either way.
                intent.putExtra("serial_code", serialNo);
                startActivity(intent);
                break;
            case R.id.activity_device_upgrade_name:
                // Ignores clicks while an upgrade is being started or is in progress.
                if (!upgrading) {
                    StartUpgradeTask startUpgradeTask = new StartUpgradeTask();
                    startUpgradeTask.execute();
                }
                break;
        }
    }

    class UpdateUpgradeStatusTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the result goes into the shared field rather than the return
            // value.
            upgraderState = GetDataManager.getInstance().getUpgraderState();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Any non-null state other than "Noupgrade" counts as active: it locks the label and
            // continues the 10003 loop. Otherwise no message is sent and polling stops.
            if (upgraderState != null && upgraderState.State != null && !"Noupgrade".equals(upgraderState.State)) {
                upgrading = true;
                mUpgradeProgress.setVisibility(View.VISIBLE);
                mUpgradeProgress.setMax(100);
                mUpgrade.setTextColor(getResources().getColor(R.color.harf_grey));
                mUpgrade.setEnabled(false);
                if (handler != null)
                    handler.sendEmptyMessage(10003);
            }
        }
    }

    class StartUpgradeTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request is sent, so a second click made while it is
            // pending is ignored.
            upgrading = true;
            showProgressDialog(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Sends the version string kept from the cloud check; the request's result is returned
            // as this task's result.
            return GetDataManager.getInstance().upgradeExecute(newVersion,0,null,null);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            LogUtil.d(DeviceInfoActivity.class,"StartUpgradeTask onPostExecute result:" + result);
            // On success, polling starts. On failure, a toast is shown and upgrading is cleared so
            // the user can try again.
            if (result) {
                mUpgradeProgress.setVisibility(View.VISIBLE);
                mUpgradeProgress.setMax(100);
                mUpgrade.setTextColor(getResources().getColor(R.color.harf_grey));
                mUpgrade.setEnabled(false);

                UpdateUpgradeStatusTask updateUpgradeStatusTask = new UpdateUpgradeStatusTask();
                updateUpgradeStatusTask.execute();
            } else {
                Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.operate_error), Toast.LENGTH_LONG).show();
                upgrading = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending 10003 messages and nulling the handler ends the polling loop,
            // because every sender checks the handler for null first.
            handler.removeMessages(10003);
            handler = null;
        }
    }
}
