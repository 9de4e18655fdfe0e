/*
 * Sends a security-code reset request with the given code on a background thread, parses the JSON
 * reply for its Success flag and Data string, and passes both to the listener. mResultData carries
 * Data from the background step to onPostExecute.
 */
package com.mm.buss.device;

import android.os.AsyncTask;
import android.util.Log;

import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdTask extends AsyncTask<String, Integer, Integer> {
	
	private ResetPwdListener mListener;
	
	private String mResultData;
	
	private String mCode;
	
	public ResetPwdTask(ResetPwdListener listener, String code) {
		super();
		mListener = listener;
		mCode = code;
	}

	@Override
	protected Integer doInBackground(String... strings) {
		String result = Easy4IpComponentApi.instance().ResetSecurityCode(mCode, "RESET_KEY_PLACEHOLDER", 1,2);
		Log.i("nxw_reset", result);
		// The raw reply is logged, then reduced to 1 or -1 by onParseResult.
		return onParseResult(result);
	}
	
	@Override
	protected void onPostExecute(Integer integer) {
		if(mListener != null) {
			mListener.onResetPwdResult(integer, mResultData);
		}
	}
	
	/**
	 * Returns 1 only when Success is true; a false flag, malformed JSON or a missing key gives -1.
	 * Success is read before Data, so a missing Success key leaves mResultData null.
	 */
	private int onParseResult(String resultStr) {
		int result = -1;
		try {
			JSONObject jsonObject = new JSONObject(resultStr);
			boolean resultState = jsonObject.getBoolean("Success");
			mResultData = jsonObject.getString("Data");
			Log.i("nxw", " Success="+resultState+" Data: "+jsonObject.getString("Data"));

			if(resultState) {
				result = 1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public interface ResetPwdListener {
		void onResetPwdResult(int errorCode, String resultData);
	}
}
