/*
 * Runs a password-specification lookup by MAC address off the UI thread and hands the outcome to a
 * listener on the UI thread. doInBackground fills the SDK input with the MAC. onPostExecute then
 * reports either 20000 with the filled output, or the SDK's last error with a null output.
 */
package com.mm.buss.pwdspecifiaction;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;

public class GetPwdSpecificationMacTask extends AsyncTask<String, String, Integer> {
    private GetPwdSpecificationMacListener mListener;
    private String                         mMacAdress;
    private NET_OUT_PWD_SPECI      outPwdSpeci;


    public GetPwdSpecificationMacTask(String macAdress, GetPwdSpecificationMacListener listener) {
        this.mMacAdress = macAdress;
        this.mListener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
    	Log.i("info", "GetPwdSpecificationMacTask work ="+mMacAdress);
		NET_IN_PWD_SPECI in = new NET_IN_PWD_SPECI();
		// The MAC is copied as bytes in the platform default charset; a string longer than szMac
		// makes arraycopy throw.
		System.arraycopy(mMacAdress.getBytes(), 0, in.szMac, 0, mMacAdress.getBytes().length);
    	NET_OUT_PWD_SPECI out = new NET_OUT_PWD_SPECI();
    	boolean bRet = INetSDK.GetPwdSpecification(in, out, 10000, null);
    	Log.i("info", "bRet="+bRet);
		if (bRet) {
			outPwdSpeci = out;
			// success code
			return 20000;
		} else {
			return INetSDK.GetLastError();
		}  
    	
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onGetPwdSpecificationMacResult(result, outPwdSpeci);
        }
    }
    
}
