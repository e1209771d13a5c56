/*
 * Shows the wallet: balance figures, a wallet password entry and links to deposit, statement,
 * withdrawal and account screens. onCreate builds the views and loads the card list once through
 * obtaindata. Each onResume rereads PassMoney from the cached login data and reloads the balance
 * through falldata. Both requests post the stored id and AppPass and branch on a code string in
 * the reply: "0" means success, "-1" shows the server message and "-2" leads to DengluActivity.
 * Results land in fields that onClick reads later: total for withdrawal, jsonStr1 for the account
 * screens and isPassMone for the password screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.KaBean;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
	private Activity act;
	private TextView tv_yuer;
	private TextView tv_tixian;
	private TextView tv_mingxi;
	private ImageView im_title_fanhui;
	private SharedPreferences sp;
	private LinearLayout ll_loading;
	private TextView tv_tiqu;
	private RelativeLayout rl_baozhengjin;
	private RelativeLayout rl_settingqianbaomima;
	private TextView tv_settingqinbaomima;
	private RelativeLayout rl_addidk;
	private RelativeLayout rl_addzhifubao;
	String PassMoneStr;
	/**
	 * True when the cached login data holds a non-empty PassMoney; set in onResume and read by
	 * onClick to pick the title for the password screen.
	 */
	Boolean isPassMone = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		init();
		obtaindata();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on each resume, so the label reflects the cached login data whenever the user comes
		// back to this screen.
		PassMoneStr = new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("PassMoney");
		if(TextUtils.isEmpty(PassMoneStr)){
			isPassMone=false;
			tv_settingqinbaomima.setText("设置钱包密码");
		}else{
			isPassMone=true;
			tv_settingqinbaomima.setText("修改钱包密码");
		}
		falldata();
	}

	
	/**
	 * Rounded figures from the last successful falldata; total is the amount handed to
	 * TixianActivity.
	 */
	double total;
	double tixian;
	private void init() {
		act = this;
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.VISIBLE);
		tv_yuer = (TextView) findViewById(R.id.tv_yuer);
		tv_settingqinbaomima = (TextView) findViewById(R.id.tv_settingqinbaomima);
		tv_tiqu = (TextView) findViewById(R.id.tv_tiquxianjin);
		tv_tixian = (TextView) findViewById(R.id.tv_tixian);
		tv_mingxi = (TextView) findViewById(R.id.tv_shouzhimingxi);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		rl_baozhengjin = (RelativeLayout) findViewById(R.id.rl_baozhengjin);
		rl_settingqianbaomima = (RelativeLayout) findViewById(R.id.rl_settingqinbaomima);
		rl_addidk = (RelativeLayout) findViewById(R.id.rl_addidk);
		rl_addzhifubao = (RelativeLayout) findViewById(R.id.rl_addzhifubao);
		
		tv_tiqu.setOnClickListener(this);
		// Must come after setOnClickListener, which makes a view clickable again; withdrawal stays
		// disabled until falldata has loaded total.
		tv_tiqu.setClickable(false);
		tv_mingxi.setOnClickListener(this);
		im_title_fanhui.setOnClickListener(this);
		rl_baozhengjin.setOnClickListener(this);
		rl_settingqianbaomima.setOnClickListener(this);
		rl_addidk.setOnClickListener(this);
		rl_addzhifubao.setOnClickListener(this);
		
	}

	private void falldata() {
		ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.GETMYMONEY;
		// The prefs keys id and AppPass identify the member in both requests of this screen.
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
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
				// The loading bar is hidden on every outcome, success or failure, before the code
				// is examined.
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String code = jsonObject.getString("code");
					String msg = jsonObject.getString("msg");
					// Codes other than "-1", "0" and "-2" leave the figures unchanged.
					if (code.equals("-1")) {
						MyUtils.showlongToast(act, msg);
					} else if (code.equals("0")) {
						// jsondata is read as text and parsed again as its own object holding
						// total and tixian.
						String jsontotal = jsonObject.getString("jsondata");
						JSONObject jsondataObject = new JSONObject(jsontotal);
						total = jsondataObject.getDouble("total");
						// Display uses the double's default text, so a whole amount such as 7
						// shows as 7.0元 and 3.14159 shows as 3.14元.
						total=convert(total);
						tixian = jsondataObject.getDouble("tixian");
						tixian=convert(tixian);
						
						tv_yuer.setText(total+"元");
						tv_tixian.setText(tixian+"元");
						// Withdrawal becomes tappable only once total holds a value from the
						// server.
						tv_tiqu.setClickable(true);

					} else if(code.equals("-2")){
						AlertDialog.Builder adb = new AlertDialog.Builder(
								act);
						// Not cancelable, so the only way out is the button, which opens the login
						// screen, stores denglu as false and closes this screen.
						adb.setCancelable(false);
						dialog = adb.create();
						View view = getLayoutInflater().inflate(
								R.layout.dialog_yichang, null);
						Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
						bt_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(act,DengluActivity.class);
								startActivity(intent);
								sp.edit().putBoolean("denglu", false).commit();
								finish();
							}
						});
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the figures keep whatever text they had.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Shared state: dialog holds the "-2" dialog from falldata, and code, success, msg and kabean
	 * are filled by parseJson and read by the card-list callback.
	 */
	private AlertDialog dialog;
	private String code;
	private String success;
	private String msg;
	private KaBean kabean;
	private List<KaBean.Ka> kalist;
	/**
	 * Raw card-list reply, kept only after a "0" code and forwarded by onClick to AddIdkActivity
	 * and AddZhifubaoActivity.
	 */
	private String jsonStr1;
	
	private void obtaindata() {
		// The progress dialog is dismissed in both callbacks; a reply that fails to parse goes on
		// to onFailure, which cancels it a second time.
		showProgressDialog("请稍后");
		String path = URLs.MYCARDLIST;
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				cancelProgressDialog();
				MyUtils.showToast(act, "联网失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				cancelProgressDialog();
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// parseJson must run first because code, msg and kabean are read from the fields
				// it fills. A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					// Sends a bad reply down the normal failure path, so the user sees the same
					// message as for a network error.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				if (code.equals("-2")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							act);
					adb.setTitle("登录异常");
					adb.setMessage("登录异常，请重新登录");
					// Pressing the button and cancelling the dialog both open the login screen;
					// unlike the falldata dialog, this one neither clears denglu nor finishes the
					// screen.
					adb.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(act,DengluActivity.class);
							startActivity(intent);
						}
					});
					adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent(act,DengluActivity.class);
							startActivity(intent);
						}
					});
					adb.show();
				} else if(code.equals("-1")){
					MyUtils.showToast(act, msg);
				} else if(code.equals("0")){
					// Only a "0" reply stores the list and the raw text; other codes leave
					// jsonStr1 as it was, so the account screens open without it.
					ll_loading.setVisibility(View.GONE);
					kalist = kabean.jsondata;
					jsonStr1 = jsonStr;
				}
			}
		});
	}
	/**
	 * Gson maps the whole reply onto KaBean. A body that is not JSON throws, and an empty one
	 * yields null so that reading kabean.code throws; the caller catches both.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		kabean = gson.fromJson(jsonStr, KaBean.class);
		code = kabean.code;
		success = kabean.success;
		msg = kabean.msg;
	}
	
	/**
	 * Scales by 100, rounds to a long and divides back, e.g. 2.678 becomes 267.8, rounds to 268
	 * and returns 2.68.
	 */
	static  double convert(double value) {  
	    long l1 = Math.round(value*100); //四舍五入  
	    double ret = l1/100.0; //注意:使用 100.0 而不是 100  
	    return ret;  
	}  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_shouzhimingxi:
			Intent intent1=new Intent(act,ShouzhiMingxiActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_baozhengjin:
			Intent intent2=new Intent(act,BaozhengjinActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_addidk:
			Intent intent3 = new Intent(act,AddIdkActivity.class);
				// The reply is passed only after obtaindata has stored one; before that the screen
				// opens without the jsonStr extra.
				if(!TextUtils.isEmpty(jsonStr1)){
				intent3.putExtra("jsonStr", jsonStr1);
			}
			startActivity(intent3);
			break;
		case R.id.rl_addzhifubao:
			Intent intent5 = new Intent(act,AddZhifubaoActivity.class);
				if(!TextUtils.isEmpty(jsonStr1)){
				intent5.putExtra("jsonStr", jsonStr1);
			}
			startActivity(intent5);
			break;
		case R.id.rl_settingqinbaomima:
			// The title extra follows isPassMone, so it matches the label set in onResume.
			if(isPassMone){
				Intent intent4=new Intent(act,SettingQianbaoMimaActivity.class);
				intent4.putExtra("title", "修改钱包密码");
				startActivity(intent4);
			}else{
				Intent intent4=new Intent(act,SettingQianbaoMimaActivity.class);
				intent4.putExtra("title", "设置钱包密码");
				startActivity(intent4);
			}
			break;
		case R.id.tv_tiquxianjin:
			Intent intent = new Intent(act,TixianActivity.class);
			intent.putExtra("total", total);
			// Disabled at once so repeated taps open one withdrawal screen; it is enabled again
			// when falldata succeeds on the next resume.
			tv_tiqu.setClickable(false);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
