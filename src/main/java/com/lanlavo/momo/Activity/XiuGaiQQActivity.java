/*
 * Lets the user change a stored number by typing it twice; when both entries are non-empty and
 * equal, it is saved under key "qq" in the private "xxdj" preferences and the screen closes.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.MyUtils;

/**
 * 修改QQ
 *
 */
public class XiuGaiQQActivity extends BaseActivity implements View.OnClickListener {
	private ImageView im_title_fanhui;
	private EditText et_qq;
	private EditText et_qq2;
	private Activity act;
	private SharedPreferences sp;
	private Button bt_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaiqq);
		init();
	}

	private void init() {
		act = this;

		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et_qq2 = (EditText) findViewById(R.id.et_qq2);
		et_qq = (EditText) findViewById(R.id.et_qq);
		bt_ok.setOnClickListener(this);

		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.im_title_fanhui:
				finish();
				break;
			case R.id.bt_ok:
				// Spaces are removed before comparing, so "123 456" and "123456" count as the same
				// entry.
				String qq = et_qq.getText().toString().replace(" ", "");
				String qq2 = et_qq2.getText().toString().replace(" ", "");
				if(TextUtils.isEmpty(qq)|| TextUtils.isEmpty(qq2)){
					MyUtils.showToast(act, "请输入QQ号码");
					return;
				}
				if(!qq.equals(qq2)){
					MyUtils.showToast(act, "两次输入不一致，请重新输入");
					return;
				}
				// commit() writes synchronously, so the value is stored before finish() closes the
				// screen.
				sp.edit().putString("qq", qq).commit();
				finish();
				break;
		}
	}
}
