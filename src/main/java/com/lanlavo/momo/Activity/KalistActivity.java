/*
 * Lists cards parsed from the "jsonStr" intent extra and records which row the user taps. Each
 * onResume parses the extra with Gson into KaBean and sets a fresh MyAdapter on the list. Tapping
 * a row stores its position under "chakeid" in the "xxdj" preferences and closes the screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.KaBean;

import java.util.List;

/**
 * 我的卡列表
 */
public class KalistActivity extends BaseActivity implements View.OnClickListener{

	private ImageView im_title_fanhui;
	private Activity act;
	private List<KaBean.Ka> kalist;
	private MyAdapter adapter;
	private ListView lv_ka;
	private KaBean kabean;
	private String jsonStr;
	private SharedPreferences sp;
	/**
	 * Position of the last tapped row; the same value goes into preferences.
	 */
	private int chakeid1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kalist);
		init();
	}

	private void init() {
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		act = this;
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		lv_ka = (ListView) findViewById(R.id.lv_ka);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-parsed on every resume, so returning here rebuilds the list from the same string.
		jsonStr = getIntent().getStringExtra("jsonStr");
		parseJson(jsonStr);
	}
	private void parseJson(String jsonStr) {
		
		Gson gson = new Gson();
		kabean = gson.fromJson(jsonStr, KaBean.class);
		kalist = kabean.jsondata;
		adapter = new MyAdapter();
		lv_ka.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.im_title_fanhui:		//返回
			finish();
			break;
		default:
			break;
		}
	}
	
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// kalist must be set by parseJson before the adapter is attached.
			return kalist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_ka, null);
				holder.tv_kaihuhang = (TextView) convertView.findViewById(R.id.tv_kaihuhang);
				holder.tv_ka_info = (TextView) convertView.findViewById(R.id.tv_ka_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The suffix is the last four characters of KaHao; a 16-character number gives
			// substring(12, 16). KaHao needs at least four characters.
			int ikahao = kalist.get(position).KaHao.length();
			// The listener is set anew on each bind, so a recycled row records the position it was
			// last bound to.
			final int chakeid =position;
			holder.tv_kaihuhang.setText(kalist.get(position).KaiHuHang);
			holder.tv_ka_info.setText("尾号"+kalist.get(position).KaHao.substring(ikahao-4, ikahao)+"    "+kalist.get(position).XingMing);
			//设置点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					chakeid1 = chakeid;
					// What is stored is the row's index in jsondata, not a card field.
					sp.edit().putInt("chakeid", chakeid1).commit();
					finish();
				}
			});
			return convertView;
		}
		
	}
	
	class ViewHolder {
		public TextView tv_kaihuhang;
		public TextView tv_ka_info;
		
	}
	

}
