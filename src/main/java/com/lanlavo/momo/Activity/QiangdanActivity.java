/*
 * Hosts the grab-order screen as tabs over the R.id.rl container. The rb_anzhuang tab shows
 * AnzhuangFragment and rb_weixiu shows WeixiuFragment, each created once on first selection and
 * then reused. The screen opens on the rb_weixiu tab, and the title back image closes it.
 */
package com.lanlavo.momo.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanlavo.momo.Fragment.AnzhuangFragment;
import com.lanlavo.momo.Fragment.CeliangFragment;
import com.lanlavo.momo.Fragment.WeixiuFragment;
import com.lanlavo.momo.R;

public class QiangdanActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener  {

	private ImageView im_title_fanhui;// 返回
	private RadioGroup myTabRg;
	private FragmentManager fm;
	private AnzhuangFragment anzhuangFragment;
	private CeliangFragment celiangFragment;
	private SharedPreferences sp;
	private WeixiuFragment weixiuFragment;
	RadioButton quanbu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fm must be set before the setChecked call below, because that call runs onCheckedChanged
		// at once.
		fm=getFragmentManager();
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_qiangdan);
		myTabRg = (RadioGroup) findViewById(R.id.tab_menu);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		quanbu = (RadioButton) findViewById(R.id.rb_weixiu);
		myTabRg.setOnCheckedChangeListener(this);
	// The field quanbu holds the rb_weixiu button, so the screen starts on the WeixiuFragment tab
	// through the checked-change listener.
	quanbu.setChecked(true);
		im_title_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction fragmentTransaction=fm.beginTransaction();
		switch (checkedId) {
		case R.id.rb_anzhuang:
			if (anzhuangFragment==null) {
				anzhuangFragment = new AnzhuangFragment();
			}
			fragmentTransaction.replace(R.id.rl, anzhuangFragment);
			break;
		case R.id.rb_weixiu:
			if (weixiuFragment==null) {
				weixiuFragment = new WeixiuFragment();
			}
			fragmentTransaction.replace(R.id.rl, weixiuFragment);
			break;
		}
		// Ids other than the two tabs commit an empty transaction and leave the current fragment
		// shown.
		fragmentTransaction.commit();
		
	}

	
}
