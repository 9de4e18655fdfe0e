/*
 * Finds devices on the local network through INetSDK and lists them so one can be picked for
 * adding. refresh() shows the searching state and runs startSearchDevices() on a new thread, which
 * starts the SDK search, waits in 500 ms steps, stops it and posts SEARCHEND_SUCESS to mHandler.
 * While the search runs, TestfSearchDevicesCB.invoke receives each device reply and appends
 * matching, not yet listed devices to the shared deviceArrayList. The handler then shows either
 * the list or the empty view, and a tap on a row passes that device's serial and init flag to
 * AddDeviceGuideActiviy.
 */
package com.velvara.nas_phone.device.add_device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.device.add_device.adapter.SearchDeviceAdapter;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.StringUtility;
import com.velvara.nas_phone.util.UIUtility;

import java.util.ArrayList;

public class AutoSearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mName;
    private ProgressBar mProgressBar;

    private RelativeLayout mContainer;
    private RelativeLayout mNoContainer;
    private ListView mListView;
    private Button mRefresh;
    private LinearLayout mBottom;


    private SearchDeviceAdapter mAdapter;

    private static final int SEARCHEND_SUCESS = 1001;
    private ArrayList<DEVICE_NET_INFO_EX> deviceArrayList;
    /**
     * Created with no Looper, so it binds to the thread that constructs the activity and
     * handleMessage runs there; the search thread reaches the views only by sending it a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs once per search: it restores the title that showSearch(true) replaced, then
                // either sets a new adapter over the current list or, when nothing passed the
                // callback's filter, shows the empty view, which showSearch(false) itself never
                // touches.
                case SEARCHEND_SUCESS: {
                    mName.setText(getResources().getString(R.string.add_device));
                    if (null != deviceArrayList && deviceArrayList.size() > 0) {
                        showSearch(false);
                        mAdapter = new SearchDeviceAdapter(AutoSearchActivity.this, deviceArrayList);
                        mListView.setAdapter(mAdapter);
                    } else{
                        mNoContainer.setVisibility(View.VISIBLE);
                        showSearch(false);
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_search);
        deviceArrayList = new ArrayList<>();
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.activity_auto_search__back);
        mName = (TextView) findViewById(R.id.activity_auto_search__title_name);
        mBack.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.auto_search_img);
        mRefresh = (Button) findViewById(R.id.auto_search_refresh);
        mRefresh.setOnClickListener(this);

        mBottom = (LinearLayout) findViewById(R.id.auto_search_bottom);

        mListView = (ListView) findViewById(R.id.auto_search_lv);
        mContainer = (RelativeLayout) findViewById(R.id.auto_search_container);
        mNoContainer=(RelativeLayout) findViewById(R.id.auto_search_container_no);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // szSerialNo is a byte array and trim() drops leading and trailing characters up
                // to space, NUL bytes included; for text like "X SN:AB12,Y" the serial becomes
                // "AB12", and text without "SN:" is kept whole.
                String serialNo = new String(deviceArrayList.get(position).szSerialNo).trim();
                if (null != serialNo && serialNo.contains("SN:")) {
                    int start = serialNo.indexOf("SN:") + 3;
                    int end = serialNo.indexOf(",", start);
                    // Without a trailing comma the serial runs to the end
                    serialNo = serialNo.substring(start, end == -1 ? serialNo.length() : end);
                }

                boolean isInit = false;

                // Only the last element of the array returned for byInitStatus is read; any value
                // other than 1 sets isInit to true.
                byte[] initStatus = StringUtility.getByteArray(deviceArrayList.get(position).byInitStatus);
                if (initStatus[initStatus.length - 1] != 1) {
                    isInit = true;
                } else {
                    isInit = false;
                }

                LogUtil.d(AutoSearchActivity.class, "onItemClick serialNo:" + serialNo);
                Intent intent = new Intent(AutoSearchActivity.this, AddDeviceGuideActiviy.class);
                intent.putExtra("serial", serialNo);
                intent.putExtra("is_init", isInit);
                // ip_last carries the whole trimmed serial text, taken before the "SN:" extraction
                // above.
                intent.putExtra("ip_last", new String(deviceArrayList.get(position).szSerialNo).trim());

                startActivity(intent);
            }
        });

        // The first search starts as soon as the views are bound.
        refresh();
    }

    /**
     * true shows the progress container with the search title and hides list, bottom bar and empty
     * view; false hides the progress container and shows list and bottom bar, leaving title and
     * empty view to the caller.
     */
    private void showSearch(boolean flag) {
        if (flag) {
            mName.setText(getResources().getString(R.string.auto_search));
            mNoContainer.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.INVISIBLE);
            mBottom.setVisibility(View.GONE);
            mContainer.setVisibility(View.VISIBLE);
        } else {
            mContainer.setVisibility(View.INVISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new list is made before the thread starts, so the callback only fills a fresh list.
     * Results appear only once the handler message arrives.
     */
    private void refresh() {
        showSearch(true);
        deviceArrayList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSearchDevices();
            }
        }).start();
    }

    /**
     * Blocks its thread for about 5.5 s: each pass sleeps 500 ms, and on the 11th pass, when cnt
     * exceeds 10, the search is stopped with the handle StartSearchDevices returned and the
     * handler is signalled. An exception from sleep skips the increment, so that pass is not
     * counted; refresh() therefore runs this off the UI thread.
     */
    public void startSearchDevices() {
        TestfSearchDevicesCB stCb = new TestfSearchDevicesCB();
        // 启动设备搜索
        long lRet = INetSDK.StartSearchDevices(stCb);

        int cnt = 0;
        while (true) {
            // 等待10个循环
            try {
                Thread.sleep(500);
                if (++cnt > 10) {
                    // [停止搜索操作，所有的设备搜索工作结束]
                    INetSDK.StopSearchDevices(lRet);
                    LogUtil.d(AutoSearchActivity.class, "Stop Search Devices");

                    Message msg = mHandler.obtainMessage();
                    msg.what = SEARCHEND_SUCESS;
                    msg.sendToTarget();
                    return;
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (UIUtility.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_auto_search__back:
                finish();
                break;
            case R.id.auto_search_refresh:
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Linear scan comparing the trimmed serial text of each entry; null entries never match.
     * strSerial must not be null, since equals is called on it.
     */
    public boolean HasDeviceSerial(String strSerial) {
        if (null != deviceArrayList && deviceArrayList.size() > 0) {
            for (int i = 0; i < deviceArrayList.size(); i++) {
                String szID = null;
                if (null != deviceArrayList.get(i)) {
                    szID = new String(deviceArrayList.get(i).szSerialNo).trim();
                }
                if (strSerial.equals(szID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with each device reply between StartSearchDevices and StopSearchDevices, adding to
     * the list the handler later shows.
     */
    public class TestfSearchDevicesCB implements CB_fSearchDevicesCB {

        @Override
        public void invoke(DEVICE_NET_INFO_EX pDevNetInfo) {
            LogUtil.d(AutoSearchActivity.class, "TestfSearchDevicesCB szIP:" + new String(pDevNetInfo.szIP).trim() + "--szSerialNo:" + new String(pDevNetInfo.szSerialNo).trim());
            // Only a guard; refresh() has normally set a fresh list already.
            if( null == deviceArrayList ){
                deviceArrayList = new ArrayList<>();
            }

            String deviceType = new String(pDevNetInfo.szDeviceType).trim();
            LogUtil.d(AutoSearchActivity.class, "deviceType:" + deviceType);

            boolean IsNASDeivce = false;
            // A device counts only if its type text contains one of these three markers.
            if (deviceType.indexOf("NAS") != -1 || deviceType.indexOf("DHI") != -1 || deviceType.indexOf("SN1") != -1) {
                IsNASDeivce = true;
            }

            // 过滤数据
            if (!HasDeviceSerial(new String(pDevNetInfo.szSerialNo).trim()) &&
                    !new String(pDevNetInfo.szIP).trim().equals("/0") && IsNASDeivce) {
                // Added only when its serial is not yet listed, its IP text is not "/0" and the
                // type check passed, so a device that replies twice is listed once.
                deviceArrayList.add(pDevNetInfo);
            }

        }

    }
}
