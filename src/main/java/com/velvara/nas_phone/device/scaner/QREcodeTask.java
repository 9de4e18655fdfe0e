/*
 * Encodes a string into a QR bitmap off the main thread. The constructor stores the text, size and
 * colors, `start` launches the task, and `doInBackground` hands them to a `DHQREncoder` through
 * `IEncode`. `stopTask` cancels unless the task has finished.
 */
package com.velvara.nas_phone.device.scaner;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

public class QREcodeTask extends AsyncTask<Void, Void, Bitmap> {

	IEncode mQREncoder = new DHQREncoder();
	
	String mInfo;
	int mSize;
    int mQRColor;
    int mBackgroundColor;

	public QREcodeTask(String info, int size, int qrColor, int backgroundColor) {
		mInfo = info;
		mSize = size;
        mQRColor = qrColor;
        mBackgroundColor = backgroundColor;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return mQREncoder.buildQRCode(mInfo, mSize, mQRColor, mBackgroundColor);
	}

	public QREcodeTask start() {
		// From Honeycomb on, plain `execute` runs tasks one at a time, so the thread pool executor
		// lets this encode run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] {});
		} else {
			this.execute(new Void[] {});
		}

		return this;
	}

	public void stopTask() {
		if (this.getStatus() != Status.FINISHED) {
			cancel(true);
		}
	}
	
}
