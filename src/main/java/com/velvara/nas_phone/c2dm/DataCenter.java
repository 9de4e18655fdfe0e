/*
 * Turns a raw push string into a PushMsgHolder, stores it as an unchecked alarm message, caps the
 * stored list and posts a notification that opens the surveillance screen. The save and notify
 * hooks read the inherited msgHolder, so they depend on it being filled before they run. When a
 * listener is set, it is told after each notification.
 */
package com.velvara.nas_phone.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.sur.SurveillanceActivity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.c2dm.BaseDataCenter;
import com.mm.buss.c2dm.PushMsgHolder;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Messages;
import com.mm.db.MessagesManager;
import com.mm.logic.utility.StringUtility;

import java.util.UUID;

public class DataCenter extends BaseDataCenter {
	private static DataCenter mDataCenter;

	private DataCenter() {
		LogHelper.d("C2DM", "CCTVDataCenter 构造方法", null);
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads calling it first cannot
	 * build two instances.
	 */
	public synchronized static DataCenter instance() {
		if (mDataCenter == null) {
			mDataCenter = new DataCenter();
		}

		return mDataCenter;
	}

	@Override
	protected void checkMsgNum(Context context) {
		// Deletes one item only when the count exceeds 100, so a call with 101 stored messages
		// brings it back to 100.
		if (MessagesManager.instance().getAllMessageCount() > 100) {
			MessagesManager.instance().deleteMessageItemByFirst();
		}
	}

	@Override
	protected String packageAndsavePushMsg(Context context) {
		Messages msg = new Messages();
		msg.setDeviceSN(msgHolder.mDeviceId + "");
		msg.setDeviceName(msgHolder.mStrDevName);
		msg.setUid(UUID.randomUUID().toString());
		// A channel field that is not an integer throws NumberFormatException here, before
		// addMessage, so that message is not stored.
		msg.setChannelNum(Integer.parseInt(msgHolder.mStrChnNum));
		msg.setAlarmType(msgHolder.mStrAlarmType);
		msg.setAlarmTime(msgHolder.mStrDateTime);
		msg.setChecked(false);
		MessagesManager.instance().addMessage(msg);

		return null;
	}

	@Override
	protected void showNotification(Context context, String packageMsg) {
		String strTitle = StringUtility.getAlarmStringByType(context,
				msgHolder.mStrAlarmType) + "    " + msgHolder.mStrDevName;

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(context)
				.setTicker(strTitle).setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 100, 250, 100, 500 });

		builder.setSmallIcon(R.mipmap.ic_launcher);

		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(context, SurveillanceActivity.class);
		i.putExtra("fromNotification", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = builder.setContentIntent(contentIntent)
				.setContentTitle(strTitle)
				.setContentText(msgHolder.mStrDateTime).build();

		// Uses the app-name resource id as the notification id, so each new alarm replaces the
		// previous notification instead of stacking.
		notificationManager.notify(R.string.app_name, notification);

		if (mListener != null) {
			mListener.onReceive();
		}
	}

	@Override
	protected PushMsgHolder parsePushMsg(String msg) {
		PushMsgHolder holder = new PushMsgHolder();

		// Splits on the literal "::||" (the pipes are escaped for the regex) and uses only the
		// first segment, whose fields are separated by "::". For "Door::U1::3::Motion::T" this
		// gives name Door, UID U1, channel "3", alarm type Motion and time T. Fewer than five
		// fields throws ArrayIndexOutOfBoundsException.
		String[] pushMsgs = msg.split("::\\|\\|");
		String[] pushOldMsg = pushMsgs[0].split("::");
		holder.mStrDevName = pushOldMsg[0];
		holder.mStrUID = pushOldMsg[1];
		holder.mStrChnNum = pushOldMsg[2];
		holder.mStrAlarmType = pushOldMsg[3];
		holder.mStrDateTime = pushOldMsg[4];

		Device device = DeviceManager.instance().getDeviceByUID(holder.mStrUID);
		// A UID with no matching stored device yields null, so alarms from unknown devices are
		// dropped; for a known device the stored name replaces the pushed one.
		if (device != null) {
			holder.mIsBelong = true;
			holder.mDeviceId = device.getId();
			holder.mStrDevName = device.getDeviceName();
		} else {
			holder = null;
		}

		return holder;
	}
}
