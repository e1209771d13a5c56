/*
 * Shows the income and expense lists as two fragments that take turns in one container, chosen by
 * a radio group. init registers the change listener and then checks the income button, which loads
 * the first fragment. Each fragment is created the first time its tab is picked and reused
 * afterwards. onPause blanks two entries in the "xxdj" preferences.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlavo.momo.Fragment.ShouyiFragment;
import com.lanlavo.momo.Fragment.ZhichuFragment;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.MyLog;

/**
 * 收支明细界面
 */

public class ShouzhiMingxiActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private FragmentManager fm;
	private ImageView im_title_fanhui;
	private RadioGroup myTabRg;
	private RadioButton shouru;
	private SharedPreferences sp;
	private Activity act;
	private ShouyiFragment shouyiFragment;
	private ZhichuFragment zhichuFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();

		setContentView(R.layout.activity_shouzhimingxi);
		fm = getFragmentManager();

		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each time the screen is left, the entries keyed "ShouyiFragment" and "ZhichuFragment"
		// are reset to empty strings, with one commit per key.
		sp.edit().putString("ShouyiFragment","").commit();
		sp.edit().putString("ZhichuFragment","").commit();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		myTabRg = (RadioGroup) findViewById(R.id.tab_menu1);
		shouru = (RadioButton) findViewById(R.id.rb_shouru);
		myTabRg.setOnCheckedChangeListener(this);
		im_title_fanhui.setOnClickListener(this);
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		act = this;
		// This must come after the listener is registered above. Checking the income button here
		// fires onCheckedChanged, which loads the first fragment.
		shouru.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.im_title_fanhui:
				finish();
				break;

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		FragmentTransaction transaction = fm.beginTransaction();
		switch (checkedId) {

			case R.id.rb_shouru:
				MyLog.showLog("进入收入");
				// The instance is kept in a field, so switching back reuses the same fragment
				// instead of building a new one.
				if (shouyiFragment == null) {
					shouyiFragment = new ShouyiFragment();
				}

				// replace removes whichever fragment currently occupies rl10, so only one list is
				// attached at a time.
				transaction.replace(R.id.rl10, shouyiFragment);
				break;
			case R.id.rb_zhichu:
				MyLog.showLog("进入支出");
				if (zhichuFragment == null) {
					zhichuFragment = new ZhichuFragment();
				}
				transaction.replace(R.id.rl10, zhichuFragment);
				break;
		}

		// This commit runs for every checked id. An id that matches neither case commits an empty
		// transaction.
		transaction.commit();

	}
}
