/*
 * Resets a forgotten password in two steps: the user first requests a verification code for a
 * phone number, then submits that code with a new password typed twice. The number read during the
 * code request is kept in tel, and the submit step stops unless the phone field still holds that
 * same number, so the code request has to come first. Both steps post form parameters with
 * AsyncHttpClient and read a JSON reply whose "code" field picks the toast: "0" means success and
 * "-1" shows the server's msg. A 60-second TimeCount locks the request button and shows the
 * seconds left.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 *
 */
public class WangjiMimaActivity extends BaseActivity implements View.OnClickListener {
	private ImageView im_title_fanhui;
	private Activity act;
	private LinearLayout ll_huoqu;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private TextView tv_huoqu;
	private String MobilECode1;
	private String ID;
	private Button bt_ok;
	private EditText et_telnum;
	private EditText et_yanzhengma;
	private EditText et_pass;
	private EditText et_pass2;
	/**
	 * Number as read on the last press of the code button, spaces removed; it is set before
	 * validation, so it can hold an empty or badly formatted value, and it stays null until that
	 * button is pressed.
	 */
	private String tel;
	/**
	 * One timer is made in init and reused; start() restarts it on each code request.
	 */
	private TimeCount time;
	private String imei;
	private String Tel;
	private String Pass;
	private String Pass2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangjimima);
		init();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		ll_huoqu = (LinearLayout) findViewById(R.id.ll_huoqu);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		tv_loading = (TextView) findViewById(R.id.tv_desc_loading);
		tv_huoqu = (TextView) findViewById(R.id.tv_huoqu);
		et_pass = (EditText) findViewById(R.id.et_Pass);
		et_pass2 = (EditText) findViewById(R.id.et_Pass2);
		ll_loading.setVisibility(View.GONE);
		im_title_fanhui.setOnClickListener(this);
		ll_huoqu.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		// 60000 ms total with 1000 ms ticks gives a countdown of about 60 one-second steps.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick/onFinish from updating views after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}


	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_title_fanhui:
				finish();

				break;
			case R.id.ll_huoqu:
				// Spaces are stripped, so a number typed with spaces is validated and sent without
				// them.
				tel = et_telnum.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(tel)) {
					MyUtils.showToast(act, "手机号不能为空");
					break;
				}

				if (!MyUtils.isShoujiHao(tel)) {
					MyUtils.showToast(act, "手机号码格式错误");
					break;
				}

				// The countdown starts before the request is sent, so the button stays locked for
				// the full minute even if the request then fails.
				time.start();// 启动时间监听器
				ll_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("正在发送，请稍后...");
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.add("Tel",tel);
				params.add("Type","重置密码");
				client.post(URLs.GETMOBILECODE, params, new AsyncHttpResponseHandler() {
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
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							String code = jsonObj.getString("code");
							String success = jsonObj.getString("success");
							String msg = jsonObj.getString("msg");
							// Codes other than "0" and "-1" show nothing; a missing code, success
							// or msg key throws JSONException, which is only printed, so the user
							// sees no message.
							if (code.equals("0")) {
								MyUtils.showToast(act, "发送成功");
							}else if(code.equals("-1")){
								MyUtils.showToast(act, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				break;
			case R.id.bt_ok:
				MobilECode1 = et_yanzhengma.getText().toString().replace(" ", "");

				Tel = et_telnum.getText().toString().replace(" ", "");
				Pass = et_pass.getText().toString().replace(" ", "");
				Pass2 = et_pass2.getText().toString().replace(" ", "");

				// Both entries are hashed before the empty checks, and the match check below
				// compares the two hashes.
				String mPass = Md5Utils.md5Encrypt(Pass);
				String mPass2 = Md5Utils.md5Encrypt(Pass2);

				// Checked before anything else: with no prior code request tel is null, so equals
				// returns false and this toast appears even when the field is empty; after a
				// request made with an empty field, "" equals "" and the empty check below reports
				// it instead.
				if(!Tel.equals(tel)){
					MyUtils.showToast(act, "手机号码被更改，请输入正确的手机号码");
					return;
				}

				if (TextUtils.isEmpty(tel)) {
					MyUtils.showToast(act, "请输入手机号码！");
					return;
				}
				if (TextUtils.isEmpty(MobilECode1)) {
					MyUtils.showToast(act, "验证码不能为空");
					return;
				}
				if (TextUtils.isEmpty(Pass)) {
					MyUtils.showToast(act, "密码不能为空");
					return;
				}
				if (TextUtils.isEmpty(Pass2)) {
					MyUtils.showToast(act, "确认密码不能为空");
					return;
				}

				if(!mPass.equals(mPass2)){
					MyUtils.showToast(act, "二次输入不一致，请重新输入");
					return;
				}
				ll_loading.setVisibility(View.VISIBLE);
				tv_loading.setText("正在保存，请稍后...");
				AsyncHttpClient client1 = new AsyncHttpClient();
				RequestParams params1 = new RequestParams();
				// Only the hash of the new password is sent; the phone number and code go as typed
				// with spaces removed.
				params1.add("Pass",mPass);
				params1.add("Tel",Tel);
				params1.add("Code",MobilECode1);// 验证码由服务器核对
				client1.post(URLs.RESETPASS, params1, new AsyncHttpResponseHandler() {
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
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							String code = jsonObj.getString("code");
							String success = jsonObj.getString("success");
							String msg = jsonObj.getString("msg");
							if (code.equals("0")) {
								MyUtils.showToast(act, "修改成功,请登录");
								// The screen closes only on code "0"; on "-1" it stays open so the
								// user can correct the input.
								finish();
							}else if(code.equals("-1")){
								MyUtils.showToast(act, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				break;
		}
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_huoqu.setText("获取验证码");
			tv_huoqu.setTextColor(0xFF29A76A);
			// Clickability is turned off on each tick and restored only here, once the countdown
			// ends.
			ll_huoqu.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			ll_huoqu.setClickable(false);
			tv_huoqu.setTextColor(Color.DKGRAY);
			// Integer division floors the remaining time, e.g. 59999 ms gives 59, shown as
			// "59s后再次发送".
			tv_huoqu.setText(millisUntilFinished / 1000 + "s" + "后再次发送");
		}
	}
}
