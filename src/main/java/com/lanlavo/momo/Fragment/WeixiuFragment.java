/*
 * Shows the signed-in member's order list: every time the fragment resumes it posts the stored id
 * and pass to the order-list URL, parses the JSON reply with Gson, and attaches an adapter whose
 * rows open DingdanxiangqingActivity. parseJson fills code, msg and dingdanBean, and onSuccess
 * reads them straight afterwards. The adapter reads the shared dingdan field. onCreateView must
 * run before onResume, because newworking uses sp and ll_loading, which it sets.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.DingdanxiangqingActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

/**
 * 订单维修界面
 * 
 * */
public class WeixiuFragment extends ListFragment {

	/**
	 * Loading indicator, shown when a request starts and hidden again in both callbacks.
	 */
	private LinearLayout ll_loading;
	private AnimalListAdapter adapter = null;
	private SharedPreferences sp;
	private DingdanBean dingdanBean;
	/**
	 * Orders from the latest reply whose code is "0"; null until then. It is replaced, not merged,
	 * on each reload.
	 */
	private List<DingdanBean.Dingdan> dingdan;
	private AlertDialog dialog;
	/**
	 * Result code of the last parsed reply. It is set to null when parsing throws, so a bad reply
	 * takes the failure path.
	 */
	private String code;

	private String success;

	private String msg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The "xxdj" preferences supply id and AppPass for the request, and receive the denglu
		// flag when the "-2" dialog is confirmed.
		sp = getActivity().getSharedPreferences("xxdj",
				Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		// The adapter is created here but attached only after a successful load, because getCount
		// reads dingdan directly.
		adapter = new AnimalListAdapter(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
        // Runs on every resume, so coming back from the detail screen fetches the list again.
        newworking();
	}

	/**
	 * Builds the form parameters from preferences (a missing key is sent as null) and posts them.
	 * The reply is handled on the callbacks below.
	 */
	private void newworking() {
		ll_loading.setVisibility(View.VISIBLE);
		String path =URLs.QIANGDANORDERLIST;
		String ID = sp.getString("id", null);
		MyLog.showLog("ID"+ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderType", "全部订单");
		// Always asks for the first page of at most 100 orders. No later page is ever requested.
		params.add("pageIndex", "0");
		params.add("pageSize", "100");

		try {
			client.post(path, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					if (getActivity() == null) return;	// 已离开此界面
					ll_loading.setVisibility(View.GONE);
					MyUtils.showToast(getActivity(), "联网失败，请检查网络连接");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (getActivity() == null) return;	// 已离开此界面
					ll_loading.setVisibility(View.GONE);
					String jsonStr = new String(responseBody);
					MyLog.showLog(jsonStr);
					// parseJson must run first, since it sets code and msg for the checks below.
					// A reply that is not JSON or has no code counts as a failed request.
					try {
						parseJson(jsonStr);
					} catch (Exception e) {
						code = null;
					}
					if (code == null) {
						// Calls the failure handler directly with a null error, which hides the
						// loader and shows the network toast.
						onFailure(statusCode, headers, responseBody, null);
						return;
					}
					// A "-2" code shows a dialog that cannot be cancelled. Its only button opens
					// DengluActivity and sets denglu to false. Codes other than "-2", "-1" and "0"
					// have no visible effect beyond hiding the loader.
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
								WeixiuFragment.this.startActivity(intent);
								sp.edit().putBoolean("denglu", false).commit();
							}
						});
						dialog.setView(view, 0, 0, 0, 0);
						dialog.show();
					} else if (code.equals("-1")) {
						MyUtils.showToast(getActivity(),msg);
					} else if (code.equals("0")) {
						dingdan= dingdanBean.jsondata;
						// dingdan is assigned before the adapter is attached, so getCount never
						// runs before the data exists.
						setListAdapter(adapter);
					}
				}
			});
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Gson errors, or a null bean from an empty body, reach the caller as exceptions. onSuccess
	 * turns them into the failure path.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
		code=dingdanBean.code;
		success=dingdanBean.success;
		msg=dingdanBean.msg;
	}

	/**
	 * 
	 * 适配器.
	 * 
	 */
	public class AnimalListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The row count is the size of the last loaded order list.
			return  dingdan.size();
		}

		@Override
		public Object getItem(int position) {
			// Always returns null, so row data must be read from dingdan by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when the list reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates the row and caches its nine TextViews in a ViewHolder only for a new view.
			// Recycled views reuse the holder from their tag.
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
				// Every bind rewrites all labels, values and the click listener, so a recycled row
				// never shows another order's data.
				holder.tv_fabutime.setText("发布时间");
				holder.tv_time.setText(dingdan.get(position).AddTime);
				holder.tv_d_neirong.setText("订单类型");
				holder.tv_neirong.setText(dingdan.get(position).OrderType);
				holder.tv_d_dizhi.setText("施工地址");
				holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
				holder.tv_d_dingjia.setText("订单报价");
				holder.tv_jiage.setText(dingdan.get(position).JinEr);
				holder.tv_qiangdan.setText("接受订单");
				// ID and phone are captured at bind time, but OrderType is read from dingdan when
				// the button is clicked.
				final String OrderID=dingdan.get(position).ID;
				final String kehutel=dingdan.get(position).KeHu_Tel;
				// Replaces any listener left on a recycled row with one for this position.
				holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								DingdanxiangqingActivity.class);
						intent.putExtra("OrderID", OrderID);
						intent.putExtra("KeHu_Tel", kehutel);
						intent.putExtra("OrderType", dingdan.get(position).OrderType);
						// Always sends "no" for the ok extra.
						intent.putExtra("ok", "no");
						startActivity(intent);

					}
				});
			return convertView;
		}

	}

	/**
	 * Holds one row's TextViews so that findViewById runs only once per inflated row.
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
