/*
 * Shows an order's detail web page and lets the user accept or reject the order. Each onResume
 * reads OrderID from the intent and reloads the page, and tel: links open the dialer. Both buttons
 * go through fillData, which posts the stored member id and AppPass with OrderID and branches on
 * the reply code. Code "-1" shows the server message. Code "0" either opens a countdown dialog
 * that leads to SouSuoActivity (accept) or toasts and finishes (reject). Code "-2" forces a return
 * to DengluActivity. The countdown timer is kept in a field so onDestroy can cancel it.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.db.YuyueDao;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class PaidanxiangqingActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView mWebView;
	private Activity act;
	private ImageView im_title_fanhui;
	private String KeHu_Tel;
	private LinearLayout ll_loading;
	private String DiZhi;
	private String OrderType;
	private String AddTime;
	private String PayStatus;
	private String JinEr;
	private String OrderID = "";
	private String OrderPinLei;
	private DingdanBean.Dingdan dingdan2;
	private SharedPreferences sp;
	private List<DingdanBean.Dingdan> dingdan;
	private BaseBean baseBean;
	private String code;
	private String success;
	private String msg;
	private Button bt_jieshou;
	private Button bt_jujue;
	private YuyueDao yuyueDao;
	private AlertDialog dialog;
	private TextView tv_tiaozhuan;
	private TimeCount time;
	private AppManager appManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidanxiangqing);
		init();
	}

	@Override
	protected void onDestroy() {
		// 离开页面时停止跳转倒计时
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void init() {
		act = this;
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		mWebView = (WebView) findViewById(R.id.webView1);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);

		bt_jieshou = (Button) findViewById(R.id.bt_jieshou);
		bt_jujue = (Button) findViewById(R.id.bt_jujue);
		im_title_fanhui.setOnClickListener(this);
		bt_jieshou.setOnClickListener(this);
		bt_jujue.setOnClickListener(this);
		yuyueDao = YuyueDao.getInstance(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		
		KeHu_Tel = intent.getStringExtra("KeHu_Tel");
		// Read in onResume rather than onCreate, so the page is reloaded with this intent's order
		// ID every time the screen returns to the foreground.
		OrderID = intent.getStringExtra("OrderID");
		
		updata();
	}

	private void updata() {
		mWebView.loadUrl(URLs.VEBVIEW + OrderID);// 加载需要显的示网页
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		// 设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL containing "tel:" goes to ACTION_DIAL, which only fills in the dialer;
				// returning true stops the WebView from trying to load it, while other URLs get
				// the default handling.
				if (url.contains("tel:")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
					return true;
				} else {

					return super.shouldOverrideUrlLoading(view, url);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Unlike the other web screen, the dialog is shown on every page start.
				showProgressDialog("请稍候...", false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				cancelProgressDialog();
				super.onPageFinished(view, url);
			}

		});

	}

	/**
	 * 网络连接
	 * 
	 * @param path
	 */

	private void fillData(final String path) {
		// The loading bar stays visible until either callback hides it.
		ll_loading.setVisibility(View.VISIBLE);
		String ID = sp.getString("id", null);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderID", OrderID);
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);

				// A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					// code is a field that persists between requests, so it is reset here;
					// otherwise a stale code from an earlier reply would be acted on. An empty
					// body makes Gson return null, so reading baseBean.code throws and also lands
					// here.
					code = null;
				}
				if (code == null) {
					// Routes an unusable reply through the failure path, which hides the loading
					// bar and shows the network-error toast.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}

				if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					// Accept and reject share this handler, so the posted path tells them apart;
					// any path other than JIEDAN is treated as a rejection.
					if (path.equals(URLs.JIEDAN)) {
						shoudialog();
					} else {
						ToastUtil.showToast(act, "拒单成功");
						finish();
					}
				} else if (code.equals("-2")) {
					// The dialog cannot be dismissed by back or outside taps, so bt_ok is the only
					// way out. It clears the "denglu" flag, opens the login screen and closes this
					// one. Codes other than "-1", "0" and "-2" give no feedback.
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act, DengluActivity.class);
							startActivity(intent);
							sp.edit().putBoolean("denglu",false).commit();
							finish();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();

				}
			}

			private void shoudialog() {
				AlertDialog.Builder adb = new AlertDialog.Builder(act);
				dialog = adb.create();
				View view = getLayoutInflater().inflate(
						R.layout.dialog_qiang, null);
				tv_tiaozhuan = (TextView) view.findViewById(R.id.tv_s);
				
				// Four seconds ticking each second; onTick divides the remaining time by 1000 as
				// an integer, so 3999 ms shows as "3s".
				time = new TimeCount(4000, 1000);
				time.start();
				tv_tiaozhuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancelling first and then calling onFinish directly makes the jump
						// happen at once and only once, since the cancelled timer will not call
						// onFinish again.
						time.cancel();
						time.onFinish();
						dialog.dismiss();
					}
				});
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}

			/**
			 * 解析Gson
			 * @param jsonStr
			 * 
			 * */
			private void parseJson(String jsonStr) {
				Gson gson = new Gson();
				baseBean = gson.fromJson(jsonStr, BaseBean.class);
				code = baseBean.code;
				success = baseBean.success;
				msg = baseBean.msg;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through web history when there is any; otherwise it falls to the
		// default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) { // 表示按返回键
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // 后退
			} else {
				finish();
			}
			return true; // 已处理
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_jieshou:
			fillData(URLs.JIEDAN);
			break;
		case R.id.bt_jujue:
			fillData(URLs.JUDAN);
			break;
		case R.id.im_title_fanhui:
			// The title back image mirrors the back key: web history first, then close.
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // 后退
			} else {
				finish();
			}
			break;

		}
	}

	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			startActivity(new Intent(act, SouSuoActivity.class));
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_tiaozhuan.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
