/*
 * Shows a full-screen list of the current device's remote cameras so the user can pick channels to
 * preview, or rename, delete or add cameras. The caller passes the already open channel ids, a
 * mode ("multiopen" or "singleopen") and a source as intent extras. Each onResume starts
 * UpdateChannelAsyncTask, which loads cameras, their states and credentials in the background and
 * pairs them by position with the local Channel records. It then rebuilds mListElement and
 * mSelectListElement and a fresh adapter. The chosen channels go back through setResult, either as
 * a "gIds" id list with result code 1 or, in single mode, as one channel's id, number and name
 * with RESULT_OK.
 */
package com.velvara.nas_phone.sur.preview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.sur.bean.CameraState;
import com.velvara.nas_phone.sur.preview.bean.Camera;
import com.velvara.nas_phone.sur.preview.bean.ListElement;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.widget.CustomDialog;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the rename screen's result apart from the add
     * screen's.
     */
    private static final int EDIT_CHANNEL_CODE = 10001;
    private static final int ADD_CHANNEL_CODE = 10002;

    private ExpandableListView mChannelListView;
    private ChannelListExpandAdapter mChannelAdapter;
    //所有的列表数据
    private List<ListElement> mListElement = new ArrayList<>();
    //选中状态的列表数据
    private List<ListElement> mSelectListElement = new ArrayList<>();
    private Button mStartPreviewBtn;
    private Button mAddChannelBtn;
    private CustomDialog mDeleteChannelDialog;
    /**
     * Channel ids from the "openChannels" extra; isChannelSelected scans this list to preselect
     * rows and to reject already open channels.
     */
    private ArrayList<Integer> mOpendList;
    /**
     * "multiopen" or "singleopen"; it picks the int handed to the adapter (4 or 0), the visible
     * button bar and what a group click does.
     */
    private String mType;
    /**
     * Local channel records for the current device, paired with the remote camera list by index,
     * not by id.
     */
    private List<Channel> channelList = new ArrayList<>();
    /**
     * Kept when a rename starts, so the EDIT_CHANNEL_CODE result can report that element's channel
     * id.
     */
    private ListElement mCurrentEditListElement;
    private String mSource;
    /**
     * Extra key read from the add screen's result intent.
     */
    public static final String ADD_CHANNEL_SELECT_CHANNEL = "select_channel";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_channel_list);
        getWindow().setBackgroundDrawable(null);

        mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        mType = getIntent().getStringExtra("type");
        mSource = getIntent().getStringExtra("source");
        // Only wires views here; the data is loaded in onResume, so it also reloads after
        // returning from any child screen.
        intView();
    }

    private void initData() {
        // Multi mode passes 4 and single mode passes 0 to the task, which forwards it to the
        // adapter; any other type loads nothing.
        if (mType != null && mType.equals("multiopen")) {// 分屏模式，可以选多个通道
            new UpdateChannelAsyncTask().execute(4);
        } else if (mType != null && mType.equals("singleopen")) {// 单屏模式，只能选一个通道
            new UpdateChannelAsyncTask().execute(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void intView() {
        findViewById(R.id.pop_menu).setOnClickListener(this);
        mChannelListView = (ExpandableListView) findViewById(R.id.pop_listview);
        mStartPreviewBtn = (Button) findViewById(R.id.pop_btn_start_preview);
        mStartPreviewBtn.setOnClickListener(this);
        mAddChannelBtn = (Button) findViewById(R.id.pop_btn_add_channel);
        mAddChannelBtn.setOnClickListener(this);
        // Single mode hides the preview/add button bar and shows the other container, since a tap
        // on a group ends the selection there.
        if (mType != null && mType.equals("singleopen")) {
            findViewById(R.id.pop_btn_container).setVisibility(View.GONE);
            findViewById(R.id.pop_btn_view_container).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_menu:
                finish();
                break;
            case R.id.pop_btn_add_channel:
                Intent intent = new Intent(this, ChannelAddActivity.class);
                startActivityForResult(intent, ADD_CHANNEL_CODE);
                break;
            // Sends back the ids of every selected row in mSelectListElement order, which is the
            // order rows were toggled on after the initial preselection.
            case R.id.pop_btn_start_preview:
                ArrayList<Integer> channelIDs = getSelectedChannels();
                Intent data = new Intent();
                data.putIntegerArrayListExtra("gIds", channelIDs);
                // Result code 1 is a custom value rather than RESULT_OK (-1), so the caller has to
                // check for 1.
                setResult(1, data);
                finish();
                break;
            default:
                break;
        }
    }

    private ArrayList<Integer> getSelectedChannels() {
        ArrayList<Integer> selectedChannels = new ArrayList<>();
        for (int i = 0; i < mSelectListElement.size(); i++) {
            selectedChannels.add(mSelectListElement.get(i).channel.getId());
        }
        return selectedChannels;
    }

    //判断某通道是否已经选中
    private boolean isChannelSelected(int channelId) {
        // Each Integer is unboxed for the == comparison, so ids compare by value and not by
        // reference.
        for (Integer i : mOpendList) {
            if (i == channelId) {
                return true;
            }
        }
        return false;
    }

    /**
     * pos is captured by the confirm listener. The dialog is kept in a field so both buttons can
     * dismiss it, and confirm dismisses before starting the delete.
     */
    private void showDeleteChannelDialog(int pos) {
        View view = View.inflate(this, R.layout.dialog_delete, null);
        TextView sure = (TextView) view
                .findViewById(R.id.dialog_delete_confirm);
        TextView cancel = (TextView) view
                .findViewById(R.id.dialog_delete_cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteChannelDialog.dismiss();
                deleteChannel(pos);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteChannelDialog.dismiss();
            }
        });
        mDeleteChannelDialog = new CustomDialog(this, 0, 0, view, R.style.settings_style);
        mDeleteChannelDialog.show();
    }

    private void deleteChannel(int pos) {
        new DeleteChannelAsyncTask().execute(pos);
    }

    /**
     * Deletes the camera at a list position on a background thread, then removes the row from both
     * lists on the UI thread if the delete succeeded.
     */
    class DeleteChannelAsyncTask extends AsyncTask<Integer, Void, Boolean>{
        private int pos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            // Stored in a field because onPostExecute needs the same position to update the lists.
            pos = integers[0];
            return ChannelDataManager
                    .getInstance()
                    .deleteRemoteDevice(mListElement.get(pos).getCamera(), mListElement.get(pos).getCamera().UniqueChannel);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LogUtil.d(DeviceListActivity.class, "DeleteChannelAsyncTask onPostExecute result:" + result);
            hideProgressDialog();
            if (result) {
                // The selection entry is removed first because it is looked up through
                // mListElement.get(pos), which points at another row once the element at pos is
                // gone.
                mSelectListElement.remove(mListElement.get(pos));
                mListElement.remove(pos);
                mChannelAdapter.notifyDataSetChanged();
                // After removal, pos refers to the row that moved up into that slot, so that group
                // is the one collapsed.
                mChannelListView.collapseGroup(pos);

                // The add button is disabled when exactly four rows are loaded, so a successful
                // delete enables it again.
                mAddChannelBtn.setEnabled(true);
            } else {// 删除失败
                Toast.makeText(DeviceListActivity.this,
                        getResources().getString(R.string.delete_fail),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Rebuilds the camera rows from fresh remote data and then recreates the adapter and every
     * list listener.
     */
    class UpdateChannelAsyncTask extends AsyncTask<Integer, Void, Void>{
        private int type;
        /**
         * Stays null when login, data or size checks fail; onPostExecute then keeps the previous
         * rows.
         */
        private List<ListElement> elements;
        private List<ListElement> selected = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(false);
            // Selections made by tapping are dropped; they are rebuilt only from mOpendList by the
            // background pass.
            mSelectListElement.clear();
        }

        @Override
        protected Void doInBackground(Integer... params) {
            if (isCancelled()) {
                return null;
            }

            type = params[0];
            // With no current device or login handle nothing is fetched, and onPostExecute just
            // rebuilds the adapter on the old rows.
            if (LoginManager.getInstance().getCurrentDevice() != null && LoginManager.getInstance().getDmssLoginHandle() != null) {
                ArrayList<Camera> remoteDevices = ChannelDataManager.getInstance().getRemoteDevices();
                ArrayList<CameraState> cameraState = ChannelDataManager.getInstance().getCameraState();
                if (remoteDevices != null) {
                    // Collects every camera's UniqueChannel so the credentials for all of them
                    // come from one getRemoteDevice call.
                    JSONArray channelArray = new JSONArray();
                    for (int i = 0; i < remoteDevices.size(); i++) {
                        channelArray.put(remoteDevices.get(i).UniqueChannel);
                    }
                    List<Camera> remoteDevicePassword = ChannelDataManager.getInstance().getRemoteDevice(channelArray);
                    if (remoteDevicePassword != null) {
                        for (int i = 0; i < remoteDevicePassword.size(); i++) {
                            // Copies Password and UserName onto each camera whose DeviceID
                            // matches. All pairs are compared, so 3 credentials against 4 cameras
                            // makes 12 checks, and a later duplicate DeviceID overwrites an
                            // earlier one.
                            for (int j = 0; j < remoteDevices.size(); j++) {
                                if (remoteDevicePassword.get(i) != null && remoteDevicePassword.get(i).DeviceID != null && remoteDevices.get(j) != null
                                        && remoteDevicePassword.get(i).DeviceID.equals(remoteDevices.get(j).DeviceID)) {
                                    remoteDevices.get(j).DeviceInfo.Password = remoteDevicePassword.get(i).DeviceInfo.Password;
                                    remoteDevices.get(j).DeviceInfo.UserName = remoteDevicePassword.get(i).DeviceInfo.UserName;
                                }
                            }
                        }
                    }
                }
                channelList = ChannelManager.instance().getChannelsByDid(LoginManager.getInstance().getCurrentDevice().getId());
                // With no stored channels, names are queried through the login handle and saved
                // only when ret is 0, then the records are read again.
                if (channelList == null || channelList.size() <= 0) {
                    List<String> channelNames = new ArrayList<>();
                    int ret = ChannelNameModule.instance().getChannelNames(
                            LoginManager.getInstance().getDmssLoginHandle(),
                            -1,
                            channelNames);
                    if (ret == 0) {
                        ChannelManager.instance().updateChannelNames(LoginManager.getInstance().getCurrentDevice().getId(),
                                channelNames.toArray(new String[channelNames.size()]));
                    }
                    channelList = ChannelManager.instance().getChannelsByDid(LoginManager.getInstance().getCurrentDevice().getId());
                }
                // Index i reads channelList and cameraState too, so both need at least as many
                // entries as remoteDevices. With 4 cameras and 3 channels no rows are built.
                if (remoteDevices != null && cameraState != null && channelList != null
                        && channelList.size() >= remoteDevices.size() && cameraState.size() >= remoteDevices.size()) {
                    elements = new ArrayList<>();
                    for (int i = 0; i < remoteDevices.size(); i++) {
                        // Skipped (null or disabled) cameras still use up their index, so camera 3
                        // always pairs with channel 3 and state 3 even when camera 2 is left out.
                        if (remoteDevices.get(i) != null && remoteDevices.get(i).Enable) {
                            ListElement element = new ListElement();
                            element.setSelect(isChannelSelected(channelList.get(i).getId()));
                            element.setCamera(remoteDevices.get(i));
                            element.setConnectionState(cameraState.get(i).connectionState);
                            element.setChannel(channelList.get(i));
                            element.setRemoteChannel(remoteDevices.get(i).Channel);
                            elements.add(element);
                            if (element.isSelect()) {
                                selected.add(element);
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
            hideProgressDialog();
            // The old rows are replaced only when a list was built, so a failed load keeps what
            // was shown.
            if (elements != null) {
                mListElement.clear();
                mListElement.addAll(elements);
            }
            mSelectListElement.addAll(selected);
            // A new adapter is made on every load, which is why all listeners are attached again
            // below.
            mChannelAdapter = new ChannelListExpandAdapter(DeviceListActivity.this, mListElement, type);
            mChannelListView.setAdapter(mChannelAdapter);
            mChannelAdapter.setOnClickChannelListListener(new ChannelListExpandAdapter.OnChannelListApapterClickListener() {

                @Override
                public void onClickSelectChannel(int pos) {
                    LogUtil.d(DeviceListActivity.class, "onClickSelectChannel pos:" + pos);
                    // Flips the row's flag and adds or removes the same object in
                    // mSelectListElement so the two lists stay in step.
                    if (mListElement.get(pos).isSelect()) {
                        mListElement.get(pos).setSelect(false);
                        mSelectListElement.remove(mListElement.get(pos));
                    } else {
                        mListElement.get(pos).setSelect(true);
                        mSelectListElement.add(mListElement.get(pos));
                    }
                    mChannelAdapter.setData(mListElement);
                }

                @Override
                public void onOpenOrCloseFolder(int pos) {
                    LogUtil.d(DeviceListActivity.class, "onOpenOrCloseFolder pos:" + pos);
                    // Expanding a group first collapses every group, so at most one row is open at
                    // a time.
                    if (mChannelListView.isGroupExpanded(pos)) {
                        mChannelListView.collapseGroup(pos);
                        mListElement.get(pos).setExpanded(false);
                    } else {
                        for (int i = 0; i < mListElement.size(); i++) {
                            mChannelListView.collapseGroup(i);
                            mListElement.get(i).setExpanded(false);
                        }
                        mChannelListView.expandGroup(pos);
                        mListElement.get(pos).setExpanded(true);
                    }
                    mChannelAdapter.setData(mListElement);
                }

                @Override
                public void onRenameChannel(int pos) {
                    LogUtil.d(DeviceListActivity.class, "onRenameChannel pos:" + pos);
                    mCurrentEditListElement = mListElement.get(pos);
                    Intent intent = new Intent(DeviceListActivity.this, ChannelManagerActivity.class);
                    // The cast needs ListElement to implement Parcelable; otherwise it throws
                    // ClassCastException at runtime.
                    intent.putExtra("edit_listelement", (Parcelable) mListElement.get(pos));
                    intent.putExtra("Edit_type", "Edit_channel");
                    startActivityForResult(intent, EDIT_CHANNEL_CODE);
                }

                @Override
                public void onDeleteChannel(int pos) {
                    LogUtil.d(DeviceListActivity.class, "onDeleteChannel pos:" + pos);
                    showDeleteChannelDialog(pos);
                }

            });
            // Returning true consumes the click, so the list never toggles expansion itself;
            // expansion goes only through onOpenOrCloseFolder. In multi mode a tap on an unopened
            // channel does nothing here.
            mChannelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long l) {
                    LogUtil.d(DeviceListActivity.class, "setOnGroupClickListener pos:" + pos);
                    if (isChannelSelected(mListElement.get(pos).getChannel().getId())) {
                        showToast(R.string.preview_chn_already_open);
                    } else {
                        if (mType != null && mType.equals("singleopen")) {
                            Intent data = new Intent();
                            data.putExtra("channelId", mListElement.get(pos).getChannel().getId());
                            data.putExtra("channelNum", mListElement.get(pos).getChannel().getNum());
                            data.putExtra("channelName", mListElement.get(pos).getChannel().getName());
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                    return true;
                }
            });
            mChannelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    LogUtil.d(DeviceListActivity.class, "mChannelListView onItemClick pos:" + pos);
                }
            });
            // Exactly four rows disables adding; the delete task enables it again.
            if (mListElement != null && mListElement.size() == 4) {
                mAddChannelBtn.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful rename closes this screen and returns only the edited channel's id as
            // "gIds" with code 1. If no element was remembered, the list is empty.
            case EDIT_CHANNEL_CODE:
                LogUtil.d(DeviceListActivity.class, "onActivityResult EDIT_CHANNEL_CODE");
                if (resultCode == RESULT_OK) {
                    ArrayList<Integer> selectedChannels = new ArrayList<>();
                    if (mCurrentEditListElement != null && mCurrentEditListElement.channel != null) {
                        selectedChannels.add(mCurrentEditListElement.channel.getId());
                    }
                    LogUtil.d(DeviceListActivity.class, "onActivityResult selectedChannels:" + selectedChannels.size());
                    Intent intent = new Intent();
                    intent.putIntegerArrayListExtra("gIds", selectedChannels);
                    setResult(1, intent);
                    finish();
                }
                break;
            // The returned channel number is only logged. The list is reloaded with 4 whatever the
            // current mode, and the onResume that follows loads it again.
            case ADD_CHANNEL_CODE:
                if (resultCode != RESULT_OK) {
                    return;
                }
                int channelNum = data.getIntExtra(ADD_CHANNEL_SELECT_CHANNEL, 0);
                LogUtil.d(DeviceListActivity.class, "onActivityResult RESULT_OK " + channelNum);
                new UpdateChannelAsyncTask().execute(4);
                break;
        }
    }

    /**
     * Asks the device for all channel names through the given handle, synchronously on the
     * caller's thread, and stores them for that device only when the call returns 0.
     */
    public void updateCurrentChannelList(Device mCurrentDevice,
                                         LoginHandle loginHandle) {

        if (mCurrentDevice != null && loginHandle != null) {
            List<String> channelNames = new ArrayList<>();
            int ret = ChannelNameModule.instance().getChannelNames(
                    loginHandle, -1, channelNames);
            if (ret == 0) {
                ChannelManager.instance().updateChannelNames(
                        mCurrentDevice.getId(),
                        channelNames.toArray(new String[channelNames.size()]));
            }
        }
    }
}
