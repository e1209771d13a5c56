/*
 * Shows a screen with four radio tabs that swap fragments into the R.id.rl container, plus four
 * count badges. init wires the tab listener and then checks rbyuyue, which runs onCheckedChanged
 * and puts the first fragment on screen. Each onResume asks for the counts again through
 * GetOrderNum. onSuccessResult handles flag 1, the flag GetOrderNum passes, and shows or hides the
 * badges. Each fragment is created on its first selection and kept in a field for reuse.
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
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavo.momo.Fragment.DaiShoukuanFragment;
import com.lanlavo.momo.Fragment.DaianzhuangFragment;
import com.lanlavo.momo.Fragment.YishoukuanFragment;
import com.lanlavo.momo.Fragment.YuyueFragment;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.TaskNum;
import com.lanlavo.momo.bean.TaskNumResult;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;

public class MyTaskActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private FragmentManager fm;
	private YuyueFragment yuyueFragment;
	private YishoukuanFragment yishoukuanFragment;
	private DaiShoukuanFragment daianfukuanFragment;
	private DaianzhuangFragment daianzhuangFragment;
	private Activity act;
	private ImageView im_title_fanhui;
	private RadioGroup rg_task;
	private RadioButton yuyue;
	private TextView tv_daiyuyue_num;
	private TextView tv_daiwanchen_num;
	private TextView tv_yiwancgheng_num;
	private TextView tv_yifukuan_num;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before init runs, because checking the first tab inside init already runs
		// onCheckedChanged, which needs fm.
		fm = getFragmentManager();
		setContentView(R.layout.activity_mytask);
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so the badges are fetched again each time
		// the screen returns to the front.
		GetOrderNum();
	}
	
	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		rg_task = (RadioGroup) findViewById(R.id.rg_task);
		yuyue = (RadioButton) findViewById(R.id.rbyuyue);
		tv_daiyuyue_num = (TextView) findViewById(R.id.tv_daiyuyue_num);
		tv_daiwanchen_num = (TextView) findViewById(R.id.tv_daiwanchen_num);
		tv_yiwancgheng_num = (TextView) findViewById(R.id.tv_yiwancgheng_num);
		tv_yifukuan_num = (TextView) findViewById(R.id.tv_yifukuan_num);

		// The listener is set before setChecked(true) so that checking the first tab fires
		// onCheckedChanged and shows its fragment; in the other order no fragment would appear
		// until the user taps a tab.
		rg_task.setOnCheckedChangeListener(this);
		yuyue.setChecked(true);
		im_title_fanhui.setOnClickListener(this);
	}
	
	public void GetOrderNum() {
		RequestParams rp = MyApplication.getInstance().getParams_2();

		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.GETORDERNUM, rp, new MyRequestCallBack(this, 1));
	}


	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Only flag 1 is handled here; any other flag does nothing beyond what the base class does
		// with it.
		switch (flag) {
		case 1:
			TaskNumResult taskNumResult = TaskNumResult.parseToT(response, TaskNumResult.class);
			if (taskNumResult.getSuccess()){
				TaskNum taskNum = taskNumResult.getJsondata();
				// Each of the four counts follows one rule: zero hides its badge with GONE, and
				// any other value shows it as text, e.g. 3 gives a visible badge reading "3". The
				// pairing is NoAnzhuang to tv_daiwanchen_num, NoYuYue to tv_daiyuyue_num,
				// NoShouKuan to tv_yiwancgheng_num and ShouKuan to tv_yifukuan_num.
				if(taskNum.getNoAnzhuang_Num() == 0){
					tv_daiwanchen_num.setVisibility(View.GONE);
				}else{
					tv_daiwanchen_num.setVisibility(View.VISIBLE);
					tv_daiwanchen_num.setText(taskNum.getNoAnzhuang_Num()+"");
				}
				if(taskNum.getNoYuYue_Num() == 0){
					tv_daiyuyue_num.setVisibility(View.GONE);
				}else{
					
					tv_daiyuyue_num.setVisibility(View.VISIBLE);
					tv_daiyuyue_num.setText(taskNum.getNoYuYue_Num()+"");
				}
				if(taskNum.getNoShouKuan_Num() == 0){
					tv_yiwancgheng_num.setVisibility(View.GONE);
				}else{
					
					tv_yiwancgheng_num.setVisibility(View.VISIBLE);
					tv_yiwancgheng_num.setText(taskNum.getNoShouKuan_Num()+"");
				}
				if(taskNum.getShouKuan_Num() == 0){
					tv_yifukuan_num.setVisibility(View.GONE);
				}else{
					
					tv_yifukuan_num.setVisibility(View.VISIBLE);
					tv_yifukuan_num.setText(taskNum.getShouKuan_Num()+"");
				}
			}else{
				// On a failed result the badges keep their previous state and only the server
				// message is shown.
				ToastUtil.showToast(act, taskNumResult.getMsg());
			}
		}
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:	//回退
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A new transaction for each change; replace drops whatever fragment is in R.id.rl and
		// adds the chosen one. An unknown id commits an empty transaction and leaves the current
		// fragment in place.
		FragmentTransaction transaction = fm.beginTransaction();
		switch (checkedId) {
		case R.id.rbyuyue:		//待预约
			// Created only the first time its tab is chosen, so switching back to a tab reuses the
			// same fragment instance.
			if(yuyueFragment == null){
				yuyueFragment = new YuyueFragment();
			}
			transaction.replace(R.id.rl, yuyueFragment);
			break;
		case R.id.rbyi:		//待收款
			if(yishoukuanFragment == null){
				yishoukuanFragment = new YishoukuanFragment();
			}
			transaction.replace(R.id.rl, yishoukuanFragment);
			break;
		case R.id.rbfukuan:		//已收款
			if(daianfukuanFragment == null){
				daianfukuanFragment = new DaiShoukuanFragment();
			}
			transaction.replace(R.id.rl, daianfukuanFragment);
			break;
		case R.id.rbdai:	//待安装
			if(daianzhuangFragment == null){
				daianzhuangFragment = new DaianzhuangFragment();
			}
			transaction.replace(R.id.rl, daianzhuangFragment);
			break;
		default:
			break;
		}
		transaction.commit();
	}
	
}
