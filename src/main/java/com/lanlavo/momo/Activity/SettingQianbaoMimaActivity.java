/*
 * Lets a signed-in user set a wallet payment password after proving identity. Tapping the code
 * link checks the phone number against the one cached from login. It then starts a one-minute
 * cooldown on the link through TimeCount and asks the server to text a reset code. Tapping confirm
 * runs filldata, which validates the form, hashes the password with MD5 and posts it with the
 * member id and app pass kept in the "xxdj" preferences. filldata reuses the phone number captured
 * by the last code request, so a code must be requested first.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingQianbaoMimaActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView im_title_fanhui;
	private EditText et_Pass;
	private EditText et_Pass2;
	private TextView tv_title_ok;
	private TextView tv_desc_loading;
	private LinearLayout ll_loading;
	private Activity act;
	private EditText et_Tel;
	private EditText et_XingMing;
	private EditText et_yanzhengma;
	private TextView tv_huoquyanzheng;
	private EditText et_ShenFenZheng;
	private AlertDialog dialog;
	private String XingMing;
	private String ShenFenZheng;
	private String Tel;
	private String Pass;
	private String Pass2;
	private String yanzhengma;
	private SharedPreferences sp;
	/**
	 * Cooldown timer for the code link; it is created in init and cancelled in onDestroy so it
	 * stops driving the link once the screen is gone.
	 */
	private TimeCount time;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sett_qianbaomima);
		init();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The title comes from the launching intent's "title" extra and is reapplied on every
		// resume.
		tv_title.setText(getIntent().getStringExtra("title"));
	}

	private void init() {
		act = this;
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		et_XingMing = (EditText) findViewById(R.id.et_XingMing);
		et_Tel = (EditText) findViewById(R.id.et_Tel);
		et_Pass = (EditText) findViewById(R.id.et_Pass);
		et_Pass2 = (EditText) findViewById(R.id.et_Pass2);
		et_XingMing = (EditText) findViewById(R.id.et_XingMing);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_ShenFenZheng = (EditText) findViewById(R.id.et_ShenFenZheng);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		tv_huoquyanzheng = (TextView) findViewById(R.id.tv_huoquyanzheng);
		tv_huoquyanzheng.setOnClickListener(this);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		tv_title_ok.setOnClickListener(this);
		tv_desc_loading = (TextView) findViewById(R.id.tv_desc_loading);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 60000 ms in total with a 1000 ms interval, so the link shows a countdown of seconds for
		// about one minute.
		time = new TimeCount(60000, 1000);

	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huoquyanzheng:
			// Spaces are stripped before validation. The result stays in the Tel field, which
			// filldata later uses instead of reading the phone box again.
			Tel = et_Tel.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(Tel)) {
				MyUtils.showToast(act, "手机号不能为空");
				break;
			}
			if (!MyUtils.isShoujiHao(Tel)) {
				MyUtils.showToast(act, "手机号码格式错误");
				break;
			}
			// The number must equal the Tel in the cached login response, so a code can only be
			// requested for the account's registered phone.
			String CacheTel = new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN))
					.getString("Tel");
			if (!Tel.equals(CacheTel)) {
				MyUtils.showToast(act, "手机号码错误，请输入你注册账号的手机号码");
				break;
			}
			ll_loading.setVisibility(View.VISIBLE);
			tv_desc_loading.setText("正在获取验证码，请稍后...");
			// The cooldown starts before the request returns, so the link stays locked for the
			// full minute even if sending fails.
			time.start();
			String Url = URLs.GETMOBILECODE;
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("Tel", Tel);
			params.add("Type", "重置密码");
			client.post(Url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String jsonStr = new String(responseBody);
					ll_loading.setVisibility(View.GONE);
					MyLog.showLog(jsonStr);
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						// "code" is read before "success" is checked. A response missing either
						// field throws JSONException, which is only printed; the loading view has
						// already been hidden.
						String code = jsonObj.getString("code");
						if (jsonObj.getString("success").equals("false")) {
							String msg = jsonObj.getString("msg");
							MyUtils.showToast(act, msg);
						} else if (code.equals("0")) {
							MyUtils.showlongToast(act, "发送成功，请注意查收");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act, "联网失败，请检查网络连接");
				}
			});
			break;
		case R.id.tv_title_ok:
			filldata();
			break;
		case R.id.im_title_fanhui:
			finish();
			break;
		}

	}

	private void filldata() {
		XingMing = et_XingMing.getText().toString().replace(" ", "");

		ShenFenZheng = et_ShenFenZheng.getText().toString().replace(" ", "");
		Pass = et_Pass.getText().toString().replace(" ", "");
		// Both entries are hashed and the hashes are compared. Only mPass goes into the request,
		// so the plain password is never sent.
		String mPass = Md5Utils.md5Encrypt(Pass);
		Pass2 = et_Pass2.getText().toString().replace(" ", "");
		String mPass2 = Md5Utils.md5Encrypt(Pass2);
		yanzhengma = et_yanzhengma.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(XingMing)) {
			MyUtils.showToast(act, "姓名不能为空");
		} else if (TextUtils.isEmpty(ShenFenZheng)) {
			MyUtils.showToast(act, "身份证号不能为空");
		} else if (TextUtils.isEmpty(Tel)) {
			MyUtils.showToast(act, "手机号不能为空");
		} else if (TextUtils.isEmpty(yanzhengma)) {
			MyUtils.showToast(act, "验证码不能为空");
		} else if (TextUtils.isEmpty(Pass)) {
			MyUtils.showToast(act, "密码不能为空");
		} else if (TextUtils.isEmpty(Pass2)) {
			MyUtils.showToast(act, "确认密码不能为空");
		} else if (!mPass.equals(mPass2)) {
			MyUtils.showToast(act, "二次输入不一致，请重新输入");
			et_Pass.requestFocus();
		} else {
			ll_loading.setVisibility(View.VISIBLE);
			tv_desc_loading.setText("正在注册，请稍后...");
			String path = URLs.SAVEZHIFUPASS;
			// AppPass and id are read from preferences; when either is missing, null is passed as
			// the parameter.
			String appPass = sp.getString("AppPass", null);
			String ID = sp.getString("id", null);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("MemberId", ID);
			params.add("AppPass", appPass);
			params.add("XingMing", XingMing);
			params.add("ShenFenZheng", ShenFenZheng);
			params.add("Tel", Tel);
			params.add("PassMoney", mPass);
			params.add("Code", yanzhengma);// 验证码由服务器核对

			client.post(path, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String jsonStr = new String(responseBody);
					MyLog.showLog(jsonStr);
					ll_loading.setVisibility(View.GONE);
					try {
						JSONObject jsonObj = new JSONObject(jsonStr);
						String code = jsonObj.getString("code");
						if (jsonObj.getString("success").equals("false")) {
							String msg = jsonObj.getString("msg");
							MyUtils.showToast(act, msg);
							return;
						} 
						// On code "0", "qianbaoPass" is marked as set and the response replaces
						// the cached login data. The early return keeps this screen open.
						if (code.equals("0")) {
							MyUtils.showlongToast(act, "保存成功");
							sp.edit().putString("qianbaoPass", "设置成功").commit();
							CacheUtils.saveCache(act, URLs.LOGIN, jsonStr);
							return;
						}
						 // On code "-2", a non-cancelable dialog is shown. Its button opens
						 // DengluActivity, sets the "denglu" flag to false and closes this screen.
						 if (code.equals("-2")) {
						 AlertDialog.Builder adb = new AlertDialog.Builder(act);
						 adb.setCancelable(false);
						 dialog = adb.create();
						 View view = getLayoutInflater().inflate(
						 R.layout.dialog_yichang, null);
						 Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
						 bt_ok.setOnClickListener(new View.OnClickListener() {
						
						 @Override
						 public void onClick(View v) {
						 Intent intent = new Intent(act,
						 DengluActivity.class);
						 startActivity(intent);
						 sp.edit().putBoolean("denglu", false).commit();
						 finish();
						 }
						 });
						 dialog.setView(view, 0, 0, 0, 0);
						 dialog.show();
						 return;
						 }

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached for any other code, or after a parse error, and closes the screen.
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act, "联网失败，请检查网络连接");
				}
			});

		}

	}

	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the link disabled and grey while showing the whole seconds left; for
			// example, 42000 ms remaining shows "42s后再次发送".
			tv_huoquyanzheng.setClickable(false);
			tv_huoquyanzheng.setTextColor(Color.DKGRAY);
			tv_huoquyanzheng.setText(millisUntilFinished / 1000 + "s后再次发送");
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the link gets its original text and green color back and
			// becomes clickable again.
			tv_huoquyanzheng.setText("获取验证码");
			tv_huoquyanzheng.setTextColor(0xff29a76a);
			tv_huoquyanzheng.setClickable(true);
		}
	}

}
