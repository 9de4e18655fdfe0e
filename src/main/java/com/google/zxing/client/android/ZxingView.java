/*
 * Hosts a barcode-scanning camera preview inside a layout, sizing the scan frame from the screen
 * and driving the camera, decoder handler, beep and vibration through the host's lifecycle. The
 * host must call init first, then onResume and onPause from its own lifecycle, and onDestroy at
 * the end; onResume and onPause use the timer, camera manager and activity that init creates. The
 * camera opens only once a drawing surface exists, either at once in onResume or later from
 * surfaceCreated. Decoded results pass through handleDecode, which gives feedback and then
 * forwards them to the listener.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.util.LogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

public class ZxingView extends RelativeLayout implements SurfaceHolder.Callback {

	/**
	 * Created when the camera opens and set to null in onPause, so each resume builds a fresh
	 * handler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface currently exists; surfaceCreated sets it and
	 * surfaceDestroyed clears it.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private CameraManager cameraManager;
	private Context context;
	private SurfaceHolder surfaceHolder;
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private Map<DecodeHintType, ?> decodeHints;
    private IHandleDecodeListener mListener;
    private Activity mActivity;
	
	/**
	 * Inflates the capture layout into this view, so the child views that init looks up by id
	 * exist only after this runs.
	 */
	public ZxingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.capture, this);
	}
	
	/**
	 * Must run before onResume, which uses the timer, activity and camera manager created here.
	 * The frame is 70% of the screen width and 93% of that in height, so a 1080-pixel-wide screen
	 * gives w=756 and h=703. On a 1920-pixel-high display the top offset is (1920-703)/2-200 =
	 * 408, which is applied both as the container's top margin and as the spacer's height.
	 */
	public void init(Activity activity,IHandleDecodeListener listener){
		mActivity=activity;
		mListener=listener;
		cameraManager=new CameraManager(activity);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);
		RelativeLayout captureView=(RelativeLayout) findViewById(R.id.capture_crop_view);
		LinearLayout captureViewContainer=(LinearLayout) findViewById(R.id.capture_crop_view_ll);
		View marginTopView=(View) findViewById(R.id.margin_top_view);
		
		int w=(int) (context.getResources().getDisplayMetrics().widthPixels*0.7);
		int h=(int) (w*0.93);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(w,h);
		captureView.setLayoutParams(lp);
		

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		Point screenResolution = new Point(screenWidth, screenHeight);
		int captureViewTopOffset=(screenResolution.y - h)/2-200;
		LogUtil.d(ZxingView.class, "init captureViewTopOffset:"+captureViewTopOffset);
		RelativeLayout.LayoutParams lp1=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp1.setMargins(0, captureViewTopOffset, 0, 0);
		captureViewContainer.setLayoutParams(lp1);
		RelativeLayout.LayoutParams lp_margin_top=new LayoutParams(LayoutParams.MATCH_PARENT,captureViewTopOffset);
		marginTopView.setLayoutParams(lp_margin_top);
		LogUtil.d(ZxingView.class, "init captureViewTopOffset:"+cameraManager.getTopOffset());
		inactivityTimer = new InactivityTimer(activity);
	}
	
	public Activity getActivity(){
		return mActivity;
	}
	
	public CameraManager getCameraManager(){
		return cameraManager;
	}
	
	public ViewfinderView getViewfinderView(){
		return viewfinderView;
	}
	
	public void drawViewfinder(){
		viewfinderView.drawViewfinder();
	}
	
	public CaptureActivityHandler getCaptureHandler(){
		return handler;
	}
	
	public void setCaptureHandler(CaptureActivityHandler handler){
		this.handler=handler;
	}
	
	/**
	 * With a surface already present the camera opens at once; otherwise this view registers for
	 * surface callbacks and surfaceCreated opens it. The beep is enabled only in normal ringer
	 * mode.
	 */
	public void onResume() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		LogUtil.d(ZxingView.class, "onResume is enter surfaceHolder:"+surfaceHolder);
		if (hasSurface) {
			initCamera();
		} else {
			if (surfaceHolder != null) {
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
		
		inactivityTimer.onResume();
		

		decodeFormats=null;
		characterSet=null;
		
		playBeep = true;
		AudioManager audioService = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	/**
	 * Quits the handler before closing the camera driver. The surface callback is removed only
	 * when no surface exists; with a surface it stays registered.
	 */
	public void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		if (!hasSurface && surfaceHolder != null) {
			surfaceHolder.removeCallback(this);
		}
	}

	public void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@SuppressWarnings("deprecation")
	protected void handleDecode(Result result, Bitmap barcode,float scaleFactor) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		if(mListener!=null){
			mListener.handleDecode(result, barcode, scaleFactor);
		}
	}

	/**
	 * Builds the player only once, and only when the beep is allowed. If loading the raw beep
	 * fails, the player stays null, so later beeps are skipped.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = mActivity.getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Rewinds the player after each beep so the next start plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * If opening the driver throws, the method returns quietly and leaves the handler null, so no
	 * decoding starts. An existing handler is kept rather than replaced.
	 */
	public void initCamera(){
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this,decodeFormats, decodeHints, characterSet, cameraManager);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2,int arg3) {
		LogUtil.d(ZxingView.class, "surfaceChanged is enter");
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d(ZxingView.class, "surfaceCreated is enter hasSurface:"+hasSurface+"--holder:"+holder);
		// Guards against a second surfaceCreated opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.d(ZxingView.class, "surfaceDestroyed is enter");
		hasSurface = false;
	}
	
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

}
