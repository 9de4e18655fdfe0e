package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera (android.hardware.Camera), shows its preview on the given surface and
 * hands single preview frames to the decoder. The scanning frame matches the crop box that
 * ZxingView lays out: 70% of the screen width, 93% of that high, centred and lifted 200 px.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private boolean torchOn;
	private Rect framingRect;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The screen is portrait; the sensor is landscape.
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			torchOn = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler as message what: obj the NV21 bytes, arg1 the width,
	 * arg2 the height.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * A luminance source over the whole frame; QR codes decode in any orientation, so the frame
	 * is not turned.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}

	/**
	 * The scanning frame in screen coordinates.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			int w = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
			int h = (int) (w * 0.93);
			int left = (screenWidth - w) / 2;
			int top = (screenHeight - h) / 2 - 200;
			framingRect = new Rect(left, top, left + w, top + h);
		}
		return framingRect;
	}

	public int getTopOffset() {
		return getFramingRect().top;
	}

	/**
	 * Switches the torch on or off; true when it is on afterwards.
	 */
	public synchronized boolean flashHandler() {
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		torchOn = !torchOn;
		return torchOn;
	}
}
