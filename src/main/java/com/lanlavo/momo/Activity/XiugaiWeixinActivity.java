/*
 * Takes a weixin value typed twice, removes spaces, requires both entries to be non-empty and
 * equal, then stores the value under "weixin" in the "xxdj" preferences and finishes.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.MyUtils;

public class XiugaiWeixinActivity extends BaseActivity implements OnClickListener {
	private Activity act;
	private ImageView im_title_fanhui;
	private Button bt_ok;
	private EditText et_weixin;
	private EditText et_weixin2;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaiweixin);
		init();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		et_weixin2 = (EditText) findViewById(R.id.et_weixin2);
		bt_ok.setOnClickListener(this);
		// This is the same preferences file the login-password screen opens, so other screens can
		// read the stored value from it.
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.bt_ok:
			String weixin = et_weixin.getText().toString().replace(" ", "");
			String weixin2 = et_weixin2.getText().toString().replace(" ", "");
			// If either entry is empty the same toast is shown, and nothing is saved.
			if (TextUtils.isEmpty(weixin) || TextUtils.isEmpty(weixin2)) {
				MyUtils.showToast(act, "请输入微信号码");
			} else {
				if (!weixin.equals(weixin2)) {
					MyUtils.showToast(act, "两次输入不一致，请重新输入");
				} else {
					// commit writes the value synchronously before finish, so a screen resumed
					// next reads the new value.
					sp.edit().putString("weixin", weixin).commit();
					finish();
				}
			}
			break;

		default:
			break;
		}
	}
}
