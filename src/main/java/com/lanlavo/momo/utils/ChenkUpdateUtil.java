/*
 * Checks the server for a newer app version and walks the user through the update. checkUpdata
 * sends Platform and Ver as an async GET. parseJson fills code and msg from the body. If code is
 * "0", the nested jsondata string supplies NewInfo, updateUrl and IsQiangZhi for showupdatadialog.
 * The dialog's update action either installs a file that is already downloaded or starts an
 * UpdateManager download. Cancel exits the app when IsQiangZhi is "1". The constructor casts the
 * context to BaseActivity, so the context must be one.
 */
package com.lanlavo.momo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.BaseActivity;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChenkUpdateUtil {

	private Context mContext;
	private String updateUrl;

	private String success;
	private String msg;
	private String code;
	private String IsQiangZhi;
	private BaseActivity activity;
	/**
	 * When true, failures and non-zero codes are shown as toasts. When false, they pass silently.
	 */
	private boolean isShouDong;
	private BaseBean baseBean;
	String NewInfo;
	public ChenkUpdateUtil(Context mContext, boolean isShouDong) {

		this.mContext = mContext;
		this.activity = (BaseActivity) mContext;
		this.isShouDong = isShouDong;
	}

	public void checkUpdata() {
		String path = URLs.CheckUpdate;
		RequestParams params = new RequestParams();
		params.add("Platform", "1");
		params.add("Ver", MyUtils.getVersionCode(mContext));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (isShouDong) {
					Toast.makeText(mContext, "联网失败，请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the bytes with the platform default charset.
				String jsonstr = new String(responseBody);
				System.out.println(jsonstr);
				// Must run before the code check, because parseJson is what sets code and msg.
				parseJson(jsonstr);
				if (code.equals("0")) {
					try {
						// jsondata holds a JSON document as a string, so it is parsed a second
						// time to reach NewInfo2, Url and IsQiangZhi.
						String josndataStr = new JSONObject(jsonstr)
								.getString("jsondata");
						JSONObject josndataObject = new JSONObject(josndataStr);
						NewInfo = josndataObject.getString("NewInfo2");
						updateUrl = josndataObject.getString("Url");
						IsQiangZhi = josndataObject.getString("IsQiangZhi");
						showupdatadialog(josndataObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (isShouDong) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	private void showupdatadialog(JSONObject josndataObject) {
		AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
		adb.setCancelable(false);
		adb.setTitle("检查更新");
		// Turns HTML line breaks into newlines, because the dialog message is plain text.
		NewInfo = NewInfo.replace("<br/>", "\n");
		adb.setMessage(NewInfo);
		// The negative button slot carries the update action, and the positive slot carries
		// cancel.
		adb.setNegativeButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 按下载地址的文件名保存, 已下载的旧版本不会被当成新版本安装
					File file = new File(Common.DOWNLOAD_DIR + "/"
							+ updateUrl.substring(updateUrl.lastIndexOf("/") + 1));
					if (file.exists()) {
						installApk(mContext, file);
					} else {
						MyApplication app = MyApplication.getInstance();
						// If isDownload is false, only a toast is shown and no second
						// UpdateManager is built.
						if (app.isDownload()) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", updateUrl);
							map.put("name", mContext.getResources().getString(R.string.app_name));
							map.put("fileSize", "102400");
							map.put("filename", file.getName());
							UpdateManager manager = new UpdateManager(mContext,
									map, app);
							manager.showNotifiction();
						} else {
							Toast.makeText(mContext, "更新文件正在下载，稍后会自动安装",
									Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					Toast.makeText(mContext, "SD卡不存在, 无法下载更新程序",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		adb.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override

			public void onClick(DialogInterface dialog, int which) {
				// Cancel also runs in the non-forced case, but it only closes the dialog.
				if (IsQiangZhi.equals("1")) {
					AppManager.getAppManager().AppExit(mContext);
				}

			}
		});
		adb.show();
	}

	private void installApk(Context context, File file) {

		File apkfile = new File(file.getAbsolutePath());
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

	/**
	 * Downloads updateUrl with xUtils to a fixed path under external storage, then opens the
	 * installer on the result. It depends on updateUrl having been set by a successful
	 * checkUpdata.
	 */
	protected void downloadUpdateApk() {
		HttpUtils httpUtils = new HttpUtils();
		String target = Environment.getExternalStorageDirectory()
				+ "/xxdj/xxdj.2.2.apk";
		httpUtils.download(updateUrl, target, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File apkFile = responseInfo.result;
				System.out.println("apkFile:" + apkFile.getAbsolutePath());
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MyUtils.showlongToast(activity, msg);
				MyLog.showLog(msg);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
			}
		});
	}

	/**
	 * Maps the whole response onto BaseBean with Gson and copies code, success and msg into fields
	 * that the response callback reads next.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		baseBean = gson.fromJson(jsonStr, BaseBean.class);
		code = baseBean.code;
		success = baseBean.success;
		msg = baseBean.msg;
	}
}
