/*
 * Registration screen that collects a name, phone, password, verification code, a service area and
 * checked work types, then posts them to the server. On creation it loads provinces; choosing a
 * province fetches its cities, and choosing a city fetches its counties, each request replacing
 * the matching array and adapter while the loading overlay is shown. Counties are picked in a
 * multi-choice dialog built from the latest county arrays. The phone number is stored only by the
 * verification-code click, and the register click later sends that stored value with the MD5 of
 * the password.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class ZhuceActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Kept as the context for toasts and intents inside anonymous handlers, where this would refer
	 * to the handler.
	 */
	private Activity act;
	private ImageView im_title_fanhui; // 返回上一级
	private EditText et_XingMing, etTel, et_Pass, et_Pass2, et_yanzhengma; // 输入姓名，输入手机号，输入密码，确认密码，验证码
	private Button bt_zhucu, county_spinner; // 注册提交按钮
	private LinearLayout ll_loading; // 蒙版
	private TextView tv_huoquyanzheng, tv_desc_loading, tvzhucexieyi; // 获取验证码,蒙版的值，注册协议
	private CheckBox cb_anzhuang, cb_celiang, cb_chuanglian,cb_diaoding,cb_diban,cb_bizhi,cb_dengju,cb_yijia,cb_weiyu,cb_yinshuiji,cb_weixiu, cb_zhucexieyi; // 选择类型与协议
	/**
	 * Filled in onClick with every space removed from the input, not just the spaces at the ends.
	 */
	private String XingMing, Tel, Pass, Pass2, yanzhengma; // 输入的真实姓名，手机号，密码1，密码2，验证码

	private Spinner province_spinner, city_spinner;//省，市
	private ListView areaCheckListView; //区域多选列表
	private String[] sheng, shi,  xianqu;//省，市，县
	/**
	 * Parallel to xianqu with the same length, and handed to the county dialog as its initial
	 * checked state.
	 */
	private boolean[] xianquState;//区域多选状态
	private ArrayAdapter<String> Sheng,Shi,Xian;//省市县适配器
	/**
	 * strCounty holds either the first county as a default or the county names joined by the
	 * dialog, each followed by "，".
	 */
	private String strProvince,strCity,strCounty;//所选择的省，市县区
	private	Integer provinceId,cityId;//省，市的ID

	/**
	 * Built up during one register click and reset to "" afterwards, so a second click does not
	 * append to the first click's labels.
	 */
	private String ServiceType="";//选择的类型
	private String GongZhong="";//选择的工种

	/**
	 * Locks the verification-code link for a countdown after each request.
	 */
	private TimeCount time;//发送验证码按钮读秒

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		act = this;
		// init must run first because getsheng uses the overlay and spinner views that it looks
		// up.
		init();
		getsheng();
	}

	/**
	 * 控件初始化，添加监听事件
	 */
	private void init() {
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		et_XingMing = (EditText) findViewById(R.id.et_XingMing);
		etTel = (EditText) findViewById(R.id.et_Tel);
		et_Pass = (EditText) findViewById(R.id.et_Pass);
		et_Pass2 = (EditText) findViewById(R.id.et_Pass2);
		et_XingMing = (EditText) findViewById(R.id.et_XingMing);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		bt_zhucu = (Button) findViewById(R.id.bt_zhucu);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		// Hidden at start; every network call shows it and hides it again in both callbacks.
		ll_loading.setVisibility(View.GONE);
		cb_anzhuang = (CheckBox) findViewById(R.id.cb_anzhuang);
		cb_celiang = (CheckBox) findViewById(R.id.cb_celiang);
		cb_chuanglian = (CheckBox) findViewById(R.id.cb_chuanglian);
		cb_diban = (CheckBox) findViewById(R.id.cb_diban);
		cb_diaoding = (CheckBox) findViewById(R.id.cb_diaoding);
		cb_weiyu = (CheckBox) findViewById(R.id.cb_weiyu);
		cb_yijia=(CheckBox)findViewById(R.id.cb_yijia);
		cb_bizhi=(CheckBox)findViewById(R.id.cb_bizhi);
		cb_dengju=(CheckBox)findViewById(R.id.cb_dengju);
		cb_yinshuiji=(CheckBox)findViewById(R.id.cb_yinshuiji);
		cb_weixiu=(CheckBox)findViewById(R.id.cb_weixiu);

		cb_zhucexieyi = (CheckBox) findViewById(R.id.cb_zhucexieyi);
		tv_huoquyanzheng = (TextView) findViewById(R.id.tv_huoquyanzheng);
		tv_desc_loading = (TextView) findViewById(R.id.tv_desc_loading);
		tvzhucexieyi = (TextView) findViewById(R.id.tv_zhucexieyi);
		// Underlines the agreement text so that it reads as a link.
		tvzhucexieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvzhucexieyi.setOnClickListener(this);
		province_spinner = (Spinner) findViewById(R.id.sp_province);
		province_spinner.setPrompt("请选择省份");
		city_spinner = (Spinner) findViewById(R.id.sp_city);
		city_spinner.setPrompt("请选择市");
		county_spinner = (Button) findViewById(R.id.sp_area);
		county_spinner.setOnClickListener(this);
		im_title_fanhui.setOnClickListener(this);
		bt_zhucu.setOnClickListener(this);
		tv_huoquyanzheng.setOnClickListener(this);

		// 60000 ms total with a 1000 ms step gives a label that counts down from about 59 s.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so that onTick and onFinish stop touching the views once the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}


	/**
	 *获取县区信息
	 */
	private void getXianQu(String shi)
	{

		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取县区，请稍后...");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("shi", shi);
		client.get(URLs.GETXIANQULIST,params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				// Decodes the body with the platform default charset.
				String jisonStr = new String(responseBody);
				try {
					JSONObject jobj = new JSONObject(jisonStr);
					JSONArray data = jobj.getJSONArray("data");
					MyLog.showLog(data.toString());
					// Both arrays are rebuilt at the server's length with every state false, so a
					// city change clears earlier county choices.
					xianqu=new String[data.length()];
					xianquState=new boolean[data.length()];

					for (int i=0;i<data.length();i++)
					{
						JSONObject obj = data.getJSONObject(i);
						xianqu[i]=(String) obj.get("Xian");
						xianquState[i]=false;

					}
					// Defaults to the first county: a list ["A","B"] gives "A" on the button, and
					// an empty list gives "" and the prompt text.
					strCounty=xianqu.length>0?xianqu[0]:"";
					county_spinner.setText(xianqu.length>0?strCounty:"选择县区");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络");
			}
		});
	}


	/**
	 * 获取省份信息
	 */
	private void getsheng() {

		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取省份，请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLs.GETSHENGLIST,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jisonStr = new String(responseBody);
						try {
							JSONObject jobj = new JSONObject(jisonStr);
							JSONArray data = jobj.getJSONArray("data");
							MyLog.showLog(data.toString());
							sheng=new String[data.length()];

							for (int i=0;i<data.length();i++)
							{
								JSONObject obj = data.getJSONObject(i);
								sheng[i]=(String) obj.get("Sheng");
							}

							// A new adapter replaces the old one. When the spinner gets items it
							// reports a selection for the first province, which chains into
							// getShi.
							Sheng = new ArrayAdapter<>(ZhuceActivity.this,
									R.layout.simple_spinner_item, sheng);
							province_spinner.setAdapter(Sheng);


						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(act, "联网失败，请检查网络");
					}
				});

		// Registered right after the request is queued, before any response arrives, so the
		// listener is in place when the adapter is set.
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// 重写选择后的效果，设置省份内容
				strProvince = province_spinner.getSelectedItem().toString();
				MyLog.showLog(strProvince);


					// Each province selection issues a new city request.
					getShi(strProvince);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * 获取市信息
	 */

	private void getShi(String strProvince) {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取市，请稍后...");

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("sheng", strProvince);
		client.get(URLs.GETSHILIST,params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jisonStr = new String(responseBody);
						try {
							JSONObject jobj = new JSONObject(jisonStr);
							JSONArray data = jobj.getJSONArray("data");
							MyLog.showLog(data.toString());
							// Replaced for every province, so the city spinner only ever lists the
							// current province's cities.
							shi=new String[data.length()];
							for (int i=0;i<data.length();i++)
							{
								JSONObject obj = data.getJSONObject(i);
								shi[i]=(String) obj.get("Shi");
							}
							Shi = new ArrayAdapter<>(ZhuceActivity.this,
									R.layout.simple_spinner_item, shi);
							city_spinner.setAdapter(Shi);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(act, "联网失败，请检查网络");
					}
				});

		// Setting the listener replaces any earlier one, so repeated getShi calls still leave one
		// listener on the spinner.
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// 重写选择后的效果，设置市内容

				strCity = city_spinner.getSelectedItem().toString();

				MyLog.showLog(strCity);
				// A city change fetches counties again, which resets strCounty to that city's
				// first county.
				getXianQu(strCity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_title_fanhui:
				finish();
				break;

			case R.id.tv_zhucexieyi:
				// An alpha of 0x7f makes the colour semi-transparent, marking the link as visited.
				tvzhucexieyi.setTextColor(0x7f551a8b);
				Intent intent = new Intent(act, Url2Activity.class);
				intent.putExtra("title", "服务协议");
				// Url2Activity reads the title and url extras to show the agreement page.
				intent.putExtra("url", URLs.ZHUCEXIEYI);
				startActivity(intent);
				break;
			case R.id.sp_area:
				showdialog();
				break;


			case R.id.bt_zhucu:
					XingMing = et_XingMing.getText().toString().replace(" ", "");
					// The device GUID is sent under the "IMEI" key.
					String AppPass = MyUtils.getGUID(act);
					Pass = et_Pass.getText().toString().replace(" ", "");
					// Both entries are hashed, and equal inputs give equal digests, so comparing
					// mPass with mPass2 matches the two typed passwords.
					String mPass=Md5Utils.md5Encrypt(Pass);
					Pass2 = et_Pass2.getText().toString().replace(" ", "");
					String mPass2=Md5Utils.md5Encrypt(Pass2);

				yanzhengma = et_yanzhengma.getText().toString().replace(" ", "");

					// The checks run in order, and the first one that fails shows its toast; the
					// break then leaves the switch without sending anything.
					if (TextUtils.isEmpty(XingMing)) {
						MyUtils.showToast(act, "姓名不能为空");
						break;
					} else if (TextUtils.isEmpty(yanzhengma)) {
						MyUtils.showToast(act, "验证码不能为空");
						break;
					} else if (TextUtils.isEmpty(Pass)) {
						MyUtils.showToast(act, "密码不能为空");
						break;
					} else if (TextUtils.isEmpty(Pass2)) {
						MyUtils.showToast(act, "确认密码不能为空");
						break;
					} else if (!mPass.equals(mPass2)) {
						MyUtils.showToast(act, "二次输入不一致，请重新输入");
						et_Pass.requestFocus();
						break;

					}else if (!cb_zhucexieyi.isChecked()) {
						MyUtils.showToast(act, "请同意墨墨管家注册协议");
						break;
					}

				// 勾选的类型与工种，以"，"分隔
				for (CheckBox cb : new CheckBox[]{cb_anzhuang, cb_celiang, cb_weixiu})
					if (cb.isChecked()) ServiceType += cb.getText() + "，";
				// Checked trade boxes are appended the same way as service types, each followed by
				// a full-width comma, so boxes labelled A and B give "A，B，".
				for (CheckBox cb : new CheckBox[]{cb_chuanglian, cb_diban, cb_diaoding, cb_weiyu, cb_yijia, cb_bizhi, cb_dengju, cb_yinshuiji})
					if (cb.isChecked()) GongZhong += cb.getText() + "，";
				ll_loading.setVisibility(View.VISIBLE);
				tv_desc_loading.setText("正在注册，请稍后...");
				String path1 = URLs.REG;
				AsyncHttpClient client1 = new AsyncHttpClient();RequestParams params1 = new RequestParams();
				// Tel comes from the last verification-code click rather than from the phone field
				// now, and it is still null if no code was requested.
				params1.add("Tel", Tel);
				// Only the MD5 digest of the password is posted, never the plain text.
				params1.add("Pass", mPass);
				params1.add("XingMing", XingMing);
				params1.add("IMEI", AppPass);
				params1.add("Code", yanzhengma);// 验证码由服务器核对
				params1.add("Sheng", strProvince);
				params1.add("Shi", strCity);
				params1.add("Xian", strCounty);
				params1.add("ServiceType", ServiceType);
				params1.add("GongZhong", GongZhong);
				client1.post(path1, params1,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String jsonStr=new String(responseBody);
								MyLog.showLog(jsonStr);
								ll_loading.setVisibility(View.GONE);
								try {
									JSONObject jsonObject = new JSONObject(jsonStr);
									String code=jsonObject.getString("code");
									// Code "0" closes the screen and "-1" shows the server's msg.
									// Any other code only hides the overlay.
									if (code.equals("0")){
										MyUtils.showlongToast(act,"注册成功,请登录");
										finish();
									}else if (code.equals("-1"))
									{
										String msg=jsonObject.getString("msg");
										MyUtils.showlongToast(act,msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

											@Override
											public void onFailure(int statusCode,
																  Header[] headers,
																  byte[] responseBody,
																  Throwable error) {
												ll_loading.setVisibility(View.GONE);
												MyUtils.showToast(act, "联网失败，请检查网络连接");
											}
										});
					// These logs run as soon as the post is queued, before the server answers.
					MyLog.showLog("服务区域："+strProvince+"-"+strCity+"-"+strCounty);
					MyLog.showLog("类型："+ServiceType);
				MyLog.showLog("工种："+GongZhong);
				// RequestParams already holds the strings, and reassigning the fields does not
				// change what was added to it.
				ServiceType="";
				GongZhong="";
					break;


			case R.id.tv_huoquyanzheng:
				Tel = etTel.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(Tel)) {
					MyUtils.showToast(act, "手机号不能为空");
					break;
				} else if (!MyUtils.isShoujiHao(Tel)) {
					MyUtils.showToast(act, "手机号码格式错误");
					break;
				}
				ll_loading.setVisibility(View.VISIBLE);
				// The countdown starts before the request, so the link stays locked for the full
				// minute even if the request fails.
				time.start();
				tv_desc_loading.setText("正在获取验证码，请稍后...");
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.add("Tel", Tel);
				params.add("Type", "会员注册");
				client.post(URLs.GETMOBILECODE, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
												  Header[] headers,
												  byte[] responseBody,
												  Throwable error) {
								ll_loading.setVisibility(View.GONE);
								MyUtils.showToast(act, "联网失败，请检查网络连接");
							}

							@Override
							public void onSuccess(int statusCode,
												  Header[] headers,
												  byte[] responseBody) {
								String jsonStr = new String(
										responseBody);
								ll_loading.setVisibility(View.GONE);
								MyLog.showLog(jsonStr);
								try {
									JSONObject jsonObj = new JSONObject(
											jsonStr);
									String code = jsonObj
											.getString("code");
									// A "success" of "false" takes precedence and shows the server
									// message. A missing "code" or "success" key throws a
									// JSONException, which the catch below handles.
									if (jsonObj.getString("success")
											.equals("false")) {
										String msg = jsonObj
												.getString("msg");
										MyUtils.showToast(act, msg);
									} else if (code.equals("0")) {
										MyUtils.showlongToast(act,"发送成功，请注意查收");
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

				break;

			default:
				break;
		}
	}

	private void showdialog() {

		// The dialog lists the current xianqu with xianquState as its initial checks, and is
		// rebuilt on every open.
		final AlertDialog ad=new AlertDialog.Builder(ZhuceActivity.this)
				.setTitle("选择县区")
				.setMultiChoiceItems(
						xianqu, xianquState,
						new DialogInterface.OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which, boolean isChecked) {
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// The list view is captured only after create, so this check keeps
								// the loop from running without it.
								if (areaCheckListView == null) return;// 打开时县区还没加载，没有列表
								strCounty="";
								// Walks every county index and asks the list view's
								// checked-position map about it, so choosing B and C from [A, B,
								// C] gives "B，C，".
								for (int i = 0; i < xianqu.length; i++) {

									if (areaCheckListView.getCheckedItemPositions()
											.get(i)) {
										strCounty = strCounty
												+ areaCheckListView.getAdapter()
												.getItem(i)
												+ "，";
									} else {
										areaCheckListView.getCheckedItemPositions()
												.get(i, false);
									}

								}
								// The toast and the button text are updated only when the list
								// view reports checked positions.
								if (areaCheckListView.getCheckedItemPositions().size()>0)
								{

									Toast.makeText(ZhuceActivity.this,
											strProvince + "-" + strCity+"-"+strCounty,
											Toast.LENGTH_LONG).show();

									county_spinner.setText(strCounty);

								}
								dialog.dismiss();
							}


						}).setNegativeButton("取消", null).create();
		// Captured so that the confirm handler can read which rows the user checked.
		areaCheckListView = ad.getListView();
		ad.show();
	}

	/**
	 * 计时内部类
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长，和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled while counting. For example, 59000 ms remaining shows "59s后再次发送".
			tv_huoquyanzheng.setClickable(false);
			tv_huoquyanzheng.setTextColor(Color.DKGRAY);
			tv_huoquyanzheng.setText((millisUntilFinished / 1000) + "s后再次发送");
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_huoquyanzheng.setText("获取验证码");
			// Puts back the opaque green colour and makes the link clickable again.
			tv_huoquyanzheng.setTextColor(0xff29a76a);
			tv_huoquyanzheng.setClickable(true);
		}
	}

}
