/*
 * Shows the member's orders whose status is 待收款 as a list, fetched fresh from the server each time
 * the fragment resumes. onCreateView binds the loading views and builds the adapter, and onResume
 * calls fillData. fillData posts the stored id and AppPass, parses the reply through parseJson
 * into shared fields, and branches on the result code. Only code "0" assigns the dingdan list and
 * attaches the adapter, so the adapter's count is read only after that list exists. Each row opens
 * a detail screen, and its 验证码收款 label opens the collection screen for that order.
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
import com.lanlavo.momo.Activity.DanxiangqingActivity;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.ShouKuanActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class YishoukuanFragment extends ListFragment {
	private SharedPreferences sp;
	private LinearLayout ll_loading;
	private ProgressBar progressBar;
	private TextView tv_loading;
	private String code;
	private String success;
	private String msg;
	private List<DingdanBean.Dingdan> allyuyueList;
	private DingdanBean dingdanBean;
	private AlertDialog dialog;
	private BaseBean baseBean;

	/**
	 * Rows of the list, null until a reply with code "0" arrives and replaced as a whole on each
	 * such reply.
	 */
	private List<DingdanBean.Dingdan> dingdan;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This file holds id, AppPass, the "denglu" flag and the cached list.
		sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		// Kept hidden until fillData makes it visible, so no spinner shows before a request
		// starts.
		ll_loading.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		
		
		String json = sp.getString("YishoukuanFragment", null);

		// Created here but attached only in fillData's code "0" branch, because getCount reads
		// dingdan, which is still null at this point.
		adapter = new AnimalListAdapter(getActivity());
		
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回来都重新加载, 已收款的订单不再显示
		fillData();
	}

	private AnimalListAdapter adapter = null;

	public class AnimalListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count comes straight from the latest server list, so the adapter must not be
			// attached before dingdan is set.
			return dingdan.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: a recycled row keeps its holder in its tag, so the findViewById
			// lookups run once per inflated row, not on every bind.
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
				holder.tv_khxx = (TextView) convertView
						.findViewById(R.id.tv_tvtel);

				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_fabutime.setText(dingdan.get(position).AddTime );

			// Every row shows the same opaque red status text, because the request asks only for
			// orders in that state.
			holder.tv_time.setText("待收款");
			holder.tv_time.setTextColor(0xffdd1818);

			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).OrderPinLei );

			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);

			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).JinEr);
			holder.tv_qiangdan.setText("验证码收款");
			holder.tv_khxx.setText(dingdan.get(position).getKeHu_Tel());
			
			String id = dingdan.get(position).ID;
			
			// Captured as finals for the listeners below, which are set again on every bind, so a
			// recycled row's clicks always refer to the order now shown in it.
			final String orderId = dingdan.get(position).ID;
			final String OrderType = dingdan.get(position).OrderType;
			

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),DanxiangqingActivity.class);
					// Measurement orders also get the celiang flag. The detail URL joins VEBVIEW,
					// the order ID, the type and isShowKHInfo=1; for example, ID 42 of type T
					// gives VEBVIEW + "42&orderType=T&isShowKHInfo=1".
					if(OrderType.equals("测量订单"))
					{
						intent.putExtra("celiang", true);
					}
					intent.putExtra("OrderID", orderId);
					intent.putExtra("Ordertype", OrderType);
					intent.putExtra("Url",URLs.VEBVIEW  + orderId +
							"&orderType=" + OrderType + "&isShowKHInfo=1");
					intent.putExtra("bt_upLoad_photo", "false");
					intent.putExtra("KeHu_Tel", "");
					startActivity(intent);
					
				}
			});
			
				
			
			holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The collection screen receives the order under the key OrderID1, unlike the
					// detail screen's OrderID.
					Intent intent = new Intent(getActivity(),ShouKuanActivity.class);
					intent.putExtra("OrderID1", orderId);
					intent.putExtra("OrderType", OrderType);
					startActivity(intent);
				}
				
			});

			return convertView;
		}
	}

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
		public TextView tv_khxx;

	}

	
	
	private void fillData() {
		// Shows the loading area for the whole request; only the code "-2" and "0" branches hide
		// it again.
		ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.MYORDERLIST;
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderStatus", "待收款");
		// Only the first page of up to 100 orders is asked for, and no further pages are fetched.
		params.add("pageIndex", "0");
		params.add("pageSize", "100");
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressBar.setVisibility(View.GONE);
				tv_loading.setText("联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					// A reply that cannot be parsed clears code, so it takes the same path as a
					// network failure.
					code = null;
				}
				if (code == null) {
					// Reuses onFailure with a null Throwable, which shows the network-failure text
					// in place of the spinner.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}

				// For "-2", a dialog that cannot be cancelled leads to the login screen and clears
				// the denglu flag when its button is pressed.
				if (code.equals("-2")) {
					ll_loading.setVisibility(View.GONE);
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();

							Intent intent = new Intent(getActivity(),
									DengluActivity.class);
							startActivity(intent);
							sp.edit().putBoolean("denglu", false).commit();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					// For "-1", the loading area stays visible, but the spinner is replaced by the
					// server's msg.
					progressBar.setVisibility(View.GONE);
					tv_loading.setText(msg);
				} else if (code.equals("0")) {
					ll_loading.setVisibility(View.GONE);
					dingdan = dingdanBean.jsondata;
					// Stores the raw reply under this fragment's key before attaching the adapter.
					// Setting the adapter again on a later resume makes the list re-read the new
					// dingdan.
					sp.edit().putString("YishoukuanFragment", jsonStr).commit();
					setListAdapter(adapter);
				}

			}
		});
	}

	/**
	 * Fills dingdanBean and copies its code, success and msg into fields that onSuccess reads
	 * right after this call. A reply that Gson cannot map, or a null result, throws, and the
	 * caller catches it.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
		this.code = dingdanBean.code;
		this.success = dingdanBean.success;
		this.msg = dingdanBean.msg;

	}
}
