/*
 * Shows the member's money entries of one type, fetched from the server for the member stored in
 * the "xxdj" preferences. On every resume, fillData posts the member id, AppPass, entry type and
 * paging fields. The response handler runs parseJson to fill code, msg and shouzhiBean. Code "0"
 * gives the rows to AnimalListAdapter and attaches it, "-1" shows the server message, and "-2"
 * opens a dialog leading to DengluActivity. onCreateView must have found the loading views before
 * fillData runs.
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

public class ShouyiFragment extends ListFragment{

	 private LinearLayout ll_loading;
	 private ProgressBar progressBar;
	 private TextView tv_loading;

	 private 	SharedPreferences sp;
	 private AlertDialog dialog;
	 /**
	  * Last parsed response; its jsondata becomes shouzhi only when code is "0".
	  */
	 private ShouzhiBean shouzhiBean;
		/**
		 * Rows read by the adapter; null until a successful response, which is why the adapter is
		 * attached only after assignment.
		 */
		private List<ShouzhiBean.Shouzhi> shouzhi;
		private String code;
		private String success;
		private String msg;
 private AnimalListAdapter adapter = null;		
   /**
    * Same value as Context.MODE_PRIVATE.
    */
   public static final int MODE_PRIVATE = 0;
	
 @Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Supplies "id" and "AppPass" to each request, and receives the cleared "denglu" flag
		 // from the -2 dialog.
		 sp = getActivity().getSharedPreferences("xxdj", MODE_PRIVATE);
		}
 
     @Override
     public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
         View v = inflater.inflate(R.layout.tab_first, container, false);
         ll_loading = (LinearLayout) v.findViewById(R.id.ll_loading);
         tv_loading = (TextView) v.findViewById(R.id.tv_loading);
         progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

         // Hidden until a request starts in fillData.
         ll_loading.setVisibility(View.GONE);
			adapter = new AnimalListAdapter(getActivity());  
        
         return v;
     }
	 @Override
		public void onResume() {
			super.onResume();
			// Reloads on each resume, so the list is fetched again whenever the fragment returns
			// to the foreground.
			fillData();
		}
     private   void fillData(){
         	ll_loading.setVisibility(View.VISIBLE);
     		String   path=URLs.MYSHOUZHILIST;
     		// Absent keys give null, and the null values are sent as they are.
     		String ID=sp.getString("id", null);
     		MyLog.showLog("ID"+ID);
     		String AppPass= sp.getString("AppPass", null);
     		AsyncHttpClient client=new AsyncHttpClient();
     		RequestParams params=new RequestParams();
     		params.add("MemberId", ID);
     		params.add("AppPass", AppPass);
     		params.add("Type","收入");
     		// Only the first page of up to 100 entries is requested.
     		params.add("pageIndex", "0");
     		params.add("pageSize","100");
     		client.post(path, params, new AsyncHttpResponseHandler() {
     			
     			@Override
     			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
     				
     				// Leaves ll_loading visible with the failure text in place of the spinner;
     				// onSuccess also routes replies without a code here.
     				progressBar.setVisibility(View.GONE);
     				tv_loading.setText("联网失败，请检查网络连接");					
     			}
     			@Override
     			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
     				if (getActivity() == null) return;	// 已离开此界面

     				// Decoded with the platform default charset.
     				String jsonStr = new String(responseBody);
     				MyLog.showLog(jsonStr);
     				// Must run before the branches, which test the code and msg it sets.
     				// A reply that is not JSON or has no code counts as a failed request.
     				try {
     					parseJson(jsonStr);
     				} catch (Exception e) {
     					code = null;
     				}
     				if(code == null){
     					// Reuses the failure display and passes a null error.
     					onFailure(statusCode, headers, responseBody, null);
     					return;
     				}
     			if(code.equals("-2")){
         				ll_loading.setVisibility(View.GONE);
         				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
         			    // With cancelling disabled, only the OK button closes the dialog.
         			    adb.setCancelable(false);
         			    // Stored in a field so the button's listener can dismiss it.
         			    dialog = adb.create();
         			    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yichang, null);
         			    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
         			    bt_ok.setOnClickListener(new View.OnClickListener() {
         					
         					@Override
         					public void onClick(View v) {
         						dialog.dismiss();
         						Intent intent = new Intent(getActivity(), DengluActivity.class);
         						startActivity(intent);
         						// Clears "denglu" once DengluActivity has been started; commit
         						// writes the change synchronously.
         						sp.edit().putBoolean("denglu", false).commit();
         					}
         				});
         			    dialog.setView(view,0,0,0,0);
         			    dialog.show();
         			}else if (code.equals("-1")) {
						 // Keeps the area visible so the server's msg replaces the spinner. Codes
						 // outside "-2", "-1" and "0" leave the spinner showing.
						 progressBar.setVisibility(View.GONE);
						 tv_loading.setText(msg);
					}else if (code.equals("0")) {
						ll_loading.setVisibility(View.GONE);
		     			// Assigned before setListAdapter so getCount sees the new rows.
		     			shouzhi = shouzhiBean.jsondata;
		     			setListAdapter(adapter);
					}
     			}

     		});
     	}
     /**
      * Throws on malformed JSON, and also on an empty reply, for which Gson returns null before
      * the field reads; onSuccess turns either case into a failure.
      */
     private void parseJson(String jsonStr) {
			Gson gson=new Gson();
			shouzhiBean = gson.fromJson(jsonStr, ShouzhiBean.class); 
			code=shouzhiBean.code;
			success=shouzhiBean.success;
			msg=shouzhiBean.msg;
		}
     
 
     /**
      * Adapter over shouzhi that reads rows straight from the field, so getItem returns null and
      * ids are positions.
      */
     public class AnimalListAdapter extends BaseAdapter {  
 		  
    		 private LayoutInflater mInflater = null;  

    		 public AnimalListAdapter(Context context) {  
    		     
 		    	 mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    		 }  

    		 @Override  
    		 public int getCount() {  
    		    // Re-read on every call, so it follows the list set by the latest successful load.
    		    return shouzhi.size();  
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
    		     // Inflates list_shouzhi only for new rows; recycled rows take their holder from
    		     // the tag.
    		     if (convertView == null) {  
    		         holder = new ViewHolder();      
    		         convertView = mInflater.inflate(R.layout.list_shouzhi, null);  
    		   
    		         holder.tv_day = (TextView)convertView.findViewById(R.id.tv_day);
    		         holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
    		         holder.tv_jine =(TextView)convertView.findViewById(R.id.tv_jine);
    		         holder.tv_info =(TextView)convertView.findViewById(R.id.tv_info);
    		         holder.iv_shouzhi =(ImageView)convertView.findViewById(R.id.iv_shouzhi);
    		         convertView.setTag(holder);  
    		     } else {  
    		         holder = (ViewHolder)convertView.getTag();  
    		     }  
    		     // AddTime is "yyyy-MM-dd HH:mm...": show month-day and hour:minute
    		     holder.tv_day.setText(shouzhi.get(position).AddTime.substring(5, 10));
    		     // Reads characters 11 to 15. An AddTime shorter than 16 characters throws
    		     // StringIndexOutOfBoundsException, and the row cannot be drawn.
    		     holder.tv_time.setText(shouzhi.get(position).AddTime.substring(11, 16));
    		     // A plus sign is put before the raw amount string, so a null JinEr would show as
    		     // "+null".
    		     holder.tv_jine.setText("+"+shouzhi.get(position).JinEr);
    		     holder.tv_info.setText(shouzhi.get(position).Info);
    		     // Every row gets the same shouyi background.
    		     holder.iv_shouzhi.setBackgroundResource(R.drawable.shouyi);
    		     return convertView; 
    		 }  
 	 	  
    	 }  
    	  
    		 /**
    		  * Holds the list_shouzhi row views; inside this fragment it shadows the package-level
    		  * ViewHolder.
    		  */
    		 class ViewHolder {  
    			 
    			public TextView tv_day;
    			public TextView tv_time;
    			public TextView tv_jine;
    			public TextView tv_info;
    			public ImageView iv_shouzhi;

    		    		 }     
    	  
     
}
