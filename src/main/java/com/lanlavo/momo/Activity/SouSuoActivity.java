/*
 * Searches the user's orders that are waiting for an appointment by keyword, lists them, and lets
 * the user book an appointment or report a failed one. A tap on the search title, and every
 * onResume, calls sousuo. The server reply comes back to onSuccessResult under flag 1, which
 * refills the shared dingdan list that the adapter reads. A row's booking label opens showdialog.
 * Picking a date there posts yuyue, whose success reply (flag 2) clears the list and runs the
 * search again. The failure path asks for a reason in showputpassdialog and then posts
 * yuyueshibai.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseResult;
import com.lanlavo.momo.bean.DingDan;
import com.lanlavo.momo.bean.DingDanResult;
import com.lanlavo.momo.picktime.ChangeBirthDialog;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.TimeUtils;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;

import java.util.ArrayList;
import java.util.List;

public class SouSuoActivity extends BaseActivity {
	Activity activity;
	EditText et_sousuo;
	ImageView im_title_fanhui;
	TextView tv_title_sousuo;
	/**
	 * Holds whichever dialog was built last, by showdialog or showputpassdialog. The click
	 * handlers dismiss through this field, so each one acts on the most recently created dialog.
	 */
	private AlertDialog dialog;
	ListView listView;
	/**
	 * The adapter reads this list directly, so it is cleared and refilled in place rather than
	 * replaced. Updates show only after notifyDataSetChanged.
	 */
	private List<DingDan> dingdan;
	private AnimalListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sousuo);
		init();
	}

	private void init() {
		activity = this;
		// The list is created before the adapter is attached, so getCount returns 0 on the first
		// layout instead of failing.
		dingdan = new ArrayList<DingDan>();
		et_sousuo = (EditText) findViewById(R.id.et_sousuo);
		tv_title_sousuo = (TextView) findViewById(R.id.tv_title_sousuo);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		listView = (ListView) findViewById(R.id.lv_dingdan);

		tv_title_sousuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check guards only this button. onResume and the refresh after a
				// booking call sousuo with whatever text the field holds, including an empty one.
				if (TextUtils.isEmpty(et_sousuo.getText().toString())) {
					ToastUtil.showToast(SouSuoActivity.this, "请输入搜索内容");
				} else {
					sousuo(et_sousuo.getText().toString());
				}
			}
		});

		im_title_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SouSuoActivity.this.finish();
			}
		});
		adapter = new AnimalListAdapter();
		listView.setAdapter(adapter);
		setOnItemClickListener();
	}

	private void sousuo(String KeyWord) {
		// Adds the search fields to the application's parameter set. Flag 1 on MyRequestCallBack
		// routes the reply to case 1 of onSuccessResult.
		RequestParams rp = MyApplication.getInstance().getParams_2();
		rp.addBodyParameter("KeyWord", KeyWord);
		// Fixed filter: only orders with status 待预约, and only the first page (index 0) of at most
		// 100 results, with customer info included. Further pages are never requested.
		rp.addBodyParameter("OrderStatus", "待预约");
		rp.addBodyParameter("pageIndex", "0");
		rp.addBodyParameter("pageSize", "100");
		rp.addBodyParameter("isShowKHInfo", "1");
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.MYORDERLIST, rp,new MyRequestCallBack(this, 1));
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		switch (flag) {
		case 1:
			DingDanResult dingDanResult = DingDanResult.parseToT(result,DingDanResult.class);
			if (dingDanResult.getSuccess()) {
				// A successful search replaces the previous results instead of appending to them.
				dingdan.clear();
				dingdan.addAll(dingDanResult.getJsondata());
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(this, dingDanResult.getMsg());
			}
			break;
		case 2:
			BaseResult baseResult = BaseResult.parseToT(result,
					BaseResult.class);
			if (baseResult.getSuccess()) {
				ToastUtil.showToast(activity, "预约成功");
				// The list is emptied before the new search is sent, so the booked order leaves
				// the screen at once, even before the refreshed results arrive.
				dingdan.clear();
				adapter.notifyDataSetChanged();
				sousuo(et_sousuo.getText().toString());
			} else {
				ToastUtil.showToast(this, baseResult.getMsg());
			}
			break;
		default:
			break;
		}
	}
	// ListView适配器Holder类
	class ViewHolder {
		public TextView tv_fabutime;
		public TextView tv_time;
		public TextView tv_d_neirong;// 订单内容
		public TextView tv_neirong;
		public TextView tv_d_dizhi;// 施工地址
		public TextView tv_anzhuangdizhi;
		public TextView tv_d_dingjia;// 订单报价
		public TextView tv_jiage;
		public TextView tv_kehuxx;
		public TextView tv_qiangdan;
	}

	public class AnimalListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dingdan.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. Otherwise the holder stored
			// in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.list_qiandan, null);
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

				// tv_kehuxx is bound to the tv_tvtel view and shows the customer phone number.
				holder.tv_kehuxx = (TextView) convertView.findViewById(R.id.tv_tvtel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every text is set on each bind, because a recycled row still shows the previous
			// position's data until it is overwritten.
			holder.tv_fabutime.setText("发布时间");
			holder.tv_time.setText(dingdan.get(position).getAddTime());
			holder.tv_d_neirong.setText("订单内容");
			holder.tv_neirong.setText(dingdan.get(position).getOrderPinLei());
			holder.tv_d_dizhi.setText("施工地址");
			holder.tv_anzhuangdizhi.setText(dingdan.get(position).getDiZhi());
			holder.tv_d_dingjia.setText("订单报价");
			holder.tv_jiage.setText(dingdan.get(position).getJinEr());
			holder.tv_qiangdan.setText("预约客户");
			holder.tv_kehuxx.setText(dingdan.get(position).getKeHu_Tel());
			// The ID and phone are captured when the row is bound, while the order type is read
			// from the list by position when the label is clicked.
			final String OrderID = dingdan.get(position).getID();
			final String KeHu_Tel = dingdan.get(position).getKeHu_Tel();
			// The listener is replaced on every bind, so a recycled row always acts on the order
			// it currently shows.
			holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item's OrderType is passed as the third argument and is later sent to
					// the server as OrderType.
					showdialog(OrderID, KeHu_Tel,dingdan.get(position).getOrderType());
				}
			});
			return convertView;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs the search on the first show after onCreate and again on every return to this
		// screen. Both use the current field text, so an empty keyword is sent as is.
		sousuo(et_sousuo.getText().toString());
	}
	/**
	 * A row tap opens DanxiangqingActivity, with extras chosen by the order's status. A status
	 * that matches none of the four checks does nothing.
	 */
	public void setOnItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				String OrderType = dingdan.get(position).getOrderType();
				if (dingdan.get(position).getOrderStatus().equals("待预约")) {
					Intent intent = new Intent(activity,DanxiangqingActivity.class);
					// Only the 待预约 case adds orderType to the URL and passes the real customer
					// phone. The other cases pass an empty phone.
					intent.putExtra("Url", URLs.VEBVIEW + dingdan.get(position).getID()
									+ "&orderType=" + OrderType+"&isShowKHInfo=1");
					intent.putExtra("OrderID",dingdan.get(position).getID());
					intent.putExtra("KeHu_Tel",dingdan.get(position).getKeHu_Tel());
					intent.putExtra("bt_upLoad_photo", "false");
					startActivity(intent);
				}
				if (dingdan.get(position).getOrderStatus().equals("待安装")) {
					Intent intent = new Intent(activity,DanxiangqingActivity.class);
					// For the order type 测量订单, the celiang extra is set to true.
					if(OrderType.equals("测量订单")){
						intent.putExtra("celiang", true);
					}
					intent.putExtra("OrderID",dingdan.get(position).getID());
					intent.putExtra("Url",URLs.VEBVIEW + dingdan.get(position).getID()+"&isShowKHInfo=1");
					intent.putExtra("bt_upLoad_photo", "false");
					intent.putExtra("KeHu_Tel", "");
					startActivity(intent);
				}
				if (dingdan.get(position).getOrderStatus().equals("待收款")) {
					Intent intent = new Intent(activity,DanxiangqingActivity.class);
					if(OrderType.equals("测量订单")){
						intent.putExtra("celiang", true);
					}
					intent.putExtra("OrderID",dingdan.get(position).getID());
					intent.putExtra("Url",
							URLs.VEBVIEW + dingdan.get(position).getID()+"&isShowKHInfo=1");
					// Only the 待收款 status sets bt_upLoad_photo to "true". Every other branch
					// passes "false".
					intent.putExtra("bt_upLoad_photo", "true");
					intent.putExtra("KeHu_Tel", "");
					startActivity(intent);
				}
				if (dingdan.get(position).getOrderStatus().equals("已收款")) {
					Intent intent = new Intent(activity,DanxiangqingActivity.class);
					intent.putExtra("OrderID", dingdan.get(position).getID());
					intent.putExtra("Url", URLs.VEBVIEW + dingdan.get(position).getID()+"&isShowKHInfo=1");
					intent.putExtra("bt_upLoad_photo", "false");
					intent.putExtra("KeHu_Tel", "");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Posts the chosen appointment date for one order. The reply comes back under flag 2, which on
	 * success reloads the search.
	 */
	private void yuyue(String OrderID, String yuYueTime, String ordertype) {
		RequestParams rp = MyApplication.getInstance().getParams_2();
		rp.addBodyParameter("OrderID", OrderID);
		rp.addBodyParameter("yuYueTime", yuYueTime);
		rp.addBodyParameter("OrderType", ordertype);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.YUYUE, rp, new MyRequestCallBack(this, 2));
	}

	/**
	 * Posts the failure reason for one order to the same URL as yuyue, with callback flag 3.
	 */
	private void yuyueshibai(String OrderID, String yeYueShiBaiYuanYin,
			String ordertype) {
		RequestParams rp = MyApplication.getInstance().getParams_2();
		rp.addBodyParameter("OrderID", OrderID);
		rp.addBodyParameter("yeYueShiBaiYuanYin", yeYueShiBaiYuanYin);
		rp.addBodyParameter("OrderType", ordertype);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST,
				URLs.YUYUE, rp, new MyRequestCallBack(this, 3));
	}

	/**
	 * Builds the booking dialog with three actions: pick a date to book, report a failure, or call
	 * the customer directly.
	 */
	public void showdialog(final String orderID, final String kehutel,final String Ordertype) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		dialog = adb.create();
		View view = activity.getLayoutInflater().inflate(
				R.layout.dialog_yuyue, null);
		TextView tv_lianxi = (TextView) view.findViewById(R.id.tv_lianxi);
		TextView tv_dianhua = (TextView) view.findViewById(R.id.tv_dianhua);
		TextView tv_yuyue = (TextView) view.findViewById(R.id.tv_yuyue);
		ImageView iv_yuyue = (ImageView) view.findViewById(R.id.iv_yuyue);
		tv_dianhua.setText("客户电话：" + kehutel);
		//联系预约
		tv_lianxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 dialog.dismiss();
				 // As used by setDate, index 0 holds the year, 1 the month and 2 the day.
				 int[] ymd = TimeUtils.getYearMonthDay();
				ChangeBirthDialog mChangeBirthDialog = new ChangeBirthDialog(
						activity);
				// The picker opens one year earlier than today. The chosen year is raised by one
				// in the listener below, so picking year N sends N+1.
				mChangeBirthDialog.setDate(ymd[0] - 1, ymd[1], ymd[2]);
				mChangeBirthDialog.show();
				mChangeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
							int yearint = Integer.valueOf(year);
							yearint++;
							// The date is sent as the three parts joined by hyphens. For example,
							// a pick of 2023, 5, 7 sends "2024-5-7".
							yuyue(orderID, yearint + "-" + month + "-" + day,Ordertype);
					}
				});
			}
		});
		tv_yuyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//失败预约
				dialog.dismiss();
				showputpassdialog(orderID , Ordertype);
			}
		});
		iv_yuyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call without a confirmation screen. Android requires the
				// CALL_PHONE permission for it. trim strips surrounding spaces from the number.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri
						.parse("tel:" + kehutel
								.trim()));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});
		// Zero spacing lets the inflated layout fill the dialog without extra padding.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * Reuses the dialog_putpass layout as a free-text prompt for the failure reason.
	 */
	private void showputpassdialog(final String OrderID , final String ordertype) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		dialog = adb.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_putpass, null);
		final EditText inputPwd = (EditText) view.findViewById(R.id.et_pass);
		Button btnOk = (Button) view.findViewById(R.id.bt_ok);
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText("请输入预约失败原因");
		//设置键盘类型
		inputPwd.setInputType(InputType.TYPE_CLASS_TEXT );
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty reason only shows a toast and keeps the dialog open. Only non-empty
				// text is posted.
				if (TextUtils.isEmpty(inputPwd.getText().toString())) {
					MyUtils.showlongToast(activity, "请输入预约失败原因");
				} else {
					dialog.dismiss();
					yuyueshibai(OrderID, inputPwd.getText().toString() , ordertype);
				}
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

	}
}
