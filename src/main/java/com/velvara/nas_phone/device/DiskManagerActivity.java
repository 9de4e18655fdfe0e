/*
 * Shows and manages the storage of a connected NAS device: the top section summarises used, total
 * and unallocated space, and a collapsible panel lists SMART values for its SATA disk. Below that,
 * a list offers one row per logical volume plus a footer row that adds a volume. Depending on the
 * launch extra and the cached disk state in LoginManager, the screen opens in a "format done", "no
 * disk" or "check if initialisation is needed" state. Each remote step runs in its own AsyncTask
 * that calls GetDataManager off the UI thread and updates the views in onPostExecute. Volume
 * creation and editing go to DiskSpaceActivity, and an OK result there triggers a full refresh of
 * the space figures.
 */
package com.velvara.nas_phone.device;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.CommonMultRequest;
import com.velvara.nas_phone.bean.DeviceInfosDevice;
import com.velvara.nas_phone.bean.DeviceInfosResponse;
import com.velvara.nas_phone.bean.LVInfo;
import com.velvara.nas_phone.bean.MulticallResponseParam;
import com.velvara.nas_phone.bean.SmartValue;
import com.velvara.nas_phone.bean.formatPatition.FormatPatitionResponse;
import com.velvara.nas_phone.device.adapter.DiskAdapter;
import com.velvara.nas_phone.device.adapter.SmartValueAdapter;
import com.velvara.nas_phone.device.bean.DiskBean;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.main.home.HomeController;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Clicks on the back, format and create-main-disk buttons come through onClick; other listeners
 * are anonymous classes.
 */
