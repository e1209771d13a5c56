package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavo.momo.R;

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
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 修改界面只存到 xxdj, 回来时以它为准, 没有时用传进来的值
		Intent intent = getIntent();
		tv_xingming.setText(intent.getStringExtra("XingMing"));
		tv_jinji.setText(sp.getString("jinji_num", intent.getStringExtra("jinji_num")));
		tv_qq.setText(sp.getString("qq", intent.getStringExtra("qq")));
		tv_weixin.setText(sp.getString("weixin", intent.getStringExtra("weixin")));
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
