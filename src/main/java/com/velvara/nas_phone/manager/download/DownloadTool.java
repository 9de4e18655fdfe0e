/*
 * Downloads one file from the NAS host over HTTP, resuming from a saved byte offset and writing
 * into a temporary file that is renamed once reading finishes. start probes the size on a
 * background task and records it, checks free space and the folder quota on the main thread, then
 * launches a DownloadThread that streams the bytes with a Range header. Start, progress and error
 * events go to the Handler as messages carrying the url, while finish and failure reach the
 * DownloadComplated callback. The volatile state field is shared between pause/delete on the
 * caller's side and the worker thread, which checks it between reads to stop.
 */
package com.velvara.nas_phone.manager.download;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velvara.nas_phone.R;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.util.CacheUtils;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.PreferenceUtils;
import com.velvara.nas_phone.util.UIUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTool {

	private DownloadInfo mDownloadInfo;

	private Context mContext;
	private OkHttpClient mOkHttpClient;
	private DownloadThread thread;
	private NAS_SqlTool mSqlTool = null;
	private DownloadComplated mDownloadComplated = null;
	private Handler mHandler = null;
	/**
	 * Running byte count for the whole file: seeded from the saved offset when the worker is
	 * built, grown per chunk, and sent in progress messages and error records.
	 */
	private long totalCompelete = 0;
	/**
	 * Content length found by initFirst, or -1 when it could not be read; onPostExecute only goes
	 * on when it is 0 or more.
	 */
	private long fileSize = 0;

	public static final String FILE_TMP_SUFFIX = ".tmp";

	/**
	 * Volatile so that a pause set on the caller's thread is seen by the worker loop at its next
	 * read.
	 */
	private volatile Download_State state = Download_State.Ready;

	public DownloadTool(Context context, Handler handler,OkHttpClient okHttpClient,
			DownloadComplated downloadComplated) {
		this.mContext = context;
		this.mHandler = handler;
		this.mDownloadComplated = downloadComplated;
		this.mSqlTool = NAS_SqlTool.getInstance(mContext);
		this.mOkHttpClient = okHttpClient;
	}

	/**
	 * 启动线程下载
	 * 
	 * @param info
	 */
	public void start(final DownloadInfo info) {
		if (info == null) {
			return;
		}

		mDownloadInfo = info;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A pause that arrives before the task runs is recorded as status 3 with no
				// network request.
				if (state == Download_State.Pause) {
					mSqlTool.updateDownloadInfoStatus(info.getUrl(), 3);
				} else {
					fileSize = initFirst(info);
					if (fileSize >= 0) {
						// Checked again because the size probe blocks, and a pause may arrive
						// during it.
						if (state == Download_State.Pause) {
							mSqlTool.updateDownloadInfoStatus(info.getUrl(), 3);

						} else {
							mSqlTool.updateDownloadInfoStatus(info.getUrl(), 1);

							Message msg = new Message();
							msg.what = DownloadManager.DOWNLOADSTART;
							Bundle bundle = new Bundle();
							bundle.putLong("file_size", fileSize);
							msg.setData(bundle);
							msg.obj = info.getUrl();
							mHandler.sendMessage(msg);
							// endPos is the last byte index, so a 1000-byte file gives 999.
							info.setEndPos(fileSize - 1);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				// A zero-length file is started too: it ends at once and frees the queue.
				if (fileSize >= 0) {
					mDownloadInfo.setEndPos(fileSize - 1);
					int[] integerSize = mContext.getResources().getIntArray(
							R.array.folder_size_integer);
					// The stored index picks the quota entry from the folder_size_integer array.
					int index = PreferenceUtils.getFloderSize("index");
					// 检查空间问题
					if (CacheUtils.SDCardLeft() < fileSize) {
						// Free space is checked first. The quota check applies only to non-custom
						// save types and compares (bytes already in the download folder plus
						// fileSize) / 1024 with integerSize[index], e.g. 2,000,000 + 1,048,576
						// bytes gives 2977. Neither error message updates the record or calls the
						// callback.
						Message msg1 = Message.obtain();
						msg1.what = DownloadManager.DOWNLOAD_ERROR_EXCESS;
						msg1.arg1 = DownloadManager.EXCESS_ERROR_OVER_SDCARD_FOLDER;
						mHandler.sendMessage(msg1);
					} else if (!mDownloadInfo.getsaveType().equals("custom")
							&& (CacheUtils
									.getDownloadFileSize(mContext
											.getApplicationContext()) + fileSize)
									/ (1024) > integerSize[index]) {
						Message msg2 = Message.obtain();
						msg2.what = DownloadManager.DOWNLOAD_ERROR_EXCESS;
						msg2.arg1 = DownloadManager.EXCESS_ERROR_OVER_DOWLOAD_FOLDER;
						mHandler.sendMessage(msg2);

					} else {
						LogUtil.d(DownloadTool.class, "onPostExecute "
								+ info.getUrl() + "--state:" + state);
						startDownload(info);
					}
				}

			}
		};
		task.execute();
	}

	/**
	 * Makes one blocking request only to read Content-Length and stores size minus one as the
	 * record's size. Returns -1 when no port is known, when the length is unknown, or on an I/O
	 * error, and the error case also marks status 4 and calls onException.
	 */
	private long initFirst(DownloadInfo info) {
		Response response = null;
		try {
			long fileSize = -1;
			if (LoginManager.getInstance().getP2PPort() <= 0) {
				mHandler.sendEmptyMessage(DownloadManager.DOWNLOAD_ERROR_NETWORK);
				return -1;
			}
			String downloadUrl = "http://" + LoginManager.getInstance().getBaseIp()
					+ ":" + LoginManager.getInstance().getP2PPort() + "/"+info.getUrl();
			Request request = new Request.Builder().url(
					Uri.encode(downloadUrl, "-![.:/,%?&=]")).build();
			response = mOkHttpClient.newCall(request).execute();
			fileSize = response.body().contentLength();
			LogUtil.d(DownloadTool.class, "initFirst --fileSize:" + fileSize);

			if (fileSize < 0) {
				return -1;
			}
			LogUtil.d(DownloadTool.class, "initFirst fileSize:" + fileSize);
			mSqlTool.updateDownloadInfosSize(info.getUrl(), fileSize - 1);

			return fileSize;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			mDownloadInfo.setStatus(4);
			mDownloadComplated.onException(mDownloadInfo);
			mSqlTool.updateDownloadInfos(info.getUrl(),
					4, totalCompelete, 0);
		} catch (IOException e) {
			e.printStackTrace();
			mDownloadInfo.setStatus(4);
			mDownloadComplated.onException(mDownloadInfo);
			mSqlTool.updateDownloadInfos(info.getUrl(),
					4, totalCompelete, 0);
		} finally {
			// The response is closed on every path, including the early returns.
			if (response != null) {
				response.close();
			}
		}
		return -1;

	}

	/**
	 * Runs on the main thread from onPostExecute, which gives a pause one last chance to stop the
	 * transfer before a thread is made.
	 */
	private void startDownload(DownloadInfo info) {
		if (info == null) {
			return;
		}
		LogUtil.d(DownloadTool.class, "startDownload " + info.getUrl()
				+ "--state:" + state);
		if (state == Download_State.Pause) {
			mSqlTool.updateDownloadInfoStatus(info.getUrl(), 3);
		} else {
			state = Download_State.Downloading;
			mDownloadInfo.setStatus(1);
			// The saved complete size becomes the offset the worker resumes from.
			thread = new DownloadThread(info.getStartPos(), info.getEndPos(),
					info.getCompeleteSize(), info.getUrl());

			thread.start();
		}
	}

	/**
	 * Only switches state to Pause. The worker loop ends at its next condition check and saves its
	 * offset in its finally block.
	 */
	public void pause() {
		LogUtil.d(DownloadTool.class, "DownloadTool pause is enter"
				+ "  --thread:" + Thread.currentThread().getName());
		if (mDownloadInfo != null) {
			LogUtil.d(DownloadTool.class, "DownloadTool pause is enter"
					+ " mDownloadInfo:" + mDownloadInfo.getUrl());
			state = Download_State.Pause;// 标志设置为暂停
			if (this.thread != null) {
				this.thread.interrupted();// static call, acts on the calling thread
			}
		}
	}

	/**
	 * Within this method it stops the transfer the same way pause does.
	 */
	public void delete() {
		LogUtil.d(DownloadTool.class, "delete mDownloadInfo:" + mDownloadInfo
				+ "--thread:" + thread);
		if (mDownloadInfo != null) {
			state = Download_State.Pause;// 标志设置为暂停
			if (this.thread != null) {
				this.thread.interrupted();// static call, acts on the calling thread
			}
		}
	}

	private class DownloadThread extends Thread {
		private long startPos = 0;
		private long endPos = 0;
		private long compeleteSize = 0;
		private String urlstr = "";
		/**
		 * Bytes read since the last progress report, used for the speed and reset after each
		 * report.
		 */
		long bytesSinceLastReport = 0;
		long lastTimeMillis;
		RandomAccessFile rw = null;

		public DownloadThread(long startPos, long endPos, long compeleteSize,
				String urlstr) {
			LogUtil.d(DownloadTool.class, "DownloadThread --startPos:"
					+ startPos + "--compeleteSize:" + compeleteSize
					+ "--urlstr:" + urlstr + "--endPos:" + endPos + "--state:"
					+ state);
			this.startPos = startPos;
			this.endPos = endPos;
			this.urlstr = urlstr;
			this.compeleteSize = compeleteSize;
			totalCompelete = compeleteSize;
		}

		@Override
		public void run() {
			if (isInterrupted()) {
				return;
			}
			Response response = null;
			InputStream is = null;
			try {
				// Without a port no URL can be built, so this counts as a failure and the finally
				// block records status 4.
				if (LoginManager.getInstance().getP2PPort() <= 0) {
					mHandler.sendEmptyMessage(DownloadManager.DOWNLOAD_ERROR_NETWORK);
					state = Download_State.Exception;
					return;
				}
				String downloadUrl = "http://"  + LoginManager.getInstance().getBaseIp()
						+ ":" + LoginManager.getInstance().getP2PPort()
						+"/"+ urlstr;
				LogUtil.d(DownloadTool.class, "downloadUrl:" + downloadUrl
						+ "--" + System.currentTimeMillis());
				// "bytes=N-" asks for everything from offset N. When resuming, any reply other
				// than 206 is refused, because a full body written at offset N would corrupt the
				// file.
				Request request = new Request.Builder().addHeader("RANGE", "bytes=" + compeleteSize + "-").url(
						Uri.encode(downloadUrl, "-![.:/,%?&=]")).build();
				response = mOkHttpClient.newCall(request).execute();
				if (!response.isSuccessful() || (compeleteSize > 0 && response.code() != 206)) {
					state = Download_State.Exception;
					return;
				}
				is = response.body().byteStream();
				// 当这个缓存目录不存在的时候自动创建一个

				File file = new File(
						mDownloadInfo.getPath().substring(
								0,
								mDownloadInfo.getPath().lastIndexOf(
										"/")) + "/" + mDownloadInfo.getFileNameTmp());

				// The temporary file sits in the folder of the final path, under getFileNameTmp.
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}

				rw = new RandomAccessFile(file, "rw");
				// Seeking to the saved offset places new bytes right after the part already on
				// disk.
				rw.seek(compeleteSize);
				lastTimeMillis = System.currentTimeMillis();
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024 * 6];
				int length = -1;
				// Ends at the end of the stream, or once state leaves Downloading after a pause or
				// an error.
				while ((length = bis.read(buffer)) != -1 && state == Download_State.Downloading) {
					if (isInterrupted()) {
						rw.close();
						return;
					}
					rw.write(buffer, 0, length);
					compeleteSize += length;
					totalCompelete += length;
					bytesSinceLastReport += length;
					long currentTimeMillis = System.currentTimeMillis();
					// About every 500 ms the progress is saved as status 1 and a DOWNLOADING
					// message is posted.
					if (currentTimeMillis - lastTimeMillis >= 500) {
						if(state != Download_State.Downloading){
							break;
						}
						mSqlTool.updateDownloadInfos(urlstr, 1,totalCompelete, endPos);
						
						// Bytes per second over the interval. For example, 300000 bytes in 500 ms
						// gives 600000. lastTimeMillis is set when reading begins, so the first
						// report comes after 500 ms.
						long bytesPerSecond = ((bytesSinceLastReport * 1000 / (currentTimeMillis - lastTimeMillis)));
						String speed = UIUtility.speedToShow(Math.abs(bytesPerSecond));
						// No progress message is sent while the info is marked paused (status 3).
						if(mDownloadInfo.getStatus() != 3){
							Message msg = new Message();
							msg.what = DownloadManager.DOWNLOADING;
							Bundle bundle = new Bundle();
							bundle.putLong("file_size", endPos);
							bundle.putLong("total_Compelete", totalCompelete);
							bundle.putString("speed_kbs", speed);
							msg.setData(bundle);
							msg.obj = urlstr;
							mHandler.sendMessage(msg);
						}
						
						lastTimeMillis = currentTimeMillis;
						bytesSinceLastReport = 0;
					}
				}
				rw.close();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d(DownloadTool.class, "download error urlstr" + urlstr
						+ "--Exception:" + e.getMessage());
				state = Download_State.Exception;
			} finally {
				// The reached offset is saved on every exit, so a later start can resume from it.
				mSqlTool.updateDownloadInfos(compeleteSize, urlstr);
				
				// Still Downloading here means neither a pause nor an error stopped the loop, so
				// the temporary file is renamed to the final name.
				if (state == Download_State.Downloading) {
					File tmpFile = new File(mDownloadInfo.getPath().substring(0,
							mDownloadInfo.getPath().lastIndexOf("/"))
							+ "/" + mDownloadInfo.getFileNameTmp());
					File finalFile = new File(mDownloadInfo.getPath()
							.substring(0,
									mDownloadInfo.getPath().lastIndexOf("/"))
							+ "/" + mDownloadInfo.getFileName());
					tmpFile.renameTo(finalFile);
				}
				if (state == Download_State.Exception) {
					LogUtil.d(DownloadTool.class, "download error urlstr:" + urlstr);
					mDownloadInfo.setStatus(4);
					mDownloadComplated.onException(mDownloadInfo);
					mSqlTool.updateDownloadInfos(urlstr,
							4, totalCompelete, endPos);
				}
				// A run that was neither paused nor failed is recorded as status 2 with a
				// formatted finish time and then reported as complete.
				if(state != Download_State.Pause && state!= Download_State.Exception){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());
					LogUtil.d(DownloadTool.class, "Complated:" + urlstr+"--"+System.currentTimeMillis());
					mDownloadInfo.setStatus(2);
					mSqlTool.updateDownloadInfos(urlstr,
							2, compeleteSize, endPos,sdf.format(curDate));
					compeleted();
				}
				// Each resource is closed if it was opened, and close errors are only printed.
				try {
					if (response != null) {
						response.close();
					}
					if (is != null) {
						is.close();
					}
					if (rw != null) {
						rw.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Setting Compeleted moves state away from Downloading, then the record and the info are
	 * marked status 2 and the callback is told.
	 */
	private void compeleted() {
		
		LogUtil.d(DownloadTool.class, "compeleted is enter"
				+ " mDownloadInfo" + mDownloadInfo);
		state = Download_State.Compeleted;
		mSqlTool.updateDownloadInfoStatus(mDownloadInfo.getUrl(),
				2);
		mDownloadInfo.setStatus(2);
		mDownloadComplated.onComplated(mDownloadInfo);
	}

	/**
	 * Called from background threads: onException from the size task or from the worker,
	 * onComplated from the worker.
	 */
	interface DownloadComplated {
		void onComplated(DownloadInfo downloadInfo);

		void onException(DownloadInfo downloadInfo);
	}

	/**
	 * Ready is the starting value; Compeleted is set only in compeleted.
	 */
	private enum Download_State {
		Downloading, Pause, Ready, Compeleted, Exception
	}

}
