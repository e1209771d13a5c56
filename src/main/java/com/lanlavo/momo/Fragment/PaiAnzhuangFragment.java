/*
 * Loads the member's orders of type "派发单" from the server each time the fragment resumes and shows
 * them as a list. fillData reads the member id and AppPass from the "xxdj" preferences and posts
 * them to URLs.PAIDANORDERLIST. The response handler runs parseJson, which fills the shared fields
 * code, msg and dingdanBean. The reply code then picks one outcome: a non-cancellable dialog that
 * leads to DengluActivity, the server message shown in the loading panel, or the order list. The
 * adapter reads the shared dingdan list, and each row's detail button opens
 * PaidanxiangqingActivity for that order.
 */
package com.lanlavo.momo.Fragment;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.PaidanxiangqingActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class PaiAnzhuangFragment extends ListFragment {
	public final static int MODE_PRIVATE = 0x0000;
	private String success;
	/**
	 * Copied from the last parsed reply by parseJson; onSuccess branches on code and shows msg
	 * when code is "-1".
	 */
	private String code;
	private String msg;
	private AnimalListAdapter adapter = null;
	private DingdanBean dingdanBean;
	/**
	 * Rows of the last reply whose code was "0"; the adapter reads this list directly, and it
	 * stays null until the first successful load.
	 */
	private List<DingdanBean.Dingdan> dingdan;
	private SharedPreferences sp;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private ProgressBar progressBar;
	private AlertDialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login values (id, AppPass) and the "denglu" flag are kept in this preferences file,
		// which fillData reads on every load.
		sp = getActivity().getSharedPreferences("xxdj",
				Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		// Hidden at first; fillData shows it for each request, and only the "0" and "-2" replies
		// hide it again.
		ll_loading.setVisibility(View.GONE);
		// Created here but attached only after a successful reply, because getCount reads dingdan,
		// which is null until then.
		adapter = new AnimalListAdapter(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list is fetched again when the user returns from the
		// detail or login screen.
		fillData();
	}

	private void fillData() {
		ll_loading.setVisibility(View.VISIBLE);
		// 上次失败后重新显示加载中
		progressBar.setVisibility(View.VISIBLE);
		tv_loading.setText("正在加载...");
		String path = URLs.PAIDANORDERLIST;
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderType", "派发单");
		// Only page 0 with page size 100 is requested; no later page is ever fetched.
		params.add("pageIndex", "0");
		params.add("pageSize", "100");
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Keeps the loading panel visible with the error text in place of the spinner;
				// onSuccess also ends here when the reply cannot be parsed.
				progressBar.setVisibility(View.GONE);
				tv_loading.setText("联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// Must run before the code checks, since it sets code, msg and dingdanBean from
				// this reply. A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// A code other than "-2", "-1" or "0" matches no branch, so the loading panel and
				// spinner stay as fillData left them.
				if (code.equals("-2")) {
					ll_loading.setVisibility(View.GONE);
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity()); 
					// Not cancellable, so the button is the only way out, and it always leads to
					// the login screen.
					adb.setCancelable(false);
					// Kept in a field so the button's listener can dismiss it.
					dialog = adb.create();
					View view = getActivity().getLayoutInflater()
							.inflate(R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(getActivity(),
									DengluActivity.class);
							startActivity(intent);
							// Clears the "denglu" flag in the same preferences file; commit writes
							// it before returning.
							sp.edit().putBoolean("denglu", false).commit();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					progressBar.setVisibility(View.GONE);
					tv_loading.setText(msg);
				} else if (code.equals("0")) {
					ll_loading.setVisibility(View.GONE);
					// dingdan must be assigned before setListAdapter, since the list calls
					// getCount, which reads it, as soon as the adapter is attached.
					dingdan = dingdanBean.jsondata;
					setListAdapter(adapter);
				}
			}
		});
	}

	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		// Gson throws on text that is not JSON and returns null for empty input; the null then
		// fails on the next line, and in both cases the caller's catch treats the reply as a
		// failure.
		dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
		code = dingdanBean.code;
		success = dingdanBean.success;
		msg = dingdanBean.msg; 
	}

	public class AnimalListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The row count is the size of the last loaded list; it relies on the adapter being
			// attached only after dingdan is set.
			return dingdan.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// The row position serves as its id; getItem returns no object, so rows are built from
			// dingdan directly.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row layout is inflated only when no recycled view is passed in; its text views are
			// then cached in a holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_qiandan, null);  
				holder.tv_fabutime = (TextView) convertView
						.findViewById(R.id.tv_fabutime);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_d_neirong = (TextView) convertView
						.findViewById(R.id.tv_d_neirong);
				holder.tv_neirong = (TextView) convertView
						.findViewById(R.id.tv_neirong);
				holder.tv_d_dizhi = (TextView) convertView
						.findViewById(R.id.tv_d_dizhi);
				holder.tv_anzhuangdizhi = (TextView) convertView
						.findViewById(R.id.tv_anzhuangdizhi);
				holder.tv_d_dingjia = (TextView) convertView
						.findViewById(R.id.tv_d_dingjia);
				holder.tv_jiage = (TextView) convertView
						.findViewById(R.id.tv_jiage);
				holder.tv_qiangdan = (TextView) convertView
						.findViewById(R.id.tv_qiangdan);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}  
			// Copied into finals so the click listener captures this row's values; the listener is
			// set again on every call because a recycled view may have shown another order.
			final String OrderID = dingdan.get(position).ID;
			final String KeHu_Tel=dingdan.get(position).KeHu_Tel;
			holder.tv_fabutime.setText("发布时间");  
			holder.tv_time.setText(dingdan.get(position).AddTime);
			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).OrderPinLei);
			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).JinEr);
			holder.tv_qiangdan.setText("订单详情");
			holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							PaidanxiangqingActivity.class);
					intent.putExtra("OrderID", OrderID);
					// The detail screen receives "no" for "ok" from this list, together with the
					// order id and the customer phone.
					intent.putExtra("ok", "no");
					intent.putExtra("KeHu_Tel", KeHu_Tel);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's text views so getView can refill a recycled row without looking them up
	 * again.
	 */
	class ViewHolder {
		public TextView tv_fabutime;
		public TextView tv_time;
		public TextView tv_d_neirong;
		public TextView tv_neirong;
		public TextView tv_d_dizhi;
		public TextView tv_anzhuangdizhi;
		public TextView tv_d_dingjia;
		public TextView tv_jiage;
		public TextView tv_qiangdan;
	}

}
