/*
 * Plays one local recording in a single-cell PlayWindow through a FilePlayManager, with a portrait
 * control set and a landscape control set that are kept in step. onCreate reads the intent, builds
 * the manager, wires the views and starts playback. The start result and later player results are
 * posted to mHandler as play-success or play-fail messages. The callback methods registered on the
 * manager fill both seek bars and time labels from the file's begin and end times and the running
 * play time. Dragging a seek bar shows a time bubble and seeks on release, and in landscape the
 * menu slides away after about five idle seconds, counted by a background thread.
 */
package com.velvara.nas_phone.sur.localfile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.base.BaseActivity;
import com.velvara.nas_phone.sur.playcontrol.MusicTool;
import com.velvara.nas_phone.sur.playcontrol.PlayWindowControl;
import com.velvara.nas_phone.sur.widget.CustomHorizontalScrollView;
import com.velvara.nas_phone.util.ErrorHelper;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.UIUtility;
import com.velvara.nas_phone.widget.ClipRect;
import com.mm.Api.FileCamera;
import com.mm.Api.Time;
import com.mm.uc.IWindowComponent;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;

public class FilePlayBackActivity extends BaseActivity implements View.OnClickListener, FilePlayCallback,
														       DVRSeekBar.OnDVRSeekBarChangeListener {
	/**
	 * Message code sent by HideControlBarThread; it shares one switch with the PlayWindowControl
	 * codes, so it must differ from them.
	 */
	private static final int HIDECONTROLBAR = 200;

    public static final int TOOLBAR_EPTZ_INDEX = 0;

    private PlayWindow mPlayWindow;

	private RelativeLayout mPlayWindowParent;

	private DVRSeekBar mSeekBar;

	private DVRSeekBar mSeekBarHor;

	private FilePlayManager mManager;

	/**
	 * Capture mode read from the "dss_config" preferences (default 0) and passed unchanged to
	 * every capture request.
	 */
	private int mCaptureMode = 0;

	private HideControlBarThread mHideThread;

	private Time mBegineTime;

	private Time mEndTime;

	private RelativeLayout mSeekBarPanel;
	private RelativeLayout mFilePlaybackHor;

	private TextView mStartTimeView;
	private TextView mCurrentTimeView;
	private TextView mEndTimeView;

	private TextView mStartTimeViewHor;
	private TextView mEndTimeViewHor;
	private TextView mCurrentTimeViewHor;

	private ImageView mPlayPauseView;
	private ImageView mFastView;
	private ImageView mFlowView;
	private ImageView mFrameView;
	private ImageView mPlayPauseViewHor;
	private ImageView mFrameViewHor;
	private ImageView mFastViewHor;
	private ImageView mFlowViewHor;

	private TextView mPopTimeText;

	private PopupWindow mPopupWindow;

	private int mPopWindowY = 0;

	private int mPopWidth = 0;

	/**
	 * Horizontal offset subtracted from the touch x when placing the time bubble; on the first
	 * seek touch it is replaced by half the intrinsic width of the bubble background.
	 */
	private int mThumbWidth = 40;

	/**
	 * Seconds counted by HideControlBarThread since the landscape menu was last touched; any click
	 * resets it to 0 through resetHide, which restarts the five-second window.
	 */
	private int mShowSecond = 0;

	/**
	 * Screen position of the touched seek bar, filled when tracking starts and reused by every
	 * later onProgressChanged until release.
	 */
	private int[] mLocation = new int[2];

	/**
	 * True while the user drags a seek bar; onPlayerTime then drops updates so playback progress
	 * does not fight the thumb.
	 */
	private boolean mIsTouchSeekBar = false;

	private boolean mIsPortrait = true;

	/**
	 * Loop condition for HideControlBarThread; cleared by stopHide.
	 */
	private boolean mIsHideBar = false;

	private ImageView mMenuSound;
	private ImageView mMenuCamera;
	private ImageView mMenuCameraHor;
	private ImageView mMenuSoundHor;

	private RelativeLayout mMenuLayut;
	private RelativeLayout mTwoMenuHor;

	private String mFilePath;

	/**
	 * Set by any capture click; exit then reports RESULT_OK to the caller.
	 */
	private boolean hasCapture = false;

	private RelativeLayout mRootView;

	private Animation mAnimation;
	private String mToolBarText;
	private String mToolBarDeviceName;

	private RelativeLayout mTitleLayout;

	/**
	 * Created during construction with no Looper argument, so messages run on the main thread; all
	 * of them are ignored once the activity is finishing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch(msg.what) {
				case HIDECONTROLBAR:
					if (!mIsPortrait) {
						mTwoMenuHor.startAnimation(mAnimation);
					}
					break;
				case PlayWindowControl.MSG_PLAY_SUCCUSS: {
					int winIndex = msg.arg1;
					String toolBarText = (String) msg.obj;
					mManager.playSuccess(winIndex, toolBarText);
					updatePlayBtn(winIndex);
					// The first toolbar text seen is kept as the device name and reused by the
					// speed, frame and play-finished handlers.
					if (mToolBarDeviceName == null) {
						mToolBarDeviceName = toolBarText;
					}
					break;
				}
				case PlayWindowControl.MSG_PLAY_FAIL: {
					int winIndex = msg.arg1;
					String toolBarText = (String) msg.obj;
				
					mManager.playFaild(winIndex, toolBarText);
					clearSeekBar();
					if (mToolBarDeviceName == null) {
						mToolBarDeviceName = toolBarText;
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Cached right edge of the scrollable menu content; 0 until getHorScrollWith computes a
	 * positive value.
	 */
	private int mScrollRightEdg = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Static flag on PlayWindow, cleared before the layout that holds the PlayWindow is
		// inflated.
		PlayWindow.isDoorMode = false;
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UIUtility.checkInit(this);
		setContentView(R.layout.file_playback);
		// Order matters: initData creates mManager, which initPlayWindow hands to the PlayWindow,
		// and startPlay needs both the manager and the views.
		initData();
		initViewElement();
		startPlay();

		LogUtil.d(FilePlayBackActivity.class, "onCreate playWindowHeight:" + mPlayWindowParent.getLayoutParams().height);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtil.d(FilePlayBackActivity.class, "onResume playWindowHeight:" + mPlayWindowParent.getLayoutParams().height);
	}

	@Override
	protected void onDestroy() {
		if (mSeekBar != null) {
			mSeekBar.unInit();
			mSeekBar = null;
		}
		if (mSeekBarHor != null) {
			mSeekBarHor.unInit();
			mSeekBarHor = null;
		}
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		mIsHideBar = false;
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Any snapshot still running is stopped when the activity leaves the screen.
		mManager.stopSnapShoting();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean nextStep = false;
		// Back is routed through exit so the window listener is detached and a capture result is
		// set; returning true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exit();
			nextStep = true;
		} else {	
			nextStep = super.onKeyDown(keyCode, event);
		}
		return nextStep;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs before mIsPortrait is updated, so stopHide acts only when the old orientation was
		// landscape, resetting the auto-hide state.
		mManager.exitFishMode(false);
		stopHide();
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		}
		setConfiguration();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mManager = new FilePlayManager();
		mManager.setCallBack(this);
		// Default 0 when the preference has never been written.
		mCaptureMode = getSharedPreferences("dss_config", Context.MODE_PRIVATE).getInt("captureMode", 0);
		MusicTool musicTool = new MusicTool(this);
		musicTool.SetRes(0, R.raw.capture);
		mManager.setCaptureMusicTool(musicTool);

		if (this.getIntent().getBooleanExtra("isAlarmbox", false)) {
			mManager.setKeyPath("alarmbox/");
		}

		Display display = getWindowManager().getDefaultDisplay();
		int sceenWidth = display.getWidth();
		int sceenHeight = display.getHeight();
		// Initial orientation from display size, e.g. 1080x1920 gives portrait; a square display
		// also counts as portrait.
		mIsPortrait = sceenWidth <= sceenHeight ? true : false;

		// When the "fileName" extra is absent, startPlay falls back to the intent's data Uri.
		mFilePath = this.getIntent().getStringExtra("fileName");
		mToolBarText = this.getIntent().getStringExtra("name");
		LogUtil.d(FilePlayBackActivity.class, "mFilePath:" + mFilePath + "--mToolBarText:" + mToolBarText);
		mAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_top_to_bottom);
		// The slide animation is how the landscape menu is hidden: only when it ends is the menu
		// set to GONE and the hide state reset.
		mAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!mIsPortrait) {
					mTwoMenuHor.setVisibility(View.GONE);
					stopHide();
				}

			}
		});
	}

	private void initViewElement() {
		initTitle();
		initPlayWindow();
		initMenu();
		initControlPanel();
		setPlayWindowLayout();
		setConfiguration();
	}

	private void initTitle() {
		mRootView = (RelativeLayout) findViewById(R.id.file_playBackRoot);

		mTitleLayout = (RelativeLayout) findViewById(R.id.file_playback_title);
		mTitleLayout.setVisibility(View.VISIBLE);
		ImageView backButton = (ImageView) findViewById(R.id.file_playback_back);
		backButton.setOnClickListener(this);
	}

	private void initPlayWindow() {
		mPlayWindowParent = (RelativeLayout) findViewById(R.id.file_playback_relativelayout);

		mPlayWindow = (PlayWindow) findViewById(R.id.playwindow);
		mPlayWindow.init(1, 1, 0);
		// The manager receives both window events and player events from the PlayWindow.
		mPlayWindow.setWindowListener(mManager);
		mPlayWindow.setPlayerEventListener(mManager);
		mPlayWindow.setCellSelected(0);
		mPlayWindow.setUIControlMode(0, 1);
		mPlayWindow.hideToolbarBitRateText(0);
		// Type 1 is set on the manager right after it receives the window.
		mManager.setPlayWindow(mPlayWindow);
		mManager.setType(1);

		LogUtil.d(FilePlayBackActivity.class, "initPlayWindow playWindowHeight:" + mPlayWindowParent.getLayoutParams().height);
	}

	private void initMenu() {
		mMenuLayut = (RelativeLayout) findViewById(R.id.menu_layout);

		mMenuSound = (ImageView) findViewById(R.id.file_hor_menusound);
		mMenuSound.setOnClickListener(this);
		mMenuCamera = (ImageView) findViewById(R.id.file_hor_menucamera);
		mMenuCamera.setOnClickListener(this);

		mTwoMenuHor = (RelativeLayout) findViewById(R.id.playback_twomenu_hor);
		mMenuSoundHor = (ImageView) findViewById(R.id.file_playback_menusound_hor);
		mMenuSoundHor.setOnClickListener(this);
		mMenuCameraHor = (ImageView) findViewById(R.id.file_playback_menucamera_hor);
		mMenuCameraHor.setOnClickListener(this);

		final CustomHorizontalScrollView hscroll = (CustomHorizontalScrollView) findViewById(R.id.hscroll_layout);
		final ImageView img_left = (ImageView) findViewById(R.id.leftpull);
		final ImageView img_right = (ImageView) findViewById(R.id.rightpull);
		hscroll.setSmoothScrollingEnabled(true);
		hscroll.setHandler(mHandler);
		// Keeps the scroll-hint arrows matched to the menu's scroll position on idle and touch
		// scrolling.
		hscroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(CustomHorizontalScrollView.ScrollType scrollType) {
				switch (scrollType) {
				case IDLE:
				case TOUCH_SCROLL:
					Rect outRect = new Rect();
					hscroll.getDrawingRect(outRect);
					// The drawing rect's right side is scrollX plus the visible width, so it
					// reaches mScrollRightEdg only when scrolled near the end.
					int drawingWith = outRect.right;
					getHorScrollWith(hscroll);
					LogUtil.d(FilePlayBackActivity.class, "mScrollRightEdg:" + mScrollRightEdg + "--offset:" + hscroll.getScrollX());
					// In all three branches the left arrow is GONE; the right arrow is INVISIBLE
					// only when the visible right edge reaches the cached edge and the offset is
					// over 50 px.
					if (hscroll.getScrollX() <= 50) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					} else if (drawingWith >= mScrollRightEdg) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.INVISIBLE);
					} else {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					}
					LogUtil.d(FilePlayBackActivity.class, "" + hscroll.getScrollX());
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Computes once and caches: content width minus half of 82 dp. Example: content 1000 px at
	 * density 2 (82 dp = 164 px) gives 1000 - 82 = 918. An unmeasured layout yields a value of 0
	 * or below, which is not cached, so it is recomputed next time.
	 */
	private int getHorScrollWith(HorizontalScrollView hscroll) {
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}
		LinearLayout linearLayout = (LinearLayout) hscroll.getChildAt(0);   
        mScrollRightEdg = linearLayout.getWidth(); 
        mScrollRightEdg = mScrollRightEdg - UIUtility.dip2px(getApplicationContext(), 82) / 2;
		return mScrollRightEdg;
	}

	private void initControlPanel() {
		mSeekBarPanel = (RelativeLayout) findViewById(R.id.file_playBack_seekbarPanel);
		mSeekBar = (DVRSeekBar) findViewById(R.id.file_playBack_seekbar);
		mSeekBar.setOnSeekBarChangeListener(this);
		mStartTimeView = (TextView) findViewById(R.id.file_playBack_startTime);
		mCurrentTimeView = (TextView) findViewById(R.id.file_playBack_currentTime);
		mEndTimeView = (TextView) findViewById(R.id.file_playBack_endTime);

		mPlayPauseView = (ImageView) findViewById(R.id.file_playback_play);
		mPlayPauseView.setOnClickListener(this);

		mFlowView = (ImageView) findViewById(R.id.file_playback_slow);
		mFlowView.setOnClickListener(this);
		mFastView = (ImageView) findViewById(R.id.file_playback_fast);
		mFastView.setOnClickListener(this);
		mFrameView = (ImageView) findViewById(R.id.file_playback_frame);
		mFrameView.setOnClickListener(this);

		mFilePlaybackHor = (RelativeLayout) findViewById(R.id.file_playback_hor);
		mSeekBarHor = (DVRSeekBar) findViewById(R.id.file_playBackSeekBar_hor);
		mSeekBarHor.setOnSeekBarChangeListener(this);
		mStartTimeViewHor = (TextView) findViewById(R.id.file_playBackStartTime_hor);
		mEndTimeViewHor = (TextView) findViewById(R.id.file_playBackEndTime_hor);
		mCurrentTimeViewHor = (TextView) findViewById(R.id.file_playBackCurrentTime_hor);
		mPlayPauseViewHor = (ImageView) findViewById(R.id.file_playBackPlay_hor);
		mPlayPauseViewHor.setOnClickListener(this);
		mFrameViewHor = (ImageView) findViewById(R.id.file_playBackframe_hor);
		mFrameViewHor.setOnClickListener(this);
		mFastViewHor = (ImageView) findViewById(R.id.file_playBackfast_hor);
		mFastViewHor.setOnClickListener(this);
		mFlowViewHor = (ImageView) findViewById(R.id.file_playBackslow_hor);
		mFlowViewHor.setOnClickListener(this);

		// The time bubble is built in code, starting at "00:00:00", and wrapped in a PopupWindow
		// positioned by the seek bar handlers.
		mPopTimeText = new TextView(getApplicationContext());
		mPopTimeText.setBackgroundResource(R.drawable.playback_body_timebg_n);
		mPopTimeText.setGravity(Gravity.CENTER);
		mPopTimeText.setPadding(0, 0, 0, 20);
		mPopTimeText.setText("00:00:00");
		mPopTimeText.setTextColor(Color.WHITE);

		mPopupWindow = new PopupWindow(mPopTimeText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Switches fullscreen on in landscape only, then re-sizes the window and swaps the control
	 * sets.
	 */
	private void setConfiguration() {
		if (mIsPortrait) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setPlayWindowLayout();
		getSeekBarAndMenuLayout();
	}

	private void setPlayWindowLayout() {
		if (mIsPortrait) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}

		Display display = getWindowManager().getDefaultDisplay();
		int sceenWidth = display.getWidth();
		int sceenHeight = display.getHeight();
		int divHeight = 0;
		// Small screens, under 480x800 in either orientation, lose 60 px of portrait height, e.g.
		// 320x480 gives a 320x260 window.
		if ((sceenWidth < 480 && sceenHeight < 800) || (sceenWidth < 800 && sceenHeight < 480)) {
			divHeight = 60;
		}

		RelativeLayout.LayoutParams params = null;
		if (mIsPortrait) {
			// Portrait uses a square of the screen width (less divHeight); landscape fills the
			// whole screen.
			params = new RelativeLayout.LayoutParams(sceenWidth, sceenWidth - divHeight);
		} else {
			params = new RelativeLayout.LayoutParams(sceenWidth, sceenHeight);
		}
		mPlayWindow.setLayoutParams(params);
	}

	/**
	 * Portrait shows the menu and lower seek panel; landscape hides them and shows the overlay
	 * panel.
	 */
	private void getSeekBarAndMenuLayout() {
		if (mIsPortrait) {
			getHeightScreen();
		} else {
			getWidthScreen();
		}
	}

	private void getWidthScreen() {
		mMenuLayut.setVisibility(View.GONE);
		mSeekBarPanel.setVisibility(View.GONE);
		mFilePlaybackHor.setVisibility(View.VISIBLE);
	}

	private void getHeightScreen() {
		mMenuLayut.setVisibility(View.VISIBLE);
		mSeekBarPanel.setVisibility(View.VISIBLE);
		mFilePlaybackHor.setVisibility(View.GONE);
	}

	/**
	 * Picks the file from the "fileName" extra or else the data Uri's path, and reports the
	 * outcome through mHandler rather than directly, so it is handled after onCreate returns.
	 */
	protected void startPlay() {
		int result = -1;
		if (mFilePath != null) {
			result = mManager.playFile(mFilePath);
		} else {
			Uri uri = this.getIntent().getData();
			String path = uri.getPath();
			// Only ".dav" paths are played from a Uri; the title becomes the name without folder
			// or extension, e.g. "/sdcard/rec/cam1.dav" gives "cam1".
			if (path.endsWith(".dav")) {
				mToolBarText = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
				result = mManager.playFile(path);
			} else {
				// result stays -1 here, so a fail message with ErrorHelper's text for -1 follows.
				Toast toast = Toast.makeText(this, R.string.davplayer_notice, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}

		mToolBarText = mToolBarText == null ? "" : mToolBarText;

		// A manager result of 1 means success.
		if (result == 1) {
            postHandle(0, mToolBarText, PlayWindowControl.MSG_PLAY_SUCCUSS);
		} else {
            postHandle(0, ErrorHelper.getError(result, this), PlayWindowControl.MSG_PLAY_FAIL);
		}
	}

	/**
	 * Player status 0 is treated as playing (pause icon shown), as in onPause; any other status
	 * shows the play icon.
	 */
	private void updatePlayBtn(int selectIndex) {
		int res = mPlayWindow.getPlayerStatus(selectIndex);
		if (res == 0) {
			mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
		} else {
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}

	/**
	 * Status 0 shows pause, 1 to 4 show play, and any other value leaves both icons unchanged.
	 */
	private void updatePlayBtnAsync(int result) {
		switch (result) {
		case 0:
			mPlayPauseView.setImageResource(R.drawable.playback_pause_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_pause_s);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
			break;
		}
	}

	/**
	 * Seek bar range is the file length in seconds, e.g. 10:00:00 to 10:30:00 gives 1800. setMax
	 * runs on the calling thread; labels and progress are set on the UI thread.
	 */
	private void updateTime(Time begineTime, Time endTime) {
		long startSeconds = begineTime.toSeconds();
		long endSeconds = endTime.toSeconds();
		long maxPro = endSeconds - startSeconds;

		final String sTime = begineTime.toShortString();
		final String eTime = endTime.toShortString();
		mSeekBar.setMax(maxPro);
		mSeekBarHor.setMax(maxPro);
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSeekBar.setDVR(false);
				mSeekBarHor.setDVR(false);
				mSeekBar.setProgress(0);
				mSeekBarHor.setProgress(0);
				mStartTimeView.setText(sTime);
				mStartTimeViewHor.setText(sTime);
				mEndTimeView.setText(eTime);
				mEndTimeViewHor.setText(eTime);
				mCurrentTimeView.setText(sTime);
				mCurrentTimeViewHor.setText(sTime);
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});

	}

	/**
	 * Zeroes and clears both bars but keeps the time labels, unlike clearSeekBar.
	 */
	private void resetSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setProgress(0);
				mSeekBarHor.setProgress(0);
				mSeekBar.clear();
				mSeekBarHor.clear();
			}

		});
	}

	/**
	 * Clears both bars and resets all six time labels to "00:00:00".
	 */
	private void clearSeekBar() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.clear();
				mSeekBarHor.clear();
				mStartTimeView.setText("00:00:00");
				mStartTimeViewHor.setText("00:00:00");
				mEndTimeView.setText("00:00:00");
				mEndTimeViewHor.setText("00:00:00");
				mCurrentTimeView.setText("00:00:00");
				mCurrentTimeViewHor.setText("00:00:00");
				mSeekBar.invalidate();
				mSeekBarHor.invalidate();
			}
		});
	}

	/**
	 * Progress is seconds since the file start, e.g. begin 10:00:00 and current 10:05:30 give 330;
	 * one clip from 0 to progress marks the played span. The null checks cover a runnable that
	 * runs after onDestroy has released the bars.
	 */
	private void updateProgress(final Time time) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long nCurTime = time.toSeconds();
				long nStartTime = mBegineTime.toSeconds();
				int progress = (int) (nCurTime - nStartTime);
				ArrayList<ClipRect> clips = new ArrayList<ClipRect>();
				ClipRect r = new ClipRect(0L, progress);
				clips.add(r);
				if (mSeekBar != null) {
					mSeekBar.setClipRects(clips);
					mSeekBar.setProgress(progress);
				}
				if (mSeekBarHor != null) {
					mSeekBarHor.setClipRects(clips);
					mSeekBarHor.setProgress(progress);
				}
				if (mCurrentTimeView != null) {
					mCurrentTimeView.setText(time.toShortString());
				}
				if (mCurrentTimeViewHor != null) {
					mCurrentTimeViewHor.setText(time.toShortString());
				}
			}
		});
	}

	/**
	 * Detaches the window listener before finishing so no more window events reach this activity.
	 */
	private void exit() {
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}
		clearSeekBar();
		if (hasCapture) {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Packs window index, text and message code into a message handled by mHandler.
	 */
	private void postHandle(int index, String result, int handleId) {
		Message message = mHandler.obtainMessage();
		message.what = handleId;
		message.arg1 = index;
		message.obj = result;
		mHandler.sendMessage(message);
	}

	/**
	 * Landscape only; nulling mHideThread ends the running thread at its next check, since its
	 * loop requires being the current thread.
	 */
	private void stopHide() {
		if (!mIsPortrait) {
			mIsHideBar = false;
			mShowSecond = 0;
			mTwoMenuHor.clearAnimation();
			mHideThread = null;
		}
	}

	/**
	 * Called on every click: brings back a hidden landscape menu and restarts the five-second
	 * count.
	 */
	private void resetHide() {
		if (!mIsPortrait) {
			if(mTwoMenuHor.getVisibility() == View.GONE) mTwoMenuHor.setVisibility(View.VISIBLE);
			mAnimation.reset();
			mShowSecond = 0;
		}

	}

	/**
	 * At most one counter thread is started; a running one just sees its count reset.
	 */
	private void startHide() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mIsHideBar = true;
			if (mHideThread == null) {
				mHideThread = new HideControlBarThread();
				mHideThread.start();
			}
		}
	}

    /**
     * A tap on the video toggles the landscape menu: a shown menu slides out, a hidden one appears
     * and starts its hide countdown.
     */
    private void showOrHideHorMenuAtSurfaceClick() {
        if (!mIsPortrait) {
            if (mTwoMenuHor.getVisibility() == View.VISIBLE) {
                mTwoMenuHor.startAnimation(mAnimation);
            } else {
                mTwoMenuHor.setVisibility(View.VISIBLE);
                startHide();
            }

        }
    }

	@Override
	public void onClick(View v) {

		// Any click counts as activity and restarts the auto-hide count.
		resetHide();

		switch (v.getId()) {
		case R.id.file_playback_back:
			exit();
			break;
		case R.id.file_playback_play:
		case R.id.file_playBackPlay_hor:
			mManager.switchPlayOrPaus(mPlayWindow.getSelectedWindowIndex());
			break;
		case R.id.file_playback_slow:
		case R.id.file_playBackslow_hor:
			mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), false, mToolBarDeviceName);
			break;
		case R.id.file_playback_fast:
		case R.id.file_playBackfast_hor:
			mManager.setSpeed(mPlayWindow.getSelectedWindowIndex(), true, mToolBarDeviceName);
			break;
		case R.id.file_playback_frame:
		case R.id.file_playBackframe_hor:
			mManager.playOneFrame(mPlayWindow.getSelectedWindowIndex());
			mPlayWindow.setToolbarText(mPlayWindow.getSelectedWindowIndex(), mToolBarDeviceName);
			break;
		case R.id.file_hor_menucamera:
		case R.id.file_playback_menucamera_hor:
			// Rapid repeat taps are dropped before a capture is requested.
			if (!UIUtility.isFastDoubleClick()) {
				hasCapture = true;
				mManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
			}
			break;
		case R.id.file_hor_menusound:
		case R.id.file_playback_menusound_hor:
			mManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
			break;
		default:
			break;
		}
	}

	/**
	 * Counts seconds while the landscape menu is shown and asks the handler
	 * to hide it after five seconds.
	 */
	private class HideControlBarThread extends Thread {
		@Override
		public void run() {
			// Each pass adds one then sleeps a second, so the count reaches 5 after five seconds
			// and the hide message is sent once; later counts of 6 and up send nothing until a
			// reset brings it back to 0.
			while (mIsHideBar && mHideThread == this) {
				mShowSecond++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mShowSecond == 5) {
					mHandler.sendEmptyMessage(HIDECONTROLBAR);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(DVRSeekBar DVRSeekBar, float x, float y) {
		if (mBegineTime == null) {
			return;
		}

		// Bubble x is touch x plus the bar's screen left minus mThumbWidth, then shifted by half
		// of mPopWidth below; the time shown is file start plus progress seconds.
		int screenX = (int) x + mLocation[0] - mThumbWidth;

		long passTime = (long) DVRSeekBar.getProgress();
		long startTime = mBegineTime.toSeconds();
		Time time = new Time(startTime + passTime);
		mPopTimeText.setText(time.toShortString());
		mPopupWindow.update(mPopWidth / 2 + screenX, mPopWindowY, -1, -1);
	}

	@Override
	public void onStartTrackingTouch(DVRSeekBar DVRSeekBar, float x, float y) {
		// Ignored until onFileTime has supplied the start time.
		if (mBegineTime == null)
			return;
		mIsTouchSeekBar = true;
		// Drawable sizes are measured once; mPopWidth staying 0 marks them as not yet measured.
		if (mPopWidth == 0) {
			Drawable timeBgDrawable = getResources().getDrawable(R.drawable.playback_body_timebg_n);
			mThumbWidth = timeBgDrawable.getIntrinsicWidth() / 2;

			Drawable thumbDrawable = getResources().getDrawable(R.drawable.thumb);
			mPopWidth = thumbDrawable.getIntrinsicWidth();
		}

		// Stops the landscape auto-hide so the menu stays up during the drag.
		stopHide();
		// 设置pop于view的位
		DVRSeekBar.getLocationOnScreen(mLocation);
		int screenX = (int) x + mLocation[0] - mThumbWidth;
		// Places the bubble above the bar: bar top minus 26 px minus mPopWidth.
		mPopWindowY = mLocation[1] - 26 - mPopWidth;
		mPopupWindow.showAtLocation(mRootView, Gravity.LEFT | Gravity.TOP, mPopWidth / 2 + screenX, mPopWindowY);
	}

	@Override
	public void onStopTrackingTouch(DVRSeekBar DVRSeekBar) {
		if (mBegineTime == null)
			return;
		long passTime = (long) DVRSeekBar.getProgress();
		long startTime = mBegineTime.toSeconds();
		// Seeks window 0 to the absolute second, e.g. start 36000 plus progress 330 gives 36330,
		// then restarts auto-hide and closes the bubble.
		long seekTime = startTime + passTime;
		mManager.seek(0, seekTime);
		mIsTouchSeekBar = false;
		startHide();
		mPopupWindow.dismiss();
	}

	@Override
	public void onOpenDeviceList(int winIndex) {
		
	}

	@Override
	public void onReflash(int winIndex) {
		
	}

	@Override
	public void onPlayerResult(int win, int error, int type) {
		// With no camera in the window the result is always a failure; with a camera, error 1 is
		// success but is posted only for type 0, and other errors post a failure.
		FileCamera camera = (FileCamera) mPlayWindow.getCamera(win);
		if (camera == null) {
			postHandle(win, ErrorHelper.getError(error, this), PlayWindowControl.MSG_PLAY_FAIL);
		} else {
			if (error == 1) {
				if (type == 0) {
					postHandle(win, null, PlayWindowControl.MSG_PLAY_SUCCUSS);
				}
			} else {
				postHandle(win, ErrorHelper.getError(error, this), PlayWindowControl.MSG_PLAY_FAIL);
			}
		}
	}

	@Override
	public void onSnapResult(boolean result, int resourceId) {
		// Only failures are shown, as a toast of the given string resource.
		if (!result) {
			showToast(resourceId);
		}
	}

	@Override
	public void onRecordResult(int index, boolean result, int resId) {
		
	}

	@Override
	public void onMoveWindowBegin(int index) {
		
	}

	@Override
	public boolean onMoveWindowEnd(int index, float x, float y) {
		return false;
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
		
	}

	@Override
	public void onWindowSelected(int nWinIndex) {
        // A tap that selects the window toggles the landscape menu.
        showOrHideHorMenuAtSurfaceClick();
	}

	@Override
	public void onSelectWinIndexChange(int newWinIndex, int oldWinIndex) {
		
	}

	@Override
	public void onAudioChange(boolean isOpen) {
		// Portrait swaps the icon image while landscape uses the view's selected state.
		if (isOpen) {
			mMenuSound.setImageResource(R.drawable.liveperview_soundon_s);
			mMenuSoundHor.setSelected(true);
		} else {
			mMenuSound.setImageResource(R.drawable.liveperview_soundoff_s);
			mMenuSoundHor.setSelected(false);
		}
	}

	@Override
	public void onQueryReordFaild(int winIndex, int errorCode) {
		
	}

	@Override
	public void onPlayStatusChanged(int winIndex, int result) {
		updatePlayBtnAsync(result);
	}

	@Override
	public void onClearTimeBar(int winIndex) {
		clearSeekBar();
	}

    @Override
    public void onStreamStartRequest(int winIndex) {

    }

    @Override
    public void notifyFishBtn(boolean isFishMode) {

    }

	@Override
	public void onPlayerTime(int winIndex, Time time) {
		// Play times are dropped until the file's begin and end times are known and while a seek
		// bar is being dragged.
		if (mBegineTime == null || mEndTime == null || mIsTouchSeekBar) {
			return;
		}
		updateProgress(time);
	}

	@Override
	public void onPlayFinished(final int winIndex) {
		// After playback ends the bar is reset and the window is returned to its replay state on
		// the UI thread.
		if (!isFinishing()) {
			resetSeekBar();
			this.runOnUiThread(new Runnable() {
				public void run() {
					mPlayWindow.hidePlayRander(0);
					mManager.upDateSpeedIcon(winIndex, 2, 1);
					mPlayWindow.stopToolbarBtnFlash(winIndex, 0, IWindowComponent.FlashMode.Normal);
					mPlayWindow.setToolbarText(winIndex, mToolBarDeviceName);
					updatePlayBtn(winIndex);
					mManager.setIconMode(PlayWindowControl.WIN_STATES.REPLAY, 0, null);
					mManager.exitFishMode(false);
				}
			});
		}
	}

	@Override
	public void onFileTime(int winIndex, Time begineTime, Time endTime) {
		// These times gate onPlayerTime and all seek bar handlers.
		mBegineTime = begineTime;
		mEndTime = endTime;
		updateTime(begineTime, endTime);
	}

	@Override
	public void onPageChange(int newPage, int prePage, int type) {
		
	}

	@Override
	public void onStreamPlayed(int winIndex) {
		
	}

	@Override
	public void onRecordStop(int winIndex, int channelId) {
		
	}

	@Override
	public void onDisConnect(String ip, int port, int deviceId) {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only if the selected window is playing (status 0) and shows the play icon
		// directly, without waiting for a status callback.
		if (mPlayWindow.getPlayerStatus(mPlayWindow.getSelectedWindowIndex()) == 0) {
			mManager.pause(mPlayWindow.getSelectedWindowIndex());
			mPlayPauseView.setImageResource(R.drawable.playback_play_s);
			mPlayPauseViewHor.setImageResource(R.drawable.horizontal_playback_play_s);
		}
	}
}
