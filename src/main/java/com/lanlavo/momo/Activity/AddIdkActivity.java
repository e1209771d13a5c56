/*
 * Lets a logged-in member add a withdrawal card: it reads the form fields, runs the card checks
 * only when the spinner shows "银行卡", and posts the fields to URLs.ADDCARD with the member id and
 * AppPass from the "xxdj" preferences. The JSON reply is parsed into BaseBean, and its code string
 * picks the outcome: "-2" shows a dialog that sends the user to DengluActivity, "-1" toasts the
 * server message, and "0" starts a one-second delay thread. After that delay the thread posts
 * TIAOZHUAN to the main-thread handler, which opens MyWalletActivity and closes this screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;

public class AddIdkActivity extends BaseActivity implements OnClickListener {

	private ImageView im_title_fanhui;
	private EditText et_KaiHuHang;
	private AlertDialog dialog;
	private String KaHao;
	private String XingMing;
	private String KaiHuHang;

	private String code;
	private String success;
	private String msg;
	private BaseBean baseBean;
	private SharedPreferences sp;
	private LinearLayout ll_loading;
	private EditText et_KaHao;
	private TextView tv_desc_loading;
	private TextView tv_title_ok;
	private EditText et_XingMing;
	private Spinner sp_type;
	private String type;
	private EditText et_kaihushi;
	private String kaihushi;
	String jsonStr;
	/**
	 * Message code that the delay thread sends and the handler switches on; both sides must use
	 * this same value.
	 */
	private final int TIAOZHUAN = 101;
	AppManager appManager;
	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addidk);
		init();

	}

	/**
	 * 初始化布局
	 */
	private void init() {
		act = this;
		// The same preferences file is used across the app; this screen reads "id" and "AppPass"
		// from it and writes "denglu" when the server returns code -2.
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		et_kaihushi = (EditText) findViewById(R.id.et_kaihushi);

		tv_desc_loading = (TextView) findViewById(R.id.tv_desc_loading);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		tv_title_ok.setOnClickListener(this);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// The loading overlay stays hidden until a submit passes validation.
		ll_loading.setVisibility(View.GONE);
		et_KaHao = (EditText) findViewById(R.id.et_KaHao);
		et_XingMing = (EditText) findViewById(R.id.et_XingMing);
		et_KaiHuHang = (EditText) findViewById(R.id.et_KaiHuHang);
		jsonStr = getIntent().getStringExtra("jsonStr");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;

		case R.id.tv_title_ok:
			commitdata();
			break;
		}

	}

	/**
	 * 请求网络，提交编辑好的信息
	 */
	private void commitdata() {
		// All spaces are stripped, so a number typed in groups such as "6222 0000 0000 0000"
		// becomes 16 characters and passes the length check below.
		KaHao = et_KaHao.getText().toString().replace(" ", "");
		XingMing = et_XingMing.getText().toString().replace(" ", "");
		KaiHuHang = et_KaiHuHang.getText().toString().replace(" ", "");
		// The selected spinner item is cast to String, and its text decides whether the card
		// checks below run at all.
		type = (String) sp_type.getSelectedItem();
		kaihushi = et_kaihushi.getText().toString().replace(" ", "");
		// 1.获取参数,并判断是否合法
		String path = URLs.ADDCARD;
		// Both credentials default to null when the keys are absent, and they are sent as they
		// are.
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		// Checks run only for the "银行卡" type; any other type skips every check and submits
		// whatever the fields hold, even if they are empty.
		if (type.equals("银行卡")) {
			if (KaHao.isEmpty()) {
				MyUtils.showToast(act, "请输入银行卡");
				return;
			} else if ((KaHao.length() != 16) && (KaHao.length() != 19)) {
				MyUtils.showToast(act, "银行卡号格式错误");
				return;
			} else if (XingMing.isEmpty()) {
				MyUtils.showToast(act, "请输入姓名");
				return;
			} else if (KaiHuHang.isEmpty()) {
				MyUtils.showToast(act, "请输入开户银行");
				return;
			} else {
				// The suffix is appended only when it is missing, so input "X" becomes "X银行" and
				// "X银行" is left as it is.
				if(!KaiHuHang.endsWith("银行")){
					KaiHuHang += "银行";
				}
				if (kaihushi.isEmpty()) {
					MyUtils.showToast(act, "请输入开户市区");
					return;
				}
			}
		}

		// The overlay is shown before the request. It is hidden again on network failure, on code
		// -1, and by the handler after the success delay.
		ll_loading.setVisibility(View.VISIBLE);
		// 1.1隐藏软盘
		MyUtils.hideInputWindow(act, getCurrentFocus());
		// 2.初始化网络请求的客户端
		AsyncHttpClient client = new AsyncHttpClient();
		// 3.添加请求参数
		RequestParams params = new RequestParams();

		// The parameter keys are the field names the ADDCARD endpoint reads, and they carry the
		// cleaned values from above.
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("KaHao", KaHao);
		params.add("XingMing", XingMing);
		params.add("KaiHuHang", KaiHuHang);
		params.add("Type", type);
		params.add("KaiHuShi", kaihushi);
		// 5.发送请求操作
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
				// The response bytes are decoded with the platform default charset before parsing.
				String jsonStr = new String(responseBody);
				// 解析json数据
				parseJson(jsonStr);

				// code -1 显示错误信息，-2 表示异常，0 为正常
				if (code.equals("-2")) {
					// 1.自定义的一个弹窗
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					// The dialog can't be dismissed, so its button, which leads to the login
					// screen, is the only way on.
					adb.setCancelable(false);
					// 设置相应参数
					dialog = adb.create();
					View view = getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 打开登录界面
							Intent intent = new Intent(act,
									DengluActivity.class);
							// Opens login, sets the "denglu" flag to false (MyApplication.isLogin
							// reads this flag), and then closes this screen.
							startActivity(intent);
							// 保存登录状态 false 没有登录
							sp.edit().putBoolean("denglu", false).commit();
							finish();

						}
					});
					// Zero padding lets the inflated layout fill the whole dialog.
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act, msg);
				} else if(code.equals("0")) {
					// 成功后跳转到钱包界面
					tv_desc_loading.setText("保存成功，稍后跳转页面");
					MyUtils.showToast(act, "保存成功");
					// The one-second sleep runs off the main thread so the "保存成功" text stays
					// visible without blocking the UI. The navigation is then handed to the
					// handler, because views and activities can't be touched from this thread.
					new Thread() {
						public void run() {
							Message message = Message.obtain();
							SystemClock.sleep(1000);
							message.what = TIAOZHUAN;
							handler.sendMessage(message);
						};
					}.start();
				}

			}

			/**
			 * 解析成bean类，取出各项数据
			 */
			private void parseJson(String jsonStr) {
				// 1.实例化gson
				Gson gson = new Gson();
				// parseJson runs synchronously inside onSuccess, so code, success and msg are
				// filled in before the branch reads code; each new response overwrites them.
				baseBean = gson.fromJson(jsonStr, BaseBean.class);
				code = baseBean.code;
				success = baseBean.success;
				msg = baseBean.msg;
			}
		});

	}

	/**
	 * Created during field initialisation, this handler is bound to the looper of the main thread
	 * that builds the activity, so handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TIAOZHUAN:
				ll_loading.setVisibility(View.GONE);
				Intent intent = new Intent(act,
						MyWalletActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
			;
		};
	};

}
