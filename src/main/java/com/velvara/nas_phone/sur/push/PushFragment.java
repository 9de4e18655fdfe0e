/*
 * Shows the alarm messages stored for the current device, and lets the user view one, delete one
 * or delete them all. The settings button opens PushActivity. When that screen returns a changed
 * channel list, startPush registers or cancels motion-alarm pushes on a worker thread, then saves
 * the chosen channels on the device as JSON alarm info, which PushActivity reads back. The
 * messages field is replaced on each reload and read directly by the adapter. The registration id
 * and the push-update flag are kept in a shared preferences file and read back in initData.
 */
package com.velvara.nas_phone.sur.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.widget.CustomDialog;
import com.velvara.nas_phone.widget.PullToRefreshListView;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置
 */

public class PushFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mDelete;
    private ImageView mSetting;
    private RelativeLayout mNoContent;
    private PullToRefreshListView mListView;
    private MessageAdapter adapter;
    /**
     * Replaced wholesale by initMessageData. MessageAdapter reads this field directly, so each
     * reload must be followed by notifyDataSetChanged.
     */
    private List<Messages> messages;
    private Handler handler;
    private Thread mStartPushThread;
    private CustomDialog mDeleteDeviceDialog;
    private CustomDialog mShowMessageDialog;

    /**
     * Registration id read from preferences, cleared once it is older than 30 days, and replaced
     * by the worker in startPush.
     */
    private String REGISITERID = null;
    private static final String PUSHUPDATE = "push_update";
    private static final String PRETIME = "time";
    /**
     * Becomes true, and is saved to preferences, once a registration id has been obtained. It
     * decides the second argument to getRegisterID.
     */
    private boolean mHasPushUpdate = false;
    private static final int PERIOD = 1000;
    /**
     * Request code for PushActivity; onActivityResult acts only on this code.
     */
    private static final int REGISTER_CHANNEL = 101;

    private static final String PREFERENCE = "com.google.android.c2dm";
    private static final String PREKEY = "dm_registration";
    /**
     * Set when the view is being torn down, so a worker still running skips its failure toast.
     */
    private boolean mIsDestroy = false;

    /**
     * Each push type listed here gets the same channel list in getPushMap.
     */
    private List<String> mPushTypeList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(false);
        handler = new Handler();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_manager, container, false);
        // initMessageData runs before initView, so mNoContent is still null and it returns before
        // touching views; initView then sets the delete icon itself.
        initData();
        initMessageData();
        initView(view);
        return view;
    }

    private void initData() {
        SharedPreferences sharedPreferences = getActivity().
                getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
        REGISITERID = sharedPreferences.getString(PREKEY, null);
        mHasPushUpdate = sharedPreferences.getBoolean(PUSHUPDATE, false);
        // With no stored time, the default is now, so the id is never treated as expired.
        long time = sharedPreferences.getLong(PRETIME, System.currentTimeMillis());
        long currentTime = System.currentTimeMillis();

        // 30 days is 2,592,000,000 ms. A time stored 31 days ago gives a positive difference,
        // which clears the id; one stored 29 days ago does not.
        long overTime = 1000L * 24 * 60 * 60 * 30; //30天后注册码失效
        if (currentTime - time - overTime > 0) {  //注册码过期，重新注册
            REGISITERID = null;
        }
        mPushTypeList.add("VideoMotion");
    }

    private void initView(View view) {
        view.findViewById(R.id.activity_sur_menu).setOnClickListener(this);

        mNoContent = (RelativeLayout) view.findViewById(R.id.activity_download_nocontent);
        mSetting = (ImageView) view.findViewById(R.id.activity_sur_setting);
        mSetting.setEnabled(true);
        mSetting.setOnClickListener(this);
        mDelete = (ImageView) view.findViewById(R.id.activity_sur_delete);
        mDelete.setOnClickListener(this);

        mListView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
        adapter = new MessageAdapter(getActivity());
        mListView.setAdapter(adapter);

        // Reloads from the database at once and ends the refresh animation 500 ms later.
        mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initMessageData();
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 500);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Messages item = (Messages) parent.getItemAtPosition(position);
                // Channel numbers are zero-based in storage and shown one-based, so channel 0
                // appears as 1.
                showMessageDialog(item.getAlarmTime(), item.getChannelNum() + 1);
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Messages item = (Messages) parent.getItemAtPosition(position);
                delete(item);
                return true;
            }
        });

        updateDeleteIcon();
    }

    private void updateDeleteIcon() {
        // The delete-all icon looks enabled only when there are messages; deleteAll checks the
        // list again on its own.
        if (messages != null && messages.size() > 0) {
            mDelete.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_selector));
        } else {
            mDelete.setImageDrawable(getResources().getDrawable(R.drawable.common_softkey_delete_d));
        }
    }


    private void showMessageDialog(String time, int channel) {
        // Built anew on each tap, and the field keeps the latest dialog so the confirm button can
        // dismiss it.
        final View layout = View.inflate(mContext, R.layout.dialog_message, null);
        TextView btnConfirm = (TextView) layout.findViewById(R.id.dialog_message_confirm);
        TextView text = (TextView) layout.findViewById(R.id.dialog_message_message);
        text.setText(String.format(getString(R.string.message_toast), time, channel));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowMessageDialog.dismiss();
            }
        });
        mShowMessageDialog = new CustomDialog(mContext, 0, 0, layout, R.style.settings_style);
        mShowMessageDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    private void refreshList() {
        // Skips the reload while the fragment has no context.
        if (getContext() != null) {
            initMessageData();
            adapter.notifyDataSetChanged();
        }
    }

    private void initMessageData() {
        if (LoginManager.getInstance().getCurrentDevice() == null) {
            messages = new ArrayList<>();
        } else {
            // Messages are looked up by the current device's name.
            messages = MessagesManager.instance().getMessageByName(LoginManager.getInstance().getCurrentDevice().getDeviceName());
        }

        // The no-content view is shown for an empty list and hidden otherwise.
        if (mNoContent == null) return;

        // A null result hides the no-content view; only an empty list shows it.
        if (messages != null && messages.size() == 0) {
            mNoContent.setVisibility(View.VISIBLE);
        } else {
            mNoContent.setVisibility(View.GONE);
        }
        updateDeleteIcon();
    }

    private void delete(final Messages messages) {
        View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
        ((TextView) (view.findViewById(R.id.dialog_delete_message))).setText(R.string.delete_tip);
        final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDeviceDialog.dismiss();
                // Removes one message by id, then reloads the list 200 ms later.
                MessagesManager.instance().deleteMessageByID(messages.getId());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initMessageData();
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDeviceDialog.dismiss();
            }
        });
        mDeleteDeviceDialog = new CustomDialog(getActivity(), 0, 0, view, R.style.settings_style);
        mDeleteDeviceDialog.show();
    }

    private void deleteAll() {
        // An empty list opens no dialog. A null list still opens it.
        if (messages != null && 0 == messages.size()) {
        } else {
            View view = View.inflate(getActivity(), R.layout.dialog_delete, null);
            ((TextView) (view.findViewById(R.id.dialog_delete_message))).setText(R.string.delete_all_message_tip);
            final TextView sure = (TextView) view.findViewById(R.id.dialog_delete_confirm);
            TextView cancel = (TextView) view.findViewById(R.id.dialog_delete_cancel);

            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                    // Deleting needs the device name, so without a current device the dialog just
                    // closes.
                    if (LoginManager.getInstance().getCurrentDevice() != null) {
                        MessagesManager.instance().deleteAllMessage(LoginManager.getInstance().getCurrentDevice().getDeviceName());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initMessageData();
                                adapter.notifyDataSetChanged();
                            }
                        }, 200);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDeleteDeviceDialog.dismiss();
                }
            });
            mDeleteDeviceDialog = new CustomDialog(getActivity(), 0, 0, view, R.style.settings_style);
            mDeleteDeviceDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PushActivity sends RESULT_OK only when the selection changed, so an unchanged choice
        // never reaches startPush.
        if (requestCode == REGISTER_CHANNEL && resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> ids = data.getIntegerArrayListExtra("result");
            // Null or empty ids become an empty list, which getPushMap turns into an empty map, so
            // startPush cancels pushes.
            if (ids == null || ids.size() == 0) {
                // 关闭推送
                startPush(new ArrayList<Integer>());
            } else {
                startPush(ids);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sur_menu:
                getActivity().finish();
                break;
            case R.id.activity_sur_setting:
                Intent intent = new Intent();
                intent.setClass(mContext, PushActivity.class);
                // The answer comes back in onActivityResult under REGISTER_CHANNEL.
                startActivityForResult(intent, REGISTER_CHANNEL);
                break;
            case R.id.activity_sur_delete:
                deleteAll();
                break;
            default:
                break;
        }
    }

    private void startPush(final ArrayList<Integer> pushChannelId) {
        /**
         *  pushChannelId.length = 0, 关闭所有通道的移动侦测推送
         *  pushChannelId.length > 0, 只推送指定通道的移动侦测
         */
// 推送注册
        final HashMap<String, ArrayList<Integer>> pushMap = getPushMap(pushChannelId);
        showProgressDialog(getString(R.string.common_msg_wait), false);
        // Taken here, so the worker still has it if the view is torn down while it runs.
        final Activity activity = getActivity();
        mStartPushThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes true until a registration id has been recorded, and false after.
                REGISITERID = PushHelper.instance().getRegisterID(activity, mHasPushUpdate ? false : true);
                if (REGISITERID == null) {
                    showToast(R.string.push_subscribe_failed);
                    hindProgressDialog();
                    return;
                }

                Log.d("C2DM", "register id obtained");

                SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCE,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The flag is saved to preferences and also set on the field, so later calls in
                // this fragment pass false without reading preferences again.
                editor.putBoolean(PUSHUPDATE, true);
                mHasPushUpdate = true;
                editor.commit();
                // 推送开启
                Device loginDevice = LoginManager.getInstance().getCurrentDevice();
                if (loginDevice == null) {
                    Log.i("C2DM", "device null");
                    hindProgressDialog();
                    showToast(R.string.push_push_failed);
                    return;
                }


                LoginHandle loginHandle = LoginModule.instance().getLoginHandle(loginDevice);
                // A handle of 0 means the device has no usable login, so no push request is sent.
                if (loginHandle.handle == 0) {
                    Log.i("C2DM", "login error");
                    hindProgressDialog();
                    showToast(R.string.push_push_failed);
                    return;
                }

                boolean pushResult = false;
                if (pushMap.size() == 0) {
                    pushResult = PushHelper.instance().stopPushAlarm(loginHandle.handle, REGISITERID);
                } else {
                    // Registers the given id for every type and channel in pushMap, passing
                    // 500654080L unchanged together with the device's uid and name.
                    pushResult = PushHelper.instance().startPushAlarm(
                            loginHandle.handle,
                            REGISITERID,
                            500654080L,
                            pushMap,
                            loginDevice.getUid(),
                            loginDevice.getDeviceName());
                }

                if (pushResult) {
                    Log.i("C2DM", "sok");
                    // Only a successful call saves the new selection, and the JSON written here is
                    // what PushActivity reads as the starting selection. After a failure the old
                    // alarm info stays.
                    loginDevice.setAlarmInfo(pushMap2Json(pushMap));
                    DeviceManager.instance().updateDevice(loginDevice);
                    hindProgressDialog();
                    if (pushMap.size() == 0) {
                        showToast(R.string.push_push_cancel_sucess);
                    } else {
                        showToast(R.string.push_push_sucess);
                    }
                } else {
                    // Only the failure toast checks mIsDestroy; the success toasts are shown even
                    // after the view has gone.
                    if (!mIsDestroy) {
                        showToast(R.string.push_push_failed);
                    }
                    hindProgressDialog();
                }
            }
        });
        mStartPushThread.start();
    }

    /**
     * Maps each type to the same list object. For example, ids [1, 3] give {"VideoMotion": [1,
     * 3]}, and null or empty ids give an empty map.
     */
    private HashMap<String, ArrayList<Integer>> getPushMap(ArrayList<Integer> pushChannelId) {
        HashMap<String, ArrayList<Integer>> pushMap = new HashMap<String, ArrayList<Integer>>();
        if (pushChannelId == null || pushChannelId.size() == 0) {
        } else {
            for (String type : mPushTypeList) {
                pushMap.put(type, pushChannelId);
            }
        }
        return pushMap;
    }

    /**
     * Turns the map into an array of objects, for example
     * [{"type":"VideoMotion","channels":[1,3]}]. An empty map gives "[]", which PushActivity reads
     * as no channels selected.
     */
    private String pushMap2Json(HashMap<String, ArrayList<Integer>> pushMap) {
        JSONArray array = new JSONArray();
        try {
            Iterator<Map.Entry<String, ArrayList<Integer>>> iterator = pushMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = iterator.next();
                JSONObject object = new JSONObject();
                object.put("type", entry.getKey());
                JSONArray channels = new JSONArray(entry.getValue());
                object.put("channels", channels);
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    public void onDestroyView() {
        // Set before the wait, so a worker ending while the view is torn down skips its failure
        // toast.
        mIsDestroy = true;
        if (mStartPushThread != null && mStartPushThread.isAlive()) {
            try {
                // A push that ends soon finishes before the view is torn down. The wait is kept
                // well under the system's five seconds for an unresponsive app; a worker still
                // running goes on without the view.
                mStartPushThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        hindProgressDialog();
        super.onDestroyView();
    }

    /**
     * Reads the fragment's messages field live rather than holding a copy.
     */
    private class MessageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public MessageAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            return messages == null ? 0 : messages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.push_message_item, null);
                holder.AlarmChannel = (TextView) convertView.findViewById(R.id.push_channelnum);
                holder.AlarmTime =(TextView) convertView.findViewById(R.id.push_time);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            Messages msg = messages.get(position);
            // Shows the stored zero-based channel number plus one.
            holder.AlarmChannel.setText("channel " + (msg.getChannelNum() + 1));
            holder.AlarmTime.setText(msg.getAlarmTime());
            return convertView;
        }
        
        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        class ViewHolder{
            TextView AlarmChannel;
            TextView AlarmTime;
        }
    }
}
