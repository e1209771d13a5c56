/*
 * Shows the user's orders fetched with a fixed status filter and lets them either book a date for
 * one order or report why booking failed. Each resume, fillData posts to the order-list URL;
 * parseJson fills the shared dingdanBean, code and msg fields, and the response code picks one of
 * three outcomes: a re-login dialog, a message in the loading panel, or binding the adapter.
 * Tapping a row or its booking button stores the order in OrderID, kehutel and OrderType, which
 * showdialog, the date-picker callback and showputpassdialog read later, so that tap must happen
 * before those requests are sent. Every dialog is stored in the single dialog field, so each
 * dismiss call closes whichever dialog was created last.
 */
package com.lanlavo.momo.Fragment;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DanxiangqingActivity;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.MainActivity2;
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

public class YuyueFragment extends ListFragment {

	/**
	 * Loading panel with a spinner and a status text, shared by the list request and both booking
	 * requests.
	 */
	private LinearLayout ll_loading;
	private ProgressBar progressBar;
	private TextView tv_loading;


	/**
	 * Order chosen by the last row or booking-button tap; the date and failure-reason requests
	 * send whatever value it holds when they fire.
	 */
	private String OrderID;

	private AnimalListAdapter adapter;
	/**
	 * Read from preferences in onCreateView and sent by fillData; the booking requests read fresh
	 * copies from preferences instead.
	 */
	String ID;
	String AppPass;
	private SharedPreferences sp;
	private BaseBean baseBean;
	private DingdanBean dingdanBean;
	/**
	 * Backs the adapter; it is assigned only on a code "0" list response, which is why the adapter
	 * is attached only after that point (getCount dereferences it).
	 */
	private List<DingdanBean.Dingdan> dingdan;
	private List<DingdanBean.Dingdan> allyuyueList;
	/**
	 * code, success and msg are overwritten by every parseJson call, whether the response came
	 * from the list request or from a booking request.
	 */
	private String code;
	private String success;
	private String msg;

