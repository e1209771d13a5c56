/*
 * Asks for a number twice and, when both entries match, saves it under "jinji_num" in the "xxdj"
 * preferences and closes. The confirm path strips spaces, rejects empty entries, compares the two,
 * and only then commits.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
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
 * 紧急联系人
 */
public class JinjiActivity extends BaseActivity implements View.OnClickListener{

	private ImageView im_title_fanhui;
	private Button bt_ok;
	private EditText et_jinji;
	private EditText et_jinji2;
	private Activity act;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaijinji);
		init();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et_jinji = (EditText) findViewById(R.id.et_jinji);
		et_jinji2 = (EditText) findViewById(R.id.et_jinji2);
		bt_ok.setOnClickListener(this);
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.bt_ok:			//修改
			// Only spaces are removed, so "12 34 56" becomes "123456". Dashes and other characters
			// stay and count in the comparison.
			String jinjinum = et_jinji.getText().toString().replace(" ", "");
			String jinjinum2 = et_jinji2.getText().toString().replace(" ", "");
			// Emptiness is checked before equality, so two blank boxes get the enter-number
			// prompt, not the mismatch one.
			if(!TextUtils.isEmpty(jinjinum)&&!TextUtils.isEmpty(jinjinum2)){
				if(jinjinum.equals(jinjinum2)){
					// Saved to prefs; MyInfoActivity sends it to the backend on return.
					sp.edit().putString("jinji_num", jinjinum).commit();
					finish();
				}else{
					MyUtils.showToast(act,"两次输入不一致，请重新输入");
				}
			}else{
				MyUtils.showToast(act,"请输入紧急联系人号码");
			}
			break;
		default:
			break;
		}
	}

}
