/*
 * Builds the request that writes a mobile push-notification configuration to a device. Fields are
 * filled directly or through the constructor, then Serialize turns them into UTF-8 JSON bytes for
 * a configManager.setConfig call. The registration object carries server addresses, credentials,
 * and device and app identifiers. It also holds one Subscribes entry per key of m_pushList, nested
 * under m_configNmae inside params.table. Serialize reads the fields only when it is called, so
 * they must be set before that call.
 */
package com.mm.buss.push;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequestCfg {

	public int m_nPushServerPort;
	public String m_strPushServerAddr;
	public String m_strAuthServerAddr;
	public String m_strPushServerAddrMain;
	public int m_nAuthServerPort;
	public int m_nPushServerPortMain;
	public long m_periodOfValidity;
	public String m_strNoAnsweredNumbers;
	public String m_registerId;
	public String m_email;
	public String m_passWord;
	public String m_strDevID;
	public String m_strDevName;
	public String m_strAPPID;
	public String m_configNmae;
	/**
	 * Each key becomes one Subscribes entry and its list becomes that entry's Indexs array; a null
	 * list is accepted and handled by Serialize.
	 */
	public HashMap<String, ArrayList<Integer>> m_pushList = new HashMap<String, ArrayList<Integer>>();

	public PushSetRequestCfg() {

	}

	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to it show up in the next
	 * Serialize; it must not be null, since Serialize iterates it.
	 */
	public PushSetRequestCfg(String regsiterId, long time, String email, String password,
			HashMap<String, ArrayList<Integer>> pushList) {
		m_registerId = regsiterId;
		m_periodOfValidity = time;
		m_email = email;
		m_passWord = password;
		m_pushList = pushList;
		
	}

	/**
	 * Returns null when building the JSON fails, for example when m_configNmae is null, since
	 * org.json rejects a null key; otherwise it returns the UTF-8 text of
	 * {"method":"configManager.setConfig","params":{"table":{configName:reg},"name":"MobilePushNotificationCfg","channel":-1}}.
	 */
	public byte[] Serialize() {

		JSONObject PushNotification = null;
		try {
			JSONObject reg = new JSONObject();
			reg.put("ServerType", "Android");
			reg.put("PeriodOfValidity", m_periodOfValidity);
			reg.put("AuthServerAddr", m_strAuthServerAddr);
			reg.put("AuthServerPort", m_nAuthServerPort);
			reg.put("PushServerAddr", m_strPushServerAddr);
			reg.put("PushServerPort", m_nPushServerPort);

			JSONObject pushServerAddrMain = new JSONObject();
			pushServerAddrMain.put("Address", m_strPushServerAddrMain);
			pushServerAddrMain.put("Port", m_nPushServerPortMain);
			reg.put("PushServerMain", pushServerAddrMain);

			reg.put("User", m_email);
			reg.put("Password", m_passWord);
			reg.put("Certificate", "");
			reg.put("SecretKey", "");
			reg.put("DevName", m_strDevName);
			reg.put("DevID", m_strDevID);
			reg.put("RegisterID", m_registerId);
			reg.put("AppID", m_strAPPID);

			JSONArray subScribes = new JSONArray();
			// HashMap order is unspecified, so the order of Subscribes entries can differ between
			// runs.
			Iterator<Map.Entry<String, ArrayList<Integer>>> it = m_pushList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = it.next();
				JSONObject pushType = new JSONObject();
				// keys are "Code" or "Code&SubCode"
				String[] envents = entry.getKey().split("&");
				// Only the first two parts are used: "A&B&C" gives Code "A" and SubCode "B", while
				// "A" gives an explicit JSON null SubCode.
				pushType.put("Code", envents[0]);
				if (envents.length > 1) {
					pushType.put("SubCode", envents[1]);
				} else {
					pushType.put("SubCode", JSONObject.NULL);
				}

				if (entry.getValue() == null) {
					// org.json drops a key whose value is null, so such an entry has no Indexs
					// member at all, unlike SubCode above.
					pushType.put("Indexs", null);
				} else {
					JSONArray channels = new JSONArray(entry.getValue());
					pushType.put("Indexs", channels);
				}
				
				// Only the CallNoAnswered event carries m_strNoAnsweredNumbers, wrapped as
				// {"Number": ...}.
				if(envents[0].equals("CallNoAnswered"))
				{
					JSONObject callNumber = new JSONObject();
					callNumber.put("Number",m_strNoAnsweredNumbers);
					pushType.put("CallNoAnswered",callNumber);
				}

				subScribes.put(pushType);
			}
			reg.put("Subscribes", subScribes);

			JSONObject table = new JSONObject();
			table.put(m_configNmae, reg);
			JSONObject params = new JSONObject();
			params.put("table", table);
			params.put("name", "MobilePushNotificationCfg");
			params.put("channel", -1);
			PushNotification = new JSONObject();
			PushNotification.put("method", "configManager.setConfig");
			PushNotification.put("params", params);

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		byte[] bytes = null;
		try {
			String strPush = PushNotification.toString();
			// Any "channel":0 text in the serialized request is rewritten to -1 before encoding.
			strPush = strPush.replaceAll("channel\":0", "channel\":-1");
			bytes = strPush.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
	}

}
