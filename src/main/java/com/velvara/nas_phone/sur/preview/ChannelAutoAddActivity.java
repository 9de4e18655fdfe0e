/*
 * Lists cameras found by a LAN discovery search and adds the one the user picks to a free channel.
 * onResume calls refresh, which works out the free channels from ChannelDataManager on a worker
 * thread, subscribes DeviceDiscoveryCallback through INetSDK and starts discovery; the callback
 * fills the shared static buffer under its lock. Ten seconds later mTimeRefresh sends UPDATE_UI,
 * and AutoAddHandler copies the buffer into autoAddDevices and shows the list, an error view or
 * the refresh bar. Confirming the dialog adds the camera on another thread, and the handler then
 * finishes with RESULT_OK or shows a toast; onDestroy stops discovery and detaches.
 */
package com.velvara.nas_phone.sur.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CB_fAttachDeviceDiscoveryCB;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICE_DISCOVERY_INFO;
import com.company.NetSDK.NET_IN_ATTACH_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_IN_START_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_IN_STOP_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_OUT_ATTACH_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_OUT_START_DEVICE_DISCOVERY;
import com.company.NetSDK.NET_OUT_STOP_DEVICE_DISCOVERY;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.bean.RemoteDeviceBean;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.preview.adapter.ChannelAutoAddAdapter;
import com.velvara.nas_phone.sur.preview.bean.Camera;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 通道自动添加主页
 */
