/*
 * Lists the member's orders in the "待上门" state and lets each row open its details, change its
 * appointment date, go on to upload data, or open ShouKuanActivity. fillData posts the saved id
 * and AppPass to the order-list endpoint on every resume. Gson parses the reply into DingdanBean,
 * and its code picks the outcome: "-2" shows a blocking dialog that leads to DengluActivity, "-1"
 * shows the server message, and "0" stores the orders and attaches the adapter. Every response
 * handler writes the same fields (code, msg, success, dingdanBean) and reads them right after its
 * own parse. Row actions that post a request call fillData again to reload the list.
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
import com.lanlavo.momo.Activity.MyWebViewActivity;
import com.lanlavo.momo.Activity.PhotoActivity;
import com.lanlavo.momo.Activity.ShouKuanActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.picktime.ChangeBirthDialog;
import com.lanlavo.momo.picktime.ChangeBirthDialog.OnBirthListener;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.TimeUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

/*待安装*/
public class DaianzhuangFragment extends ListFragment {
	/**
	 * Created in onCreateView but attached only by setListAdapter after a successful load, because
	 * getCount reads dingdan, which is null until then.
	 */
	private AnimalListAdapter adapter = null;
	/**
	 * Rows shown by the adapter, replaced by each successful load with the parsed jsondata list;
	 * cleared in place when a row's upload action starts another activity.
	 */
	private List<DingdanBean.Dingdan> dingdan;
	private ProgressBar progressBar;
	private TextView tv_loading;
	/**
	 * The "xxdj" preferences file; its "id" and "AppPass" values go with every request as MemberId
	 * and AppPass.
	 */
	private SharedPreferences sp;
	/**
	 * Panel holding progressBar and tv_loading. On failure or code "-1" it stays visible with the
	 * bar hidden and a message in tv_loading; on codes "0" and "-2" it is hidden.
	 */
	private LinearLayout ll_loading;
	private AlertDialog dialog;
	/**
	 * Outcome fields from the last parsed reply; each handler overwrites them, so a value is only
	 * meaningful right after that handler's parseJson call.
	 */
	private String code, success;
	private String msg;
	private BaseBean baseBean;
	private String OrderID;
	private DingdanBean dingdanBean;
	private List<DingdanBean.Dingdan> allyuyueList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read the preferences here so sp is ready before onResume calls fillData.
		sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		View v = inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		// Hidden until fillData starts a request and shows it.
		ll_loading.setVisibility(View.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		adapter = new AnimalListAdapter(getActivity());

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from any activity launched by a row refreshes the
		// list, including after the upload action emptied it.
		fillData();
	}

