/*
 * Shows the signed-in member's completed orders, fetched from the server. Each onResume posts the
 * stored member id and AppPass to the order-list URL. Gson parses the JSON reply into dingdanBean,
 * and its code field picks one of three outcomes: a re-login dialog for "-2", the server message
 * for "-1", or the list for "0". The parsed orders live in the shared field dingdan, which the
 * inner adapter reads for its count and rows, so the adapter is attached only after that field is
 * set. Tapping a row opens the order detail screen with a URL built from the order id and type.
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
import android.view.View.OnClickListener;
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
import com.lanlavo.momo.bean.DingdanBean.Dingdan;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class DaiShoukuanFragment extends ListFragment {

	private AnimalListAdapter adapter = null;
	private List<Dingdan> allyuyueList;
	private String code;
	private String success;
	private String msg;
	private SharedPreferences sp;
	private DingdanBean dingdanBean;
	private BaseBean baseBean;
	/**
	 * Order rows that the adapter reads by position; assigned from dingdanBean.jsondata only when
	 * the reply code is "0".
	 */
	private List<Dingdan> dingdan;
	private AlertDialog dialog;
	private LinearLayout ll_loading;
	private ProgressBar progressBar;
	private TextView tv_loading;
	/**
	 * One-based page number; fillData sends page - 1, so page 1 goes to the server as pageIndex
	 * "0".
	 */
	int pageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The "xxdj" preferences hold the login id, AppPass, the "denglu" login flag and the
		// cached order reply.
		sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		// Built here but attached only in the success branch, because getCount reads dingdan,
		// which has no value before the first "0" reply.
		adapter = new AnimalListAdapter(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from the detail or payment screen reloads the list.
		fillData(pageIndex);
	}

	private void fillData(int page) {
		// The panel stays visible on failure or a "-1" reply; those paths only hide the spinner
		// and swap in a message.
		ll_loading.setVisibility(View.VISIBLE);

		// 尝试联网
		String path = URLs.MYORDERLIST;

		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);

		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		// 请求已完成的订单
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderStatus", "已完成");
		params.add("pageIndex", page - 1 + "");
		// Asks for up to 100 orders in one request.
		params.add("pageSize", "100");
		params.add("isShowKHInfo", "1");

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
				// Callbacks can arrive after the fragment is detached; without this check
				// getActivity() below would be null.
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);

				// Any parse exception clears code, so malformed JSON is shown the same way as a
				// network failure.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// Code "-2" shows a non-cancelable dialog whose OK button opens the login screen
				// and sets the "denglu" flag to false.
				if (code.equals("-2")) {
					ll_loading.setVisibility(View.GONE);
					AlertDialog.Builder adb = new AlertDialog.Builder(
							getActivity());
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new OnClickListener() {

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
					// Code "-1" keeps the loading panel on screen with the server's msg text in
					// place of the spinner.
					progressBar.setVisibility(View.GONE);
					tv_loading.setText(msg);

				} else if (code.equals("0")) {
					// 获取数据成功

					ll_loading.setVisibility(View.GONE);
					dingdan = dingdanBean.jsondata;

					// 缓存返回数据，设置进Adapter
					sp.edit().putString("DaiShoukuanFragment", jsonStr)
							.commit();

					// Once attached, the ListView calls getCount and getView, which read the
					// dingdan list set just above.
					setListAdapter(adapter);

				}
			}
		});

	}

	/**
	 * Copies code, success and msg out of the parsed bean; Gson exceptions are not caught here and
	 * reach the caller's catch.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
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

		@Override
		public int getCount() {
			return dingdan.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read directly from dingdan by position, so no item object is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row and looks up its views once, then reuses the holder stored in the
			// tag for recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_qiandan,
						null);
				holder.tv_fabutime = (TextView) convertView
						.findViewById(R.id.tv_fabutime);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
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

			holder.tv_fabutime.setText(dingdan.get(position).AddTime);
			holder.tv_time.setText("已完成");
			// ARGB colour: opaque alpha with a red tone for the status text.
			holder.tv_time.setTextColor(0xffdd1818);
			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).OrderPinLei);
			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).JinEr);
			holder.tv_qiangdan.setText("收款");
			holder.tv_khxx.setText(dingdan.get(position).getKeHu_Tel());
			// The payment button is labelled but kept invisible; it still takes space in the
			// layout and keeps its listener.
			holder.tv_qiangdan.setVisibility(View.INVISIBLE);

			// Copied into finals so the click listeners capture this row's values, not the
			// recycled view's later position.
			final String OrderID = dingdan.get(position).ID;
			final String OrderType = dingdan.get(position).OrderType;
			 convertView.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick(View v) {
			 Intent intent = new Intent(getActivity(),
			 DanxiangqingActivity.class);
			 // Measurement orders get an extra "celiang" flag for the detail screen.
			 if (OrderType.equals("测量订单")) {
			 intent.putExtra("celiang", true);
			 }
			 intent.putExtra("OrderID", OrderID);
			 // The detail URL is URLs.VEBVIEW followed directly by the order id, then the order
			 // type, with customer info turned on.
			 intent.putExtra("Url", URLs.VEBVIEW + OrderID
			 + "&OrderType=" + OrderType + "&isShowKHInfo=1");
			 intent.putExtra("bt_upLoad_photo", "true");
			 intent.putExtra("KeHu_Tel", "");
			 intent.putExtra("OrderType", OrderType);
			 startActivity(intent);
			 }
			 });

			holder.tv_qiangdan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empties the shared list and refreshes the view before opening the payment
					// screen; onResume refetches on return.
					dingdan.clear();
					adapter.notifyDataSetChanged();
				
						Intent intent = new Intent(getActivity(), ShouKuanActivity.class);
						intent.putExtra("OrderID1", OrderID);
						startActivity(intent);
				
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches one row's views so getView does not repeat findViewById on recycled rows.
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
		public TextView tv_khxx;

	}

}