	/**
	 * Holds whichever dialog was created most recently, so a click handler's dismiss acts on that
	 * dialog.
	 */
	private AlertDialog dialog;
	private String kehutel;
	/**
	 * Stays null when the host activity is not MainActivity2; the booking-success path checks it
	 * before notifying DingDanFragment.
	 */
	MainActivity2 activity;
	private String OrderType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Preferences file "xxdj" supplies the login id and AppPass, and also receives the last
		// successful list JSON under the key "YuyueFragment".
		sp = getActivity().getSharedPreferences("xxdj", getActivity().MODE_PRIVATE);
		ID = sp.getString("id",null);
		AppPass = sp.getString("AppPass",null);
		View v=inflater.inflate(R.layout.tab_first, container, false);
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		ll_loading.setVisibility(v.GONE);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		// The returned value is discarded, so the cached JSON is never used to pre-fill the list
		// here.
		sp.getString("YuyueFragment", null);
		// Created now but attached only in the code "0" branch, because getCount would fail while
		// dingdan is still null.
		adapter = new AnimalListAdapter(getActivity());
		// MyTaskActivity hosts this fragment too, so the cast is made only for MainActivity2.
		if (getActivity() instanceof MainActivity2)
			activity = (MainActivity2) getActivity();
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from the detail activity or
		// the login screen.
		fillData();
	}


	private void fillData() {
		ll_loading.setVisibility(View.VISIBLE);
		// 上次失败后重新显示加载中
		progressBar.setVisibility(View.VISIBLE);
		tv_loading.setText("正在加载...");
		String path = URLs.MYORDERLIST;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		// Requests a single page: index 0 with up to 100 orders. Orders beyond 100 are never
		// fetched.
		params.add("OrderStatus", "待预约");
		params.add("pageIndex", "0");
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
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// Any exception from Gson, or a null bean, leaves code null. The handler then
				// calls its own onFailure with a null error, so a malformed reply shows the same
				// network-failure text.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// Code "-2" opens a dialog that cannot be cancelled; its only button opens
				// DengluActivity and stores denglu=false.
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
							// 把登录信息变为false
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
					dingdan = dingdanBean.jsondata;
					sp.edit().putString("YuyueFragment", jsonStr).commit();
					// Setting the same adapter again on each successful load makes the ListView
					// rebuild its rows from the new dingdan list.
					setListAdapter(adapter);
				}
			}
		});
	}

	/**
	 * Also used for booking responses, which are parsed as a DingdanBean too. This replaces
	 * dingdanBean but not dingdan, so the displayed rows stay the same until the next code "0"
	 * list load.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		dingdanBean = gson.fromJson(jsonStr, DingdanBean.class);
		code = dingdanBean.code;
		success = dingdanBean.success;
		msg = dingdanBean.msg;
	}

	/**
	 * Caches row views in the view's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView tv_neirong;
		public TextView tv_anzhuangdizhi;
		public TextView tv_d_neirong;
		public TextView tv_d_dizhi;
		public TextView tv_fabutime;
		public TextView tv_d_dingjia;
		public TextView tv_jiage;
		public TextView tv_time;
		public TextView tv_qiangdan;
		/**
		 * Bound to R.id.tv_tvtel; shows the customer phone.
		 */
		public TextView tv_khxx;
	}

	public class AnimalListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dingdan.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; rows read dingdan directly by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means there is no recycled row, so a new one is inflated and its
			// holder is stored as the tag.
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
			holder.tv_fabutime.setText(dingdan.get(position).AddTime);
			// The status label is fixed text because the list request only asks for that status.
			holder.tv_time.setText("待预约");
			holder.tv_time.setTextColor(0xffdd1818);
			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).OrderPinLei);
			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).JinEr);
			holder.tv_qiangdan.setText("预约客户");
			holder.tv_khxx.setText(dingdan.get(position).getKeHu_Tel());
			// Final copies are captured by both click handlers. The handlers also call
			// dingdan.get(position) when clicked, which reads the list as it is at click time,
			// possibly after a refresh.
			final String OrderID2 = dingdan.get(position).ID;
			final String KeHu_Tel = dingdan.get(position).KeHu_Tel;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DanxiangqingActivity.class);
					// Storing the order here too means a later booking dialog sends this order.
					// OrderType is not updated here.
					OrderID = OrderID2;
					kehutel = KeHu_Tel;
					// Builds the page URL from the order id and type. For example, OrderID "57"
					// and type "2" give URLs.VEBVIEW + "57&OrderType=2&isShowKHInfo=1".
					intent.putExtra("Url", URLs.VEBVIEW+OrderID+"&OrderType="+dingdan.get(position).getOrderType()+"&isShowKHInfo=1");
					intent.putExtra("OrderID",OrderID);
					intent.putExtra("OrderType",dingdan.get(position).getOrderType());
					intent.putExtra("KeHu_Tel",KeHu_Tel);
					intent.putExtra("bt_upLoad_photo", "false");
					startActivity(intent);
				}
			});
			// Sets OrderID, kehutel and OrderType before opening the dialog, because showdialog
			// and both booking requests read these fields rather than taking parameters.
			holder.tv_qiangdan.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderID = OrderID2;
					kehutel = KeHu_Tel;
					OrderType = dingdan.get(position).getOrderType();
					showdialog();
				}
			});
			return convertView;
		}

		/**
		 * The booking dialog has three actions: pick a date (tv_lianxi), report a failure reason
		 * (tv_yuyue), or call the customer (iv_yuyue).
		 */
		public void showdialog() {
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			dialog = adb.create();
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_yuyue, null);
			TextView tv_lianxi = (TextView) view.findViewById(R.id.tv_lianxi);
			TextView tv_dianhua = (TextView) view.findViewById(R.id.tv_dianhua);
			TextView tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);
			ImageView iv_yuyue = (ImageView) view.findViewById(R.id.iv_yuyue);
			tv_dianhua.setText("客户电话：" + kehutel);
			tv_lianxi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					int[] currentDate = TimeUtils.getYearMonthDay();
					final ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
							getActivity());
					// The picker is given the current year minus one, and the callback adds one to
					// the year it returns. A picked year N is therefore shown and sent as N+1.
					mChangeBirthDialog.setDate(currentDate[0] - 1,
							currentDate[1], currentDate[2]);
					mChangeBirthDialog.show();
					mChangeBirthDialog
							.setBirthdayListener(new OnBirthListener() {
								@Override
								public void onClick(String year, String month,
										String day) {
									// Integer.valueOf throws NumberFormatException if the picker
									// returns a non-numeric year.
									int yearint = Integer.valueOf(year);
									yearint = yearint + 1;
									MyUtils.showToast(getActivity(), yearint
											+ "-" + month + "-" + day);
									ll_loading.setVisibility(View.VISIBLE);
									String path = URLs.YUYUE;
									String ID = sp.getString("id",null);
									MyLog.showLog("ID" +ID);
									String AppPass = sp.getString("AppPass",null);
									AsyncHttpClient client = new AsyncHttpClient();
									RequestParams params = new RequestParams();
									params.add("MemberId", ID);
									params.add("AppPass", AppPass);
									params.add("OrderID", OrderID);
									params.add("OrderType", OrderType);
									// Sent as year-month-day using the picker's month and day
									// strings unchanged; no padding is added here.
									params.add("yuYueTime", yearint
											+ "-" + month + "-" + day);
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
												public void onSuccess(
														int statusCode,
														Header[] headers,
														byte[] responseBody) {
													if (getActivity() == null) return;	// 已离开此界面
													String jsonStr = new String(
															responseBody);
													MyLog.showLog(jsonStr);
													try {
														// This call runs the fragment's parseJson, so a
														// booking reply replaces code, msg and dingdanBean
														// like a list reply does.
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
														ll_loading.setVisibility(View.GONE);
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
																// 把登录信息变为false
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
														progressBar
																.setVisibility(View.GONE);
														tv_loading.setText(msg);
													} else if (code
															.equals("0")) {
														ll_loading
																.setVisibility(View.GONE);
														// Reloading the list, which is filtered to 待预约, lets
														// the newly booked order drop off. DingDanFragment
														// is then told through GetOrderNum (only in the
														// orders tab: MyTaskActivity has no DingDanFragment).
														fillData();
														MyUtils.showToast(
																getActivity(),
																"预约成功");
														if (activity != null)
															DingDanFragment
																.getInstance()
																.GetOrderNum();
														
													}
												}
											});
								}
							});
				}
			});
			// Closes the booking dialog before opening the reason dialog, which then takes over
			// the dialog field.
			tv_yuyue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showputpassdialog();
				}
			});
			iv_yuyue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials straight away rather than opening the dialer, so it needs
					// the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + kehutel));
					startActivity(intent);
				}
			});
			dialog.setView(view, 0, 0, 0, 0);
			dialog.show();
		}
	}

	/**
	 * Reuses the password-entry layout to collect a booking-failure reason. The reason is sent to
	 * the same YUYUE URL as a date booking, but without yuYueTime.
	 */
	private void showputpassdialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		dialog = adb.create();
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_putpass, null);
		final EditText inputPwd = (EditText) view.findViewById(R.id.et_pass);
		Button btnOk = (Button) view.findViewById(R.id.bt_ok);
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		TextView textview = (TextView) view.findViewById(R.id.textView1);
		textview.setText("请输入预约失败原因");
		// Plain text input type keeps the typed reason visible instead of masked.
		inputPwd.setInputType(InputType.TYPE_CLASS_TEXT);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty reason shows a toast and leaves the dialog open; only non-empty text is
				// sent.
				if (TextUtils.isEmpty(inputPwd.getText().toString())) {
					MyUtils.showlongToast(getActivity(), "请输入预约失败原因");
				} else {
					dialog.dismiss();
					ll_loading.setVisibility(View.VISIBLE);
					String path = URLs.YUYUE;
					String ID = sp.getString("id",null);
					MyLog.showLog("ID" +ID);
					String AppPass = sp.getString("AppPass",null);
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.add("MemberId", ID);
					params.add("AppPass", AppPass);
					params.add("OrderID", OrderID);
					params.add("OrderType", OrderType);
					// The reason is sent under this exact key, in place of the yuYueTime date used
					// by the date-booking request.
					params.add("yeYueShiBaiYuanYin", inputPwd.getText().toString());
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
								public void onSuccess(
										int statusCode,
										Header[] headers,
										byte[] responseBody) {
									if (getActivity() == null) return;	// 已离开此界面
									String jsonStr = new String(
											responseBody);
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
												// 把登录信息变为false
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
										progressBar
												.setVisibility(View.GONE);
										tv_loading.setText(msg);
									} else if (code
											.equals("0")) {
										// Unlike the date-booking path, success only hides the
										// loading panel. The order stays in the list until the
										// next onResume reload.
										ll_loading
												.setVisibility(View.GONE);
									}
								}

								// This parseJson belongs to the handler and shadows the fragment's
								// version, but writes the same fragment fields.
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
		});

		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
}
