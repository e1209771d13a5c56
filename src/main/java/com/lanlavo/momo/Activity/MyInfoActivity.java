/*
 * Shows the member's name from the starting intent and three contact fields that the edit screens
 * change. Each onResume redraws the fields. When they differ from what was last shown, it posts
 * them to SAVEINFO with the logged-in member's ID and IMEI. On a code of "0" the server's reply is
 * cached as the login data.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.User;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料: 姓名, 紧急联系人, QQ, 微信; 后三项点进去修改
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
	private Activity act;
	private ImageView im_title_fanhui;
	private TextView tv_xingming;
	private TextView tv_jinji;
	private TextView tv_qq;
	private TextView tv_weixin;
	private SharedPreferences sp;
	/** 上次显示(已保存)的 紧急联系人/QQ/微信 */
	private String yuan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		init();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		tv_xingming = (TextView) findViewById(R.id.tv_xingming);
		tv_jinji = (TextView) findViewById(R.id.tv_jinji);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		im_title_fanhui.setOnClickListener(this);
		findViewById(R.id.rl_jinji).setOnClickListener(this);
		findViewById(R.id.rl_qq).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
		// This is the same xxdj file that MyUtils.getGUID uses.
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改界面只存到 xxdj, 回来时以它为准, 没有时用传进来的值
		Intent intent = getIntent();
		tv_xingming.setText(intent.getStringExtra("XingMing"));
		// Stored preferences win over the extras; an extra is only the fallback for a key that was
		// never written.
		String jinji = sp.getString("jinji_num", intent.getStringExtra("jinji_num"));
		String qq = sp.getString("qq", intent.getStringExtra("qq"));
		String weixin = sp.getString("weixin", intent.getStringExtra("weixin"));
		tv_jinji.setText(jinji);
		tv_qq.setText(qq);
		tv_weixin.setText(weixin);
		// 从修改界面带着改动回来时保存到服务器
		String xian = jinji + "\n" + qq + "\n" + weixin;
		// yuan is still null on the first resume, so the first display never saves.
		if (yuan != null && !yuan.equals(xian)) {
			saveInfo(jinji, qq, weixin);
		}
		// Updated even when nothing changed, so the next resume compares against this display.
		yuan = xian;
	}

	private void saveInfo(String jinji, String qq, String weixin) {
		// MemberId and AppPass come from the logged-in User's ID and IMEI.
		User user = MyApplication.getInstance().getLogin();
		RequestParams params = new RequestParams();
		params.add("MemberId", user.getID());
		params.add("AppPass", user.getIMEI());
		params.add("JinJi_Tel", jinji);
		params.add("QQ", qq);
		params.add("WeiXin", weixin);
		new AsyncHttpClient().post(URLs.SAVEINFO, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Only code "0" stores the whole reply in the cache under the URLs.LOGIN key;
					// msg is shown for any code.
					if (jsonObj.getString("code").equals("0")) {
						CacheUtils.saveCache(act, URLs.LOGIN, jsonStr);
					}
					MyUtils.showToast(act, jsonObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.rl_jinji:		//紧急联系人
			startActivity(new Intent(act, JinjiActivity.class));
			break;
		case R.id.rl_qq:
			startActivity(new Intent(act, XiuGaiQQActivity.class));
			break;
		case R.id.rl_weixin:
			startActivity(new Intent(act, XiugaiWeixinActivity.class));
			break;
		}
	}
}
