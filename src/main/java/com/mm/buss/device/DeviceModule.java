/*
 * Converts device records to and from a compact QR payload. On the way out it builds a JSON array
 * of devices, compresses it and Base64-encodes it; on the way in it decodes, decompresses and
 * parses the array. Both parse methods walk the decoded devices and mark those whose type differs
 * from the filter. They skip devices the store already holds. For each new device they add it,
 * reset the subscribe flag on type-1 door devices, and create one default-named channel under the
 * latest "devices" sequence id. The two parse methods run the same steps and differ only in how
 * they report results: a flat id list, or a map keyed 0, -1 and -11.
 */
package com.mm.buss.device;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.DoorDevice;
import com.mm.logic.utility.Base64;
import com.mm.logic.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceModule {

    private static DeviceModule mModule;

    private DeviceModule() {



    }

    /**
     * Creates the shared instance on the first call; the object carries no state of its own, since
     * all data lives in the DeviceManager, DBHelper and ChannelManager singletons.
     */
    public static DeviceModule instance() {
        if (mModule == null) {
            mModule = new DeviceModule();
        }
        return mModule;
    }
    /**
     * Builds the QR string: the devices as a JSON array, compressed and Base64 encoded.
     * Returns null for an empty list or when encoding fails.
     * */

    public String creatQRCodeString(ArrayList<Device> devicesList) {
        // An empty list returns null before any encoding, so callers must handle null both here
        // and when compression fails below.
        if(devicesList.isEmpty()){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        try {
            // A JSONException from one device ends the loop, so only the devices converted before
            // it reach the array; a null from deviceToJsonObject just skips that device.
            for(int i =0;i< devicesList.size();i++){
                Device device = devicesList.get(i);
                jsonObject = StringUtility.deviceToJsonObject(device);
                if(jsonObject != null){
                    // Putting at index length() appends, keeping the devices in list order.
                    jsonArray.put(jsonArray.length(),jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = jsonArray.toString();
        LogHelper.d("zip", "压缩前的数据:"+result+",长度：" + result.getBytes().length, null);
        String zipString = null;
        byte[] bytes;
        try {
            // The JSON is compressed as UTF-8 bytes and then Base64-encoded, so the payload is
            // printable text that fits in a QR code.
            bytes = StringUtility.compress(result.getBytes("utf-8"));
            zipString =Base64.encode(bytes);
            LogHelper.d("zip", "压缩后的数据："+zipString+",长度：" + zipString.getBytes().length, null);
            // The logged ratio is encoded length over raw length times 100; for example, 300
            // encoded bytes from 1200 raw bytes logs 25.0%.
            LogHelper.d("zip", "压缩率："+(1.0*zipString.getBytes().length / result.getBytes().length * 100)+"%", null);
        }catch (Exception exception){
            exception.printStackTrace();
            // Any failure in compression or encoding drops the partial result, so the method
            // returns null rather than a half-built string.
            zipString = null;
        }
        return zipString;

    }

    /**
     * Returns one entry per decoded device: -11 for a type mismatch, or the new sequence id for an
     * added device; a device already in the store adds nothing. A decode or parse failure is only
     * logged, and the list built so far is returned, which is empty if Base64 or decompression
     * fails.
     */
    public List<Integer> parseQRResult(String qrDeviceString, int filterType) {
        List<Integer> list = new ArrayList<Integer>();

        try {

            LogHelper.d("zip", "解压缩前的数据:"+qrDeviceString+",长度：" + qrDeviceString.getBytes().length, null);

            byte[] zipDatas = Base64.decode(qrDeviceString);

            String result = new String(StringUtility.decompress(zipDatas),"utf-8");

            LogHelper.d("zip", "解压缩后的数据:"+result+",长度：" + result.getBytes().length, null);

            JSONArray jsonArray = new JSONArray(result);

            Device device = null;
            JSONObject jsonObject = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // A null from jsonToDevice skips the entry without adding any marker.
                device = StringUtility.jsonToDevice(jsonObject);
                if(device != null){
                    if(device != null && device.getType() != filterType){
                        list.add(-11);
                    }else{
                        // Devices of deviceType 1 or 2 are first checked with the IP upper-cased,
                        // then every device is checked with the IP as given; a match on either
                        // counts as existing. For example, ip "abc1" with deviceType 1 matches a
                        // stored "ABC1" or "abc1".
                        if(
                        ((device.getDeviceType() == 1 || device.getDeviceType() == 2)
                            && DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp().toUpperCase(), String.valueOf(device.getPort()), device.getType()))
                        || DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp(), String.valueOf(device.getPort()), device.getType())
                        ){

                            // device already exists, skip it
                        }else{
                            // New devices start with a channel count of 1, matching the single
                            // channel inserted below.
                            device.setChannelCount(1);
                            DeviceManager.instance().addDevice(device);
                            if(device.getType() == 1) {
                                // Reloads the stored record by uid after the insert, and the cast
                                // needs getDeviceByUID to return a DoorDevice for type 1.
                                DoorDevice dev = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
                                if(dev != null){
                                    dev.setSubscribe(0);
                                    DeviceManager.instance().updateDevice(dev);
                                }
                            }
                            // The id is read from the "devices" sequence right after the insert,
                            // so it is taken as the row just added; -1 skips channel creation but
                            // is still added to the list.
                            int id = DBHelper.instance().getSequence(
                                    "devices");
                            if (id != -1) {
                                int count = 1;
                                ChannelManager.instance().insertChannelsByDid(id, count, com.mm.buss.oem.OEMMoudle.instance().getDefaultChnName());
                            }
                            list.add(id);
                        }
                    }

                }

            }

        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the scanned devices and adds the new ones.
     * Key 0: ids of added devices; key -1: ids of devices that already exist;
     * key -11: present when a device of another type was scanned.
     *
     * */
    public HashMap<Integer,List<Integer>> parseQRResultWithExists(String qrDeviceString, int filterType) {
            // Keys 0 and -1 are put in before parsing, so both are present even when decoding
            // fails and the lists stay empty.
            HashMap<Integer,List<Integer>> map = new HashMap<Integer, List<Integer>>();
            List<Integer> addedIds = new ArrayList<Integer>();
            List<Integer> existingIds = new ArrayList<Integer>();

            map.put(0, addedIds);
            map.put(-1, existingIds);

            try{
                LogHelper.d("zip", "解压缩前的数据:"+qrDeviceString+",长度：" + qrDeviceString.getBytes().length, null);

                byte[] zipDatas = Base64.decode(qrDeviceString);

                String result = new String(StringUtility.decompress(zipDatas),"utf-8");

                LogHelper.d("zip", "解压缩后的数据:"+result+",长度：" + result.getBytes().length, null);

                JSONArray jsonArray = new JSONArray(result);

                Device device = null;
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    device = StringUtility.jsonToDevice(jsonObject);
                    if(device != null){
                        if(device != null && device.getType() != filterType){
                            // Only the presence of key -11 carries meaning; each mismatch replaces
                            // its value with a fresh empty list.
                            map.put(-11, new ArrayList<Integer>());
                        }else{
                            if(
                                    ((device.getDeviceType() == 1 || device.getDeviceType() == 2)
                                            && DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp().toUpperCase(), String.valueOf(device.getPort()), device.getType()))
                                            || DeviceManager.instance().isDevExist(device.getDeviceName(), device.getIp(), String.valueOf(device.getPort()), device.getType())
                                    ){

                                // Records the id carried by the decoded device, not an id looked
                                // up in the store.
                                existingIds.add(device.getId());
                            }else{
                                device.setChannelCount(1);
                                DeviceManager.instance().addDevice(device);
                                if(device.getType() == 1) {
                                    DoorDevice dev = (DoorDevice) DeviceManager.instance().getDeviceByUID(device.getUid());
                                    if(dev != null){
                                        dev.setSubscribe(0);
                                        DeviceManager.instance().updateDevice(dev);
                                    }
                                }
                                int id = DBHelper.instance().getSequence(
                                        "devices");
                                if (id != -1) {
                                    int count = 1;
                                    ChannelManager.instance().insertChannelsByDid(id, count, com.mm.buss.oem.OEMMoudle.instance().getDefaultChnName());
                                }
                                // May hold -1 when the sequence was unavailable, the same as in
                                // parseQRResult.
                                addedIds.add(id);
                            }
                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return map;
    }

}
