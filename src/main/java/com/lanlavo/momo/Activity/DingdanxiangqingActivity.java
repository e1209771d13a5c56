/*
 * Shows one order's detail page in a WebView and lets the worker claim that order through a server
 * call. onResume reads OrderID and OrderType from the launching Intent and reloads the page each
 * time the screen comes back to the front. Tapping the claim button posts the member id and
 * AppPass from the xxdj preferences along with the order keys, and the reply code picks a forced
 * re-login dialog, an error toast or a success dialog. On success a four-second TimeCount updates
 * a countdown label, then opens SouSuoActivity and closes this screen; onDestroy cancels that
 * timer if the screen goes away first.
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
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

/**
 * 订单详情页
 */
public class DingdanxiangqingActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private String OrderType;
	private ImageView im_title_fanhui;
	private List<DingdanBean.Dingdan> dingdan;
	private DingdanBean.Dingdan dingdan2;
	private TextView tv_title;
	private LinearLayout ll_loading;
	private Button bt_qiangdan;
	private Activity act;
	private BaseBean baseBean;
	/**
	 * Filled by parseJson from the latest claim reply; code is set to null when the reply cannot
	 * be read.
	 */
	private String success;
	private String code;
	private String msg;
	private SharedPreferences sp;
	/**
	 * Replaced on every onResume by the Intent extra, which is null if the caller passed none.
	 */
	private String OrderID = "";
	private AlertDialog dialog;
	private String ok;
	private String PayStatus;
	private String AddTime;
	private String JinEr;
	private String OrderPinLei;
	private String DiZhi;
	private TextView tv_tiaozhuan;
	/**
	 * Kept in a field so that both onDestroy and the skip label can cancel it.
	 */
	private TimeCount time;
	private AppManager appManager;
	private YuyueDao yuyueDao;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdanxiangqing);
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

	/**
	 * Hides the loading bar until a claim request is in flight and routes the back icon and claim
	 * button to onClick.
	 */
	private void init() {
		act = this;
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mWebView = (WebView) findViewById(R.id.webView1);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		bt_qiangdan = (Button) findViewById(R.id.bt_qiangdan);
		im_title_fanhui.setOnClickListener(this);
		bt_qiangdan.setOnClickListener(this);
		yuyueDao = YuyueDao.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		OrderID = intent.getStringExtra("OrderID");
		OrderType = intent.getStringExtra("OrderType");
		updata();
	}

	private void updata() {
		// The id is appended directly after URLs.VEBVIEW and the type is added as an orderType
		// query parameter.
		mWebView.loadUrl(URLs.VEBVIEW + OrderID + "&orderType=" + OrderType);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// A URL containing "tel:" goes to the dialer with ACTION_DIAL, which fills in the
			// number without calling, and returning true stops the WebView from loading it; other
			// URLs get the default handling.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = false;
				if (url.contains("tel:")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(android.content.Intent.ACTION_DIAL, uri);
					startActivity(intent);
					b = true;
				} else {
					b = super.shouldOverrideUrlLoading(view, url);
				}
				return b;
			}

			// A wait dialog covers each page load and is removed in onPageFinished.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressDialog("请稍候...", false);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				cancelProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	private void fillData() {
		// Stays visible until one of the two callbacks hides it.
		ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.QIANGDAN;
		// Credentials are read at request time, so a re-login in the meantime is picked up.
		String ID = sp.getString("id", null);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderID", OrderID);
		params.add("OrderType", OrderType);
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				// Reuses the failure path with a null error, so an unreadable reply shows the same
				// toast as a lost connection.
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// -2 means the login is no longer accepted: the dialog cannot be cancelled, and
				// its button opens DengluActivity, clears the denglu flag and closes this screen.
				// Codes other than -2, -1 and 0 produce no visible response.
				if (code.equals("-2")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act, DengluActivity.class);
							startActivity(intent);
							sp.edit().putBoolean("denglu", false).commit();
							finish();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					MyUtils.showToast(act, "接单成功");
					shoudialog();
				}
			}

			/**
			 * 接单成功显示的界面
			 */
			private void shoudialog() {
				// The dialog shows a countdown of about four seconds with one-second ticks before
				// TimeCount.onFinish moves on to SouSuoActivity; tapping the label skips the wait.
				AlertDialog.Builder adb = new AlertDialog.Builder(act);
				dialog = adb.create();
				View view = getLayoutInflater().inflate(R.layout.dialog_qiang, null);
				tv_tiaozhuan = (TextView) view.findViewById(R.id.tv_s);
				time = new TimeCount(4000, 1000);// 构造CountDownTimer对象
				time.start();
				tv_tiaozhuan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling first stops the pending timer, so the manual onFinish call
						// navigates only once.
						time.cancel();
						time.onFinish();
						dialog.dismiss();
					}
				});
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
			}

			// Gson throws on malformed JSON and the caller catches it; a reply without a code
			// field leaves code null.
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
		boolean b = false;
		// Back steps through the WebView history while it has entries; otherwise the key goes to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else
				finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			// The title back icon behaves like the back key: it goes to the previous page, or
			// closes the screen when there is no history.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else
				finish();
			break;
		case R.id.bt_qiangdan:
			fillData();
			break;
		}
	}

	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		/**
		 * Each tick updates tv_tiaozhuan, and the finish starts SouSuoActivity and closes this
		 * activity.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			Intent intent = new Intent(act, SouSuoActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so a first tick just under 4000 ms shows
			// "3s".
			tv_tiaozhuan.setText((millisUntilFinished / 1000) + "s");
		}
	}
}
