/*
 * Shows a tabbed order screen: a RadioGroup swaps one of four child fragments into the R.id.rl
 * container, and small count badges sit on the tabs. Every onResume posts a count request with
 * request code 1. onSuccessResult handles that code by parsing a TaskNumResult and showing or
 * hiding each badge. onCreateView stores the instance in a static field so other code can reach it
 * through getInstance. The view lookups and listener setup happen in init, which must run after
 * setContentView.
 */
package com.lanlavo.momo.Fragment;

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
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.TaskNum;
import com.lanlavo.momo.bean.TaskNumResult;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;

public class DingDanFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    private ImageView im_title_fanhui;
    private RadioGroup rg_task;
    private DaianzhuangFragment daianzhuangFragment;
    private DaiShoukuanFragment daianfukuanFragment;
    private YishoukuanFragment yishoukuanFragment;
    private FragmentManager fm;
    private SharedPreferences sp;
    private Activity act;
    private TextView tv_daiyuyue_num;
    private TextView tv_daiwanchen_num;
    private TextView tv_yiwancgheng_num;
    private TextView tv_yifukuan_num;
    /**
     * Set in onCreateView, so it holds the most recently created instance and is null before any
     * view has been created.
     */
    private static DingDanFragment dingDanFragment; 
    private RadioButton yuyue;
    private YuyueFragment yuyueFragment;
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
    	super.onCreateView(savedInstanceState);
        setContentView(this,R.layout.activity_mytask);
        // The platform android.app FragmentManager of the host activity (not the support one)
        // performs every tab swap into R.id.rl in onCheckedChanged.
        fm = getActivity().getFragmentManager();
        dingDanFragment = this;
        sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
    	init();
    }
    /**
     * Returns null until onCreateView has run at least once.
     */
    public static DingDanFragment getInstance(){
    	return dingDanFragment;
    }
    private void init() {
        act = getActivity();
        rg_task = (RadioGroup) findViewById(R.id.rg_task);
        yuyue = (RadioButton) findViewById(R.id.rbyuyue);
        tv_daiyuyue_num = (TextView) findViewById(R.id.tv_daiyuyue_num);
        tv_daiwanchen_num = (TextView) findViewById(R.id.tv_daiwanchen_num);
        tv_yiwancgheng_num = (TextView) findViewById(R.id.tv_yiwancgheng_num);
        tv_yifukuan_num = (TextView) findViewById(R.id.tv_yifukuan_num);

        // The listener is registered before rbyuyue is checked so that setChecked(true) fires
        // onCheckedChanged and the YuyueFragment tab fills R.id.rl on first display; swapping
        // these two lines would leave the container empty.
        rg_task.setOnCheckedChangeListener(this);
        yuyue.setChecked(true);
    }
    
    /**
     * Request code 1 passed to MyRequestCallBack is the value onSuccessResult switches on; any new
     * request needs its own code and case there.
     */
    public void GetOrderNum() {
		RequestParams rp = MyApplication.getInstance().getParams_2();
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.GETORDERNUM,rp,
				new MyRequestCallBack(this, 1));
		
	}

    @Override
	public void onResume() {
		super.onResume();
		// Counts are fetched again on every resume, so the badges are refreshed each time the
		// fragment returns to the foreground.
		GetOrderNum();
	}
	@Override
	public void onSuccessResult(String result, int method) {
		super.onSuccessResult(result, method);
		switch (method) {
		case 1:
			// 我的任务数量
			TaskNumResult taskNumResult = TaskNumResult.parseToT(result, TaskNumResult.class);
			// On failure the server message is shown as a toast and every badge keeps its previous
			// state.
			if(taskNumResult.getSuccess()){
				TaskNum taskNum = taskNumResult.getJsondata();
				// 待完成
				if(taskNum.getNoAnzhuang_Num() == 0){
					tv_daiwanchen_num.setVisibility(View.GONE);
				}else{
					tv_daiwanchen_num.setVisibility(View.VISIBLE);
					// Appending "" turns the int into a String; passing the bare int to setText
					// would make Android treat it as a string resource id.
					tv_daiwanchen_num.setText(taskNum.getNoAnzhuang_Num() + "");
				}
				// 待预约
				if(taskNum.getNoYuYue_Num() == 0){
					tv_daiyuyue_num.setVisibility(View.GONE);
				}else{
					tv_daiyuyue_num.setVisibility(View.VISIBLE);
					tv_daiyuyue_num.setText(taskNum.getNoYuYue_Num() + "");
				}
				// 已完成         
				if(taskNum.getNoShouKuan_Num() == 0){
					tv_yiwancgheng_num.setVisibility(View.GONE);
				}else{
					tv_yiwancgheng_num.setVisibility(View.VISIBLE);
					tv_yiwancgheng_num.setText(taskNum.getNoShouKuan_Num() + "");
				}
				
				//已付款
				if(taskNum.getShouKuan_Num() == 0){
					tv_yifukuan_num.setVisibility(View.GONE);
				}else{
					tv_yifukuan_num.setVisibility(View.VISIBLE);
					tv_yifukuan_num.setText(taskNum.getShouKuan_Num() + "");
				}
			}else{
				ToastUtil.showToast(getActivity(), taskNumResult.getMsg());
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                break;
        }

    }




    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab fragment is created on first selection, kept in its field and reused on later
        // switches. replace swaps out whatever fragment is currently in R.id.rl. A checkedId
        // outside the four cases commits an empty transaction.
        FragmentTransaction beginTransaction = fm.beginTransaction();
        switch (checkedId) {
            case R.id.rbdai:
            	if (daianzhuangFragment == null) {
            		daianzhuangFragment = new DaianzhuangFragment();
            	}
                beginTransaction.replace(R.id.rl, daianzhuangFragment);
                break;
            case R.id.rbfukuan:
            	if (daianfukuanFragment == null) {
            		daianfukuanFragment = new DaiShoukuanFragment();
            	}
            	beginTransaction.replace(R.id.rl, daianfukuanFragment);

                break;
            case R.id.rbyi:
            	if (yishoukuanFragment == null) {
            		yishoukuanFragment = new YishoukuanFragment();
            	}
            	beginTransaction.replace(R.id.rl, yishoukuanFragment);

                break;
            case R.id.rbyuyue:
            	if (yuyueFragment == null) {
            		yuyueFragment = new YuyueFragment();
            	}
            	beginTransaction.replace(R.id.rl, yuyueFragment);
            	
            	break;
                
        }
        beginTransaction.commit();
    }
}
