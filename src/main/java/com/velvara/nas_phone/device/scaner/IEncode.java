/*
 * Declares the contract for rendering a string as a QR code bitmap.
 */
package com.velvara.nas_phone.device.scaner;

import android.graphics.Bitmap;

public interface IEncode {

	public Bitmap buildQRCode(String info, int width, int qrColor, int backgroundColor);
	
}
