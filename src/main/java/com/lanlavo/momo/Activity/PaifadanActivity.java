/*
 * Hosts a tabbed list of dispatched orders, showing one fragment at a time in the R.id.rl
 * container. The rb_anzhuang tab shows DaianzhuangFragment and rb_weixiu shows ShouhouFragment.
 * Each fragment is created on its first selection and the same instance is reused afterwards.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlavo.momo.Fragment.DaianzhuangFragment;
import com.lanlavo.momo.Fragment.PaierciFragment;
import com.lanlavo.momo.Fragment.ShouhouFragment;
import com.lanlavo.momo.R;

/**
 * 派发单
 */
public class PaifadanActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private SharedPreferences sp;
	private ImageView im_title_fanhui;// 返回
	private Activity act;
	private PaierciFragment paierciFragment;
	private DaianzhuangFragment daianzhuangFragment;
	private ShouhouFragment shouhouFragment;
	private RadioButton anzhuang;
	private RadioGroup myTabRg;
	private FragmentManager fm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getFragmentManager();
		setContentView(R.layout.activity_paifa);
		myTabRg = (RadioGroup) findViewById(R.id.tab_menu);
		anzhuang = (RadioButton) findViewById(R.id.rb_anzhuang);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		myTabRg.setOnCheckedChangeListener(this);
		im_title_fanhui.setOnClickListener(this);
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		act = this;
		// Called after the listener is registered, so checking this button runs onCheckedChanged
		// and shows the first tab by the same path as a user tap; fm is already set above for that
		// call.
		anzhuang.setChecked(true);
		fm = getFragmentManager();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new transaction is begun for every change; an unmatched id commits it empty and leaves
		// the current fragment in place.
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		switch (checkedId) {
		case R.id.rb_anzhuang:
			if (daianzhuangFragment == null) {

				daianzhuangFragment = new DaianzhuangFragment();
			}

			// replace swaps out whatever fragment occupies rl, and the instance kept in the field
			// is added again on later switches.
			fragmentTransaction.replace(R.id.rl, daianzhuangFragment);
			break;

		case R.id.rb_weixiu:
			if (shouhouFragment == null) {

				shouhouFragment = new ShouhouFragment();
			}
			fragmentTransaction.replace(R.id.rl, shouhouFragment);
			break;
	

		}
		fragmentTransaction.commit();

	}
	
}
