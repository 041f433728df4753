/*
 * Downloads a file into yx/app under external storage. A background thread splits the file into
 * five blocks, hands each block to a FileDownloadThread worker and polls their combined progress
 * once a second. Progress is posted to a Handler, which reports to an AppDownLoadListener. The
 * static isRunning flag blocks new starts while it is set; it is cleared on an error or once the
 * reported size reaches the content length. A shared-preferences entry marks the file name with
 * _false at start and _true on completion.
 */
package com.ml.yx.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bugtags.library.agent.instrumentation.HttpInstrumentation;
import com.ml.yx.comm.APPUtil;
import com.ml.yx.comm.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloadManager {
	private final String TAG = "AppDownloadManager";
	/**
	 * Static, so it is shared by every instance, and a doDownload call on any instance returns
	 * early while it is set.
	 */
	private static boolean isRunning = false;// 当前是否正在下载
	/**
	 * Content length from the connection, which the handler compares progress against.
	 */
	private int maxSize = 0;

	private String filePath = "";
	private String fileName = "";
	public enum DownErrType {
		READ_FILE_FAIL, // 文件读取失败
		NO_STARAGE,// 存储空间不足
		ERR
	}

	private AppDownLoadListener appDownLoadListener;

	public void doDownload(String downloadUrl, String newFileName, AppDownLoadListener listener) {
		// The listener is stored before the isRunning check, so a rejected call still redirects
		// the running download's callbacks to this listener.
		this.appDownLoadListener = listener;

		if (isRunning) {
			Log.e(TAG, "doDownload: 正在下载中------>你的这次点击下载没有效果");
			return;
		}
		
		String path = Environment.getExternalStorageDirectory() +"/yx";

		File dir = new File(path);
		if (!dir.exists()) {
			// mkdir creates only one level, which is why yx is created before yx/app.
			dir.mkdir();
		}

		path = Environment.getExternalStorageDirectory() +"/yx/app";

		File apkdir = new File(path);
		if (!apkdir.exists()) {
			apkdir.mkdir();
		}

		int threadNum = 5;

		String filepath = path + "/" + newFileName;
		this.fileName = newFileName;
		this.filePath = filepath;
		SharedPreferencesUtil.setDownappOk(fileName + "_false");
		Log.d(TAG, "download file  path:" + filepath);

		downloadTask task = new downloadTask(downloadUrl, threadNum, filepath);
		// Set before the thread starts, so a second call made right away is rejected.
		isRunning = true;
		task.start();
	}

	class downloadTask extends Thread {
		private int threadNum = 0;
		private String downloadUrl;
		private String filePath;
		private int blockSize;

		public downloadTask(String downloadUrl, int threadNum, String filePath) {
			this.downloadUrl = downloadUrl;
			this.threadNum = threadNum;
			this.filePath = filePath;
		}

		public void run() {
			FileDownloadThread[] fds = new FileDownloadThread[threadNum];
			try {
				URL url = new URL(downloadUrl);
				Log.d(TAG, "download file http path:" + this.downloadUrl);
				URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
				int fileSize = conn.getContentLength();
				// getContentLength gives -1 when the length is unknown; unknown and zero lengths
				// are both reported as READ_FILE_FAIL.
				if (fileSize <= 0) {
					System.out.println("读取文件失败");
					isRunning = false;
					appDownLoadListener.downloadErr(DownErrType.READ_FILE_FAIL, "读取文件失败", null);
					return;
				}
				maxSize = fileSize;
				if (APPUtil.getAvailableExternalMemorySize() < maxSize) {
					isRunning = false;
					appDownLoadListener.downloadErr(DownErrType.NO_STARAGE, "存储空间不足", null);
					return;
				}

				// Rounds up so that threadNum blocks cover the whole file; for example, 1003 bytes
				// / 5 gives 201, and 5 × 201 = 1005 ≥ 1003.
				if (fileSize % threadNum == 0) {
					this.blockSize = fileSize / threadNum;
				} else {
					this.blockSize = fileSize / threadNum + 1;
				}

				Log.d(TAG, "fileSize:" + fileSize + "  blockSize:" + blockSize);

				File file = new File(filePath);

				for (int i = 0; i < fds.length; i++) {

					fds[i] = new FileDownloadThread(url, file, blockSize, (i + 1));

					fds[i].setName("Thread:" + i);

					fds[i].start();
				}
				boolean isfinished = false;
				int downloadedAllSize = 0;
				// Each pass sums every worker's downloaded length. The loop ends only when no
				// worker reports itself incomplete.
				while (!isfinished) {
					isfinished = true;
					downloadedAllSize = 0;
					for (int i = 0; i < fds.length; i++) {
						downloadedAllSize += fds[i].getDownloadLength();
						if (fds[i].getError() != null) {
							// A worker's error ends the polling on this thread; the other workers
							// are not stopped here.
							throw fds[i].getError();
						}
						if (!fds[i].isCompleted()) {
							isfinished = false;
						}
					}
					Message msg = new Message();
					msg.getData().putInt("size", downloadedAllSize);
					mHandler.sendMessage(msg);
					// The sleep comes after the message, so the last pass's total is posted before
					// the loop exits.
					Thread.sleep(1000);

				}
				Log.d(TAG, " all of downloadSize:" + downloadedAllSize);

			} catch (MalformedURLException e) {
				isRunning = false;
				e.printStackTrace();
				appDownLoadListener.downloadErr(DownErrType.ERR, e.getMessage(), e);
			} catch (IOException e) {
				isRunning = false;
				e.printStackTrace();
				appDownLoadListener.downloadErr(DownErrType.ERR, e.getMessage(), e);
			} catch (InterruptedException e) {
				isRunning = false;
				e.printStackTrace();
				appDownLoadListener.downloadErr(DownErrType.ERR, e.getMessage(), e);
			}
		}
	}

	/**
	 * Built with no Looper argument, so it binds to the looper of the thread that creates the
	 * manager; that thread must have one.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int size = msg.getData().getInt("size");
			// A total of at least the content length counts as done; smaller totals are reported
			// as progress, e.g. 400/1003.
			if (size >= maxSize) {
				isRunning = false;
				Log.i(TAG, "handleMessage: 完成");
				SharedPreferencesUtil.setDownappOk(fileName +"_true");
				appDownLoadListener.downloadFinished(filePath);
			} else {
				Log.i(TAG, "handleMessage: -------  " + size + "/" + maxSize);
				appDownLoadListener.downloading(maxSize, size);
			}
		}
	};

	/**
	 * downloadErr is called directly on the download thread, while downloadFinished and
	 * downloading arrive through the Handler.
	 */
	public interface AppDownLoadListener {
		void downloadFinished(String filePath);

		void downloadErr(DownErrType type, String msg, Exception e);

		void downloading(int maxSize, int downloadedSize);
	}
}
