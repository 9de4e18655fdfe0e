/*
 * Hosts the main screen: a DrawerLayout with a LeftFragment menu and a content area whose fragment
 * is swapped by menu choice or by the back key. mCurrentFragment tracks what is shown, so
 * onKeyDown can decide whether back closes the drawer, asks a TransportFragment, returns home or
 * exits. The drawer listener slides and fades the content and menu as the drawer moves.
 */
package com.velvara.nas_phone.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.device.DeviceFragment;
import com.velvara.nas_phone.download_folder.DownloadFolderFragment;
import com.velvara.nas_phone.main.home.HomeFragment;
import com.velvara.nas_phone.main.left.LeftFragment;
import com.velvara.nas_phone.setting.SettingFragment;
import com.velvara.nas_phone.transport.TransportFragment;
import com.velvara.nas_phone.util.LogUtil;
import com.nineoldandroids.view.ViewHelper;

/**
 *
 * 主界面的Activity
 */

public class MainActivity extends BaseActivity implements
		LeftFragment.OnFolderChangeListener {
	/*********************主界面菜单项***********************/

	public static final int MENU_DEVICE = 1001; // 设备

	/**
	 * These codes arrive as the menuId argument of onFolderChange. A code not matched there only
	 * toggles the drawer.
	 */
	public static final int MENU_DOWNLOAD = 1002; // 下载文件夹

	public static final int MENU_TRANSPORT = 1003; // 搬运空间

	public static final int MENU_SETTING = 1004; // 设置

	public static final int MENU_HOME = 1005; // 首页

	private DrawerLayout mDrawerLayout;

	private Fragment mCurrentFragment;
	/**
	 * Time of the previous back press on the home screen, 0 until the first one; two presses less
	 * than 2000 ms apart exit.
	 */
	private long lastBackPressed = 0;

	/**
	 * onCreate
	 * @param savedInstanceState the savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		LogUtil.d(MainActivity.class,
				"MainActivity onCreate LOGIN_SUCCESS is end");

		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		// A transparent scrim leaves the content undimmed, since the slide listener moves it aside
		// instead.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// With slideOffset running from 0 (closed) to 1 (open), leftScale is 0.6 + 0.4 ×
				// offset. At an offset of 0.5 the menu alpha is 0.8 and the content shifts right
				// by half the menu width.
				float scale = 1 - slideOffset;
				float leftScale = 0.6f + 0.4f * (1 - scale);
				ViewHelper.setAlpha(mMenu, leftScale);

				ViewHelper
						.setTranslationX(mContent, mMenu.getMeasuredWidth()
								* (1 - scale));
				ViewHelper.setPivotX(mContent, 0);
				ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
			}

			@Override
			public void onDrawerStateChanged(int drawerState) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
			}

			@Override
			public void onDrawerClosed(View arg0) {
			}
		});

		mCurrentFragment = HomeFragment.newInstance();
		// Both transactions use commit, so initView must run from onCreate before state is saved.
		// The left drawer is given a LeftFragment here, which openLeftMenu relies on.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, mCurrentFragment)
				.commit();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.left_drawer, LeftFragment.newInstance())
			.commit();
	}

	public void openLeftMenu() {
		// The cast below depends on initView having placed a LeftFragment in left_drawer. The
		// device name is refreshed each time the drawer opens.
		mDrawerLayout.openDrawer(Gravity.LEFT);
		((LeftFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer)).setDeviceName();
	}



	@Override
	public void onFolderChange(int menuId, boolean flag) {
		// The drawer ends up open unless it was already open and flag is true; only that case
		// closes it.
		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT) || !flag){
			mDrawerLayout
					.openDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}
		// Each menu id builds a fresh fragment, so returning to a screen never reuses its old
		// instance or state.
		switch (menuId) {

		case MainActivity.MENU_HOME:

			HomeFragment homeFragment =HomeFragment.newInstance();
			switchContent(homeFragment);
			mCurrentFragment = homeFragment;
			break;
		case MainActivity.MENU_DEVICE:
			DeviceFragment deviceFragment = DeviceFragment.newInstance();
			switchContent(deviceFragment);
			mCurrentFragment = deviceFragment;
			break;
		case MainActivity.MENU_DOWNLOAD:
			DownloadFolderFragment downloadFragment = DownloadFolderFragment
					.newInstance();
			switchContent(downloadFragment);
			mCurrentFragment = downloadFragment;
			break;
		case MainActivity.MENU_TRANSPORT:
			TransportFragment transportFragment = TransportFragment
					.newInstance();
			switchContent(transportFragment);
			mCurrentFragment = transportFragment;
			break;
		case MainActivity.MENU_SETTING:
			SettingFragment settingFragment = SettingFragment.newInstance();
			switchContent(settingFragment);
			mCurrentFragment = settingFragment;
			break;

		}
	}

	public void switchContent(Fragment fragment) {
		mCurrentFragment = fragment;
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.main_content, fragment);
		// commitAllowingStateLoss lets this run after the activity has saved its state, at the
		// cost of the change being lost on restore.
		mFragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
						mDrawerLayout.closeDrawer(Gravity.LEFT);
						return true;
					} else if (mCurrentFragment instanceof HomeFragment){
						long nowBackPressed = System.currentTimeMillis();
						if ((nowBackPressed - lastBackPressed) < 2000) {
							NasApplication.getInstance().getPlayerEngineInterface().stop();
							super.onBackPressed();
						} else {
							Toast.makeText(this, getString(R.string.exit_tip),
									Toast.LENGTH_SHORT).show();
						}
						lastBackPressed = nowBackPressed;
						return true;
					} else if(mCurrentFragment instanceof TransportFragment){
						// The result of onBackPress decides: true switches to a new HomeFragment,
						// while false keeps the transport screen shown and still consumes the key.
						if(((TransportFragment) mCurrentFragment).onBackPress()){
							switchContent(HomeFragment.newInstance());
						}
					} else {
						switchContent(HomeFragment.newInstance());
					}
					return true;
				}

			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
