/*
 * Shows the current NAS device's name, disk usage and settings entries, and lets the user open
 * device screens, restore factory settings or delete the device. onCreateView builds the view,
 * loads the current device and the stored device list, then hides settings rows for users without
 * the "Settings" permission. onResume refreshes the disk line each time the fragment resumes.
 * Restore and delete each run as an AsyncTask behind a confirmation dialog and a progress dialog.
 * Deletion works through the devices list loaded in initData, so initData must have run first.
 */
package com.velvara.nas_phone.device;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.device.add_device.AddDeviceActivity;
import com.velvara.nas_phone.device.add_device.ScanSerialActivity;
import com.velvara.nas_phone.device.photo_back.PhotoBackupActivity;
import com.velvara.nas_phone.device.photo_back.PhotoBackupService;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.download.DownloadManager;
import com.velvara.nas_phone.manager.download.NAS_SqlTool;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.manager.upload.UploadManager;
import com.velvara.nas_phone.util.ConstantUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;

public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    private TextView mDeviceName;
    private RelativeLayout mDiskManagerNext;
    private TextView mDeviceSize;
    private RelativeLayout mRestoreNext;
    private RelativeLayout mIpNext;
    private LinearLayout mDeviceContainer;
    private LinearLayout mNoDevice;
    /**
     * Permission names from LoginManager, read again on each onCreateView.
     */
    private ArrayList<String> userInfo;
    /**
     * Kept as fields so the dialog button listeners, and the delete task, can dismiss the dialog
     * after it is shown.
     */
    private CustomDialog mRestoreDialog;
    private CustomDialog mDeleteDeviceDialog;
    /**
     * Null until onAttach runs; used for intents, dialogs, services and toasts.
     */
    private Context mContext;
    /**
     * Stored devices gathered in initData; the delete task removes every entry in this list from
     * storage.
     */
    private ArrayList<Device> devices;


    public static DeviceFragment newInstance(){
        return new DeviceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run first, because initData and initUserAccess write to the views it looks
        // up.
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        initView(view);
        initData();
        initUserAccess();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context so the click handlers and tasks below can build intents,
        // dialogs and toasts.
        this.mContext = context;
    }

    /**
     * Looks up the rows and registers this fragment as their click listener. The rows whose
     * visibility changes later are kept in fields.
     */
    private void initView(View view) {
        view.findViewById(R.id.device_iv_menu).setOnClickListener(this);

        mDeviceName = (TextView) view.findViewById(R.id.device_info_name);
        view.findViewById(R.id.device_info_next_rl).setOnClickListener(this);
        view.findViewById(R.id.device_login_info_next_rl).setOnClickListener(this);
        mDiskManagerNext = (RelativeLayout) view.findViewById(R.id.device_disk_manager_next_rl);
        mDiskManagerNext.setOnClickListener(this);

        mDeviceSize = (TextView) view.findViewById(R.id.device_device_size);

        view.findViewById(R.id.device_photo_backup_next_rl).setOnClickListener(this);
        mRestoreNext = (RelativeLayout) view.findViewById(R.id.device_restore_factory_settings_next_rl);
        mRestoreNext.setOnClickListener(this);
        view.findViewById(R.id.device_delete_device).setOnClickListener(this);

        mIpNext = (RelativeLayout) view.findViewById(R.id.device_ip_info_next_rl);
        mIpNext.setOnClickListener(this);

        mNoDevice = (LinearLayout) view.findViewById(R.id.home_no_device);
        mNoDevice.setOnClickListener(this);
        mDeviceContainer = (LinearLayout) view.findViewById(R.id.device_info_container);
    }

    private void initData() {
        // With no current device, the name text keeps its layout value.
        if (LoginManager.getInstance().getCurrentDevice() != null) {
            mDeviceName.setText(LoginManager.getInstance().getCurrentDevice().getDeviceName());
        }

        // login types 3, 4 and 0
        devices = (ArrayList<Device>) DeviceManager.instance()
                .getAllDevice(3);
        // The cast above requires getAllDevice(3) to return an ArrayList at runtime; the other two
        // lists are appended into that same returned list.
        devices.addAll(DeviceManager.instance().getAllDevice(4));
        devices.addAll(DeviceManager.instance().getAllDevice(0));
        // Only an empty combined list hides the device panel and shows the add-device prompt;
        // otherwise both keep their layout visibility.
        if (devices != null && devices.size() == 0) {
            isShowDevice(false);
        }
    }

    private void initUserAccess() {
        // Settings rows are shown by default, so a null or empty user info list keeps them
        // visible. They are hidden only when the list has entries and none of them equals
        // "Settings".
        showSettingAccess(true);
        userInfo = LoginManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.size() > 0) {
            if (userInfo.contains("Settings")) {
                showSettingAccess(true);
            } else {
                showSettingAccess(false);
            }
        }
    }

    /**
     * Toggles the disk manager, IP info and factory reset rows together; GONE also removes their
     * space from the layout.
     */
    private void showSettingAccess(boolean hasAccess) {
        if (hasAccess) {
            mDiskManagerNext.setVisibility(View.VISIBLE);
            mIpNext.setVisibility(View.VISIBLE);
            mRestoreNext.setVisibility(View.VISIBLE);
        } else {
            mDiskManagerNext.setVisibility(View.GONE);
            mIpNext.setVisibility(View.GONE);
            mRestoreNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks run in order: lacking disk permission wins over having no disk, and usage is
        // shown only when both checks pass.
        if (!LoginManager.getInstance().isHasDiskAccess()) {
            mDeviceSize.setText(getResources().getString(R.string.disk_non_privileged));
        } else if (LoginManager.getInstance().isNoDisk()) {
            mDeviceSize.setText(getResources().getString(R.string.no_disk));
        } else {
            showDeviceFree(LoginManager.getInstance().getUsedLength(), LoginManager.getInstance().getTotalLength(), mDeviceSize);
        }
    }

    /**
     * Each value is printed as whole gigabytes when it is above 1024 and as megabytes otherwise,
     * so the inputs are treated as megabytes. Integer division truncates: used 2560 gives "2GB",
     * 1536 gives "1GB", and a total of exactly 1024 stays "1024MB".
     */
    public void showDeviceFree(long used, long total, TextView tv) {
        String usedText;
        if (used > 1024) {
            usedText = used / 1024 + "GB";
        } else {
            usedText = used + "MB";
        }

        String device_total;

        if (total > 1024) {
            device_total = total / 1024 + "GB";
        } else {
            device_total = total + "MB";
        }
        tv.setText(getResources().getString(R.string.device_free_item, usedText, device_total));
    }

    /**
     * Shows either the device panel or the no-device prompt, never both.
     */
    private void isShowDevice(boolean show) {
        if (show) {
            mNoDevice.setVisibility(View.GONE);
            mDeviceContainer.setVisibility(View.VISIBLE);
        } else {
            mDeviceContainer.setVisibility(View.GONE);
            mNoDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that UIUtility reports as too quick after the last one, so a double tap
        // cannot start two screens or two tasks.
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.device_iv_menu:
                // Assumes the host activity is MainActivity; any other host makes this cast throw.
                MainActivity activity = (MainActivity) getActivity();
                HomeFragment homeFragment = HomeFragment.newInstance();
                activity.switchContent(homeFragment);
                break;
            case R.id.home_no_device:
                // The no-device prompt leads to serial scanning, so the user can add a device.
                Intent intentScanSerial = new Intent(mContext, ScanSerialActivity.class);
                startActivity(intentScanSerial);
                break;
            case R.id.device_info_next_rl:
                Intent intent = new Intent(getContext(), DeviceInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.device_login_info_next_rl:
                // Without a current device, this tap does nothing.
                if (LoginManager.getInstance().getCurrentDevice() != null) {
                    Intent intentLoginInfo = new Intent(mContext, AddDeviceActivity.class);
                    intentLoginInfo.putExtra("deviceip", LoginManager.getInstance().getCurrentDevice().getIp());
                    intentLoginInfo.putExtra("devicename", LoginManager.getInstance().getCurrentDevice().getDeviceName());
                    intentLoginInfo.putExtra("deviceid", LoginManager.getInstance().getCurrentDevice().getId());
                    // Opens the add-device screen in edit mode, prefilled with the current
                    // device's IP, name and id.
                    intentLoginInfo.putExtra("type", ConstantUtils.EDIT_DEVICE);
                    startActivity(intentLoginInfo);
                }
                break;
            case R.id.device_disk_manager_next_rl:
                Intent diskManagerIntent = new Intent(mContext, DiskManagerActivity.class);
                startActivity(diskManagerIntent);
                break;
            case R.id.device_ip_info_next_rl:
                Intent intentIpInfo = new Intent(mContext, DeviceIPInfoActivity.class);
                startActivity(intentIpInfo);
                break;
            case R.id.device_photo_backup_next_rl:

                Intent photoBackupIntent = new Intent(mContext, PhotoBackupActivity.class);
                startActivity(photoBackupIntent);
                break;
            case R.id.device_restore_factory_settings_next_rl:
                showRestoreDialog();
                break;
            case R.id.device_delete_device:
                showDeleteDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new restore dialog on each call and stores it in the field. Confirming dismisses
     * the dialog before RestoreSystemTask starts.
     */
    private void showRestoreDialog() {
        View view = View.inflate(mContext, R.layout.dialog_restore, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_restore_message);
        message.setText(R.string.restore_factory_settings);
        message.setTextColor(getResources().getColor(R.color.error_tips));
        TextView sure = (TextView) view.findViewById(R.id.dialog_restore_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_restore_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRestoreDialog.dismiss();
                new RestoreSystemTask().execute();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRestoreDialog.dismiss();
            }
        });
        mRestoreDialog = new CustomDialog(mContext, 0, 0, view, R.style.settings_style);
        mRestoreDialog.show();
    }

    private void showDeleteDevice() {
        View view = View.inflate(mContext, R.layout.dialog_delete, null);
        TextView textView = (TextView) view.findViewById(R.id.dialog_delete_message);
        textView.setText(R.string.delete_tip);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete dialog is dismissed by DeleteDeviceTask.onPreExecute rather than
                // here.
                new DeleteDeviceTask().execute();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDeviceDialog.dismiss();
            }
        });
        mDeleteDeviceDialog = new CustomDialog(mContext, 0, 0, view, R.style.settings_style);
        mDeleteDeviceDialog.show();
    }

    /**
     * Resets the device off the UI thread. It first looks up the factory instance id; an id of 0
     * counts as failure, and resetSystem is not called.
     */
    class RestoreSystemTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showCustomProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            long instanceId = GetDataManager.getInstance().getInstanceId("magicBox.factory.instance");
            if (instanceId != 0) {
               return GetDataManager.getInstance().resetSystem(instanceId);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            hideCustomProgressDialog();
            // Reports the result as a success or failure toast after the progress dialog is
            // hidden.
            if (flag) {
                Toast.makeText(mContext, getResources().getString(R.string.restore_sucess), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, getResources().getString(R.string.restore_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a background thread, stops photo backup, pauses transfers, logs out and removes stored
     * device records and their transfer history. It then resets the login state on the UI thread.
     */
    class DeleteDeviceTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Closes the confirmation dialog opened by showDeleteDevice; the field must still
            // refer to that dialog.
            mDeleteDeviceDialog.dismiss();
            showCustomProgressDialog(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Intent intent = new Intent(mContext, PhotoBackupService.class);
            intent.setAction("action_photo_backup_stop");
            //Android 8.0
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 the stop request goes through startForegroundService with a "type"
                // extra of 1; earlier versions use startService.
                intent.putExtra("type", 1);
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            // Clears the stored "photo_backup" auto backup flag.
            PreferenceUtils.putAutoBackUp("photo_backup", false);
            // Pauses every download and upload before the records they belong to are changed
            // below.
            DownloadManager.getInstance(mContext).pauseAll();
            UploadManager.getInstance(mContext).pauseAll();
            if (LoginManager.getInstance().getCurrentDevice() != null) {
                LogUtil.d(DeviceFragment.class, "CurrentDevice Id:" + LoginManager.getInstance().getCurrentDevice().getId());
                // The current device is logged out before its record is deleted. Each call reads
                // the current device again from LoginManager, which keeps it until onPostExecute
                // clears it.
                LoginModule.instance().logOut(LoginManager.getInstance().getCurrentDevice().getId());

                DeviceManager.instance().delDeviceById(LoginManager.getInstance().getCurrentDevice().getId());
                NAS_SqlTool.getInstance(mContext).deleteAllBackupAlbumByDevice(LoginManager.getInstance().getCurrentDevice().getIp());
                // Also removes every stored device gathered in initData, not only the current one.
                for (int i = 0; i < devices.size(); i++) {
                    LogUtil.d(DeviceFragment.class, "id:" + devices.get(i).getId());
                    DeviceManager.instance().delDeviceById(devices.get(i).getId());
                }

                // Finished downloads and uploads for the current device's IP are marked invisible
                // rather than deleted, while the in-progress entries are deleted by calls that
                // take no device argument.
                NAS_SqlTool.getInstance(mContext).updateDownloadedInfoInvisibleByDevice(LoginManager.getInstance().getCurrentDevice().getIp());
                NAS_SqlTool.getInstance(mContext).deleteInfosDownloadingByDevice();
                NAS_SqlTool.getInstance(mContext).updateUploadedInfoInvisibleByDevice(LoginManager.getInstance().getCurrentDevice().getIp());
                NAS_SqlTool.getInstance(mContext).deleteInfosUploadingByDevice();

            } else {
                // Without a current device, each listed device has its record deleted, and its
                // backup albums and finished transfer entries handled by IP.
                if (devices != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceManager.instance().delDeviceById(devices.get(i).getId());
                        NAS_SqlTool.getInstance(mContext).deleteAllBackupAlbumByDevice(devices.get(i).getIp());
                        NAS_SqlTool.getInstance(mContext).updateDownloadedInfoInvisibleByDevice(devices.get(i).getIp());
                        NAS_SqlTool.getInstance(mContext).updateUploadedInfoInvisibleByDevice(devices.get(i).getIp());
                    }

                }
                // In-progress transfer entries are cleared once after the loop, since these calls
                // take no device.
                NAS_SqlTool.getInstance(mContext).deleteInfosDownloadingByDevice();
                NAS_SqlTool.getInstance(mContext).deleteInfosUploadingByDevice();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            hideCustomProgressDialog();
            // Clears the current device and resets the login status, then shows the no-device
            // prompt. This runs in onPostExecute, on the UI thread, because it changes views.
            LoginManager.getInstance().setCurrentDevice(null);
            LoginManager.getInstance().setLoginInitStatu();
            isShowDevice(false);
        }
    }
}
