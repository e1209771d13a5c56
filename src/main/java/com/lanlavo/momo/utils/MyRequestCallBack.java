/*
 * Adapts an xUtils string callback to a screen that implements SuccessResult. The constructors
 * require the activity or fragment to implement it. onStart shows a progress dialog only when
 * online. onSuccess closes the dialog and forwards the raw JSON with flag, unless BaseResult's
 * code is -1. onFailure closes the dialog, toasts, and, when online, forwards the failure. flag
 * comes back unchanged, so one screen can tell several requests apart.
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanlavo.momo.Activity.BaseActivity;
import com.lanlavo.momo.Fragment.BaseFragment;
import com.lanlavo.momo.bean.BaseResult;

import java.util.Set;

/**
 * @Description: 自定义请求回调类
 */
public class MyRequestCallBack extends RequestCallBack<String> {

	public static final String TAG = MyRequestCallBack.class.getSimpleName();
	public int flag = 0;
	public boolean showProgress = true;
	BaseActivity context;
	private SuccessResult sr;

	/**
	 * The cast fails at construction time, not later during a callback.
	 */
	public MyRequestCallBack(BaseActivity context, int flag) {
		this.context = context;
		this.flag = flag;
		try {
			sr = (SuccessResult) context;
		} catch (Exception e) {
			throw new ClassCastException(context.toString() + " Must implent SuccessResult");
		}
	}

	/**
	 * The dialog host is the fragment's activity, which must be a BaseActivity. The callbacks go
	 * to the fragment itself.
	 */
	public MyRequestCallBack(BaseFragment context, int flag) {
		this.context = (BaseActivity) context.getActivity();
		this.flag = flag;
		try {
			sr = (SuccessResult) context;
		} catch (Exception e) {
			throw new ClassCastException(context.toString() + " Must implent SuccessResult");
		}
	}

	public MyRequestCallBack(BaseActivity context, int flag, boolean showProgressDialog) {
		this(context, flag);
		showProgress = showProgressDialog;
	}
	
	public MyRequestCallBack(BaseFragment context, int flag, boolean showProgressDialog) {
		this(context, flag);
		showProgress = showProgressDialog;
	}

	@Override
	public void onStart() {

		// When offline, neither the dialog nor super.onStart runs.
		if (isNetworkConnected(context)) {
			if (showProgress) {
				context.showProgressDialog("请稍候...", false);
			}
			super.onStart();
		}

	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		context.cancelProgressDialog();
		String str = responseInfo.result;
		MyLog.showLog("data===" + str);

		BaseResult baseResult = BaseResult.parseToT(str, BaseResult.class);

		// For code -1, only JPush's setAliasAndTags is called with a null alias and null tags, and
		// its result is logged. The owner receives neither callback for this response.
		if (baseResult != null && baseResult.getCode() == -1) {
			JPushInterface.setAliasAndTags(context, null, null, new TagAliasCallback() {

				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					MyLog.showLog(responseCode + "==" + alias + "==" + tags);
				}
			});
		} else {
			sr.onSuccessResult(str, flag);
		}

	}

	@Override
	public void onFailure(HttpException error, String msg) {
		context.cancelProgressDialog();
		// When the network is down, only the toast appears and onFaileResult is not called.
		if (!isNetworkConnected(context)) {
			ToastUtil.showLongToast(context, "网络无连接，请检查网络");
		} else {

			ToastUtil.showLongToast(context, "网络或服务异常");
			if (sr != null) {
				sr.onFaileResult("网络或服务异常", flag);
			}

		}

	}

	/**
	 * @Description: 判断网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {
		// Counts a connecting network as connected, and returns false when there is no active
		// network.
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null)
			return ni.isConnectedOrConnecting();
		return false;
	}

	/**
	 * @Description: 回调接口
	 */
	public interface SuccessResult {
		void onSuccessResult(String json, int flag);
		void onFaileResult(String msg, int flag);
	}
}
