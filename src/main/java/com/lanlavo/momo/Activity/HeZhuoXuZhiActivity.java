/*
 * Shows three links, each opening MyWebViewActivity on a different page under URLs.HOST, plus a
 * back button. ViewUtils.inject in init() fills tv_title and binds the four ids in the @OnClick
 * list to onClick.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.URLs;

public class HeZhuoXuZhiActivity extends BaseActivity{

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	
	private Activity act;
	
	private Context con;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hezuoxuzhi);
		init();
		
	}

	private void init() {
		// Must follow setContentView, since the injected views are looked up in the inflated
		// layout.
		ViewUtils.inject(this);
		
		act = this;
		con = this;
		
	}
	
	@OnClick({R.id.im_title_fanhui,R.id.tv_celiang,R.id.tv_anzhuang,R.id.tv_ajiedan})
	@Override
	public void onClick(View v) {
		// super.onClick runs first for each bound id, then the switch picks the page or finishes.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_celiang:
			Intent intent = new Intent(act,MyWebViewActivity.class);
			intent.putExtra("url", URLs.HOST + "/Areas/App/Html/rule.html");
			startActivity(intent);
			break;
		case R.id.tv_anzhuang:
			Intent intent1 = new Intent(act,MyWebViewActivity.class);
			intent1.putExtra("url", URLs.HOST + "/Areas/App/Html/rule2.html");
			startActivity(intent1);
			break;
		case R.id.tv_ajiedan:
			Intent intent2 = new Intent(act,MyWebViewActivity.class);
			intent2.putExtra("url", URLs.HOST + "/Areas/App/Html/rule3.html");
			startActivity(intent2);
			break;
		case R.id.im_title_fanhui:
			finish();
			break;
		default:
			break;
		}
	}
	
}
