/*
 * Loads a page of notices once, when the view is created, and lists each notice's title and time.
 * Tapping a row opens Url2Activity with a URL built from that notice's ID and the stored member
 * id. init must run before getTongzhi, because the request callbacks use sp, ll_loading and
 * lv_tongzhi. parseJson fills code, msg and tongzhiBean for onSuccess, and the adapter reads the
 * shared tongzhi list.
 */
package com.lanlavo.momo.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.Url2Activity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.TongZhiBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class XiaoXiFragment extends BaseFragment{

	 private Context mContext;
	 /**
	  * The host activity, captured at view creation. It is used for toasts, dialogs, inflation and
	  * intents.
	  */
	 private Activity act;
	
	    public MyAdapter adapter;
	    ListView lv_tongzhi;
	    /**
	     * Notices from the last reply whose code is "0"; null until then. The click handler and
	     * the adapter both read it by position.
	     */
	    List<TongZhiBean.Tongzhi> tongzhi;
	    TongZhiBean tongzhiBean;
	    private SharedPreferences sp;
	    private AlertDialog dialog;
	    private LinearLayout ll_loading;
	    private String code;
	    private String success;
	    private String msg;
	@Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(this, R.layout.activity_tongzhi);
        act = this.getActivity();
      	// This order matters: init sets the views and preferences that getTongzhi and its
      	// callbacks use.
      	init();
      	getTongzhi();
    }

    /**
	 * 消息通知
	 * */
	private void getTongzhi() {
    	ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.GETMSGITEM;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageIndex", "0");
		params.add("pageSize", "30");
		// Posts only paging parameters, pageIndex 0 and pageSize 30, so at most the first 30
		// notices are shown.
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				// A reply that fails to parse, or has no code, is handled as a network failure.
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// A "-2" code shows a dialog that cannot be cancelled. Its button opens
				// DengluActivity and clears the denglu flag. A "-1" code shows msg as a toast.
				if (code.equals("-2")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setCancelable(false);
					dialog = adb.create();
					View view = act
							.getLayoutInflater().inflate(
									R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(act,
									DengluActivity.class);
							startActivity(intent);
							sp.edit().putBoolean("denglu", false).commit();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					// Each successful load creates a new adapter over the new list, instead of
					// notifying the old one.
					tongzhi= tongzhiBean.getJsondata();
					adapter = new MyAdapter();
					lv_tongzhi.setAdapter(adapter);
				}
			}
		});
		
	}
	/**
	 * 解析json数据
	 * */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		tongzhiBean = gson.fromJson(jsonStr, TongZhiBean.class);
		code = tongzhiBean.getCode();
		success = tongzhiBean.getSuccess();
		msg = tongzhiBean.getMsg();
		
	}
	/**
	 * 初始化
	 * */
	private void init() {
		sp = act.getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		lv_tongzhi = (ListView) findViewById(R.id.lv_tongzhi);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		lv_tongzhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The member id is read when the row is clicked, so it reflects the current
				// preferences.
				String ID = sp.getString("id", null);
				startActivity(new Intent(act, Url2Activity.class)
				.putExtra("title", "通知")
				.putExtra("url", URLs.SHOWMSG + "?ID=" +tongzhi.get(position)
				.getID() + "&shifuID=" + ID));
				
			}
		});

	}
	/**
	 * 消息通知适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {

		

		@Override
		public int getCount() {
			return tongzhi.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handler relies on position rather than the id
			// argument.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = act.getLayoutInflater().inflate(
						R.layout.item_tongzhi, null);
				h.tv_title = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_title);
				h.tv_time = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_time);
				h.tv_info = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_info);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// Only the title and the add time are bound to each row.
			h.tv_title.setText(tongzhi.get(position).getTitle());
			h.tv_time.setText(tongzhi.get(position).getAddTime());
			return convertView;
		}

	}
}
