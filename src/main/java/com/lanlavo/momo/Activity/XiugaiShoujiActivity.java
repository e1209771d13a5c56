/*
 * Screen with phone-number and code fields. The get-code area posts the typed number with an empty
 * Type to GETMOBILECODE and shows the raw response body as a toast. The confirm area and the back
 * image both just finish the activity.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiShoujiActivity extends BaseActivity implements OnClickListener {
	private ImageView im_title_fanhui;
	private EditText et_telnum;
	private EditText et_yanzhengma;
	private Activity act;
	private LinearLayout ll_ok;
	private LinearLayout ll_huoqu;
	/**
	 * This is set on each get-code press, with spaces already removed.
	 */
	String tel;
	String yanzhengma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaishoujihao);
		init();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
		et_telnum = (EditText) findViewById(R.id.et_telnum);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		ll_huoqu = (LinearLayout) findViewById(R.id.ll_huoqu);
		im_title_fanhui.setOnClickListener(this);
		ll_ok.setOnClickListener(this);
		ll_huoqu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.ll_huoqu:
			// An empty number only shows a toast, and no request is made.
			tel = et_telnum.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(tel)) {
				MyUtils.showToast(act, "手机号不能为空");
			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.add("Tel", tel);
				// Type is sent as an empty string, unlike the login-password screen, which names
				// its purpose.
				params.add("Type", "");
				client.post(URLs.GETMOBILECODE, params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						MyUtils.showToast(act, "联网失败，请检查网络连接");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonStr = new String(responseBody);
						MyLog.showLog(jsonStr);
						try {
							JSONObject jsonObj = new JSONObject(jsonStr);
							// Parsing expects an int "code", a boolean "success" and a "jsondata"
							// string that itself holds a JSON object; any missing or mistyped key
							// throws JSONException, which is caught and printed.
							int code = jsonObj.getInt("code");
							Boolean success = jsonObj.getBoolean("success");
							String jsondataStr = jsonObj.getString("jsondata");
							JSONObject jsondataObj = new JSONObject(jsondataStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs whether or not parsing succeeded and shows the whole response
						// body as a toast.
						Toast.makeText(act, new String(responseBody), Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		// Pressing confirm closes the screen without sending the typed code anywhere.
		case R.id.ll_ok:
			finish();
			break;
		default:
			break;
		}
	}
}
