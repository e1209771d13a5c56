/*
 * Downloads an update APK described by a map of update info, shows progress in a custom
 * notification with a pause/resume button, and starts the installer only when the APK's package
 * name and signatures match the running app. The constructor reads filename, fileSize and url,
 * sets temp and final paths under Common.DOWNLOAD_DIR, and registers the pause/resume receiver.
 * showNotifiction builds the notification and starts the transfer. Download callbacks post
 * messages to mHandler, which refreshes the notification, renames and installs on success, or
 * clears the notification on error.
 */
package com.lanlavo.momo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载错误 */
	private static final int DOWNLOAD_ERROR = -1;
	/* 更新信息 */
	HashMap<String, String> mHashMap;
	/* 下载保存路径 */
	private String tempNmae = "temp.apk";
	private String fileName;
	private String tempPath;
	private String filePath;
	/* 记录进度条数量 */
	private int progress = 0;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;

	private Context mContext;

	private NotificationManager notificationMrg;

	NotificationCompat.Builder mBuilder;

	private HttpHandler httphandler;

	downloadApkThread thread;

	MyApplication app;

	/**
	 * Notification id shared by every notify and cancel, so each refresh replaces the same
	 * progress notification.
	 */
	int flag = 90;

	HttpUtils http;

	/**
	 * 总的下载大小
	 */
	int lengthAll;

	public UpdateManager(Context context, Map<String, String> HashMap,
			MyApplication app) {
		this.mContext = context;
		// The cast requires callers to pass a HashMap; any other Map implementation throws
		// ClassCastException here.
		this.mHashMap = (HashMap<String, String>) HashMap;
		notificationMrg = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		fileName = HashMap.get("filename");
		// fileSize must be a decimal integer string. A missing or non-numeric value makes parseInt
		// throw, and construction fails.
		lengthAll = Integer.parseInt(HashMap.get("fileSize"));
		filePath = Common.DOWNLOAD_DIR + "/" + fileName;
		// Bytes land in temp.apk first and are renamed to the server-supplied filename only after
		// a successful download.
		tempPath = Common.DOWNLOAD_DIR + "/" + tempNmae;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.meishop.cancel.broadcast");
		// Registered on the application context. It is unregistered only in the finish and error
		// branches of mHandler.
		mContext.getApplicationContext()
				.registerReceiver(recewiver, filter);
		this.app = app;

		http = new HttpUtils();
	}

	public void showNotifiction() {
		mBuilder = new NotificationCompat.Builder(mContext);

		mBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0)).setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.ic_launcher);
		// The download starts only after mBuilder exists, because every progress message calls
		// showCustomProgressNotify, which uses mBuilder.
		download();
	}

	private void download() {
		// xUtils download with autoResume true and autoRename false: an existing temp.apk is
		// continued rather than restarted, which lets the receiver resume simply by calling
		// download() again.
		httphandler = http.download(mHashMap.get("url"), tempPath, true, false,
				new RequestCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						// Percentage of bytes received, e.g. current 2,500,000 of total 10,000,000
						// gives 0.25 * 100 = 25.
						progress =  (int) (((float) current / total) * 100);

						// Posted to mHandler so notification updates run on the handler's thread,
						// not inside the callback.
						mHandler.sendEmptyMessage(DOWNLOAD);
					}

				});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// The app-level flag is false while progress arrives and set back to true on
				// finish or error.
				app.setIsDownload(false);
				showCustomProgressNotify("正在下载：" + progress + "% ", 1);
				break;
			case DOWNLOAD_FINISH:
				// 下载完成后不再响应暂停/继续, 以免之后的下载把它重新开始
				mContext.getApplicationContext().unregisterReceiver(recewiver);
				// 重命名
				File file = new File(tempPath);
				if (file.exists()) {
					// If no file ends up at filePath, installApk returns without installing.
					file.renameTo(new File(filePath));
				}
				installApk();
				app.setIsDownload(true);
				break;
			case DOWNLOAD_ERROR:
				mContext.getApplicationContext().unregisterReceiver(recewiver);
				app.setIsDownload(true);
				notificationMrg.cancel(flag);
				Toast.makeText(mContext, "更新文件不存在", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	private void showCustomProgressNotify(String status, int type) {
		@SuppressWarnings("deprecation")
		RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.download_notification_layout);
		// 指定个性化视图中的点击Intent
		Intent setAlertIntent = new Intent();
		setAlertIntent.setAction("com.meishop.cancel.broadcast");
		// Request code 101 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent across
		// every refresh.
		PendingIntent pendingIntentStop = PendingIntent.getBroadcast(mContext,
				101, setAlertIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		mRemoteViews.setOnClickPendingIntent(R.id.bt_stop, pendingIntentStop);
		// 指定个性化视图中的属性
		if (type == 0) {
			mRemoteViews.setTextViewText(R.id.bt_stop, status);
		} else {
			mRemoteViews.setTextViewText(R.id.tv_progress, status);
		}

		// The bar maximum of 100 matches the 0–100 percentage held in progress.
		mRemoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
		mBuilder.setContent(mRemoteViews)
				.setContentIntent(getDefalutIntent(0))
				.setTicker(mContext.getResources().getString(R.string.app_name));
		Notification nitify = mBuilder.build();
		nitify.contentView = mRemoteViews;
		notificationMrg.notify(flag, nitify);
	}

	BroadcastReceiver recewiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.meishop.cancel.broadcast")) {
				// The first tap cancels the transfer and labels the button "开始". The next tap
				// clears the flag, labels it "暂停" and calls download(), which resumes from the
				// bytes already in temp.apk.
				if (!cancelUpdate) {
					cancelUpdate = true;
					showCustomProgressNotify("开始", 0);
					httphandler.cancel();// 停止下载
				} else {
					cancelUpdate = false;
					showCustomProgressNotify("暂停", 0);
					download();// 继续下载
				}
			}
		}
	};

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		thread = null;
		// 启动新线程下载软件
		if (thread == null || !thread.isAlive()) {
			thread = new downloadApkThread();
			thread.start();
		}
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 已下载的临时文件，从其长度处断点续传
					File apkFile = new File(tempPath);
					int downLength = (int) apkFile.length();
					URL url = new URL(mHashMap.get("url"));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Asks only for the bytes after those on disk, e.g. 300,000 bytes present
					// gives "bytes=300000-".
					conn.setRequestProperty("Range", "bytes=" + downLength
							+ "-");
					conn.connect();
					// Any 2xx status is accepted, including 206 Partial Content.
					if (conn.getResponseCode() / 100 == 2) {
						File file = new File(Common.DOWNLOAD_DIR);
						InputStream is = conn.getInputStream();
						RandomAccessFile oSavedFile = new RandomAccessFile(
								tempPath, "rw");
						// Writing starts at the old length, so resumed bytes follow the existing
						// partial data.
						oSavedFile.seek(downLength);
						double m = downLength / lengthAll;
						double temp;
						if (!apkFile.exists()) {
							apkFile.mkdir();
						}
						byte[] buf = new byte[1024];
						do {
							int numread = is.read(buf, 0, buf.length);
							downLength += numread;
							temp = (((float) downLength / lengthAll) * 100);
							// m acts as the next percentage threshold. Raising it by one after
							// each post thins progress messages compared with one per 1 KB read.
							if (temp >= m) {
								Log.i("TAG", "读取字节循环中的count" + temp);
								m = m + 1;
								progress = (int) (((float) downLength / lengthAll) * 100);
								// 更新进度
								mHandler.sendEmptyMessage(DOWNLOAD);
							}
							// read returns -1 at end of stream; that ends the loop as a finished
							// download before any write.
							if (numread <= 0) {
								// 下载完成
								mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
								break;
							}
							// 写入文件
							oSavedFile.write(buf, 0, numread);
						} while (!cancelUpdate);// 点击取消就停止下载
						oSavedFile.close();
						is.close();
						conn.disconnect();
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		File apkfile = new File(filePath);
		if (!apkfile.exists()) {
			return;
		}
		notificationMrg.cancel(flag);
		// An APK whose package name or signatures differ from this app is deleted instead of
		// installed.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 校验APK的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File apkfile) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// An unreadable archive, absent signatures or a different package name each fail the
			// check.
			if (archive == null || archive.signatures == null
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] own = installed.signatures;
			// The installed app needs at least one signature, and both arrays must match element
			// by element in the same order.
			return own != null && own.length > 0
					&& Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// This app's own package info could not be found, which counts as a failed check.
			return false;
		}
	}

	public PendingIntent getDefalutIntent(int flags) {
		// Wraps an empty Intent with request code 1 for the notification's content intent; flags
		// is passed through unchanged.
		return PendingIntent.getActivity(mContext, 1,
				new Intent(), flags);
	}
}
