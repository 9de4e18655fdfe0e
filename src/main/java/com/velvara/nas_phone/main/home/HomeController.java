/*
 * Loads the data the home screen needs from the NAS on background threads and hands it to an
 * IHomeView. getUserInfoStatus fetches user info for the current device's user name. If the list
 * is non-empty, it is both shown and stored in LoginManager. getLoginSucessInitData batches three
 * storage requests into one multicall and resolves the workgroup's free space. It then asks the
 * storage device manager instance for device infos to decide disk presence and capacity, trying
 * each network stage at most twice. Sums are computed in onPostExecute on the UI thread and
 * delivered in one showLoginSucessInitData call.
 */
package com.velvara.nas_phone.main.home;

import android.os.AsyncTask;

import com.velvara.nas_phone.bean.CommonMultRequest;
import com.velvara.nas_phone.bean.DeviceInfosDevice;
import com.velvara.nas_phone.bean.DeviceInfosResponse;
import com.velvara.nas_phone.bean.LVInfo;
import com.velvara.nas_phone.bean.MulticallResponseParam;
import com.velvara.nas_phone.manager.GetDataManager;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeController {

    /**
     * Receiver of both tasks' results, fixed in the constructor.
     */
    private IHomeView mHomeView;

    public HomeController(IHomeView iHomeView) {
        mHomeView = iHomeView;
    }

    public void getUserInfoStatus() {
        // A new task is created per call because an AsyncTask instance can be executed only once.
        new GetUserInfoTask().execute();
    }

    public void getLoginSucessInitData() {
        LogUtil.d(HomeController.class,"getLoginSucessInitData is start time:"+ System.currentTimeMillis());
        new LoginSucessInitTask().execute();
    }


    class GetUserInfoTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            LogUtil.d(HomeController.class, "GetUserInfoTask doInBackground is enter");
            // Starts empty, so with no current device the result is an empty list and
            // onPostExecute leaves the view unchanged.
            ArrayList<String> userInfo = new ArrayList<String>();
            if (LoginManager.getInstance().getCurrentDevice() != null) {
                String userName = LoginManager.getInstance().getCurrentDevice().getUserName();
                LogUtil.d(HomeController.class, "GetUserInfoTask doInBackground is enter userName:" + userName);
                userInfo = GetDataManager.getInstance().getUserInfo(userName);
            }
            return userInfo;
        }

        @Override
        protected void onPostExecute(ArrayList<String> userInfo) {
            super.onPostExecute(userInfo);
            LogUtil.d(HomeController.class, "GetUserInfoTask onPostExecute is enter userInfo:" + userInfo);
            // Only a non-empty list updates the view and LoginManager, so a null or empty fetch
            // keeps the earlier values.
            if (userInfo != null && userInfo.size() > 0) {
                mHomeView.showUserInfoStatus(userInfo);
                LoginManager.getInstance().setUserInfo(userInfo);
            }
        }
    }


    class LoginSucessInitTask extends AsyncTask<Void, Void, Void>{
        /**
         * Fields written in doInBackground and read in onPostExecute. AsyncTask makes the
         * background writes visible there, and a new task per call means free and total start at
         * zero every time.
         */
        private ArrayList<LVInfo> lvInfo = new ArrayList<LVInfo>() ;
        private  ArrayList<LVInfo> lvFreeSpace = new ArrayList<LVInfo>() ;
        private long totalSpace;
        private long freeTotalSpace;
        private long free;
        private long total;
        /**
         * Defaults reported unchanged when a call fails: disk present, disk accessible, no
         * formatting needed.
         */
        private boolean hasDisk = true;
        private boolean needFormate = false;
        private boolean hasDiskAccess = true;

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<CommonMultRequest> commonMultRequests = new ArrayList<CommonMultRequest>();
            // The ids 0, 1 and 2 tag each request. Replies are matched by id rather than by
            // position, so their order does not matter.
            commonMultRequests.add(new CommonMultRequest(0,"NASStorage.getLVInfo"));
            commonMultRequests.add(new CommonMultRequest(1,"NASStorage.getLVFreeSpace"));
            commonMultRequests.add(new CommonMultRequest(2,"NASStorage.getWorkGroupMembers"));
            ArrayList<MulticallResponseParam> multicallResponse = GetDataManager.getInstance().multiCall(commonMultRequests);
            if (multicallResponse != null) {
                for (int i = 0; i < multicallResponse.size(); i++) {
                    // For id 2, the first member's Name selects the workgroup whose free space is
                    // fetched. "StoragePool1" is used when the list is empty or that Name is null.
                    if (multicallResponse.get(i).id == 2){
                        ArrayList<LVInfo> response = multicallResponse.get(i).params.list;
                        if (response != null && response.size() > 0 && response.get(0).Name != null) {
                            freeTotalSpace = GetDataManager.getInstance().getWorkGroupFreeSpace(response.get(0).Name);
                        } else {
                            freeTotalSpace = GetDataManager.getInstance().getWorkGroupFreeSpace("StoragePool1");//未取到工作组名称时使用默认的StoragePool1
                        }
                    }else if (multicallResponse.get(i).id == 0){
                        lvInfo = multicallResponse.get(i).params.list;
                        // needFormate is set only when the call succeeded and returned fewer than
                        // two volumes. A successful reply with one volume sets it; a failed reply
                        // with none does not.
                        if (lvInfo == null || lvInfo.size() < 2){
                            if (multicallResponse.get(i).result)
                                needFormate = true;
                        }
                    }else if( multicallResponse.get(i).id == 1){
                        lvFreeSpace = multicallResponse.get(i).params.list;
                    }
                }
            }else {
                // One identical retry when the first multicall returns null. If it is null too,
                // the lists keep their empty defaults and freeTotalSpace stays 0.
                ArrayList<MulticallResponseParam> retryResponse = GetDataManager.getInstance().multiCall(commonMultRequests);
                if (retryResponse != null) {
                    for (int i = 0; i < retryResponse.size(); i++) {
                        if (retryResponse.get(i).id == 2){
                            ArrayList<LVInfo> response = retryResponse.get(i).params.list;
                            if (response != null && response.size() > 0 && response.get(0).Name != null) {
                                freeTotalSpace = GetDataManager.getInstance().getWorkGroupFreeSpace(response.get(0).Name);
                            } else {
                                freeTotalSpace = GetDataManager.getInstance().getWorkGroupFreeSpace("StoragePool1");//未取到工作组名称时使用默认的StoragePool1
                            }
                        }else if (retryResponse.get(i).id == 0){
                            lvInfo = retryResponse.get(i).params.list;
                            if (lvInfo == null || lvInfo.size() < 2){
                                if (retryResponse.get(i).result)
                                    needFormate = true;
                            }
                        }else if( retryResponse.get(i).id == 1){
                            lvFreeSpace = retryResponse.get(i).params.list;
                        }
                    }
                }
            }

            // An instance id of 0 is treated as a failed lookup and is retried once below.
            long instance = GetDataManager.getInstance().getInstanceId("StorageDeviceManager.factory.instance");
            LogUtil.d(HomeController.class,"LoginSucessInitTask 111 instance:"+ instance );
            if (instance != 0) {
                DeviceInfosResponse deviceInfosResponse = GetDataManager.getInstance().getDeviceInfos(instance);
                if (deviceInfosResponse != null && deviceInfosResponse.result == true) {
                    ArrayList<DeviceInfosDevice> deviceInfos = deviceInfosResponse.params.device;
                    LogUtil.d(HomeController.class, "deviceInfos:" + deviceInfos);
                    HashMap<String, Integer> bus = null;
                    if (deviceInfos != null) {
                        // Maps each BUS value to its device's index; when BUS values repeat, the
                        // last index wins.
                        bus = new HashMap<>();
                        for (int i = 0; i < deviceInfos.size(); i++) {
                            bus.put(deviceInfos.get(i).BUS, i);
                        }
                        if (bus != null && bus.containsKey("SATA")) {
                            // Capacity is divided by 1048576 and truncated; for example,
                            // 3,000,000,000 becomes 2861.
                            totalSpace = (long) (deviceInfos.get(bus.get("SATA")).Capacity / 1024.0 / 1024);
                            hasDisk = true;
                        } else {
                            hasDisk = false;
                        }
                    } else {
                        hasDisk = false;
                    }
                } else if (deviceInfosResponse != null && deviceInfosResponse.result == false
                        && deviceInfosResponse.error != null && deviceInfosResponse.error.code == 285278249) {
                    hasDiskAccess = false;
                }
            }else {
                long retryInstanceId = GetDataManager.getInstance().getInstanceId("StorageDeviceManager.factory.instance");
                LogUtil.d(HomeController.class,"LoginSucessInitTask 222 instance:"+ retryInstanceId );
                if (retryInstanceId != 0) {
                    DeviceInfosResponse deviceInfosResponse = GetDataManager.getInstance().getDeviceInfos(retryInstanceId);
                    if (deviceInfosResponse != null && deviceInfosResponse.result == true) {
                        ArrayList<DeviceInfosDevice> deviceInfos = deviceInfosResponse.params.device;
                        LogUtil.d(HomeController.class, "deviceInfos:" + deviceInfos);
                        HashMap<String, Integer> bus = null;
                        if (deviceInfos != null) {
                            bus = new HashMap<>();
                            for (int i = 0; i < deviceInfos.size(); i++) {
                                bus.put(deviceInfos.get(i).BUS, i);
                            }
                            if (bus != null && bus.containsKey("SATA")) {
                                totalSpace = (long) (deviceInfos.get(bus.get("SATA")).Capacity / 1024.0 / 1024);
                                hasDisk = true;
                            } else {
                                hasDisk = false;
                            }
                        } else {
                            hasDisk = false;
                        }
                    } else if (deviceInfosResponse != null && deviceInfosResponse.result == false
                            && deviceInfosResponse.error != null && deviceInfosResponse.error.code == 285278249) {
                        hasDiskAccess = false;
                    }
                }else
                {
                    // When both instance lookups return 0, needFormate is cleared even if the
                    // volume list had set it.
                    needFormate = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A null params list from a reply makes the field null; null lists are not stored in
            // LoginManager.
            if (lvInfo != null) {
                LoginManager.getInstance().setmLvInfo(lvInfo);
            }
            if (lvFreeSpace != null) {
                LoginManager.getInstance().setmLvFreeSpace(lvFreeSpace);
            }
            if(lvInfo != null && lvInfo.size() > 0){
                for (int i = 0; i < lvInfo.size(); i++) {
                    // total is the sum of TotalSpace over all volumes and free the sum of
                    // FreeSpace. Both stay in the server's units, while totalSpace is the
                    // converted device capacity.
                    total += lvInfo.get(i).TotalSpace;
                }
            }

            if(lvFreeSpace != null && lvFreeSpace.size() > 0){
                for (int i = 0; i < lvFreeSpace.size(); i++) {
                    free += lvFreeSpace.get(i).FreeSpace;
                }
            }
            if (mHomeView != null) {
                LogUtil.d(HomeController.class,"getLoginSucessInitData is end time:"+ System.currentTimeMillis());
                mHomeView.showLoginSucessInitData(hasDisk, needFormate, totalSpace, freeTotalSpace, free, total, hasDiskAccess);
            }
        }
    }
}
