package com.velvara.nas_phone.main.left;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.db.Device;
import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseFragment;
import com.velvara.nas_phone.main.MainActivity;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.LogUtil;

/**
 * The drawer menu of MainActivity: the current device's name and one row per main screen. A row
 * hands its MainActivity.MENU_* code to the host's onFolderChange.
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Implemented by the host activity. menuId is one of MainActivity.MENU_*; flag true lets an open
	 * drawer close.
	 */
	public interface OnFolderChangeListener {
		void onFolderChange(int menuId, boolean flag);
	}

	private OnFolderChangeListener mListener;
	private TextView mDeviceName;

	public static LeftFragment newInstance() {
		return new LeftFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFolderChangeListener) {
			mListener = (OnFolderChangeListener) context;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
		mDeviceName = (TextView) view.findViewById(R.id.left_menu_device_name);
		view.findViewById(R.id.left_menu_home).setOnClickListener(this);
		view.findViewById(R.id.left_menu_device).setOnClickListener(this);
		view.findViewById(R.id.left_menu_download).setOnClickListener(this);
		view.findViewById(R.id.left_menu_transport).setOnClickListener(this);
		view.findViewById(R.id.left_menu_setting).setOnClickListener(this);
		setDeviceName();
		return view;
	}

	/**
	 * Shows the current device's name; empty when there is no current device. Does nothing before
	 * the view exists.
	 */
	public void setDeviceName() {
		if (mDeviceName == null) {
			return;
		}
		Device device = LoginManager.getInstance().getCurrentDevice();
		LogUtil.d(LeftFragment.class, "setDeviceName device:" + device);
		mDeviceName.setText(device != null ? device.getDeviceName() : "");
	}

	@Override
	public void onClick(View v) {
		int menuId;
		switch (v.getId()) {
			case R.id.left_menu_home:
				menuId = MainActivity.MENU_HOME;
				break;
			case R.id.left_menu_device:
				menuId = MainActivity.MENU_DEVICE;
				break;
			case R.id.left_menu_download:
				menuId = MainActivity.MENU_DOWNLOAD;
				break;
			case R.id.left_menu_transport:
				menuId = MainActivity.MENU_TRANSPORT;
				break;
			case R.id.left_menu_setting:
				menuId = MainActivity.MENU_SETTING;
				break;
			default:
				return;
		}
		if (mListener != null) {
			mListener.onFolderChange(menuId, true);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
