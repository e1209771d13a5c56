/*
 * Screen that sends the user's feedback text to the server. The back icon closes the screen, and
 * the confirm icon runs updata. If the text is empty, only a toast is shown. Otherwise a progress
 * dialog stays up while the text, the stored member id and AppPass are posted asynchronously. The
 * JSON "code" in the reply decides the outcome: "0" closes the screen, "-1" shows the server's
 * msg, and "-2" forces a dialog that leads back to login.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class YiJianActivity extends BaseActivity implements OnClickListener{
	
	private SharedPreferences sp;
	private ImageView im_title_fanhui;
	private TextView tv_title_ok;
	private EditText et_yijian;
	private Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian);
		init();
	}

	private void init() {
		// The "xxdj" file supplies id and AppPass for the request, and it also holds the "denglu"
		// flag that is cleared on session expiry.
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		// Kept so the anonymous handlers below can pass this activity as a Context.
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		tv_title_ok.setOnClickListener(this);
		et_yijian = (EditText) findViewById(R.id.et_yijian);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_title_ok:
			// 提交意见反馈
			updata();// 上传意见反馈
			break;

		default:
			break;
		}
	}

	private AlertDialog dialog;
	private void updata() {
		// isEmpty checks only the length, so text made only of spaces is still submitted.
		if(TextUtils.isEmpty(et_yijian.getText().toString())){
			MyUtils.showlongToast(act, "请输入你要反馈的意见");
		}else{
			showProgressDialog("请稍候");
			String ID = sp.getString("id", null);
			MyLog.showLog("ID" + ID);
			String AppPass = sp.getString("AppPass", null);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("MemberId", ID);
			params.add("AppPass", AppPass);
			params.add("Content", et_yijian.getText().toString());
			client.post(URLs.YIJIANFANKUI, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// 取消进度条显示
					cancelProgressDialog();
					// new String uses the platform default charset to decode the reply.
					MyLog.showLog(new String(responseBody));
					try {
						JSONObject jsonObject = new JSONObject(
								new String(responseBody));
						// A missing "code" throws JSONException, which is caught below with no
						// message to the user. Any code other than "0", "-1" or "-2" also does
						// nothing visible.
						String code = jsonObject.getString("code");
						if (code.equals("0")) {
							MyUtils.showlongToast(act, "提交成功");
							finish();
						} else if (code.equals("-1")) {
							MyUtils.showlongToast(act,jsonObject.getString("msg"));
						} else if (code.equals("-2")) {
							// 会话失效，提示后返回登录页
							AlertDialog.Builder adb = new AlertDialog.Builder(act);
							// Not cancelable, so the back key cannot dismiss it; the button is the
							// only way out.
							adb.setCancelable(false);
							dialog = adb.create();
							View view = getLayoutInflater().inflate(
									R.layout.dialog_yichang, null);
							Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
							bt_ok.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(act,DengluActivity.class);
									startActivity(intent);
									// commit writes synchronously, so the logged-out state is
									// saved before this screen finishes.
									sp.edit().putBoolean("denglu", false).commit();
									finish();
								}
							});
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// 取消进度条显示
					cancelProgressDialog();
					MyUtils.showlongToast(act, "网络异常");
				}

			});
		}
	}
}