public class DiskManagerActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Collapsible SMART panel; it is hidden by a negative top padding equal to its own measured
     * height, not by visibility.
     */
    private RelativeLayout mExpendInfo;
    private ImageView mDown;
    /**
     * True while the SMART panel is expanded; the arrow click, the animation start callback and
     * showIsFormatView all read or reset it.
     */
    private boolean isOpen = false;
    /**
     * Set once after the first layout pass; until then it is 0 and any padding based on it is a
     * no-op.
     */
    private int mExpendInfoHeight;
    private ListView mListView;
    private ArrayList<SmartValue> smartValue = new ArrayList<>();
    private ProgressBar mProgress;
    /**
     * Factory instance of the last SATA device handled by DiskValueTask.
     */
    private long devStorageFactoryInstance;
    /**
     * Name of the SATA device, set by DiskValueTask or looked up by FormatAsyncTask when still
     * null; FormatAsyncTask uses it to reach the device to format.
     */
    private String deviceInfosName;
    private Button mFormatBtn;
    private Button mCreateDiskMain;
    private TextView mCreateDiskTip;
    private CustomDialog mFormatDialog;
    private RelativeLayout mFormatNoContainer;
    private ListView diskListView;
    private DiskAdapter mDiskAdapter;
    /**
     * Backing list of the volume ListView; bean i is shown at list position i + 1 because of the
     * header row.
     */
    private ArrayList<DiskBean> mDiskBeans = new ArrayList<>();
    private TextView mTvName;
    private TextView mTvSize;
    private TextView mTvFreeSize;
    /**
     * mLvInfos and mLvFreeSpaces are paired by index; beans are only built when both lists have
     * the same size.
     */
    private ArrayList<LVInfo> mLvInfos;
    private ArrayList<LVInfo> mLvFreeSpaces;


    // 需要格式化磁盘的标记
    public static final String NEED_FORMAT_DISK = "need_format_disk";
    /**
     * Read from the NEED_FORMAT_DISK intent extra; defaults to false when the extra or the intent
     * is absent.
     */
    private boolean needFormat;
    /**
     * Group of the first LV in the cache, passed to DiskSpaceActivity when a new volume is
     * created.
     */
    private String groupName;
    /**
     * Pool free space from the latest GetPoolSizeTask, compared against 1024 and 5 * 1024 before
     * creating or editing a volume.
     */
    private long mPoolFreeSize;
    /**
     * Request codes for DiskSpaceActivity; both lead to the same refresh in onActivityResult.
     */
    private static final int CREATE_DISK = 10001;
    private static final int EDIT_DISK = 10002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disk_manager);

        // initData must run before initView and showInitFormatedView, because those read
        // needFormat and the cached LV lists it loads.
        initData();
        initView();
        initShowHide();
        showInitFormatedView();
        if (needFormat) {
            // 格式化成功，展示不能继续初始化的界面，默认点击下拉
            showIsFormatView(true, false);
            // Simulated arrow click expands the panel, and the animation start callback then
            // starts the SMART load unless LoginManager reports no disk.
            mDown.performClick();
            // 如果没有磁盘，展示不能初始化界面以及没有磁盘的
        } else if (LoginManager.getInstance().isNoDisk()) {
            showNoDiskView();

            // 未格式化继续初始化界面
        } else {
            // Neither state is known yet, so the device is asked whether its pool and monitor
            // volume exist.
            new InitDiskTask().execute();
        }
    }

    /**
     * Takes the cached LV lists from LoginManager instead of fetching them; they may be null,
     * which later leaves the volume list empty.
     */
    private void initData() {
        mLvInfos = LoginManager.getInstance().getmLvInfo();
        mLvFreeSpaces = LoginManager.getInstance().getmLvFreeSpace();
        Intent intent = getIntent();
        if (intent != null) {
            needFormat = intent.getBooleanExtra(NEED_FORMAT_DISK, false);
        }
    }

    /**
     * Wires the expand/collapse behaviour of the SMART panel; must be called after initView, which
     * assigns mExpendInfo and mDown.
     */
    private void initShowHide() {

        // The height is only known after layout, so a one-shot global layout listener measures it
        // and then removes itself.
        mExpendInfo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // API16及以上使用removeOnGlobalLayoutListener
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    mExpendInfo.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else
                // API16以下
                {
                    mExpendInfo.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
                // Example: a measured height of 300 gives top padding -300, which moves the
                // content up out of view while keeping the height measurable.
                mExpendInfoHeight = mExpendInfo.getHeight();
                LogUtil.d(DiskManagerActivity.class, "mExpendInfoHeight:" + mExpendInfoHeight);
                mExpendInfo.setPadding(0, -mExpendInfoHeight, 0, 0);
            }
        });
        // Each click animates the top padding between -height (hidden) and 0 (shown) over 500 ms
        // and rotates the arrow 180 degrees in step.
        mDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValueAnimator valueAnimator = new ValueAnimator();
                // Closing goes from 0 to -height, opening from -height to 0.
                if (isOpen){
                    valueAnimator.setIntValues(0,-mExpendInfoHeight);
                } else {
                    valueAnimator.setIntValues(-mExpendInfoHeight, 0);
                }
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        LogUtil.d(DiskManagerActivity.class, "onAnimationUpdate is enter");
                        int value = (int) animation.getAnimatedValue();
                        mExpendInfo.setPadding(0,value,0,0);
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The arrow is not clickable until onAnimationEnd, so a second toggle
                        // cannot start while the padding is still animating.
                        mDown.setClickable(false);
                        LogUtil.d(DiskManagerActivity.class, "onAnimationStart is enter isOpen:" + isOpen);
                        // 防止未格式化磁盘重复进入
                        if (!isOpen && !LoginManager.getInstance().isNoDisk()){
                            new DiskValueTask().execute();
                        } else {
                            mProgress.setVisibility(View.INVISIBLE);

                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mDown.setClickable(true);
                        LogUtil.d(DiskManagerActivity.class, "onAnimationEnd is enter");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        LogUtil.d(DiskManagerActivity.class, "onAnimationCancel is enter");
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                        LogUtil.d(DiskManagerActivity.class, "onAnimationRepeat is enter");

                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.start();
                // The flag flips right after start(), so the next click runs the opposite
                // animation.
                isOpen = !isOpen;
                ViewCompat.animate(mDown).rotationBy(180f).setDuration(500).start();
            }
        });
    }

    /**
     * Binds every view and listener; the volume list gets a header at position 0 and an add row
     * after the last volume.
     */
    private void initView() {

        // 当前类添加返回监听
        findViewById(R.id.activity_disk_manager_back).setOnClickListener(this);

        // 列表界面
        mExpendInfo = (RelativeLayout) findViewById(R.id.layout_disk_expend);
        mDown = (ImageView) findViewById(R.id.activity_disk_manager_down);
        mListView = (ListView) findViewById(R.id.disk_manager_listview);
        mProgress = (ProgressBar) findViewById(R.id.disk_manager_progress);

        // 格式化按钮
        mFormatBtn = (Button) findViewById(R.id.disk_manager_format_btn);
        mFormatBtn.setOnClickListener(this);

        // 创建主磁盘按钮
        mCreateDiskMain = (Button) findViewById(R.id.disk_manager_create_disk_main_btn);
        mCreateDiskMain.setOnClickListener(this);

        mCreateDiskTip = (TextView) findViewById(R.id.disk_manager_tip);
        mTvName = (TextView) findViewById(R.id.activity_disk_manager_tv_name);
        mTvSize = (TextView) findViewById(R.id.activity_disk_manager_tv_size);
        mTvFreeSize = (TextView) findViewById(R.id.activity_disk_free);

        mFormatNoContainer = (RelativeLayout) findViewById(R.id.activity_disk_format_no_container);
        diskListView = (ListView) findViewById(R.id.activity_disk_format_no);
        // The header takes position 0, so volume rows start at position 1 and the footer sits at
        // mDiskBeans.size() + 1.
        diskListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.item_disk_header, null));
        // the row after the volumes creates a new one (GetPoolSizeTask: pos == size + 1)
        diskListView.addFooterView(LayoutInflater.from(this).inflate(R.layout.item_disk_add, null));
        diskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored; every other position, footer included,
                // goes through GetPoolSizeTask.
                if (position != 0) {
                    // 获取空闲空间，确认是创建磁盘还是编辑磁盘
                    new GetPoolSizeTask().execute(position);
                }
            }
        });
    }

    /**
     * Fills the summary and the volume list from the LoginManager cache without any network call.
     */
    private void showInitFormatedView() {
        if (LoginManager.getInstance().getmLvInfo() != null
                && LoginManager.getInstance().getmLvInfo().size() > 0) {
            // Only the first LV's group is used as the group for new volumes.
            groupName = LoginManager.getInstance().getmLvInfo().get(0).GroupName;
            mTvName.setText(getResources().getString(R.string.disk1));
            showDeviceFree(LoginManager.getInstance().getUsedLength(),
                    LoginManager.getInstance().getTotalLength(), mTvSize);
        }
        mDiskBeans.clear();
        // When the two cached lists differ in size or either is null, the adapter is still created
        // but with an empty list.
        if (mLvFreeSpaces != null && mLvInfos != null
                && mLvFreeSpaces.size() == mLvInfos.size()) {
            for (int i=0;i<mLvFreeSpaces.size();i++) {
                DiskBean diskBean = new DiskBean();
                diskBean.setName(mLvFreeSpaces.get(i).Name);
                diskBean.setName(mLvFreeSpaces.get(i).Name);
                diskBean.setFreeSpace(mLvFreeSpaces.get(i).FreeSpace);
                diskBean.setGroupName(mLvInfos.get(i).GroupName);
                diskBean.setTotalSpace(mLvInfos.get(i).TotalSpace);
                mDiskBeans.add(diskBean);
            }
        }
        // A new adapter is created here; later refreshes reuse it through setData.
        mDiskAdapter = new DiskAdapter(this, mDiskBeans);
        diskListView.setAdapter(mDiskAdapter);
        // The unallocated figure here is the cached free length; GetDeviceAsyncTask later shows
        // the pool free space in the same view.
        showDeviceFreeSpace(LoginManager.getInstance().getFreeLength(), mTvFreeSize);
    }

    /**
     * Formats used and total as megabyte counts, switching to whole gigabytes only above 1024.
     */
    public void showDeviceFree(long used, long total, TextView mTvSize) {
        String usedText;
        // Example: used 3000 gives 3000 / 1024 = 2, so "2GB" (fraction dropped); used 1024 is not
        // above 1024 and stays "1024MB".
        if (used > 1024) {
            usedText = (int)used/1024 + "GB";
        } else  {
            usedText = used + "MB";
        }
        String device_total;
        // Same rule for the total, e.g. 512 stays "512MB" and 2048 becomes "2GB".
        if (total > 1024) {
            device_total = (int)total/1024 + "GB";
        } else {
            device_total = total + "MB";
        }
        LogUtil.d(DiskManagerActivity.class, "showDeviceFree free:" + usedText + "--device_total:" + device_total);
        mTvSize.setText(getApplicationContext().getString(R.string.device_free_item, usedText, device_total));
    }

    /**
     * Shows unallocated space in whole gigabytes only: 1024 and above is divided by 1024, anything
     * below shows as "0GB".
     */
    public void showDeviceFreeSpace(long available, TextView mTvFreeSize) {
        String free;
        // Unlike showDeviceFree this uses >=, so 1024 gives "1GB", while 1000 gives "0GB".
        if (available >= 1024) {
            free = (int)available/1024 + "GB";
        } else  {
            free = "0" + "GB";
        }
        LogUtil.d(DiskManagerActivity.class, "showDeviceFreeSpace free:" + free);
        mTvFreeSize.setText(getApplicationContext().getString(R.string.unallocated_space, free));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed create/edit screen returns without RESULT_OK and leaves the
        // current figures untouched.
        if (requestCode == CREATE_DISK) {
            if (resultCode == RESULT_OK) {
                new GetDeviceAsyncTask().execute();
            }
        }  else if (requestCode == EDIT_DISK) {
            if (resultCode == RESULT_OK) {
                new GetDeviceAsyncTask().execute();
            }

        }
    }

    /**
     * Handles the three buttons registered in initView; other ids fall through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_disk_manager_back:
                // 点击返回按钮，销毁当前Activity
                finish();
                break;
            case R.id.disk_manager_create_disk_main_btn:
                // 创建主磁盘
                new CreateMainDiskTask().execute();
                break;
            case R.id.disk_manager_format_btn:
                // Formatting needs a disk, so with none only a toast is shown and no dialog opens.
                if (LoginManager.getInstance().isNoDisk()) {
                    Toast.makeText(DiskManagerActivity.this, getResources().getString(R.string.no_disk), Toast.LENGTH_SHORT).show();
                } else {
                    showFormatDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a confirm/cancel dialog from the delete dialog layout with the text changed to format
     * wording.
     */
    private void showFormatDialog() {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        ((TextView) view.findViewById(R.id.dialog_delete_message)).setText(R.string.format_tip);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        confirm.setText(getResources().getString(R.string.format));
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the task starts, so FormatAsyncTask's own
                // progress dialog is the only one visible.
                mFormatDialog.dismiss();
                // 调用格式化片区接口
                new FormatAsyncTask().execute();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消按钮，隐藏Dialog
                mFormatDialog.dismiss();
            }
        });
        // mFormatDialog is assigned before show(), so the click listeners above always find it set
        // when they run.
        mFormatDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mFormatDialog.show();
    }

    /**
     * 是否需要格式化磁盘
     * @param needFormat
     * true 表示未格式化
     * false 表示已格式化
     */

    private void showIsFormatView(boolean needFormat, boolean isMain) {
        // isMain chooses between the "create main disk" state after a format and the plain "needs
        // format" state reached from InitDiskTask.
        if (needFormat) {
            // 需要格式化
            mFormatNoContainer.setVisibility(View.GONE);
            mCreateDiskTip.setVisibility(View.VISIBLE);
            if (isMain) {
                mCreateDiskMain.setVisibility(View.VISIBLE);
                mCreateDiskTip.setText(getResources().getString(R.string.create_disk_main_tip));
            } else {
                mCreateDiskMain.setVisibility(View.GONE);
                mCreateDiskTip.setText(getResources().getString(R.string.create_disk_format_tip));
            }
            // Resets the summary to zero, which showDeviceFree renders as "0MB" used of "0MB".
            showDeviceFree(0, 0, mTvSize);
            // Collapses the SMART panel at once, without animation.
            mExpendInfo.setPadding(0, -mExpendInfoHeight, 0, 0);
            // The arrow is only turned back if the panel was open, keeping its rotation matched to
            // the panel state before isOpen is cleared.
            if (isOpen) {
                ViewCompat.animate(mDown).rotationBy(180f).setDuration(500).start();
            }
            isOpen = false;
        } else {
            mCreateDiskTip.setVisibility(View.GONE);
            mCreateDiskMain.setVisibility(View.GONE);
            mFormatNoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the volume list and shows the no-disk name and tip; the create button stays hidden
     * because there is nothing to build on.
     */
    private void showNoDiskView() {
        mFormatNoContainer.setVisibility(View.GONE);
        mTvName.setText(getResources().getString(R.string.no_disk));
        mCreateDiskTip.setVisibility(View.VISIBLE);
        mCreateDiskTip.setText(getResources().getString(R.string.no_disk_tip));
        mCreateDiskMain.setVisibility(View.GONE);
    }


    /**
     * 查询磁盘信息任务
     */
    class DiskValueTask extends AsyncTask<Void, Void, Void> {
        /**
         * SMART values loaded in the background for each SATA device; kept local to the task and
         * copied into smartValue only on the UI thread.
         */
        private ArrayList<SmartValue> values = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An id of 0 is treated as "no instance" and skips the whole lookup, leaving the list
            // empty.
            long instanceId = GetDataManager.getInstance().getInstanceId("StorageDeviceManager.factory.instance");
            if (instanceId != 0) {
                DeviceInfosResponse deviceInfos = GetDataManager.getInstance().getDeviceInfos(instanceId);
                if (deviceInfos != null && deviceInfos.result) {
                    ArrayList<DeviceInfosDevice> deviceInfosDevices = deviceInfos.params.device;
                    if (deviceInfosDevices != null) {
                        for (int i=0;i<deviceInfosDevices.size();i++) {
                            // 取设备中形式SATA的数据
                            if (deviceInfosDevices.get(i).BUS != null && (deviceInfosDevices.get(i).BUS).equals("SATA")) {
                                // Each SATA match overwrites the shared name and instance, so with
                                // several SATA devices the last one is kept.
                                deviceInfosName= deviceInfosDevices.get(i).Name;
                                devStorageFactoryInstance = GetDataManager.getInstance().getDevStorageFactoryInstance(deviceInfosDevices.get(i).Name);
                                // Values of every SATA device are appended, so the list may hold
                                // entries from more than one disk.
                                values.addAll(GetDataManager.getInstance().getSmartValue(devStorageFactoryInstance));
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // GONE rather than INVISIBLE: the spinner stays hidden after the first load.
            mProgress.setVisibility(View.GONE);
            smartValue.clear();
            smartValue.addAll(values);
            // The shared list is refilled in place and a new adapter is set each time the panel
            // opens.
            mListView.setAdapter(new SmartValueAdapter(DiskManagerActivity.this, smartValue));
        }
    }


    /**
     * 格式化磁盘
     */
    class FormatAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the screen with a progress dialog until onPostExecute hides it.
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            LogUtil.d(DiskManagerActivity.class, "FormatAsyncTask doInBackground is enter deviceInfosName:" + deviceInfosName);
            // 要删除的组名
            ArrayList<String> deleteGroupNameLists = new ArrayList<>();
            // Order in the background: delete the first work group, make sure the SATA device name
            // is known, then format that device.
            boolean formatResult = false;
            // 先删除组
            // 先获取组名
            FormatPatitionResponse response = GetDataManager.getInstance().getWorkGroupMembers();
            if (response != null && response.result && response.params != null
                    && response.params.list != null && response.params.list.size() > 0) {
                // Only the first group in the list is deleted; with an empty or failed response
                // the delete call gets an empty list.
                deleteGroupNameLists.add(response.params.list.get(0).Name);
            }
            // The delete result is only logged; formatting goes ahead whether or not it succeeded.
            boolean result = GetDataManager.getInstance().deleteWorkGroup(deleteGroupNameLists);
            if (deviceInfosName == null) {
                // the SMART panel was not opened, so the SATA disk's name is looked up here
                DeviceInfosResponse infos = GetDataManager.getInstance().getDeviceInfos(GetDataManager.getInstance().getInstanceId("StorageDeviceManager.factory.instance"));
                // The loop condition re-checks infos on every step, so a null or failed response
                // just skips the lookup; the last SATA device found wins.
                for (int i = 0; infos != null && infos.result && infos.params.device != null && i < infos.params.device.size(); i++) {
                    if ("SATA".equals(infos.params.device.get(i).BUS)) {
                        deviceInfosName = infos.params.device.get(i).Name;
                    }
                }
            }
            long storageDevice = 0;
            storageDevice = GetDataManager.getInstance().getDevStorageFactoryInstance(deviceInfosName);
            // Whatever formatPatition returns becomes the task result that onPostExecute branches
            // on.
            formatResult = GetDataManager.getInstance().formatPatition(storageDevice);
            LogUtil.d(DiskManagerActivity.class, "doInBackground deleteWorkGroup:" + result + "--instance:" + storageDevice + "--formatResult:" + formatResult);
            return formatResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            LogUtil.d(DiskManagerActivity.class, "FormatAsyncTask onPostExecute result:" + result);

            hideProgressDialog();
            if (result) {
                // 格式化成功，展示不能继续初始化的界面
                showIsFormatView(result, true);
                // 重新收集数据
                LoginManager.getInstance().setmLvFreeSpace(null);
                LoginManager.getInstance().setmLvInfo(null);
                LoginManager.getInstance().setTotalLength(0);
                LoginManager.getInstance().setUsedLength(0);
            } else  {
                Toast.makeText(DiskManagerActivity.this, getResources().getString(R.string.format_fail), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * 创建磁盘
     */
    class CreateMainDiskTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Builds the main pool from /dev/sda, adds a monitor volume and a primary volume, then
            // reboots the device; result is true only if every create step succeeded.
            boolean result = false;
            ArrayList<String> subDevices = new ArrayList<>();
            subDevices.add("/dev/sda");
            // When the pool cannot be added, no volume is created and the task reports failure.
            boolean add = GetDataManager.getInstance().addWorkGroup("StoragePool1", "StoragePool1", subDevices);
            if (add) {
                // Free space is read right after the pool is made and before any volume takes
                // space from it.
                long storagePoolSize = GetDataManager.getInstance().getWorkGroupFreeSpace("StoragePool1");
                // The monitor volume gets a fixed 5120; the primary volume gets half of the free
                // space read above, e.g. 100000 free gives 50000.
                boolean monitorResult = GetDataManager.getInstance().createLV("NASStorage.createMonitorLV", 5120, "StoragePool1");
                boolean primaryResult = GetDataManager.getInstance().createLV("NASStorage.createPrimaryLV", storagePoolSize/2, "StoragePool1");
                LogUtil.d(DiskManagerActivity.class, "CreateMainDiskTask doInBackground add:" + add + "--storagePoolSize:"
                        + storagePoolSize + "--result1:" + monitorResult + "--result2:" + primaryResult);
                // A reboot is only requested when both volumes were created; the reboot call's own
                // outcome does not affect the result.
                if (monitorResult && primaryResult) {
                    long instanceId = GetDataManager.getInstance().getInstanceId("magicBox.factory.instance");
                    GetDataManager.getInstance().rebootSystem(instanceId);
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            if (result) {
                // On success the app restarts at MainActivity in a new cleared task, and the login
                // handle is dropped because the device is rebooting.
                Intent intent = new Intent(DiskManagerActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                DiskManagerActivity.this.startActivity(intent);
                LoginManager.getInstance().setLoginHandle(null);
                Toast.makeText(DiskManagerActivity.this, getResources().getString(R.string.device_restart), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DiskManagerActivity.this, getResources().getString(R.string.create_disk_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 是否需要初始化磁盘
     */
    class InitDiskTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // true means the device still needs initialising; false leaves the screen in its
            // normal state.
            boolean result = false;
            FormatPatitionResponse response = GetDataManager.getInstance().getWorkGroupMembers();
            // A successful response with no group list means no pool exists yet.
            if (response != null && response.result && response.params.list == null) {
                result = true;
            } else {
                // With a pool present, a missing monitor LV also counts as needing initialisation.
                ArrayList<LVInfo> lvInfo = GetDataManager.getInstance().getAvailMonitorLVInfo();
                if (lvInfo == null) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.d(DiskManagerActivity.class, "InitDiskTask onPostExecute result:" + result);
            hideProgressDialog();
            // Only the "needs format" case changes the UI; a false result keeps the views set up
            // in onCreate.
            if (result) {
                // 展示需要格式化的界面
                showIsFormatView(result, false);
            }
        }
    }

    /**
     * 获取磁盘内容，包括磁盘的总空间以及空闲空间
     */
    class GetDeviceAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Start as empty lists but can be replaced with null when the multicall response carries
         * no list; onPostExecute checks for that.
         */
        ArrayList<LVInfo> lvInfo = new ArrayList<>();
        ArrayList<LVInfo> lvFreeSpace = new ArrayList<>();
        /**
         * Sum of TotalSpace over all LVs; each task instance starts it at 0 and adds to it in
         * onPostExecute.
         */
        long total;
        long free;
        /**
         * Capacity of the SATA device scaled to the megabyte unit that showDeviceFree expects.
         */
        long totalSpace;
        /**
         * Free space of the pool, shown as unallocated space.
         */
        long freeSpace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            LogUtil.d(HomeController.class, "GetDeviceAsyncTask is enter");

            // Uses the first work group's name when there is one and falls back to "StoragePool1"
            // otherwise.
            FormatPatitionResponse response = GetDataManager.getInstance().getWorkGroupMembers();
            if (response != null && response.params != null && response.params.list != null && response.params.list.size() > 0
                    && response.params.list.get(0) != null) {
                freeSpace = GetDataManager.getInstance().getWorkGroupFreeSpace(response.params.list.get(0).Name);
            } else {
                freeSpace = GetDataManager.getInstance().getWorkGroupFreeSpace("StoragePool1");
            }


            boolean result = false;
            long instanceId = GetDataManager.getInstance().getInstanceId("StorageDeviceManager.factory.instance");
            DeviceInfosResponse deviceInfosResponse = GetDataManager.getInstance().getDeviceInfos(instanceId);
            if (deviceInfosResponse != null && deviceInfosResponse.result) {
                ArrayList<DeviceInfosDevice>deviceInfos = deviceInfosResponse.params.device;
                LogUtil.d(HomeController.class, "deviceInfos:" + deviceInfos);
                if (deviceInfos != null) {
                    // Maps bus type to device index; with several devices on one bus the later
                    // index overwrites the earlier one.
                    HashMap<String, Integer> deviceIndexNames = new HashMap<String, Integer>();
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        deviceIndexNames.put(deviceInfos.get(i).BUS, i);
                    }
                    if (deviceIndexNames != null && deviceIndexNames.containsKey("SATA")) {
                        // Capacity is divided by 1024 twice and truncated, e.g. 2147483648 gives
                        // 2048, which shows as "2GB".
                        totalSpace = Long.valueOf((long) (deviceInfos.get(deviceIndexNames.get("SATA")).Capacity/1024.0/1024.0));
                    }
                    if (deviceInfos != null) {
                        ArrayList<CommonMultRequest> requests = new ArrayList<>();
                        // Both LV queries go in one multicall; request ids 0 and 1 match the
                        // response indexes read below.
                        CommonMultRequest param1 = new CommonMultRequest(0, "NASStorage.getLVInfo");
                        CommonMultRequest param2 = new CommonMultRequest(1, "NASStorage.getLVFreeSpace");
                        requests.add(param1);
                        requests.add(param2);
                        // A null response is retried once; a response with fewer than two entries
                        // is neither used nor retried.
                        ArrayList<MulticallResponseParam> multicallResponse = GetDataManager.getInstance().multiCall(requests);
                        if (multicallResponse != null) {
                            if (multicallResponse != null && multicallResponse.size() >= 2) {
                                lvInfo = multicallResponse.get(0).params.list;
                                lvFreeSpace = multicallResponse.get(1).params.list;
                            }
                        } else {
                            // 再取一次
                            ArrayList<MulticallResponseParam> retryResponse = GetDataManager.getInstance().multiCall(requests);
                            if (retryResponse != null && retryResponse.size() >= 2) {
                                lvInfo = retryResponse.get(0).params.list;
                                lvFreeSpace = retryResponse.get(1).params.list;
                            }
                        }
                    }
                    // true as soon as the device list exists, even if the LV lists could not be
                    // loaded.
                    result = true;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // A null list leaves the previous cache in LoginManager in place, so the screen falls
            // back to older data instead of clearing it.
            if (lvInfo != null) {
                LoginManager.getInstance().setmLvInfo(lvInfo);
            }
            if (lvFreeSpace != null) {
                LoginManager.getInstance().setmLvFreeSpace(lvFreeSpace);
            }

            // The volume list is rebuilt from the cache, not straight from the task fields, so a
            // failed load still shows the cached volumes.
            mLvInfos = LoginManager.getInstance().getmLvInfo();
            mLvFreeSpaces = LoginManager.getInstance().getmLvFreeSpace();
            mDiskBeans.clear();
            // Beans pair free space and totals by index, as in showInitFormatedView.
            if (mLvFreeSpaces != null && mLvInfos != null && mLvFreeSpaces.size() == mLvInfos.size()) {
                for (int i=0;i<mLvFreeSpaces.size();i++) {
                    DiskBean bean = new DiskBean();
                    bean.setName(mLvFreeSpaces.get(i).Name);
                    bean.setName(mLvFreeSpaces.get(i).Name);
                    bean.setFreeSpace(mLvFreeSpaces.get(i).FreeSpace);
                    bean.setGroupName(mLvInfos.get(i).GroupName);
                    bean.setTotalSpace(mLvInfos.get(i).TotalSpace);
                    mDiskBeans.add(bean);
                }
            }

            // These sums use the task's lists, not the cache, so a failed load gives totals of 0.
            if (lvInfo != null && lvInfo.size() > 0) {
                for (int i=0;i< lvInfo.size(); i++) {
                    total += lvInfo.get(i).TotalSpace;
                }
            }
            if (lvFreeSpace != null && lvFreeSpace.size() > 0) {
                for (int i=0;i<lvFreeSpace.size();i++) {
                    free += lvFreeSpace.get(i).FreeSpace;
                }
            }

            LoginManager.getInstance().setTotalLength(totalSpace);
            // Used = sum of LV totals minus sum of LV free space, e.g. totals 5120 + 20480 and
            // free 1000 + 4000 give 20600 used.
            LoginManager.getInstance().setUsedLength(total - free);
            showDeviceFree(LoginManager.getInstance().getUsedLength(),
                    LoginManager.getInstance().getTotalLength(), mTvSize);
            showDeviceFreeSpace(freeSpace, mTvFreeSize);
            // Reuses the adapter created in showInitFormatedView, so that method must have run
            // before this refresh.
            mDiskAdapter.setData(mDiskBeans);
        }
    }

    /**
     * Reads the current pool free space, then, by list position, rejects the request, opens
     * DiskSpaceActivity to create a volume (footer) or to edit one (volume row).
     */
    class GetPoolSizeTask extends AsyncTask<Integer, Void, Long> {

        int pos;
        long storagePoolSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Long doInBackground(Integer... params) {
            // The list position is kept so onPostExecute can tell the footer from a volume row.
            pos = params[0];
            FormatPatitionResponse response = GetDataManager.getInstance().getWorkGroupMembers();
            // Without a work group the size stays 0, which onPostExecute then rejects as too
            // small.
            if (response != null && response.result && response.params.list != null && response.params.list.size() > 0) {
                storagePoolSize = GetDataManager.getInstance().getWorkGroupFreeSpace(response.params.list.get(0).Name);
            }
            return storagePoolSize;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            hideProgressDialog();
            // Stored in the activity field so DiskSpaceActivity receives the value this check
            // used.
            mPoolFreeSize = aLong;
            // 不满足最小空间要求
            if (mPoolFreeSize < 1024) {
                showToast(R.string.disk_space_insuffficiency);
                // 创建磁盘
            } else if (pos == mDiskBeans.size() + 1) {
                // 最小空间为5G
                if (mPoolFreeSize < 5*1024) {
                    showToast(R.string.disk_space_insuffficiency);
                    // 空间大于5G
                } else {

                    // 找出尚未使用的最小VolumeN编号，用于新建磁盘
                    ArrayList<Integer> diskNames = new ArrayList<>();
                    // Collects the number after the six-letter "Volume" prefix of each existing
                    // volume, e.g. "Volume3" gives 3.
                    for (int i=0;i<mDiskBeans.size();i++) {
                        // 名字写死，不考虑大小写的适应性
                        if (mDiskBeans.get(i).Name.contains("Volume")) {
                            int volume = Integer.parseInt(mDiskBeans.get(i).Name.substring(6));
                            diskNames.add(volume);
                        }
                    }
                    String newDiskName;
                    // 如果没有已有名字为VolumeN的，则新建“Volume1”
                    if (diskNames.size() == 0) {
                        newDiskName = "Volume1";
                    } else {
                        Collections.sort(diskNames);
                        // Walks the sorted numbers to find the smallest one missing from 1 upward:
                        // [1, 3] gives 2, and [1, 2, 3] gives 4.
                        int max = 1;
                        for (int i=0;i<diskNames.size();i++) {
                            if (max == diskNames.get(i)) {
                                max++;
                            }
                        }
                        newDiskName = "Volume" + max;
                    }



                    // The new name, the group and the pool free size are passed on; OK from
                    // DiskSpaceActivity triggers a refresh through CREATE_DISK.
                    Intent createDiskIntent = new Intent(DiskManagerActivity.this, DiskSpaceActivity.class);
                    createDiskIntent.putExtra("group_name", groupName);
                    createDiskIntent.putExtra("pool_free_size", mPoolFreeSize);
                    createDiskIntent.putExtra("disk_name", newDiskName);
                    startActivityForResult(createDiskIntent, CREATE_DISK);
                }
            } else {
                // 跳到编辑界面
                Intent editDiskIntent = new Intent(DiskManagerActivity.this, DiskSpaceActivity.class);
                // Position minus one skips the header to reach the matching bean.
                editDiskIntent.putExtra("disk_bean", mDiskBeans.get(pos - 1));
                editDiskIntent.putExtra("pool_free_size", mPoolFreeSize);
                startActivityForResult(editDiskIntent, EDIT_DISK);
            }
        }
    }
}