public class ChannelAutoAddActivity extends BaseActivity implements View.OnClickListener {
    private AutoAddHandler mHandler;
    private View mSearchContainer;
    private View mSearchError;
    private ListView mListView;
    private ChannelAutoAddAdapter mAdapter;
    private View mRefreshContainer;
    private CustomDialog mAddChannelDialog;
    /**
     * Shared between the discovery callback, which appends to it, and the UI handler, which copies
     * it into autoAddDevices; both synchronize on the list object itself, and refresh clears it
     * under the same lock.
     */
    public static volatile ArrayList<RemoteDeviceBean> autoAddDeviceBufferList = new ArrayList<>();
    /**
     * Cap on results: the callback stops buffering once the buffer holds more than this, and
     * UPDATE_UI drops all pending handler work when the shown list exceeds it.
     */
    private static final int MAX_SEARCH_NUM = 100;  //最大搜索到的设备个数
    /**
     * Message codes for AutoAddHandler.handleMessage; UPDATE_UI comes from mTimeRefresh, and the
     * two add codes come from the worker started in showAddDeviceDialog.
     */
    private static final int SEARCHEND = 1;
    private static final int ADDCAMERASUCCESS = 123;
    private static final int ADDCAMERAFAILED = 1233;
    private static final int UPDATE_UI = 555;
    /**
     * Static counter of devices accepted through SEARCHEND; the refresh worker resets it to 0
     * after starting discovery.
     */
    private static int count = 0;
    private DeviceDiscoveryCallback cbNotify;
    /**
     * The list the adapter shows, rebuilt from the buffer on each UPDATE_UI; in this class it is
     * only touched on the main thread.
     */
    public ArrayList<RemoteDeviceBean> autoAddDevices = new ArrayList<>();
    /**
     * Free channel numbers as strings, replaced as a whole list by the refresh worker and read by
     * the dialog on the UI thread; volatile makes the new reference visible without locking.
     */
    private volatile ArrayList<String> remain_channel_list = new ArrayList<>();
    /**
     * Grows by one for each device accepted via SEARCHEND and becomes that device's channelnum;
     * being static, it keeps counting across refreshes and activity instances.
     */
    private static int AutoDeviceCount;  //自动添加设备的个数
    private ArrayList<Camera> remoteDevices;
    /**
     * Fires once, 10000 ms after refresh, and asks the handler to publish whatever discovery has
     * buffered by then.
     */
    private Runnable mTimeRefresh = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(ChannelAutoAddActivity.class, "refresh mTimeRefresh");
            Message msg = mHandler.obtainMessage();
            msg.what = UPDATE_UI;
            mHandler.sendMessage(msg);
        }
    };
    /**
     * Subscription handle returned by AttachDeviceDiscovery; 0 means nothing is attached.
     */
    private long lPrivateAttachHandle = 0;
    /**
     * True while an add is in flight; UPDATE_UI leaves the search spinner visible while it is set,
     * and both add results clear it.
     */
    private boolean isAddingDevice = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_auto_add);
        initView();
        // The handler holds the activity only through weak references, so queued messages do not
        // keep a finished activity alive.
        mHandler = new AutoAddHandler(new WeakReference<Context>(this), new WeakReference<ChannelAutoAddActivity>(this));
        // Created before onResume runs, so searchRemoteDevice can pass it to
        // AttachDeviceDiscovery.
        cbNotify = new DeviceDiscoveryCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground restarts discovery with an empty list.
        refresh();
    }

    private void initView() {
        findViewById(R.id.activity_channel_auto_add_back).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.activity_channel_auto_add_listview);
        // The adapter is built on autoAddDevices, so row positions map to indices in that list.
        mAdapter = new ChannelAutoAddAdapter(this, autoAddDevices);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int selectedPosition = position;
                // refresh clears autoAddDevices before the adapter is told, so a stale row can
                // report a position past the end; such clicks are ignored.
                if (selectedPosition < autoAddDevices.size()) {
                    RemoteDeviceBean remoteDeviceBean = autoAddDevices.get(selectedPosition);
                    if (remoteDeviceBean != null) {
                        showAddDeviceDialog(remoteDeviceBean);
                    }
                }
            }
        });
        mSearchContainer = findViewById(R.id.auto_search_container);
        mSearchError = findViewById(R.id.search_error_layout);
        mSearchError.setOnClickListener(this);

        mRefreshContainer = findViewById(R.id.bottom_refresh_container);
        findViewById(R.id.common_btn_refresh).setOnClickListener(this);
    }

    private void refresh() {
        // Shows the searching state and hides both the error view and the refresh bar until
        // UPDATE_UI decides which one applies.
        mSearchError.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.VISIBLE);
        mRefreshContainer.setVisibility(View.INVISIBLE);
        synchronized (autoAddDeviceBufferList) {
            autoAddDeviceBufferList.clear();
        }
        autoAddDevices.clear();

        // ChannelDataManager and the SDK calls run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                remoteDevices = ChannelDataManager.getInstance().getRemoteDevices();
                // rebuild the free channel list from scratch on every refresh
                ArrayList<String> freeChannels = new ArrayList<>();
                // Starts with channels 1 to 4 and removes the one-based number of each enabled
                // camera's UniqueChannel; for example, enabled cameras on UniqueChannel 0 and 2
                // remove "1" and "3", leaving ["2", "4"]. remove(Object) leaves the list unchanged
                // for a number that is not in it.
                for (int i = 0; i < 4; i++) {
                    freeChannels.add(String.valueOf(i + 1));
                }
                for (int i = 0; i < remoteDevices.size(); i++) {
                    if (remoteDevices.get(i).Enable) {
                        freeChannels.remove(String.valueOf(remoteDevices.get(i).UniqueChannel + 1));
                    }
                }
                // Publishing the finished list in one assignment means the dialog never reads a
                // partly built one.
                remain_channel_list = freeChannels;
                boolean result = searchRemoteDevice();
                LogUtil.d(ChannelAutoAddActivity.class, "searchRemoteDevice result: " + result);
                count = 0;
            }
        }).start();
        // Posted on the main thread right away, so the 10-second timer runs regardless of how long
        // the worker's attach and start calls take.
        mHandler.postDelayed(mTimeRefresh, 10000);
    }

    private void showAddDeviceDialog(final RemoteDeviceBean remoteDeviceBean) {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView message = (TextView) view.findViewById(R.id.dialog_delete_message);
        message.setText(getResources().getString(R.string.channnel_add_sure));
        TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the volatile reference once, so the check and the get below work on the
                // same list.
                final ArrayList<String> freeChannels = remain_channel_list;
                if (freeChannels != null && freeChannels.size() > 0) {
                    // The first remaining entry becomes the target channel; with ["2", "4"] the
                    // camera goes to channel 2.
                    final int channelNumber = Integer.parseInt(freeChannels.get(0));
                    // Set before the worker starts, so an UPDATE_UI arriving during the add keeps
                    // the spinner up.
                    isAddingDevice = true;
                    mSearchContainer.setVisibility(View.VISIBLE);
                    // Copying the field into a local means the worker still posts to this handler
                    // even after onDestroy sets mHandler to null.
                    final AutoAddHandler handler = mHandler;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Devices whose discovered protocol string is "Onvif" are added with
                            // addCameraByOnvif on ports 80 and 554; every other protocol goes
                            // through addCameraByPrivate on port 37777.
                            if (remoteDeviceBean.ProtocolType.equals("Onvif")) {
                                if (ChannelDataManager.getInstance().addCameraByOnvif(remoteDeviceBean.IP, "admin", "admin123", 80, 554, channelNumber, 1)) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ADDCAMERASUCCESS;
                                    handler.sendMessage(msg);
                                } else {
                                    LogUtil.d(ChannelAutoAddActivity.class, "add remote Onvif device failed: " + INetSDK.GetLastError());
                                    Message msg = handler.obtainMessage();
                                    msg.what = ADDCAMERAFAILED;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                if (ChannelDataManager.getInstance().addCameraByPrivate(remoteDeviceBean.IP, 37777, "admin", "admin123", channelNumber, 1)) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ADDCAMERASUCCESS;
                                    handler.sendMessage(msg);
                                } else {
                                    LogUtil.d(ChannelAutoAddActivity.class, "add remote private device failed: " + INetSDK.GetLastError());
                                    Message msg = handler.obtainMessage();
                                    msg.what = ADDCAMERAFAILED;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }).start();
                } else {
                    // A null or empty free list means all four channels are taken.
                    Toast.makeText(ChannelAutoAddActivity.this, R.string.error_add_device_more_than_4, Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether an add started or the toast was shown; the add result
                // arrives later through the handler.
                mAddChannelDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddChannelDialog.dismiss();
            }
        });
        // Each call builds a new dialog and stores it in mAddChannelDialog, which both buttons
        // dismiss.
        mAddChannelDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mAddChannelDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_channel_auto_add_back:
                finish();
                break;
            // Tapping the error view and tapping the refresh button both restart the search.
            case R.id.search_error_layout:
                refresh();
                break;
            case R.id.common_btn_refresh:
                refresh();
                break;
            default:
                break;
        }
    }


    /**
     * 处理搜索到的未添加的设备
     */
    public boolean deviceIsNotIn(RemoteDeviceBean bean) {
        // A bean is rejected when it is null, when its serial equals the IP of the current login
        // device, or when its serial is already buffered; only the serial is compared, so one
        // serial reported under two protocols is kept once.
        if (bean == null) {
            return false;
        }
        if (LoginManager.getInstance().getCurrentDevice() != null && bean.getSerailNo().equals(LoginManager.getInstance().getCurrentDevice().getIp())) {
            return false;
        }
        // The discovery callback calls this while holding the buffer lock, so this scan sees a
        // stable list.
        for (int j = 0; j < autoAddDeviceBufferList.size(); j++) {
            if (bean.serailNo.equals(autoAddDeviceBufferList.get(j).getSerailNo())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 局域网内搜索设备
     */
    public boolean searchRemoteDevice() {
        //Attch the search Device
        NET_IN_ATTACH_DEVICE_DISCOVERY pInAttach = new NET_IN_ATTACH_DEVICE_DISCOVERY();
        // The same emSubClassID value, 0, is used for attach, start and stop.
        pInAttach.emSubClassID = 0;
        NET_OUT_ATTACH_DEVICE_DISCOVERY pOutAttach = new NET_OUT_ATTACH_DEVICE_DISCOVERY();
        // Without a login handle, neither attach nor start runs and the method returns false.
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            // Any earlier subscription is detached before a new one is made, so
            // lPrivateAttachHandle names the current one.
            if (lPrivateAttachHandle != 0) {
                INetSDK.DetachDeviceDiscovery(lPrivateAttachHandle);
                lPrivateAttachHandle = 0;
            }
            lPrivateAttachHandle = INetSDK.AttachDeviceDiscovery(LoginManager.getInstance().getDmssLoginHandle().handle, pInAttach, pOutAttach, cbNotify, 5000);

        }
        //Start the Search
        boolean bRet = false;
        NET_IN_START_DEVICE_DISCOVERY pInStart = new NET_IN_START_DEVICE_DISCOVERY();
        pInStart.emSubClassID = 0;
        pInStart.nTimeOut = 10;
        NET_OUT_START_DEVICE_DISCOVERY pOutStart = new NET_OUT_START_DEVICE_DISCOVERY();
        if (LoginManager.getInstance().getDmssLoginHandle() != null) {
            bRet = INetSDK.StartDeviceDiscovery(LoginManager.getInstance().getDmssLoginHandle().handle, pInStart, pOutStart, 5000);
        }
        // The result only reports whether discovery started; devices arrive later through
        // cbNotify.
        return bRet;
    }

    /**
     * Returns true when datalist already holds an entry with the same serial and protocol, or when
     * the bean's serial equals the current login device's IP; both tests need a current device. A
     * null or empty datalist returns false before either test, so in UPDATE_UI the first buffered
     * bean always goes straight into the cleared autoAddDevices. Being static synchronized, calls
     * serialize on the class.
     */
    public static synchronized boolean checkIfSerailExistsAndNas(RemoteDeviceBean remoteDeviceBean, ArrayList<RemoteDeviceBean> datalist) {
        LogUtil.d(ChannelAutoAddActivity.class, "checkIfIpExists ip" + remoteDeviceBean.getIP());
        if (datalist != null && datalist.size() > 0) {
            if (remoteDeviceBean != null) {
                for (int j = 0; j < datalist.size(); j++) {
                    if ((LoginManager.getInstance().getCurrentDevice() != null && remoteDeviceBean.getSerailNo().equals(datalist.get(j).getSerailNo()) && remoteDeviceBean.ProtocolType.equals(datalist.get(j).ProtocolType))
                            || (LoginManager.getInstance().getCurrentDevice() != null && remoteDeviceBean.getSerailNo().equals(LoginManager.getInstance().getCurrentDevice().getIp()))) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    private class AutoAddHandler extends Handler {
        private WeakReference<Context> mContext;
        private WeakReference<ChannelAutoAddActivity> mActivity;

        public AutoAddHandler(WeakReference<Context> contextWeakReference, WeakReference<ChannelAutoAddActivity> activityWeakReference) {
            this.mContext = contextWeakReference;
            this.mActivity = activityWeakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mContext == null || mContext.get() == null) {
                LogUtil.d(ChannelAutoAddActivity.class, "this.mContext == null || this.fragmentWeakReference == null");
                return;
            } else {
                final ChannelAutoAddActivity activity = this.mActivity.get();
                switch (msg.what) {
                    case SEARCHEND: {
                        // A SEARCHEND message carries a RemoteDeviceBean in obj; a new one gets
                        // the next AutoDeviceCount as its channelnum, is appended to the buffer,
                        // and increments count.
                        LogUtil.d(ChannelAutoAddActivity.class, "SEARCHEND  autodevicelist size: " + autoAddDeviceBufferList.size());
                        RemoteDeviceBean remoteDeviceBean = (RemoteDeviceBean) msg.obj;
                        if (remoteDeviceBean != null && !checkIfSerailExistsAndNas(remoteDeviceBean, autoAddDeviceBufferList)) {
                            AutoDeviceCount = AutoDeviceCount + 1;
                            remoteDeviceBean.channelnum = AutoDeviceCount;
                            autoAddDeviceBufferList.add(remoteDeviceBean);
                            count++;
                            LogUtil.d(ChannelAutoAddActivity.class, "add count = " + count);
                        }
                    }
                    break;
                    case UPDATE_UI:
                        // The shown list is rebuilt from scratch under the buffer lock, skipping
                        // entries that match by serial and protocol.
                        activity.autoAddDevices.clear();
                        synchronized (autoAddDeviceBufferList) {
                            for (int i = 0; i < autoAddDeviceBufferList.size(); i++) {
                                RemoteDeviceBean remoteDeviceBean = autoAddDeviceBufferList.get(i);
                                if (!checkIfSerailExistsAndNas(remoteDeviceBean, activity.autoAddDevices)) {
                                    activity.autoAddDevices.add(remoteDeviceBean);
                                }
                            }
                        }
                        // Past 100 shown devices, every pending callback and message on this
                        // handler is removed, including any queued add result.
                        if (activity.autoAddDevices.size() > MAX_SEARCH_NUM) {
                            activity.mHandler.removeCallbacksAndMessages(null);
                        }
                        activity.mAdapter.setData(activity.autoAddDevices);
                        // While an add is running, the spinner stays and the error and refresh
                        // views are left as they are; otherwise an empty result shows the error
                        // view and a non-empty one shows the refresh bar.
                        if (!activity.isAddingDevice) {
                            mSearchContainer.setVisibility(View.GONE);
                            if (activity.autoAddDevices.size() == 0) {
                                mSearchError.setVisibility(View.VISIBLE);
                                mRefreshContainer.setVisibility(View.INVISIBLE);
                            } else {
                                mSearchError.setVisibility(View.GONE);
                                mRefreshContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case ADDCAMERAFAILED:
                        Toast.makeText(activity, R.string.add_remote_device_failed, Toast.LENGTH_SHORT).show();
                        // Clearing the flag lets the next UPDATE_UI hide the spinner again.
                        activity.isAddingDevice = false;
                        mSearchContainer.setVisibility(View.GONE);
                        break;
                    case ADDCAMERASUCCESS:
                        activity.isAddingDevice = false;
                        Intent intent = new Intent();
                        // RESULT_OK with an empty intent tells the caller a channel was added, and
                        // the activity then closes.
                        activity.setResult(RESULT_OK, intent);
                        mSearchContainer.setVisibility(View.GONE);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 设备搜索结果回调函数
     */
    public class DeviceDiscoveryCallback implements CB_fAttachDeviceDiscoveryCB {
        @Override
        public void invoke(long lAttachHandle, NET_DEVICE_DISCOVERY_INFO pDeviceInfo, int nDeviceNum) {
            LogUtil.d(ChannelAutoAddActivity.class, "Test_fAttachDeviceDiscoveryCB nDeviceNum:" + nDeviceNum);
            synchronized (autoAddDeviceBufferList) {
                // Once more than 100 entries are buffered, further reports are ignored.
                if (autoAddDeviceBufferList.size() > MAX_SEARCH_NUM) {
                    return;
                }
                for (int i = 0; i < nDeviceNum; i++) {
                    RemoteDeviceBean remoteDeviceBean = new RemoteDeviceBean();
                    // trim removes every leading and trailing char at or below space, so NUL
                    // padding in the SDK byte fields is stripped as well.
                    remoteDeviceBean.serailNo = new String(pDeviceInfo.szSerialNo).trim();
                    remoteDeviceBean.machineName = new String(pDeviceInfo.szMachineName).trim();
                    remoteDeviceBean.IP = new String(pDeviceInfo.szIPv4Address).trim();
                    remoteDeviceBean.MAC = new String(pDeviceInfo.szMac).trim();
                    remoteDeviceBean.DeviceType = new String(pDeviceInfo.szDeviceType).trim();
                    remoteDeviceBean.ProtocolType = new String(pDeviceInfo.szProtocol).trim();
                    if (deviceIsNotIn(remoteDeviceBean)) {
                        autoAddDeviceBufferList.add(remoteDeviceBean);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the activity's reference to the callback.
        cbNotify = null;
        // The pending refresh is removed before the handler field is cleared, because the removal
        // goes through that handler.
        mHandler.removeCallbacks(mTimeRefresh);
        mHandler = null;
        // Stop and detach run off the main thread, as the start in refresh does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stop Search
                boolean stopped = false;
                NET_IN_STOP_DEVICE_DISCOVERY stopIn = new NET_IN_STOP_DEVICE_DISCOVERY();
                stopIn.emSubClassID = 0;
                NET_OUT_STOP_DEVICE_DISCOVERY stopOut = new NET_OUT_STOP_DEVICE_DISCOVERY();
                if (LoginManager.getInstance().getDmssLoginHandle() != null) {
                    stopped = INetSDK.StopDeviceDiscovery(LoginManager.getInstance().getDmssLoginHandle().handle, stopIn, stopOut, 5000);
                }
                if (stopped) {
                    LogUtil.d(ChannelAutoAddActivity.class, "SearchPrivateDevice StopDeviceDiscovery Succeed!");
                } else {
                    LogUtil.d(ChannelAutoAddActivity.class, "SearchPrivateDevice StopDeviceDiscovery Failed!" + INetSDK.GetLastError());
                }
                // Detach follows the stop and resets the handle to 0, whether or not the stop
                // succeeded.
                if (lPrivateAttachHandle != 0) {
                    INetSDK.DetachDeviceDiscovery(lPrivateAttachHandle);
                    lPrivateAttachHandle = 0;
                }
            }
        }).start();
    }
}
