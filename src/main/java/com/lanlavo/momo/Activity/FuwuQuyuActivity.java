/*
 * Lets the user pick a service area with three chained spinners (province, city, county or
 * district) filled from server lists, then posts the choice with stored credentials. Loading the
 * province list selects an item, whose listener fetches cities; selecting a city fetches counties
 * in the same way. Each list preselects the name last saved in the "xxdj" preferences. Pressing
 * the title confirm button sends the member id, AppPass and the three names, and the reply's code,
 * parsed into shared fields, picks between a re-login dialog, an error toast, or saving the names
 * and closing. Each request shows the shared loading panel and hides it in both its success and
 * failure callbacks.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.bean.User;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuwuQuyuActivity extends BaseActivity implements View.OnClickListener{
	private ImageView im_title_fanhui;
	private TextView tv_title_ok,tv_desc_loading;
	private LinearLayout ll_loading;
	private AlertDialog dialog;
	private ListView areaCheckListView;
	private Activity act;
	private Spinner province_spinner,city_spinner,county_spinner;
	/**
	 * success, msg and code are filled by parseJson and read by the save-reply handler; code is
	 * reset to null when parsing throws.
	 */
	private String success;
	private String msg;
	private String code;
	private InfoBean infoBean;
	AppManager appManager;

	private String Pass,Tel;
	private Integer  provinceId, cityId;
	private Boolean isfirsy;
	User user;
	private SharedPreferences sp;
	/**
	 * Current spinner selections, set by the selection listeners and sent with the save request.
	 */
	private String strProvince,strCity;
	private ArrayAdapter<String>Sheng;
	private ArrayAdapter<String>Shi;
	private ArrayAdapter<String>Xian;
	private String[] sheng;
	private String[] shi;
	private String[] xianqu;
	private boolean[] xianquState;
	/**
	 * strSheng, strShi and strXian hold the names saved after the last successful save; they are
	 * read once in init and used only to preselect spinner items.
	 */
	private String strSheng;
	private String strShi;
	private String strXian;
	/**
	 * Set on confirm from the county spinner with all spaces removed.
	 */
	private String strCounty;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anzhuangquyu);
		init();
	}

	private void init() {
		user=MyApplication.getInstance().getLogin();
		sp=getSharedPreferences("xxdj", MODE_PRIVATE);
		act=FuwuQuyuActivity.this;
		isfirsy=true;
		ll_loading=(LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		
		im_title_fanhui=(ImageView) findViewById(R.id.im_title_fanhui);
		tv_title_ok=(TextView) findViewById(R.id.tv_title_ok);
		im_title_fanhui.setOnClickListener(this);
		tv_title_ok.setOnClickListener(this);
		tv_desc_loading=(TextView) findViewById(R.id.tv_desc_loading);
		
		province_spinner=(Spinner) findViewById(R.id.sp_province);//省级联动Spinner
		province_spinner.setPrompt("请选择省份");
		city_spinner=(Spinner) findViewById(R.id.sp_city);//市级联动Spinner
		city_spinner.setPrompt("请选择市");
		county_spinner=(Spinner) findViewById(R.id.sp_county);//区县级联动Spinner
		county_spinner.setPrompt("请选择县/区");

		// These keys must match the ones written on a successful save; when nothing was saved yet
		// they are null, no list item equals them, and index 0 is selected.
		strSheng = sp.getString("Sheng", null);
		strShi= sp.getString("shi", null);
		strXian= sp.getString("xian", null);


		// Starts the province, city, county chain; the later lists load only through the selection
		// listeners.
		getsheng();

		
			
	}
	/**
	 * 获取省份列表
	 */
	private void getsheng() {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取省份，请稍后...");
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(URLs.GETSHENGLIST, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jisonStr=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(jisonStr);  
					// The reply must be an object whose "data" array holds objects with a "Sheng"
					// field; a missing field raises JSONException, which is only printed, leaving
					// the spinner unchanged.
					JSONArray jsonArray=jsonObject.getJSONArray("data");  
					MyLog.showLog(jsonArray.toString());
					sheng=new String[jsonArray.length()];
					JSONObject jsonObj;  
					for(int i=0;i<jsonArray.length();i++){
						jsonObj=jsonArray.getJSONObject(i);  
						sheng[i]=(String) jsonObj.get("Sheng");
						
					}
					Sheng=new ArrayAdapter<String>(act, R.layout.simple_spinner_item,sheng);
					province_spinner.setAdapter(Sheng);
					// Keeps the last index whose name equals the saved one, e.g. list
					// ["A","B","C"] with saved "B" gives k = 1; with no match k stays 0.
					int k=0;
					for (int i = 0; i < sheng.length; i++) {
						if (sheng[i].equals(strSheng)) {
							k=i;
						}
					}
					province_spinner.setSelection(k, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act,"联网失败，请检查网络");
			}
		});
		// Registered right after the request is queued, so it is in place before the response
		// callback sets the adapter and selection.
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				strProvince=province_spinner.getSelectedItem().toString();
				MyLog.showLog(strProvince);
				// Each province selection starts a new city request, and its response replaces shi
				// and the city adapter.
				getShi(strProvince);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	/**
	 * 获得市列表
	 * @param strProvince 省名称
	 */
	private void getShi(String strProvince) {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取市，请稍后...");
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// The province name is sent as the "sheng" query parameter.
		params.add("sheng", strProvince);
		client.get(URLs.GETSHILIST, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jisonStr=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(jisonStr);  
					JSONArray jsonArray=jsonObject.getJSONArray("data");  
					MyLog.showLog(jsonArray.toString());
					shi=new String[jsonArray.length()];
					JSONObject jsonObj;  
					for(int i=0;i<jsonArray.length();i++){
						jsonObj=jsonArray.getJSONObject(i);  
						shi[i]=(String) jsonObj.get("Shi");
					}
					Shi=new ArrayAdapter<String>(act, R.layout.simple_spinner_item,shi);
					city_spinner.setAdapter(Shi);
					// Same preselection as for provinces, matching against the saved city name
					// strShi.
					int k=0;
					for (int i = 0; i < shi.length; i++) {
						if (shi[i].equals(strShi)) {
							k=i;
						}
					}
					city_spinner.setSelection(k, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act,"联网失败，请检查网络");
			}
		});
		// Set again on every getShi call; a spinner keeps one listener, so the newest replaces the
		// earlier one.
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				strCity=city_spinner.getSelectedItem().toString();
				MyLog.showLog(strCity);
				// Each city selection fetches that city's counties, replacing xianqu and the
				// county adapter.
				getXianQu(strCity);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
	}
	/**
	 * 获得县区列表
	 * @param cityName 市的名称
	 */
	private void getXianQu(String cityName) {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取县区，请稍后...");
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// The city name is sent as the "shi" query parameter.
		params.add("shi", cityName);
		client.get(URLs.GETXIANQULIST, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jisonStr=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(jisonStr);  
					JSONArray jsonArray=jsonObject.getJSONArray("data");  
					MyLog.showLog(jsonArray.toString());
					xianqu=new String[jsonArray.length()];
					JSONObject jsonObj;  
					for(int i=0;i<jsonArray.length();i++){
						jsonObj=jsonArray.getJSONObject(i);  
						xianqu[i]=(String) jsonObj.get("Xian");
					}
					Xian=new ArrayAdapter<String>(act, R.layout.simple_spinner_item,xianqu);
					county_spinner.setAdapter(Xian);
					// Preselects the saved county name strXian, or the first county when none
					// matches.
					int k=0;
					for (int i = 0; i < xianqu.length; i++) {
						if (xianqu[i].equals(strXian)) {
							k=i;
						}
					}
					county_spinner.setSelection(k, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act,"联网失败，请检查网络");
			}
		});
		
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_ok:
			//提交服务区域到服务器
			// 县区列表未载入或为空时没有选中项
			strCounty=county_spinner.getSelectedItem()==null?"":county_spinner.getSelectedItem().toString().replace(" ", "");
			if (TextUtils.isEmpty(strCounty)) {
				MyUtils.showlongToast(act, "请选择服务县区");
				
			}else{
				
				tv_desc_loading.setText("正在保存，请稍后...");
				ll_loading.setVisibility(View.VISIBLE);
				
				String path = URLs.QUYU;
				// Member id and AppPass come from the same preferences; either is null when never
				// stored.
				String ID = sp.getString("id", null);
				MyLog.showLog("ID" + ID);
				String AppPass = sp.getString("AppPass", null);
				MyLog.showLog(AppPass);
				AsyncHttpClient client = new AsyncHttpClient();

				RequestParams params = new RequestParams();
				params.add("MemberId", ID);
				params.add("AppPass", AppPass);
				// strProvince and strCity are whatever the listeners last recorded, which may lag
				// a city or county request that is still loading.
				params.add("Sheng", strProvince);
				params.add("Shi", strCity);
				params.add("Xian", strCounty);

				client.post(path, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(FuwuQuyuActivity.this, "联网失败，请检查网络连接");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jsonStr = new String(responseBody);
						MyLog.showLog(jsonStr);
						// A reply that is not JSON or has no code counts as a failed request.
						try {
							parseJson(jsonStr);
						} catch (Exception e) {
							code = null;
						}
						// Treated as a failure by calling this handler's own onFailure, which
						// hides the panel and shows the network-failure toast.
						if (code == null) {
							onFailure(statusCode, headers, responseBody, null);
							return;
						}
						// Code "-2" shows a dialog that cannot be cancelled; its button opens the
						// login screen, clears the "denglu" flag and closes this screen.
						if (code.equals("-2")) {
							AlertDialog.Builder adb = new AlertDialog.Builder(FuwuQuyuActivity.this);
							adb.setCancelable(false);
							dialog = adb.create();
							View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
							Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
							bt_ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(FuwuQuyuActivity.this, DengluActivity.class);
									startActivity(intent);
									sp.edit().putBoolean("denglu", false).commit();
									finish();
								}
							});
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						} else if (code.equals("-1")) {
							MyUtils.showToast(FuwuQuyuActivity.this, msg);
						} else if (code.equals("0")) {
							CacheUtils.saveCache(FuwuQuyuActivity.this, URLs.LOGIN, jsonStr);
							sp.edit().putString("Sheng",strProvince ).commit();
							sp.edit().putString("shi", strCity).commit();
							sp.edit().putString("xian", strCounty).commit();
							MyUtils.showToast(FuwuQuyuActivity.this, "保存成功");
							finish();
							
						}
					}
				});
			}
			
			
			break;
		// The back arrow closes the screen without saving anything.
		case R.id.im_title_fanhui:
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Json解析
	 */
	protected void parseJson(String jsonStr) {
		// Gson maps the reply onto InfoBean and copies its code, success and msg into the fields;
		// malformed JSON throws, which the caller catches.
		Gson gson = new Gson();
		infoBean = gson.fromJson(jsonStr, InfoBean.class);
		code = infoBean.code;
		success = infoBean.success;
		msg = infoBean.msg;
	}

	
}
