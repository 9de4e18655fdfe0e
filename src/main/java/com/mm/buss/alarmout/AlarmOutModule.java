/*
 * Front for the alarm-output tasks: each public request builds one task with this module as its
 * listener and starts it. Each task's result comes back through a listener method that forwards it
 * to the single AlarmOutCallBack, if one is set. The callback is read only when a result arrives,
 * so the one set last receives it, and unInit makes later results be discarded.
 */
package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.db.Device;

/**
 * Class Note：告警输出业务类
 * 
 * 
 * 
 */
public class AlarmOutModule implements QueryAlarmOutStateTask.OnQueryAlarmOutStateListener,
		IOControlTask.IOControlListener, QueryAlarmOutModeTask.OnQueryAlarmOutModeListener,
		SetAlarmTriggerModeTask.SetAlarmTriggerModeListener {

	/**
	 * The one shared instance, created on the first call to instance(); all tasks started through
	 * it report here.
	 */
	private static AlarmOutModule mManager = null;

	private AlarmOutCallBack mCallBack = null;

	/**
	 * 单例
	 */
	public static AlarmOutModule instance() {
		if (mManager == null) {
			mManager = new AlarmOutModule();
		}
		return mManager;
	}

	/**
	 * 清除
	 */
	public void unInit() {
		// After this, results of tasks still running are dropped by the null checks in the
		// listener methods.
		mCallBack = null;
	}

	/**
	 * 设置CallBack
	 * 
	 * @param mCallBack
	 */
	public void setCallback(final AlarmOutCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	/**
	 * Method Note: 异步查询告警输出通道状态, 结果通过回调返回
	 */
	public void queryStates(final Device device) {
		QueryAlarmOutStateTask stateTask = new QueryAlarmOutStateTask(device,
				this);
		stateTask.execute();
	}

	/**
	 * Method Info: 控制告警输出 参数 alarmCtrol返回成功设置的告警输出通道的状态
	 */
	public void ioControl(final Device device, final ALARM_CONTROL[] alarmCtrol) {
		IOControlTask item = new IOControlTask(device, alarmCtrol, this);
		item.execute();
	}

	/**
	 * Result from QueryAlarmOutStateTask; the device ID is not passed on.
	 */
	@Override
	public void onQueryResult(int result, int deviceID,
			ALARM_CONTROL[] mAlarmCtrol) {
		if (mCallBack != null) {
			mCallBack.onQueryStates(result, mAlarmCtrol);
		}
	}

	@Override
	public void onControlListener(int result, ALARM_CONTROL[] alarmCtrol) {
		if (mCallBack != null) {
			mCallBack.onIOContril(result, alarmCtrol);
		}
	}

	/**
	 * Starts QueryAlarmOutModeTask, whose result reaches onQueryAlarmTriggerMode through the
	 * TRIGGER_MODE_CONTROL[] overload of onQueryResult.
	 */
	public void queryAlarmOutMode(final Device device) {
		QueryAlarmOutModeTask task = new QueryAlarmOutModeTask(device, this);
		task.execute();
	}

	public void setAlarmTriggerMode(final Device device,
			TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
		SetAlarmTriggerModeTask item = new SetAlarmTriggerModeTask(device,
				alarmTriggerModes, this);
		item.execute();
	}

	/**
	 * The overload is picked by array type: TRIGGER_MODE_CONTROL[] results come from
	 * QueryAlarmOutModeTask, ALARM_CONTROL[] results from QueryAlarmOutStateTask.
	 */
	@Override
	public void onQueryResult(int result, int deviceID,
			TRIGGER_MODE_CONTROL[] mAlarmTriggerModes) {
		if (mCallBack != null) {
			mCallBack.onQueryAlarmTriggerMode(result, mAlarmTriggerModes);
		}
	}

	/**
	 * Receives the same array that was given to setAlarmTriggerMode, with 0 or the SDK error code.
	 */
	@Override
	public void onSetAlarmTriggerModeListener(int resultCode,
			TRIGGER_MODE_CONTROL[] alarmTriggerModes) {
		if (mCallBack != null) {
			mCallBack.onSetAlarmTriggerMode(resultCode, alarmTriggerModes);
		}
	}

	/**
	 * Class Note：告警输出回调接口
	 * 
	 * 
	 * 
	 */
	public interface AlarmOutCallBack {
		/**
		 * Method Note：查询告警输出状态回调
		 * 
		 * @param resule
		 *            结果
		 * @param alarmCtrols
		 *            告警输出通道状态数组
		 */
		void onQueryStates(int resule, final ALARM_CONTROL[] alarmCtrols);

		/**
		 * Method Note：控制告警输出回调
		 * 
		 * @param resule
		 *            结果
		 */
		void onIOContril(int resule, final ALARM_CONTROL[] alarmCtrols);

		/**
		 * Method Note：查询告警输出模式回调
		 * 
		 * @param resule
		 *            结果
		 * @param alarmTriggerModes
		 *            告警输出模式组
		 */
		void onQueryAlarmTriggerMode(int resule,
				final TRIGGER_MODE_CONTROL[] alarmTriggerModes);

		/**
		 * Method Note：设置告警输出模式回调
		 * 
		 * @param resule
		 *            结果 int
		 * @param alarmTriggerModes
		 *            告警输出模式组
		 */
		void onSetAlarmTriggerMode(int resule,
				final TRIGGER_MODE_CONTROL[] alarmTriggerModes);
	}
}
