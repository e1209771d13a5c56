/*
 * Address picker. It runs a keyword POI search when the screen opens and again on the search
 * button. Results go into one list that is shared with a DiZhiAdapter. The search listener refills
 * that list, toggles the empty hint and calls adapter.upa(). Confirming reads
 * adapter.selectedPosition from the same list and returns the chosen entry to the caller.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lanlavo.momo.R;
import com.lanlavo.momo.adapters.DiZhiAdapter;
import com.lanlavo.momo.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址: 百度地点搜索, 选中一行后点"确定", 以 "dizhi" (地址+名称) 返回
 */
public class DiZhiActivity extends BaseActivity implements View.OnClickListener {
	private Activity act;
	private ImageView im_title_fanhui;
	private TextView tv_title_ok;
	private EditText et_sousuo;
	private Button bt_sousuo;
	private TextView tv_empty;
	private ListView lv_dizhi;
	private DiZhiAdapter adapter;
	/**
	 * Shared with the adapter, so it is always refilled in place and never replaced.
	 */
	private List<PoiInfo> poiInfoList = new ArrayList<PoiInfo>();
	private PoiSearch poiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dizhi);
		init();
		sousuo();
	}

	private void init() {
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		et_sousuo = (EditText) findViewById(R.id.et_sousuo);
		bt_sousuo = (Button) findViewById(R.id.bt_sousuo);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_dizhi = (ListView) findViewById(R.id.lv_dizhi);
		im_title_fanhui.setOnClickListener(this);
		tv_title_ok.setOnClickListener(this);
		bt_sousuo.setOnClickListener(this);
		adapter = new DiZhiAdapter(this, poiInfoList);
		lv_dizhi.setAdapter(adapter);

		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				poiInfoList.clear();
				poiInfoList.addAll(result.getAllPoi());
				// The empty hint shows only when the search returned no entries.
				tv_empty.setVisibility(poiInfoList.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.upa();
			}
		});
	}

	// 按输入的关键字搜索, 为空时列出全部
	private void sousuo() {
		poiSearch.searchInCity(null, et_sousuo.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.bt_sousuo:
			MyUtils.hideInputWindow(act, et_sousuo);
			sousuo();
			break;
		case R.id.tv_title_ok:
			// With an empty result there is nothing to pick, so the screen stays open.
			if (poiInfoList.isEmpty()) {
				MyUtils.showToast(act, "请选择地址");
				return;
			}
			PoiInfo poi = poiInfoList.get(adapter.selectedPosition);
			// Address and name are joined with no separator: address A and name B give AB.
			setResult(RESULT_OK, new Intent().putExtra("dizhi", poi.address + poi.name));
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The search object is destroyed here, before BaseActivity's own cleanup runs.
		poiSearch.destroy();
		super.onDestroy();
	}
}
