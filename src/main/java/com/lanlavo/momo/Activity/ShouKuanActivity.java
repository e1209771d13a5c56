/*
 * Submits the text typed on this screen for one order and reacts to the server's reply. onResume
 * takes the order id and type from the launching intent, and the confirm button runs fillData.
 * fillData posts those values with the member id and AppPass from the "xxdj" preferences. The
 * reply handler parses the JSON into the shared code, success and msg fields. Code "0" closes the
 * screen, "-2" sends the user to login, and any other code shows the server's msg.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;

/**
 * 收款界面
 */

public class ShouKuanActivity extends BaseActivity implements View.OnClickListener {

	private ImageView im_title_fanhui;
	private TextView tv_title_ok;

	private EditText et_shoukuan;

	private Activity act;

	private LinearLayout ll_loading;

	private SharedPreferences sp;

	private BaseBean baseBean;
	private String code;
	private String success;
	private String msg;

	private ProgressBar progressBar;
	private TextView tv_loading;
	private AlertDialog dialog;

	private String shoukuan;

	private String OrderType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shoukuan);
		init();
	}

	private String OrderID = "";

	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();
		// This is read again on every resume, so it follows the current intent. The extra key is
		// "OrderID1" but it is sent as "OrderID", and a missing extra turns the "" default into
		// null.
		OrderID = intent.getStringExtra("OrderID1");
		OrderType = intent.getStringExtra("OrderType");

	}

	private void init() {
		act = this;
		// The same preference file supplies id and AppPass for the request and holds the "denglu"
		// flag that the "-2" reply clears.
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		et_shoukuan = (EditText) findViewById(R.id.et_shoukuan);

		im_title_fanhui.setOnClickListener(this);
		tv_title_ok.setOnClickListener(this);

		ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
		// The overlay stays hidden until fillData starts a request. Failure and non-zero codes
		// hide it again.
		ll_loading.setVisibility(View.GONE);

		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		tv_loading = (TextView)findViewById(R.id.tv_loading);


	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.im_title_fanhui:
				finish();
				break;
			case R.id.tv_title_ok:
				// Blocks repeat submits until the reply comes back. The network-failure path and
				// every code but "0" and "-2" turn it back on, because those two leave this screen.
				tv_title_ok.setClickable(false);
				fillData();
				break;
		}
	}

	private void fillData() {

		ll_loading.setVisibility(View.VISIBLE);

		String path = URLs.SHOUKUAN;
		String ID = sp.getString("id", null);
		// Spaces are stripped anywhere in the input, so "12 34" is sent as "1234".
		shoukuan = et_shoukuan.getText().toString().replace(" ","");
		String AppPass = sp.getString("AppPass", null);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderType", OrderType);
		params.add("OrderID", OrderID);
		params.add("Sk_YZM", shoukuan);

		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
				tv_title_ok.setClickable(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);

				// Fills code, success and msg, which the branches below read.
				// A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					// Clearing code stops a value left over from an earlier reply from being acted
					// on.
					code = null;
				}
				if (code == null) {
					// Calling onFailure directly with a null error reuses its hide, toast and
					// re-enable steps.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}

				// On this branch the overlay stays up and the button stays disabled. The dialog
				// cannot be cancelled, and its only button leaves this screen.
				if(code.equals("-2")){
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
					Button bt_ok = (Button)view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act,DengluActivity.class);
							startActivity(intent);
							// commit writes the flag synchronously, so the login state is saved
							// before this activity finishes.
							sp.edit().putBoolean("denglu",false).commit();
							finish();
						}
					});
					// Zero spacing lets the inflated layout fill the dialog.
					dialog.setView(view,0,0,0,0);
					dialog.show();
				}else if(!code.equals("0")){
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act,msg);
					tv_title_ok.setClickable(true);
				}else if( code.equals("0")){
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act,"订单已完成!");
					finish();
				}
			}

			private void parseJson(String jsonStr) {
				Gson gson = new Gson();
				baseBean = gson.fromJson(jsonStr,BaseBean.class);
				// If the reply has no code, this stays null and the caller treats the reply as a
				// failure.
				code = baseBean.code;
				success = baseBean.success;
				msg = baseBean.msg;
			}
		});
	}
}
