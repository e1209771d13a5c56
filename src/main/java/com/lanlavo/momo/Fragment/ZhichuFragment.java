/*
 * Fetches the stored member's records of one fixed Type and shows them in a list. onCreate opens
 * the SharedPreferences that hold the member id and AppPass. onCreateView builds the loading area
 * and the adapter, then calls fillData, which posts the request without blocking. When the reply
 * arrives, parseJson fills the shared fields code, msg and shouzhiBean, and code picks the
 * outcome: a login dialog for -2, the server's message for -1, or the list for 0.
 * AnimalListAdapter reads the shouzhi field directly, so shouzhi must be set before the adapter is
 * attached.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.ShouzhiBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class ZhichuFragment extends ListFragment {
	public static final int MODE_PRIVATE = 0;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private String code;
	private String success;
	/**
	 * Rows that AnimalListAdapter draws; it stays null until a reply with code 0 arrives.
	 */
	private List<ShouzhiBean.Shouzhi> shouzhi;
	private String msg;
	private ShouzhiBean shouzhiBean;
	private SharedPreferences sp;
	private ProgressBar progressBar;
	/**
	 * Created in onCreateView but attached to the list only after a successful reply, because
	 * getCount needs shouzhi to be set.
	 */
	private AnimalListAdapter adapter = null;
	private AlertDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, and fillData, called from
		// onCreateView, reads the credentials from sp.
		sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_first, container, false);
		
		ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
		tv_loading = (TextView) v.findViewById(R.id.tv_loading);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		ll_loading.setVisibility(View.GONE);
		
		adapter = new AnimalListAdapter(getActivity());
		
		// Every time the view is created, a new request goes out, so coming back to this fragment
		// loads the list again.
		fillData();
		return v;
	}

	private void fillData() {
		ll_loading.setVisibility(View.VISIBLE);
		String path = URLs.MYSHOUZHILIST;
		// If id or AppPass was never stored, it reads as null and is sent that way.
		String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("Type", "提现");
		// Only the first page of 100 is requested, and no later page is ever fetched.
		params.add("pageIndex", "0");
		params.add("pageSize", "100");
		client.post(path, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only the spinner is hidden; ll_loading stays visible so that tv_loading shows
				// the error text in its place.
				progressBar.setVisibility(View.GONE);
				tv_loading.setText("联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (getActivity() == null) return;	// 已离开此界面
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// Must run before the checks below, since it sets code, msg and shouzhiBean.
				// A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					// Goes through the network-failure path with a null Throwable, so a bad reply
					// shows the same text as a lost connection.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// A code other than -2, -1 or 0 matches no branch, so the loading area stays up
				// with its spinner running.
				if (code.equals("-2")) {
					ll_loading.setVisibility(View.GONE);
					
					AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
					// The dialog cannot be cancelled, so its button is the only way out, and that
					// button leads to DengluActivity.
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(getActivity(), DengluActivity.class);
							startActivity(intent);
							// Clears the stored denglu flag; commit writes it synchronously.
							sp.edit().putBoolean("denglu", false).commit();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				}else if (code.equals("-1")) {
					progressBar.setVisibility(View.GONE);
					// The spinner goes away and the server's msg replaces the loading text.
					tv_loading.setText(msg);
				}else if (code.equals("0")) {
					ll_loading.setVisibility(View.GONE);

					// Has to be assigned before setListAdapter, because the list calls getCount,
					// which reads shouzhi.size(), as soon as it binds.
					shouzhi = shouzhiBean.jsondata;
					setListAdapter(adapter);
				}
			}
		});
	}

	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		shouzhiBean = gson.fromJson(jsonStr, ShouzhiBean.class);
		code = shouzhiBean.code;
		success = shouzhiBean.success;
		msg = shouzhiBean.msg;
	}
	/**
	 * Binds each shouzhi entry to a list_shouzhi row and reuses recycled rows through the
	 * ViewHolder kept in the view's tag.
	 */
	public class AnimalListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AnimalListAdapter(Context context) {
			mInflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return shouzhi.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position, so any code that needs a row's data must index
			// shouzhi by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_shouzhi, null);
				holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_jine = (TextView) convertView.findViewById(R.id.tv_jine);
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				holder.iv_shouzhi = (ImageView) convertView.findViewById(R.id.iv_shouzhi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Cuts AddTime at fixed offsets. For a value shaped like yyyy-MM-dd HH:mm:ss,
			// characters 5 to 9 give MM-dd and characters 11 to 15 give HH:mm. A string shorter
			// than 16 characters throws StringIndexOutOfBoundsException.
			holder.tv_day.setText(shouzhi.get(position).AddTime.substring(5, 10));
			holder.tv_time.setText(shouzhi.get(position).AddTime.substring(11, 16));
			holder.tv_jine.setText(shouzhi.get(position).JinEr);
			holder.tv_info.setText(shouzhi.get(position).Info);
			// Every row gets the same icon, since the request asks for only one Type.
			holder.iv_shouzhi.setBackgroundResource(R.drawable.zhichu);
			return convertView;
		}

	}
	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tv_day;
		public TextView tv_time;
		public TextView tv_jine;
		public TextView tv_info;
		public ImageView iv_shouzhi;
	}
}
