/*
 * Base class for the app's screens. Each instance registers with AppManager in onCreate and
 * removes itself in onDestroy. It owns one lazily created ProgressDialog that is reused for every
 * message, and gives empty request callbacks that subclasses override by flag.
 */
package com.lanlavo.momo.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyRequestCallBack;

/**
 * 所有界面的基类: 登记到 AppManager, 一个共用的进度框, 请求回调的默认实现
 */
public class BaseActivity extends FragmentActivity implements MyRequestCallBack.SuccessResult {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, so its window does not outlive the
		// activity.
		cancelProgressDialog();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog(String msg) {
		showProgressDialog(msg, true);
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		// A finishing activity shows no dialog.
		if (isFinishing()) {
			return;
		}
		// Created only once; later calls change the message and the cancelable state of the same
		// dialog.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void onClick(View v) {
	}

	@Override
	public void onSuccessResult(String json, int flag) {
	}

	@Override
	public void onFaileResult(String msg, int flag) {
	}
}
