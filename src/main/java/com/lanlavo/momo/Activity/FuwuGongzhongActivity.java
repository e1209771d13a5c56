/*
 * Lets the worker pick the trades they serve from a fixed grid of eight entries and saves the
 * choice to the server. names and imageIds are parallel arrays indexed by grid position, and
 * MyAdapter draws one checkbox per entry, pre-checked when its name is in fuwugongzhong. onResume
 * rebuilds that list from the GongZhong preference, a string of names each followed by a
 * full-width comma. The save action joins the checked names in that same format and posts it with
 * the member id and AppPass. On code 0 it writes the string back to the preference and caches the
 * reply.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 工种分类页
 */
public class FuwuGongzhongActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_loading;
	private ImageView im_title_fanhui;
	private TextView tv_title_ok;
	private Activity act;
	AppManager appManager;
	private InfoBean infoBean;
	private SharedPreferences sp;
	private String code;
	private AlertDialog dialog;
	private String success;
	private String msg;
	private GridView gridView;
	String gongzhong;
	private MyAdapter adapter;
	/**
	 * Order must match imageIds, because the adapter and the save loop use one index for both
	 * arrays.
	 */
	private String[] names = new String[] { "窗帘", "地板", "吊顶", "卫浴", "晾衣架", "壁纸", "灯具", "饮水机" };
	private int[] imageIds = new int[] { R.drawable.gz_chuanlian, R.drawable.gz_diban, R.drawable.gz_diaoding, R.drawable.gz_weiyu,
			R.drawable.gz_lianfgyi, R.drawable.gz_bizhi, R.drawable.gz_dengju, R.drawable.gz_yinshuiji };
	private String gz2 = "";
	private String gz;
	String[] GongZhong;
	private List<String> fuwugongzhong;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anzhuanggongzhong);
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fuwugongzhong = new ArrayList<String>();
		gz = sp.getString("GongZhong", "");
		// Split drops the trailing empty piece, so "窗帘，地板，" gives two entries; an empty preference
		// gives a single empty entry, which matches no name.
		GongZhong = gz.split("\\，");
		for (int i = 0; i < GongZhong.length; i++) {
			fuwugongzhong.add(GongZhong[i]);
		}
	}

	// 实例化
	private void init() {
		act = this;
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		im_title_fanhui.setOnClickListener(this);
		tv_title_ok.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:// 返回
			finish();
			break;
		case R.id.tv_title_ok:// 保存
			// Reads the checkboxes from the on-screen children, treating child i as names[i], and
			// builds the same "name，" format that onResume splits.
			for (int i = 0; i < gridView.getChildCount(); i++) {
				LinearLayout view = (LinearLayout) gridView.getChildAt(i);
				CheckBox chkone = (CheckBox) view.findViewById(R.id.cb_gz);
				if (chkone.isChecked()) {
					gz2 += names[i] + "，";
				}
			}
			// When nothing is checked, gz2 stays empty and no request is sent.
			if (TextUtils.isEmpty(gz2)) {
				MyUtils.showToast(act, "请选择服务工种");
				return;
			}
			ll_loading.setVisibility(View.VISIBLE);
			String path = URLs.SAVEGONGZHONG;
			String ID = sp.getString("id", null);
			MyLog.showLog("ID" + ID);
			String AppPass = sp.getString("AppPass", null);
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("MemberId", ID);
			params.add("AppPass", AppPass);
			params.add("GongZhong", gz2);
			// Copied before gz2 is cleared below, because the reply arrives after this method
			// returns and must save the value that was submitted.
			gongzhong = gz2;
			client.post(path, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(act, "联网失败，请检查网络连接");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					ll_loading.setVisibility(View.GONE);
					String jsonStr = new String(responseBody);
					MyLog.showLog(jsonStr);
					parseJson(jsonStr);
					// -2 forces a re-login through a dialog that cannot be cancelled; -1 shows the
					// server's message.
					if (code.equals("-2")) {
						AlertDialog.Builder adb = new AlertDialog.Builder(act);
						adb.setCancelable(false);
						dialog = adb.create();
						View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
						Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
						bt_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(act, DengluActivity.class);
								startActivity(intent);
								sp.edit().putBoolean("denglu", false).commit();
								finish();
							}
						});
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					} else if (code.equals("-1")) {
						MyUtils.showToast(act, msg);
					} else if (code.equals("0")) {
						// The reply is stored under the URLs.LOGIN cache key, and the preference
						// is updated so the next onResume checks the saved trades.
						CacheUtils.saveCache(act, URLs.LOGIN, jsonStr);
						sp.edit().putString("GongZhong", gongzhong).commit();
						MyUtils.showToast(act, "保存成功");

					}
				}

			});
			// Reset so the next save starts from an empty string instead of appending to this one.
			gz2 = "";
			break;
		}
	}

	/**
	 * Copies code, success and msg into fields that onSuccess reads right after this call.
	 */
	protected void parseJson(String jsonStr) {
		Gson gson = new Gson();
		infoBean = gson.fromJson(jsonStr, InfoBean.class);
		code = infoBean.code;
		success = infoBean.success;
		msg = infoBean.msg;

	}

	static class ViewHolder {
		ImageView name;
		CheckBox selected;
	}

	/**
	 * Only getCount and getView carry data; each cell is looked up by position in names and
	 * imageIds.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call instead of reusing convertView, so each
			// checkbox's state comes from fuwugongzhong and never from another position.
			View view = getLayoutInflater().inflate(R.layout.grid_item_gz, null);
			ImageView image = (ImageView)view.findViewById(R.id.im_test1);
			image.setBackgroundResource(imageIds[position]);
			CheckBox s1 = null;
			s1 = (CheckBox) view.findViewById(R.id.cb_gz);
			s1.setText(names[position]);
			if (fuwugongzhong.contains(names[position])) {
				s1.setChecked(true);
			} else {
				s1.setChecked(false);
			}

			return view;
		}

	}

}