	/**
	 * Requests one page of the member's orders in the "待上门" status. The adapter is set only when
	 * the server answers code "0".
	 */
	private void fillData() {
		ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.MYORDERLIST;
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("OrderStatus", "待上门");
		// A single page (index 0) of at most 100 orders; any beyond that are not fetched.
		params.add("pageIndex", "0");
		params.add("pageSize", "100");
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Leaves ll_loading visible, swapping the spinner for the network-error text so
				// the message stays on screen.
				progressBar.setVisibility(View.GONE);
				tv_loading.setText("联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply can arrive after the fragment has left its activity; without this, the
				// dialog builder and inflater below would get a null context.
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// A body that is not valid JSON for DingdanBean, or a null dingdanBean, throws
				// here. Setting code to null sends that case to the failure path.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					// Reuses the network-failure display for replies that could not be parsed; any
					// code other than "-2", "-1" or "0" falls through and changes nothing.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				if (code.equals("-2")) {
					ll_loading.setVisibility(View.GONE);
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					// Not cancelable, so the only way out is the button, which sends the user to
					// DengluActivity.
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getActivity().getLayoutInflater().inflate(
							R.layout.dialog_yichang, null);
					
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);	
					bt_ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(getActivity(),DengluActivity.class);
							startActivity(intent);
							// Stores "denglu" as false in the same preferences file after starting
							// DengluActivity.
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
					// Assigns the data before setListAdapter so the adapter's first getCount has a
					// list to measure.
					dingdan = dingdanBean.jsondata;
					setListAdapter(adapter);
				}

			}

		});
	}

	/**
	 * Turns a reply into DingdanBean and copies its code, success and msg into the shared fields.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
		code = dingdanBean.code;
		success = dingdanBean.success;
		msg = dingdanBean.msg;
	}

	/**
	 * Binds each order to a list_qiandan row and wires four actions. The row itself opens the
	 * details, tv_yuyue changes the date, tv_qiangdan goes on to upload, and tv_yzm opens
	 * ShouKuanActivity.
	 */
	public class AnimalListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Depends on dingdan being non-null, which holds because the adapter is attached only
			// after the first successful load sets it.
			return dingdan.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse the tag and skip the findViewById calls.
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
				holder.tv_yuyue = (TextView) convertView
						.findViewById(R.id.tv_yuyue);
				holder.tv_anzhuangdizhi = (TextView) convertView
						.findViewById(R.id.tv_anzhuangdizhi);
				holder.tv_d_dingjia = (TextView) convertView
						.findViewById(R.id.tv_d_dingjia);
				holder.tv_jiage = (TextView) convertView
						.findViewById(R.id.tv_jiage);
				holder.tv_qiangdan = (TextView) convertView
						.findViewById(R.id.tv_qiangdan);
				holder.ll_yuyueshijian = (LinearLayout) convertView
						.findViewById(R.id.ll_yuyueshijian);
				holder.YuYueTime = (TextView) convertView
						.findViewById(R.id.tv_yuyueshijian);
				holder.tv_yzm = (TextView) convertView.findViewById(R.id.tv_yzm);
				// The customer-phone field uses the view id tv_tvtel.
				holder.tv_khxx = (TextView) convertView
						.findViewById(R.id.tv_tvtel);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every view is set on each bind, not only when inflated, because a recycled row still
			// shows the values of the order it last displayed.
			holder.tv_fabutime.setText(dingdan.get(position).AddTime);
			holder.tv_yuyue.setVisibility(View.VISIBLE);
			holder.tv_yzm.setVisibility(View.VISIBLE);
			holder.tv_time.setText("待上门");
			// ARGB value: alpha ff (opaque), red dd, green 18, blue 18.
			holder.tv_time.setTextColor(0xffdd1818);
			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).OrderPinLei);
			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).JinEr);
			holder.tv_qiangdan.setText("上传数据");
			holder.ll_yuyueshijian.setVisibility(View.VISIBLE);
			holder.YuYueTime.setText(dingdan.get(position).YuYueTime);
			holder.tv_khxx.setText(dingdan.get(position).getKeHu_Tel());
			// Copied into finals so the click listeners below keep the order this row was bound
			// to, even after dingdan changes.
			final String orderId = dingdan.get(position).ID;
			final String OrderType = dingdan.get(position).OrderType;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DanxiangqingActivity.class);
					// Only "测量订单" orders get the extra "celiang" set to true; other types leave it
					// out.
					if (OrderType.equals("测量订单")) {
						intent.putExtra("celiang", true);
					}
					intent.putExtra("OrderID", orderId);
					intent.putExtra("Ordertype", OrderType);
					// The details page address is URLs.VEBVIEW followed by the order id, then the
					// type and isShowKHInfo=1 as query parameters.
					intent.putExtra("Url", URLs.VEBVIEW + orderId
							+ "&orderType=" + OrderType + "&isShowKHInfo=1");
					intent.putExtra("bt_upLoad_photo", "false");
					intent.putExtra("KeHu_Tel", "");
					startActivity(intent);
				}
			});
			holder.tv_yuyue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int[] ymd = TimeUtils.getYearMonthDay();
					// --------------------选择日期滚轮---------------------
					ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
							getActivity());
					// The wheel starts one year earlier than today's year, and the listener adds
					// one back to whatever year is picked. Starting from today, the wheel shows
					// year Y−1, and picking that entry sends Y.
					mChangeBirthDialog.setDate(ymd[0] - 1, ymd[1], ymd[2]);
					mChangeBirthDialog.show();
					mChangeBirthDialog
							.setBirthdayListener(new OnBirthListener() {
								@Override
								public void onClick(String year, String month,
										String day) {
									int yearint = Integer.valueOf(year);
									// Undoes the minus one from setDate, so the string sent to the
									// server is the shifted year plus the month and day strings
									// exactly as the dialog gave them.
									yearint++;
									MyUtils.showToast(getActivity(), yearint
											+ "-" + month + "-" + day);
									final String yuyuetime = yearint + "-"
											+ month + "-" + day;
									ll_loading.setVisibility(View.VISIBLE);
									String path = URLs.YUYUE;
									String ID = sp.getString("id", null);
									MyLog.showLog("ID" + ID);
									String AppPass = sp.getString("AppPass",
											null);

									AsyncHttpClient client = new AsyncHttpClient();
									RequestParams params = new RequestParams();
									params.add("MemberId", ID);
									params.add("AppPass", AppPass);
									params.add("OrderID", orderId);
									params.add("yuYueTime", yearint + "-"
											+ month + "-" + day);
									params.add("OrderType", OrderType);
									// Posts the new date for this order. On code "0" the list
									// reloads, and the row's date is also patched in place.
									client.post(path, params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													progressBar
															.setVisibility(View.GONE);
													tv_loading
															.setText("联网失败，请检查网络连接");
												}

												@Override
												public void onSuccess(int statusCode,
														Header[] headers,
														byte[] responseBody) {
													if (getActivity() == null) return;	// 已离开此界面
													String jsonStr = new String(
															responseBody);
													MyLog.showLog(jsonStr);
													try {
														// Calls the handler's own parseJson, which writes
														// the same shared fields as the fragment's version.
														parseJson(jsonStr);
													} catch (Exception e) {
														code = null;
													}
													if (code == null) {
														onFailure(statusCode, headers,
																responseBody, null);
														return;
													}
													if (code.equals("-2")) {
														ll_loading
																.setVisibility(View.GONE);
														AlertDialog.Builder adb = new AlertDialog.Builder(
																getActivity());
														adb.setCancelable(false);
														dialog = adb.create();
														View view = getActivity()
																.getLayoutInflater()
																.inflate(
																		R.layout.dialog_yichang,
																		null);

														Button bt_ok = (Button) view
																.findViewById(R.id.bt_ok);
														bt_ok.setOnClickListener(new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();
																Intent intent = new Intent(
																		getActivity(),
																		DengluActivity.class);
																startActivity(intent);
																sp.edit()
																		.putBoolean(
																				"denglu",
																				false)
																		.commit();
															}
														});
														dialog.setView(view, 0,
																0, 0, 0);
														dialog.show();

													} else if (code
															.equals("-1")) {
														ll_loading
																.setVisibility(View.GONE);
														MyUtils.showToast(
																getActivity(),
																"" + msg);
													} else if (code.equals("0")) {
														ll_loading
																.setVisibility(View.GONE);
														// Starts a full reload; the in-place update of
														// YuYueTime a few lines below shows the new date at
														// once, until that reload's reply replaces dingdan.
														fillData();
														MyUtils.showToast(
																getActivity(),
																"修改预约成功");
														// position and yuyuetime are captured from the row
														// and the picked date, so this changes the entry
														// that was at that position when the row was bound.
														dingdan.get(position).YuYueTime = yuyuetime;
														notifyDataSetChanged();
													}

												}

												private void parseJson(
														String jsonStr) {
													Gson gson = new Gson();
													dingdanBean = gson
															.fromJson(jsonStr,
																	DingdanBean.class);
													code = dingdanBean.code;
													success = dingdanBean.success;
													msg = dingdanBean.msg;
												}

											});
								}
							});

				}
			});
			holder.tv_qiangdan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (OrderType.equals("测量订单")) {
						// Empties the shared list and refreshes the view before leaving. The
						// screen shows no orders until onResume reloads them.
						dingdan.clear();
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(),
								MyWebViewActivity.class);
						// Measurement orders open a web page under URLs.HOST with the order id as
						// the OrderId query parameter; all other types open PhotoActivity.
						intent.putExtra("url",
								URLs.HOST + "/Areas/App/Html/index.html?OrderId="
										+ orderId);
						intent.putExtra("istitle", false);
						intent.putExtra("title", "上传照片");
						intent.putExtra("OrderType", OrderType);
						startActivity(intent);
					} else {
						dingdan.clear();
						adapter.notifyDataSetChanged();
						Intent intent = new Intent(getActivity(),
								PhotoActivity.class);
						intent.putExtra("OrderID", orderId);
						// Passes isupdata as true along with the order id and type.
						intent.putExtra("isupdata", true);
						intent.putExtra("OrderType", OrderType);
						startActivity(intent);
					}
				}
			});
			holder.tv_yzm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ShouKuanActivity.class);
					// The order id goes under the key "OrderID1" here, unlike the "OrderID" key
					// used by the other actions.
					intent.putExtra("OrderID1", orderId);
					intent.putExtra("OrderType", OrderType);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Posts the fragment's OrderID field to the YIWANCHENG endpoint. On code "0" it shows
		 * "安装成功" and reloads the list; the other codes are handled as in fillData.
		 */
		protected void filldate() {
			ll_loading.setVisibility(View.VISIBLE);
			String path = URLs.YIWANCHENG;
			String ID = sp.getString("id", null);
			MyLog.showLog("ID" + ID);
			String AppPass = sp.getString("AppPass", null);

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("MemberId", ID);
			params.add("AppPass", AppPass);
			// Sends the fragment-level OrderID field, not the per-row orderId captured in getView.
			params.add("OrderID", OrderID);
			client.post(path, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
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
						code = null;
					}
					if (code == null) {
						onFailure(statusCode, headers, responseBody, null);
						return;
					}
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
						progressBar.setVisibility(View.GONE);
						tv_loading.setText(msg);
					} else if (code.equals("0")) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(getActivity(), "安装成功");
						fillData();
					}

				}

				// Same parsing as the fragment's parseJson, writing the same shared fields.
				private void parseJson(String jsonStr) {
					Gson gson = new Gson();
					dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
					code = dingdanBean.code;
					success = dingdanBean.success;
					msg = dingdanBean.msg;
				}

			});
		}
	}

	/**
	 * Caches the views of one inflated list_qiandan row; stored as the row's tag so recycled rows
	 * skip repeated view lookups.
	 */
	class ViewHolder {
		public TextView tv_yzm;
		public TextView tv_fabutime;
		public TextView tv_time;
		public TextView tv_d_neirong;
		public TextView tv_neirong;
		public TextView tv_d_dizhi;
		public TextView tv_anzhuangdizhi;
		public TextView tv_d_dingjia;
		public TextView tv_jiage;
		public TextView tv_yuyue;
		public TextView tv_qiangdan;
		public TextView YuYueTime;
		public LinearLayout ll_yuyueshijian;
		public TextView tv_khxx;
	}

}
