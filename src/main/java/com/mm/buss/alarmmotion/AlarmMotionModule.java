package com.mm.buss.alarmmotion;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.Device;

/**
 * Class Note：告警侦测接口类
 * 
 * 
 * 
 */
public class AlarmMotionModule implements GetAlarmMotionInfoTask.OnGetAlarmInfoResultListener,
		SetAlarmMotionInfoTask.OnSetAlarmInfoResultListener {

	/**
	 * 模块管理对象
	 */
	private static AlarmMotionModule mManager = null;

	/**
	 * 告警侦测相关信息回调接口
	 */
	private AlarmMotionCallBack mCallBack = null;

	/**
	 * Method Note：获取对象管理实例
	 * 
	 * @return AlarmMotionModule
	 */
	public static synchronized AlarmMotionModule instance() {
		// Created on first use. The method is synchronized, so concurrent first calls share one
		// instance.
		if (mManager == null) {
			mManager = new AlarmMotionModule();
		}
		return mManager;
	}

	/**
	 * Method Note：设置告警侦测模块回调接口当
	 * 
	 * @param callBack
	 *            模块回话接口 AlarmMotionCallBack
	 */
	public void setCallback(AlarmMotionCallBack callBack) {
		// Holds only one callback. A new one replaces the old, and results that arrive while it is
		// null are dropped.
		mCallBack = callBack;
	}

	/**
	 * Method Note：异步获取告警侦测相关信息
	 * 
	 * @param loginDevice
	 *            登录设备 Device
	 * @param channelNum
	 *            通道号 int
	 */
	public void getAlarmMotionInfoAsync(final Device loginDevice,
			final int channelNum) {
		// Each call builds a new task, because an AsyncTask can be executed only once.
		GetAlarmMotionInfoTask mGetAlarmMotionInfoTask = new GetAlarmMotionInfoTask(
				loginDevice, channelNum, this);
		mGetAlarmMotionInfoTask.execute();
	}

	/**
	 * Method Note：获取告警侦测配置信息
	 * 
	 * @param alarmInfo
	 *            CFG_ALARMIN_INFO 获取的告警侦测信息
	 * @param loginDevice
	 *            登录设备 Device
	 * @param channelNum
	 *            通道号 int
	 * 
	 * @return 操作结果 int
	 */
	public int getAlarmMotionInfo(final CFG_ALARMIN_INFO alarmInfo,
			final Device loginDevice, final int channelNum) {
		// Runs on the caller's thread, unlike the async get and set methods.
		return AlarmMotionServer.instance().getAlarmInfo(alarmInfo, loginDevice,
				channelNum);
	}

	/**
	 * Method Note：异步设置告警侦测配置
	 * 
	 * @param loginDevice
	 *            登录设备 Device
	 * @param channelNum
	 *            通道号 int
	 * @param alarmInfo
	 *            告警侦测信息 CFG_ALARMIN_INFO
	 */
	public void setAlarmMotionInfo(Device loginDevice, int channelNum,
			CFG_ALARMIN_INFO alarmInfo) {
		// The task holds this alarmInfo object while it runs.
		SetAlarmMotionInfoTask setAlarmMotionInfoTask = new SetAlarmMotionInfoTask(
				loginDevice, channelNum, alarmInfo, this);
		setAlarmMotionInfoTask.execute();
	}

	/**
	 * Receives the result of SetAlarmMotionInfoTask and forwards it as onSetAlarmInfoConfig.
	 */
	@Override
	public void OnSetAlarmInfoResult(int result) {
		if (mCallBack != null) {
			mCallBack.onSetAlarmInfoConfig(result);
		}
	}

	/**
	 * Forwards the counts and config unchanged.
	 */
	@Override
	public void OnGetGetAlarmInfoResult(int result, LoginHandle loginHandle,
			Integer alarmInCOunt, Integer alarmOutCout, CFG_ALARMIN_INFO info) {
		if (mCallBack != null) {
			mCallBack.onGetAlarmInfoConfig(result, loginHandle, alarmInCOunt,
					alarmOutCout, info);
		}
	}

	/**
	 * Class Note：告警侦测回调接口
	 * 
	 * 
	 * 
	 */
	public interface AlarmMotionCallBack {
		/**
		 * Method Note：获得告警侦测配置信息
		 * 
		 * @param result
		 *            结果 int
		 * @param loginHandle
		 *            登录设备 LoginHandle
		 * @param alarmInCOunt
		 *            告警输入数量 Integer
		 * @param alarmOutCout
		 *            告警输出数量 Integer
		 * @param info
		 *            配置信息 CFG_ALARMIN_INFO
		 */
		void onGetAlarmInfoConfig(int result, LoginHandle loginHandle,
				Integer alarmInCOunt, Integer alarmOutCout,
				CFG_ALARMIN_INFO info);

		/**
		 * Method Note：设置告警侦测配置信息
		 * 
		 * @param result
		 *            结果 int
		 */
		void onSetAlarmInfoConfig(int result);
	}
}
