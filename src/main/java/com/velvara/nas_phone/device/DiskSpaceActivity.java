/*
 * Lets the user set the size of a storage space: when started with a DiskBean it resizes that
 * existing space, otherwise it creates a new one named by the DISK_NAME extra in the GROUP_NAME
 * group. initData reads the intent extras first, then initView uses them to fill the read-only
 * name field and to work out the allowed size range start..end shown as the hint. On save,
 * checkResult parses and bounds the entered number, and only then CreateTask sends it times 1024
 * to GetDataManager off the main thread. On success it returns a DiskBean with the new size to the
 * caller through setResult.
 */
package com.velvara.nas_phone.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.storage.LvInfo;
import com.velvara.nas_phone.device.bean.DiskBean;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;

/**
 * 硬盘空间创建主界面
 */

public class DiskSpaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; DISK_BEAN is also the key of the result bean returned on success.
     */
    public static final String DISK_BEAN = "disk_bean";
    public static final String POOL_FREE_SIZE = "pool_free_size";
    public static final String DISK_NAME = "disk_name";
    public static final String GROUP_NAME = "group_name";
    /**
     * initSize is the existing space's total (0 when creating); start and end are the inclusive
     * bounds, in entered units, that checkResult enforces.
     */
    private long initSize, start, end;
    private EditText mSpaceName, mSpaceSize;
    private CustomDialog mExitDialog;
    private DiskBean mDiskBean;//传过来的硬盘对象
    private String diskName, groupName;
    /**
     * Free space left in the pool from POOL_FREE_SIZE, in the same units as TotalSpace, with 0
     * when the extra is absent.
     */
    private long storagePoolSize;
    /**
     * Last value accepted by checkResult; CreateTask reads it later, so it must be set before the
     * task runs.
     */
    private long intPutSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk_space);
        // initData must run before initView, which reads mDiskBean, diskName, initSize and
        // storagePoolSize.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) return;
        mDiskBean = intent.getParcelableExtra(DISK_BEAN);
        if (mDiskBean != null) {
            initSize = mDiskBean.getTotalSpace();
        }
        diskName = intent.getStringExtra(DISK_NAME);
        groupName = intent.getStringExtra(GROUP_NAME);
        storagePoolSize = intent.getLongExtra(DiskSpaceActivity.POOL_FREE_SIZE, 0L);
        LogUtil.d(DiskSpaceActivity.class, "groupName:" + groupName + "--mDiskBean:" + mDiskBean);
        // A passed bean overrides the DISK_NAME extra, so a resize uses the bean's own name.
        if (mDiskBean != null) {
            diskName = mDiskBean.getName();
        }
    }

    private void initView() {
        findViewById(R.id.activity_disk_space_iv_menu).setOnClickListener(this);
        findViewById(R.id.activity_disk_space_iv_save).setOnClickListener(this);
        mSpaceName = (EditText) findViewById(R.id.activity_disk_space_name);
        mSpaceSize = (EditText) findViewById(R.id.activity_disk_space_size_name);

        if (mDiskBean != null) {//点击设备跳过来的修改
            // Two reserved names map to localized labels, and a Volume prefix (six characters) is
            // replaced by the localized storage-space label, so Volume2 shows as that label
            // followed by 2; DiskAdapter uses the same mapping.
            if (mDiskBean.Name.equals("MultiMedia")) {
                mSpaceName.setText(getResources().getString(R.string.disk_space1));
            } else if (mDiskBean.Name.equals("Surveillance")) {
                mSpaceName.setText(getResources().getString(R.string.disk_space2));
            } else if (mDiskBean.Name.startsWith("Volume")) {
                String disk = getResources().getString(R.string.storage_space) + mDiskBean.Name.substring(6);
                mSpaceName.setText(disk);
            } else {
                mSpaceName.setText(mDiskBean.Name);
            }
            // The name is display only; the request sends the raw name, not this label.
            mSpaceName.setFocusable(false);
        } else {//设备界面添加硬盘创建
            // diskName must have at least six characters here, since the first six are dropped as
            // in the Volume case above.
            String disk = getResources().getString(R.string.storage_space) + diskName.substring(6);
            mSpaceName.setText(disk);
            mSpaceName.setFocusable(false);
        }

        // Rounded up (5632 / 1024 gives 6), so start is never below what the space already holds.
        start = Math.round(Math.ceil(initSize / 1024d));
        // start < 1 covers a new space (no bean, initSize 0). end is then just
        // the pool's free units, and the lower bound is raised to the fixed minimum of 5.
        if (start < 1) {
            end = Math.round(Math.floor(storagePoolSize / 1024d)) + start;
            start = 5;
        } else {
            // Pool free size is floored to whole units and added to the current size, e.g.
            // initSize 5632 gives start 6 and a pool of 10752 (10.5 units, floored to 10) gives
            // end 16.
            end = Math.round(Math.floor(storagePoolSize / 1024d)) + start;
        }
        LogUtil.d(DiskSpaceActivity.class, "initView start:" + start + "--end:" + end);
        // create_disk_hint takes the two bounds as format arguments, so the hint reads the range,
        // e.g. 6 and 16.
        SpannableString ss = new SpannableString(getResources().getString(R.string.create_disk_hint, start + "", end + ""));
        mSpaceSize.setHint(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_disk_space_iv_menu:
                finish();
                break;
            // Validation runs on the main thread before the task starts, so CreateTask only sees
            // an intPutSize that passed the checks.
            case R.id.activity_disk_space_iv_save://保存
                if (checkResult()) {
                    hideSoftKeyboard();
                    new CreateTask().execute();
                }
                break;
        }
    }

    private boolean checkResult() {
        String sizeText = mSpaceSize.getText().toString().trim();
        // Without a disk name there is nothing to send, so the save is ignored with no toast.
        if (diskName == null || diskName.isEmpty()) {
            return false;
        }
        if (sizeText == null || sizeText.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.create_disk_empty_tip), Toast.LENGTH_LONG).show();
            return false;
        } else {
            try {
                intPutSize = Long.parseLong(sizeText);
                // Checks run in order: below the fixed minimum of 5, above end, then below start;
                // for a resize with start 6, an entry of 5 passes the first check and fails the
                // last.
                if (intPutSize < 5) {
                    Toast.makeText(this, getResources().getString(R.string.create_disk_mini_tip), Toast.LENGTH_LONG).show();
                    return false;
                } else if (intPutSize > end) {
                    Toast.makeText(this, getResources().getString(R.string.create_disk_large_tip), Toast.LENGTH_LONG).show();
                    return false;
                } else if (intPutSize < start) {
                    Toast.makeText(this, getResources().getString(R.string.create_disk_small_tip), Toast.LENGTH_LONG).show();
                    return false;
                }
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.create_disk_error_tip), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 修改或创建硬盘空间
     */
    class CreateTask extends AsyncTask<Void, Void, Boolean> {
        LvInfo lvInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog stays up until onPostExecute hides it, whatever the result.
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A passed bean means resizing that space in its own group via modifyLV; otherwise
            // addLV creates a new one. The entered value is multiplied by 1024, e.g. 6 becomes
            // 6144, the unit TotalSpace uses.
            if (mDiskBean != null) {
                lvInfo = new LvInfo(mDiskBean.Name, intPutSize * 1024, mDiskBean.GroupName);
                return GetDataManager.getInstance().modifyLV(lvInfo);
            } else {
                LvInfo lvInfo = new LvInfo(diskName, intPutSize * 1024, groupName);
                return GetDataManager.getInstance().addLV(lvInfo);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // The returned bean mirrors what was sent, so the caller can update its list without
            // reloading.
            if (result) {//修改或则创建成功，返回上一界面，刷新数据
                Intent intent = new Intent();
                DiskBean diskBean = new DiskBean();
                // For a resize only the total is set and FreeSpace keeps the DiskBean default; a
                // new space is reported with free equal to total.
                if (mDiskBean != null) {
                    diskBean.setGroupName(mDiskBean.GroupName);
                    diskBean.setTotalSpace(intPutSize * 1024);
                    diskBean.setName(mDiskBean.Name);
                } else {
                    diskBean.setGroupName(groupName);
                    diskBean.setTotalSpace(intPutSize * 1024);
                    diskBean.setFreeSpace(intPutSize * 1024);
                    diskBean.setName(diskName);
                }
                intent.putExtra(DISK_BEAN, diskBean);
                setResult(RESULT_OK, intent);
                finish();
            } else {//修改或则创建失败，弹出提示框，继续编辑
                Toast.makeText(DiskSpaceActivity.this, getResources().getString(R.string.create_disk_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    //退出前提示框
    private void showFinishDialog() {
        // Builds an exit prompt from the shared delete dialog layout: confirm dismisses and
        // finishes the activity, cancel only dismisses.
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.exit_create_disk);
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExitDialog.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mExitDialog.dismiss();
            }
        });
        // Kept in mExitDialog so both click handlers can dismiss it.
        mExitDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mExitDialog.show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
