package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * Told by ZxingView when a code has been decoded. barcode is a grey thumbnail of the frame that
 * held it, scaleFactor the thumbnail width over the frame width.
 */
public interface IHandleDecodeListener {
	void handleDecode(Result result, Bitmap barcode, float scaleFactor);
}
