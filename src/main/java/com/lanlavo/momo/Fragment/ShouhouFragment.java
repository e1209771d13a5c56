/*
 * Shows the member's orders of one order type, fetched from the server for the member stored in
 * the "xxdj" preferences. Each time the fragment resumes, fillData posts the member id, AppPass,
 * order type and paging fields. The response handler runs parseJson, which fills the shared fields
 * code, msg and dingdanBean. Code "0" hands the rows to AnimalListAdapter and attaches it, "-1"
 * shows the server message in the loading area, and "-2" opens a dialog leading to DengluActivity.
 * The views looked up in onCreateView must exist before fillData runs, and the lifecycle order of
 * onCreateView before onResume provides this.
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

public class ShouhouFragment extends ListFragment{

	 /**
	  * Loading area holding the spinner and the status text; shown while a request is pending and
	  * left visible afterwards to carry a failure or server message.
	  */
	 private LinearLayout ll_loading;
	 private ProgressBar progressBar;
	 private TextView tv_loading;

	 private 	SharedPreferences sp;
	 private AlertDialog dialog;

	 /**
	  * Last parsed response; its jsondata becomes dingdan only when code is "0".
	  */
	 private DingdanBean dingdanBean;
		/**
		 * Rows the adapter reads by position. The field stays null until a successful response,
		 * and the adapter is attached only after it is assigned.
		 */
		private List<DingdanBean.Dingdan> dingdan;
		/**
		 * Set by parseJson and tested by the response branches; null marks a reply that could not
		 * be parsed.
		 */
		private String code;
		private String success;
		private String msg;
   /**
    * Built once per view in onCreateView and attached again after each successful load.
    */
   private AnimalListAdapter adapter = null;	
   /**
    * Same value as Context.MODE_PRIVATE, so the preferences file stays private to the app.
    */
   public static final int MODE_PRIVATE = 0;
	
 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Read in fillData for "id" and "AppPass", and written when the -2 dialog is confirmed.
		 sp = getActivity().getSharedPreferences("xxdj", MODE_PRIVATE);
		}
 
     @Override
     public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
         View v = inflater.inflate(R.layout.tab_first, container, false);
         ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
         tv_loading = (TextView) v.findViewById(R.id.tv_loading);
         progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

         // Hidden until fillData shows it at the start of a request.
         ll_loading.setVisibility(View.GONE);
			adapter = new AnimalListAdapter(getActivity());
        
         return v;
     }
	 @Override
		public void onResume() {
			super.onResume();
			// Runs on every resume, so coming back from the details or DengluActivity screens
			// reloads the list.
			fillData();
		}
     private   void fillData(){
         	ll_loading.setVisibility(View.VISIBLE);
     		String   path=URLs.PAIDANORDERLIST;
     		// Both lookups default to null when the key is absent, and the values are added to the
     		// params as they are.
     		String ID=sp.getString("id", null);
     		MyLog.showLog("ID"+ID);
     		String AppPass= sp.getString("AppPass", null);
     		AsyncHttpClient client=new AsyncHttpClient();
     		RequestParams params=new RequestParams();
     		params.add("MemberId", ID);
     		params.add("AppPass", AppPass);
     		params.add("OrderType","售后订单");
     		// Only the first page of up to 100 rows is requested; nothing here asks for later
     		// pages.
     		params.add("pageIndex", "0");
     		params.add("pageSize","100");
     		client.post(path, params, new AsyncHttpResponseHandler() {
     			
     			@Override
     			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
     				
     				// Hides only the spinner, so ll_loading stays visible with the failure text.
     				// This is also reached from onSuccess when the reply carries no code.
     				progressBar.setVisibility(View.GONE);
     				tv_loading.setText("联网失败，请检查网络连接");					
     			}
     			@Override
     			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
     				if (getActivity() == null) return;	// 已离开此界面

     				// Decoded with the platform default charset.
     				String jsonStr = new String(responseBody);
     				MyLog.showLog(jsonStr);
     				// Must run first: it sets code and msg, which the branches below test.
     				// A reply that is not JSON or has no code counts as a failed request.
     				try {
     					parseJson(jsonStr);
     				} catch (Exception e) {
     					code = null;
     				}
     				if(code == null){
     					// Reuses the network-failure display and passes a null error.
     					onFailure(statusCode, headers, responseBody, null);
     					return;
     				}
     			if(code.equals("-2")){

         				ll_loading.setVisibility(View.GONE);
         				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
         			    // With cancelling disabled, the OK button is the only way to close the
         			    // dialog.
         			    adb.setCancelable(false);
         			    // Kept in a field so the click listener can dismiss it.
         			    dialog = adb.create();
         			    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yichang, null);
         			    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
         			    bt_ok.setOnClickListener(new View.OnClickListener() {
         					
         					@Override
         					public void onClick(View v) {
         						dialog.dismiss();
         						Intent intent = new Intent(getActivity(), DengluActivity.class);
         						startActivity(intent);
         						// Clears the "denglu" flag after starting DengluActivity; commit
         						// writes the change synchronously.
         						sp.edit().putBoolean("denglu", false).commit();
         					}
         				});
         			    dialog.setView(view,0,0,0,0);
         			    dialog.show();
     			}	
						 else if (code.equals("-1")) {
							 // The spinner is hidden but the area stays visible, so the server's
							 // msg takes its place.
							 progressBar.setVisibility(View.GONE);
							 tv_loading.setText(msg);
								}else if (code.equals("0")) {
									ll_loading.setVisibility(View.GONE);
					     			// Assigned before setListAdapter so that getCount sees the new
					     			// rows.
					     			dingdan = dingdanBean.jsondata;
					     			setListAdapter(adapter);
								}
     			}

     		});
     	}
     /**
      * Gson throws on malformed JSON and returns null for an empty reply, which makes the field
      * reads throw. onSuccess catches both cases and treats them as failure.
      */
     private void parseJson(String jsonStr) {
			Gson gson=new Gson();
			dingdanBean = gson.fromJson(jsonStr, DingdanBean.class); 
			code=dingdanBean.code;
			success=dingdanBean.success;
			msg=dingdanBean.msg;
		}
     
 
     /**
      * Adapter over dingdan that reads rows straight from the fragment field, so getItem returns
      * null and item ids are just positions.
      */
     public class AnimalListAdapter extends BaseAdapter {  
 		  
    		 private LayoutInflater mInflater = null;  

    		 public AnimalListAdapter(Context context) {  
    		     
 		    	 mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    		 }  

    		 @Override  
    		 public int getCount() {  
    		    // Reads the field on each call, so the count follows whatever list the last
    		    // successful response set.
    		    return dingdan.size();  
    		 }  
 		  
    		 @Override  
    		 public Object getItem(int position) {  
    		    return null;  
    		 }  
 		  
    		 @Override  
    		 public long getItemId(int position) {  
    		    return position;  
    		 }  

    		 @Override  
    		 public View getView(int position, View convertView, ViewGroup parent) {  
    		      
    		     ViewHolder holder;  
    		     // Inflates list_qiandan only for new rows; recycled rows reuse the holder stored
    		     // in their tag and skip the findViewById calls.
    		     if (convertView == null) {  
    		         holder = new ViewHolder();      
    		         convertView = mInflater.inflate(R.layout.list_qiandan, null);  
    		   
    		         holder.tv_fabutime = (TextView)convertView.findViewById(R.id.tv_fabutime);
    		         holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
    		         holder.tv_d_neirong =(TextView)convertView.findViewById(R.id.tv_d_neirong);
    		         holder.tv_neirong =(TextView)convertView.findViewById(R.id.tv_neirong);
    		         holder.tv_d_dizhi =(TextView)convertView.findViewById(R.id.tv_d_dizhi);
    		         holder.tv_anzhuangdizhi =(TextView)convertView.findViewById(R.id.tv_anzhuangdizhi);
    		         holder.tv_d_dingjia =(TextView)convertView.findViewById(R.id.tv_d_dingjia);
    		         holder.tv_jiage =(TextView)convertView.findViewById(R.id.tv_jiage);
    		         holder.tv_qiangdan =(TextView)convertView.findViewById(R.id.tv_qiangdan);
    		         convertView.setTag(holder);  
    		     } else {  
    		         holder = (ViewHolder)convertView.getTag();  
    		     }  
    		     // Captured for each binding so the click below opens this row's order. Each bind
    		     // replaces the listener, so a recycled view never keeps an older row's values.
    		     final String OrderID=dingdan.get(position).ID;
    		     final String KeHu_Tel=dingdan.get(position).KeHu_Tel;
    		     // The fixed label texts are set again on every bind along with the data fields.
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
    		    	 Intent intent= new Intent(getActivity(),PaidanxiangqingActivity.class);
    		    	 intent.putExtra("OrderID", OrderID);
    		    	 // The same "ok" extra with value "no" is sent with every details launch from
    		    	 // this list.
    		    	 intent.putExtra("ok", "no");
    		    	 intent.putExtra("KeHu_Tel", KeHu_Tel);
    		    	 startActivity(intent);
    		     }
    		 });
    		     return convertView; 
    		 }  
 	 	  
    	 }  
    	  
    		 /**
    		  * Holds the list_qiandan row views; inside this fragment it shadows the package-level
    		  * ViewHolder.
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
