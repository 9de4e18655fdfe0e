/*
 * Screen for switching automatic photo backup on or off and showing its status. The on/off flag is
 * saved through PreferenceUtils and drives a PhotoBackupService. While no binder is held, the
 * service is started and bound with the action carried in the intent; once connected, actions go
 * straight to the service through setAction. A broadcast receiver registered in onResume rewrites
 * the status line with progress or the last backup time, and onDestroy unregisters it and unbinds.
 * Choosing albums opens PhotoBackupSelectAlbumActivity, and an OK return sends the start action
 * again while backup is on.
 */
package com.velvara.nas_phone.device.photo_back;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;

public class PhotoBackupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the album-selection screen, matched again in onActivityResult.
     */
    public static final int SELECT_PHOTO_ALBUM = 10001;

    private ImageView mBack;
    /**
     * Copy of the saved photo_backup preference, read in initData and flipped on each toggle
     * click.
     */
    private boolean photo_backup_open;
    private ToggleButton mToggleBtn;
    /**
     * Lets onDestroy call unbindService only after a bind, because unbinding a connection that was
     * never bound throws.
     */
    private boolean mIsServiceBound = false;
    /**
     * Set on the first onResume and cleared in onDestroy, so the receiver is registered at most
     * once even though onResume runs on every return to the screen.
     */
    private boolean mIsReceiverRegistered = false;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; while it is null,
     * actions have to go through bindService.
     */
    private PhotoBackupService backupService;
    private TextView mbackUptime;
    private RelativeLayout mNextFolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_backup);
        // initData must run first because initView sets the toggle from photo_backup_open.
        initData();
        initView();
    }

    private void initData() {
        photo_backup_open = PreferenceUtils.getAutoBackUp("photo_backup");
        if (photo_backup_open) {
            // If backup was left on, the service is started with the start action as soon as the
            // screen opens.
            bindService("action_photo_backup_start");
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.activity_photo_backup_back);
        mBack.setOnClickListener(this);
        mNextFolder = (RelativeLayout) findViewById(R.id.activity_photo_backup_floder_rl_next);
        mNextFolder.setOnClickListener(this);

        mToggleBtn = (ToggleButton) findViewById(R.id.activity_photo_backup_toggle);
        mToggleBtn.setOnClickListener(this);
        // setChecked does not fire the click listener, so this only reflects the saved flag.
        mToggleBtn.setChecked(photo_backup_open);

        mbackUptime = (TextView) findViewById(R.id.activity_photo_backup_time);

        String lastBuckupTime = PreferenceUtils.getString("last_backup_photo_time");
        // A missing or empty time shows the no-backup text instead of a formatted time.
        if (lastBuckupTime != null && !lastBuckupTime.isEmpty()) {
            mbackUptime.setText(String.format(getString(R.string.photobackup_time), lastBuckupTime));
        }else  {
            mbackUptime.setText(String.format(getString(R.string.photo_backup_no)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter covers progress, completion and no-Wi-Fi broadcasts; a new filter is built on
        // each resume, but only the first registration uses it.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("photo_backuping_progress");
        mIntentFilter.addAction("photo_backup_complete");
        mIntentFilter.addAction("action_photo_backup_not_in_wifi");
        if (!mIsReceiverRegistered) {
            registerReceiver(mPhotoChangedReceiver, mIntentFilter);
            mIsReceiverRegistered = true;
        }
    }

    private BroadcastReceiver mPhotoChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(PhotoBackupActivity.class, "onReceive action:" + action);
            if (action != null) {
                if ("photo_backuping_progress".equals(action)) {
                    // Defaults to 1 when the extra is missing, and the count is passed to the
                    // string resource as a text format argument.
                    int left = intent.getIntExtra("left_count", 1);
                    mbackUptime.setText(getString(R.string.photo_backup_ing, "" + left));
                } else if ("photo_backup_complete".equals(action)) {
                    // Completion and the no-Wi-Fi case both reread the saved last backup time and
                    // show it, or the no-backup text when none is stored.
                    String lastBuckupTime = PreferenceUtils.getString("last_backup_photo_time");
                    if (lastBuckupTime != null && !lastBuckupTime.isEmpty()) {
                        mbackUptime.setText(String.format(getString(R.string.photobackup_time), lastBuckupTime));
                    }else  {
                        mbackUptime.setText(String.format(getString(R.string.photo_backup_no)));
                    }
                }else if("action_photo_backup_not_in_wifi".equals(action)){
                    String lastBuckupTime = PreferenceUtils.getString("last_backup_photo_time");
                    if (lastBuckupTime != null && !lastBuckupTime.isEmpty()) {
                        mbackUptime.setText(String.format(getString(R.string.photobackup_time), lastBuckupTime));
                    }else  {
                        mbackUptime.setText(String.format(getString(R.string.photo_backup_no)));
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_photo_backup_back:
                finish();
                break;
            case R.id.activity_photo_backup_toggle:
                // The ToggleButton has already flipped its checked state before this listener
                // runs; flipping the field and saving it keeps the preference in step with the
                // button.
                photo_backup_open = !photo_backup_open;
                PreferenceUtils.putAutoBackUp("photo_backup", photo_backup_open);
                LogUtil.d(PhotoBackupActivity.class, "photo_backup_open:" + photo_backup_open);
                if (photo_backup_open) {
                    // With no connected binder the action travels in the start intent; otherwise
                    // it is handed to the running service directly.
                    if (backupService == null) {
                        bindService("action_photo_backup_start");
                    } else {
                        backupService.setAction("action_photo_backup_start");
                    }
                } else {
                    if (backupService == null) {
                        // Turning backup off while unbound still starts and binds the service,
                        // only to deliver the stop action.
                        bindService("action_photo_backup_stop");
                    } else {
                        backupService.setAction("action_photo_backup_stop");
                    }
                }
                break;
            case R.id.activity_photo_backup_floder_rl_next:
                Intent intent = new Intent(this,PhotoBackupSelectAlbumActivity.class);
                // The result comes back through onActivityResult with SELECT_PHOTO_ALBUM.
                startActivityForResult(intent, SELECT_PHOTO_ALBUM);
                break;
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backupService = ((PhotoBackupService.BackUpBinder) service).getService();
            // The reported state is only logged, and the toggle keeps following the saved
            // preference.
            boolean backupState = ((PhotoBackupService.BackUpBinder) service).getBackupState();
            LogUtil.d(PhotoBackupActivity.class, "onServiceConnected backupService:" + backupService + "--backupState:" + backupState);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs when the connection to the service is lost, not on unbindService; clearing the
            // field makes the next action bind again.
            backupService = null;
        }
    };

    private void bindService(String action) {
        Intent intent = new Intent(this, PhotoBackupService.class);
        intent.setAction(action);

        // From Android O, background service starts are restricted, so the foreground variant is
        // used there; the type extra of 1 is added only in that branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("type", 1);
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // The service is started as well as bound, so it has its binder for later setAction calls
        // and can outlive the unbind in onDestroy.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set right after the bind call, before the connection arrives, so onDestroy unbinds even
        // if onServiceConnected never ran.
        mIsServiceBound = true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(PhotoBackupActivity.class, "onActivityResult requestCode:" + requestCode + "--resultCode:" +resultCode+"photo_backup_open"+ photo_backup_open);
        switch (requestCode) {
            case SELECT_PHOTO_ALBUM:
                // Only an OK result while backup is on sends the start action again; a cancel, or
                // backup being off, changes nothing.
                if (resultCode == RESULT_OK && photo_backup_open) {
                    if (backupService == null) {
                        // the start action is delivered with the service intent; the binder is not connected yet
                        bindService("action_photo_backup_start");
                    } else {
                        backupService.setAction("action_photo_backup_start");
                    }
                }
                break;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(PhotoBackupActivity.class, "onDestroy is enter serviceConnection"+serviceConnection);
        // Unregistering only when registered avoids the exception unregisterReceiver throws for a
        // receiver it does not know.
        if (mPhotoChangedReceiver != null && mIsReceiverRegistered) {
            unregisterReceiver(mPhotoChangedReceiver);
            mIsReceiverRegistered = false;
            mPhotoChangedReceiver = null;
        }

        if (serviceConnection != null && mIsServiceBound) {
            // Unbinding alone does not stop a service that was also started with startService or
            // startForegroundService.
            unbindService(serviceConnection);
            mIsServiceBound = false;
        }
    }
}
