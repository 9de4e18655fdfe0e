/*
 * Receives push messages through C2DMBaseReceiver, reads the text under the "msg" extra and hands
 * it to the DataCenter singleton. Registration, unregistration and errors are only logged. The
 * database helper is closed after each message that has extras.
 */
package com.velvara.nas_phone.c2dm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.c2dm.C2DMBaseReceiver;
import com.mm.db.DBHelper;

import java.io.IOException;

public class C2DMReceiver extends C2DMBaseReceiver {
	private static final String SENDER_ID = "YOUR_SENDER_ID";
	private static final String MESSAGE_KEY_ONE = "msg";

	public C2DMReceiver() {
		super(SENDER_ID);
	}

	public C2DMReceiver(String senderId) {
		super(senderId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// With no extras there is nothing to read, so it returns before the try block and the
		// database helper is not closed on this path.
		if (bundle == null)
			return;
        try {
            String msg;
            // The cast throws if the extra is not a String; that exception is caught below and
            // only logged.
            msg = (String) bundle.get(MESSAGE_KEY_ONE);
            LogHelper.d("C2DM", "C2DMReceiver message : " + msg, null);

            DataCenter.instance().handleMessage(context, msg);
        }
        catch (Exception e) {
        	LogHelper.d("C2DM", "deal push message error", null);
        	e.printStackTrace();
        }
        finally {
        	// Runs after success or failure alike, so every message that reaches the try block
        	// ends with the database helper closed.
        	DBHelper.instance().close();
        }
	}

	@Override
	public void onError(Context context, String errorId) {
		LogHelper.d("C2DM", "C2DMReceiver error", null);
	}

	@Override
	public void onRegistered(Context context, String registrationId)
			throws IOException {
		super.onRegistered(context, registrationId);
		LogHelper.d("C2DM", "C2DMReceiver Register", null);
	}

	@Override
	public void onUnregistered(Context context) {
		super.onUnregistered(context);
		LogHelper.d("C2DM", "C2DMReceiver UnRegister", null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
