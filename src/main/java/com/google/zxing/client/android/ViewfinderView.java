/*
 * Gives the camera preview a dimmed border with a clear, outlined window where codes are scanned.
 * The window comes from the CameraManager passed to setCameraManager, and nothing is drawn until
 * one is set. drawViewfinder only schedules a redraw.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * Darkens the preview outside the scanning frame and outlines the frame.
 */
public final class ViewfinderView extends View {

	/**
	 * Black with an alpha byte of 0x60, so the preview stays visible through the mask.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = Color.WHITE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		// CameraManager computes this rectangle on first use and then keeps returning the same
		// one, so it does not follow later layout changes.
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		// The frame is in screen coordinates; move it into this view's.
		int[] location = new int[2];
		getLocationOnScreen(location);
		Rect box = new Rect(frame);
		box.offset(-location[0], -location[1]);
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four fills cover the bands above, left of, right of and below the window. For a
		// 1080x1920 view with the box at (162, 600, 918, 1303), they are (0,0,1080,600),
		// (0,600,162,1303), (918,600,1080,1303) and (0,1303,1080,1920).
		canvas.drawRect(0, 0, width, box.top, paint);
		canvas.drawRect(0, box.top, box.left, box.bottom, paint);
		canvas.drawRect(box.right, box.top, width, box.bottom, paint);
		canvas.drawRect(0, box.bottom, width, height, paint);

		// The outline is drawn after the mask so that its stroke lies over the mask's inner edge.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(box, paint);
	}
}
