package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan loop of a ZxingView on its main thread: takes one preview frame at a time, has a
 * decode thread look for a code in it, and asks for the next frame until one is found. Then the
 * view's handleDecode gets the result and the loop waits for restartPreviewAndDecode().
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private static final int QUIT = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ZxingView view;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(ZxingView view, Vector<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.view = view;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// No formats given: MultiFormatReader tries all it knows.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("zxing-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == QUIT) {
					Looper.myLooper().quit();
				}
			}
		};

		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	/** Runs on the decode thread. */
	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		Result rawResult = null;
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (rawResult == null) {
			obtainMessage(DECODE_FAILED).sendToTarget();
			return;
		}
		int[] pixels = source.renderThumbnail();
		int thumbnailWidth = source.getThumbnailWidth();
		Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth,
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
		message.getData().putParcelable("barcode_bitmap", barcode);
		message.getData().putFloat("barcode_scaled_factor", (float) thumbnailWidth / source.getWidth());
		message.sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		if (state == State.DONE) {
			return;
		}
		switch (message.what) {
			case DECODE_SUCCEEDED:
				state = State.SUCCESS;
				Bitmap barcode = message.getData().getParcelable("barcode_bitmap");
				float scaleFactor = message.getData().getFloat("barcode_scaled_factor");
				view.handleDecode((Result) message.obj, barcode, scaleFactor);
				break;
			case DECODE_FAILED:
				state = State.PREVIEW;
				cameraManager.requestPreviewFrame(decodeHandler, DECODE);
				break;
			default:
				break;
		}
	}

	/**
	 * Stops the preview and the decode thread; the handler does nothing afterwards.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		decodeHandler.obtainMessage(QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Looks for the next code after a decode was handled.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			view.drawViewfinder();
		}
	}
}
