/*
 * Lets a user change the login password with an SMS verification code. Tapping the code button
 * checks that the typed number is not empty, is a valid phone number and equals the Tel in the
 * cached login response. It then starts a 60-second cooldown and posts the number to the code
 * endpoint. The confirm button re-reads every field, hashes the passwords with Md5Utils and
 * requires the number to match the one the code was requested for. It then posts the member id,
 * the stored AppPass value, both hashes and the code, and on code "0", or after the "-2" dialog,
 * clears the "denglu" flag, opens DengluActivity and finishes.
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
import android.view.View.OnClickListener;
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

public class XiugaiDenglupwd extends BaseActivity implements OnClickListener {
	private LinearLayout ll_loading;
	private EditText et_telnum;
	private EditText et_yanzhengma;
	private EditText et_oldpass;
	private EditText et_pass;
	private EditText et_pass2;
	private ImageView im_title_fanhui;
	private Activity act;
	private TextView tv_huoquyanzheng;
	private TextView tv_tilte_ok;
	private SharedPreferences sp;
	/**
	 * These fields are filled on each confirm press; OldPass is then overwritten with its own
	 * hash.
	 */
	private String MobilECode1;
	private String Tel;
	private String OldPass;
	private String Pass;
	private String Pass2;
	private String imei;
	private String ID;
	private TextView tv_loading;
	private AlertDialog dialog;
	/**
	 * Locks the code button during the cooldown; it is created once in init and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	/**
	 * This is set at the start of every code-button press, before the checks run, so confirm
	 * compares against the number last typed for a code request.
	 */
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaidenglu);
		init();
	}

	private void init() {
		act = this;
		// The "xxdj" preferences file is also opened by XiugaiWeixinActivity; here it supplies
		// "AppPass" and "id", and "denglu" is cleared in it after a successful change.
		sp = act.getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_oldpass = (EditText) findViewById(R.id.et_oldpass);
		et_pass = (EditText) findViewById(R.id.et_pass);
		et_pass2 = (EditText) findViewById(R.id.et_pass2);
		tv_tilte_ok = (TextView) findViewById(R.id.tv_tilte_ok);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		im_title_fanhui.setOnClickListener(this);
		tv_tilte_ok.setOnClickListener(this);
		// The loading overlay stays hidden until a request is sent, and each response handler
		// hides it again.
		ll_loading.setVisibility(View.GONE);
		tv_huoquyanzheng = (TextView) findViewById(R.id.tv_huoquyanzheng);
		tv_huoquyanzheng.setOnClickListener(this);
		// The timer runs for 60000 ms and ticks every 1000 ms, so the button label counts down
		// about once a second from roughly 60 to 0 before onFinish restores it.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops onTick and onFinish from updating the label after the
		// activity is destroyed.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_huoquyanzheng:
			// Spaces anywhere in the input are removed, so a number typed in groups with spaces is
			// checked and sent as one run of digits.
			tel = et_telnum.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(tel)) {
				MyUtils.showToast(act, "手机号不能为空");
			} else {
				if (!MyUtils.isShoujiHao(tel)) {
					MyUtils.showToast(act, "手机号码格式错误");
				} else {
					// The number must equal the Tel field of the login response cached under the
					// URLs.LOGIN key, so a code can only be sent to the account's own phone.
					String jsonData = CacheUtils.readCache(act, URLs.LOGIN);
					InfoUtil iu = new InfoUtil(jsonData);
					String mtel = iu.getString("Tel");
					if (tel.equals(mtel)) {
						ll_loading.setVisibility(View.VISIBLE);
						tv_loading.setText("正在发送，请稍后...");
						// The cooldown starts when the request is sent, not when the server
						// answers, so the button stays locked for 60 seconds even if the send
						// fails.
						time.start();
						String imei = sp.getString("AppPass", null);
						String ID = sp.getString("id", null);
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.add("Tel", tel);
						params.add("Type", "重置密码");
						client.post(URLs.GETMOBILECODE, params,
								new AsyncHttpResponseHandler() {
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
										try {
											JSONObject jsonObj = new JSONObject(jsonStr);
											String code = jsonObj.getString("code");
											String success = jsonObj
													.getString("success");
											String msg = jsonObj.getString("msg");
											// Only "0" and "-1" show a toast, and any other code
											// is silent; a missing "code", "success" or "msg" key
											// throws JSONException, which is only printed.
											if (code.equals("0")) {
												MyUtils.showToast(act, "发送成功");
											} else if (code.equals("-1")) {
												MyUtils.showToast(act, msg);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
					} else {
						MyUtils.showToast(act, "手机号码错误，请输入你注册账号的手机号码");
					}
				}
			}
			break;
		case R.id.tv_tilte_ok:
			MobilECode1 = et_yanzhengma.getText().toString().replace(" ", "");
			Tel = et_telnum.getText().toString().replace(" ", "");
			OldPass = et_oldpass.getText().toString().replace(" ", "");
			Pass = et_pass.getText().toString().replace(" ", "");
			Pass2 = et_pass2.getText().toString().replace(" ", "");
			// Both new passwords and the old one are hashed before the empty checks, so the checks
			// after this point see the hash of OldPass, not the typed text.
			String mPass = Md5Utils.md5Encrypt(Pass);
			String mPass2 = Md5Utils.md5Encrypt(Pass2);
			OldPass = Md5Utils.md5Encrypt(OldPass);
			// The checks run in a fixed order, and only the first one that fails shows its toast,
			// so nothing is sent until every check passes.
			if (TextUtils.isEmpty(Tel)) {
				MyUtils.showToast(act, "手机号不能为空");
			} else {
				// tel is still null when no code has been requested yet
				if (!Tel.equals(tel)) {
					MyUtils.showToast(act, "手机号码被更改，请输入正确的手机号码");
				} else {
					if (TextUtils.isEmpty(MobilECode1)) {
						MyUtils.showToast(act, "验证码不能为空");
					} else {
						if (TextUtils.isEmpty(Pass)) {
							MyUtils.showToast(act, "密码不能为空");
						} else {
							if (TextUtils.isEmpty(Pass2)) {
								MyUtils.showToast(act, "确认密码不能为空");
							} else {
								if (TextUtils.isEmpty(OldPass)) {
									MyUtils.showToast(act, "旧密码不能为空");
								} else {
									// The two hashes are compared; equal typed passwords give
									// equal hashes, so this tests whether the two entries match.
									if (!mPass.equals(mPass2)) {
										MyUtils.showToast(act, "二次输入不一致，请重新输入");
									} else {
										ll_loading.setVisibility(View.VISIBLE);
										tv_loading.setText("正在保存，请稍后...");
										// Both values come from shared preferences and are null if
										// they were never stored.
										String imei = sp.getString("AppPass", null);
										String ID = sp.getString("id", null);
										AsyncHttpClient client = new AsyncHttpClient();
										RequestParams params = new RequestParams();
										params.add("MemberId", ID);
										params.add("AppPass", imei);
										params.add("Pass", mPass);
										params.add("OldPass", OldPass);
										params.add("Code", MobilECode1);// 验证码由服务器核对
										client.post(URLs.SavePass, params,
												new AsyncHttpResponseHandler() {
													@Override
													public void onFailure(
															int statusCode,
															Header[] headers,
															byte[] responseBody,
															Throwable error) {
														ll_loading
																.setVisibility(View.GONE);
														MyUtils.showToast(act,
																"联网失败，请检查网络连接");
													}

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															byte[] responseBody) {
														ll_loading
																.setVisibility(View.GONE);
														String jsonStr = new String(responseBody);
														MyLog.showLog(jsonStr);
														try {
															JSONObject jsonObj = new JSONObject(
																	jsonStr);
															String code = jsonObj
																	.getString("code");
															String success = jsonObj
																	.getString("success");
															String msg = jsonObj
																	.getString("msg");
															// On success, the "denglu" flag is written with
															// commit before finish, so the DengluActivity just
															// started reads the logged-out state.
															if (code.equals("0")) {
																MyUtils.showToast(act,
																		"修改成功");
																Intent intent = new Intent(
																		act,
																		DengluActivity.class);
																startActivity(intent);
																sp.edit()
																		.putBoolean(
																				"denglu",
																				false)
																		.commit();
																finish();
															} else if (code
																	.equals("-1")) {
																MyUtils.showToast(act,
																		msg);
															} else if (code
																	.equals("-2")) {
																// For code "-2" the dialog cannot be cancelled, so
																// its bt_ok button, which does the same as the
																// success path, is the only way out.
																AlertDialog.Builder adb = new AlertDialog.Builder(
																		act);
																adb.setCancelable(false);
																dialog = adb.create();
																View view = getLayoutInflater()
																		.inflate(
																				R.layout.dialog_yichang,
																				null);
																Button bt_ok = (Button) view
																		.findViewById(R.id.bt_ok);
																bt_ok.setOnClickListener(new OnClickListener() {
																			@Override
																			public void onClick(
																					View v) {
																				Intent intent = new Intent(
																						act,
																						DengluActivity.class);
																				startActivity(intent);
																				sp.edit()
																						.putBoolean(
																								"denglu",
																								false)
																						.commit();
																				finish();
																			}
																		});
																// The custom view is set with zero spacing on all
																// four sides so the inflated layout fills the
																// dialog.
																dialog.setView(view, 0,
																		0, 0, 0);
																dialog.show();

															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
									}
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts down the resend delay, drives the label of the code button and restores it when the
	 * time runs out.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_huoquyanzheng.setClickable(false);
			tv_huoquyanzheng.setTextColor(Color.DKGRAY);
			// With 45000 ms left, integer division gives 45, so the label shows the wait in
			// seconds followed by the resend text.
			tv_huoquyanzheng.setText(millisUntilFinished / 1000 + "s后再次发送");
		}

		@Override
		public void onFinish() {
			tv_huoquyanzheng.setText("获取验证码");
			// The ARGB value restores the label color that was replaced by dark gray during the
			// countdown.
			tv_huoquyanzheng.setTextColor(0xff29a76a);
			tv_huoquyanzheng.setClickable(true);
		}
	}
}
