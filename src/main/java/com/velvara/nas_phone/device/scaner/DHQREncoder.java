/*
 * Builds a QR code bitmap from text: zxing encodes it in UTF-8 with a one-module margin into a
 * square bit matrix. Each set bit becomes qrColor and each clear bit becomes backgroundColor in an
 * ARGB_8888 bitmap. An encoding failure is logged and returns null.
 */
package com.velvara.nas_phone.device.scaner;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvara.nas_phone.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes text as a square QR code bitmap with zxing. Null or empty text, or a non-positive
 * width, gives null.
 */
public class DHQREncoder implements IEncode {

	@Override
	public Bitmap buildQRCode(String info, int width, int qrColor, int backgroundColor) {
		if (TextUtils.isEmpty(info) || width <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(info, BarcodeFormat.QR_CODE, width, width, hints);
		} catch (WriterException e) {
			LogUtil.e(DHQREncoder.class, "buildQRCode failed:" + e.getMessage());
			return null;
		}
		// The bitmap takes the matrix's own size, which zxing may make larger than the requested
		// width when the code needs more modules.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are stored row by row: pixel (x, y) goes to index y * w + x, the layout
				// that setPixels reads with stride w.
				pixels[y * w + x] = matrix.get(x, y) ? qrColor : backgroundColor;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
