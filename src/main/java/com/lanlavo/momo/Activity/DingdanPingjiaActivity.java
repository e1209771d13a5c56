/*
 * Lets the user rate an order from one to five and submit the rating with optional text to
 * URLs.PINGJIA. The order id comes from the launching Intent in onResume. The five star views only
 * change the score field and its image. submitData posts score, text and order together with the
 * member id and AppPass that DengluActivity stores in the same preferences file. parseJson fills
 * code, success and msg from the BaseBean response, and code picks the outcome: -2 forces a return
 * to login, -1 shows the server message, and 0 confirms.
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

public class DingdanPingjiaActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout ll_loading;
	private ImageView im_title_fanhui;
	private TextView tv_xiangqing;
	private TextView tv_yixing;
	private TextView tv_erxing;
	private TextView tv_sanxing;
	private TextView tv_sixing;
	private TextView tv_wuxing;
	private ImageView iv_xing;
	private Activity act;
	AppManager appManager;
	private String OrderID="";
	private TextView tv_ok;
	/**
	 * Sent as pingfen. It starts at 3, and each star view sets it to its own value from 1 to 5.
	 */
	private int xing=3;
	private BaseBean baseBean;
	private String sXing;
	private String pinglun;
	private EditText et_pinglun;
	private String code;
	private String success;
	private String msg;
	private AlertDialog dialog;
	private SharedPreferences sp;
	private TextView tv_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dingdanpingjia);
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Read again on every resume, so a missing OrderID1 extra leaves OrderID null.
		OrderID = intent.getStringExtra("OrderID1");
		tv_id.setText(OrderID);
	}

	private void init() {
		act = this;
		sp = this.getSharedPreferences("xxdj", MODE_PRIVATE);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		iv_xing = (ImageView) findViewById(R.id.iv_xing);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_yixing = (TextView) findViewById(R.id.tv_yixing);
		tv_yixing.setOnClickListener(this);
		tv_erxing = (TextView) findViewById(R.id.tv_erxing);
		tv_erxing.setOnClickListener(this);
		tv_sanxing = (TextView) findViewById(R.id.tv_sanxing);
		tv_sanxing.setOnClickListener(this);
		tv_sixing = (TextView) findViewById(R.id.tv_sixing);
		tv_sixing.setOnClickListener(this);
		tv_wuxing = (TextView) findViewById(R.id.tv_wuxing);
		tv_wuxing.setOnClickListener(this);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);
		tv_xiangqing = (TextView) findViewById(R.id.tv_xiangqing);
		tv_xiangqing.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_xiangqing:
			Intent intent = new Intent(act, DanxiangqingActivity.class);
			// The order id is appended to URLs.VEBVIEW. The upload flag and the empty customer
			// phone are passed to DanxiangqingActivity as strings.
			intent.putExtra("Url", URLs.VEBVIEW+OrderID);
			intent.putExtra("bt_upLoad_photo", "false");
			intent.putExtra("KeHu_Tel", "");
			startActivity(intent);
			break;
		case R.id.tv_yixing:
			iv_xing.setBackgroundResource(R.drawable.yixing);
			xing=1;
			break;
		case R.id.tv_erxing:
			iv_xing.setBackgroundResource(R.drawable.erxing);
			xing=2;
			break;
		case R.id.tv_sanxing:
			iv_xing.setBackgroundResource(R.drawable.sanxing);
			xing=3;
			break;
		case R.id.tv_sixing:
			iv_xing.setBackgroundResource(R.drawable.sixing);
			xing=4;
			break;
		case R.id.tv_wuxing:
			iv_xing.setBackgroundResource(R.drawable.wuxing);
			xing=5;
			break;
		case R.id.tv_ok:
			submitData();
			break;
		default:
			break;
		}

	}

	private void submitData() {
		// Sent as text, so a score of 4 becomes "4".
		sXing = xing+"";
		ll_loading.setVisibility(View.VISIBLE);
		// Trimmed, so blank input is posted as an empty string.
		pinglun = et_pinglun.getText().toString().trim();
		String path = URLs.PINGJIA;
		// Both values default to null when login has not stored them.
		final String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		final String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderID", OrderID);
		params.add("pingfen", sXing);
		params.add("pingJia", pinglun);
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
								  Throwable throwable) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				ll_loading.setVisibility(View.GONE);
				String result = new String(bytes);
				MyLog.showLog(result);
				parseJson(result);
				// code was set by parseJson just above for this response.
				if (code.equals("-2")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					// The dialog cannot be cancelled, so its OK button, which leads to login, is
					// the only way out.
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view
							.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act,
									DengluActivity.class);
							startActivity(intent);
							// After starting DengluActivity, the denglu flag is cleared
							// synchronously with commit.
							sp.edit().putBoolean("denglu", false).commit();
							finish();
						}
					});

					// Zero spacing places the inflated layout flush with the dialog edges.
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					MyUtils.showToast(act, "评价成功");
				}
			}
		});
	}

	/**
	 * Each response overwrites code, success and msg, and msg is the text the -1 branch shows.
	 */
	protected void parseJson(String result) {
		Gson gson = new Gson();
		baseBean = gson.fromJson(result, BaseBean.class);
		code = baseBean.code;
		success = baseBean.success;
		msg = baseBean.msg;
	}
}
