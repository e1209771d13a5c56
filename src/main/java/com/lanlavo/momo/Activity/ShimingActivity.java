/*
 * Collects a user's real-name verification: name, ID number, and a home address built from
 * province, city and county spinners plus a free-text detail. init fills the text fields from the
 * cached login response and splits its stored address so the three remote list loaders can
 * preselect matching entries. Selecting a province fetches its cities, and selecting a city
 * fetches its counties, so each level loads only after the level above it is chosen. The confirm
 * button validates the input and asks for confirmation in a non-cancelable dialog. It then posts
 * the data and, on success, replaces the cached login response with the server's reply.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class ShimingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView im_title_fanhui;// 返回键
	private TextView tv_title_ok;// 确定
	private TextView tv_desc_loading;
	private EditText XingMing;
	private EditText ShenFenZheng;
	private EditText JiaTingDiZhi;
	/**
	 * Kept as the Context for the anonymous handlers and listeners, where this would refer to the
	 * handler object instead of the activity.
	 */
	private Activity act;
	/**
	 * The "xxdj" preferences, read here for id and AppPass and written with XingMing and the
	 * denglu flag.
	 */
	private SharedPreferences sp;
	/**
	 * Shared by the confirmation dialog and the "-2" dialog in updata; each one reassigns it
	 * before showing.
	 */
	private AlertDialog dialog1;
	/**
	 * These three hold the space-stripped inputs that showDialog produces and updata sends.
	 */
	private String xingMing;
	private String shenFenZheng;
	private String jiaTingDiZhi;
	private LinearLayout ll_loading;
	private InfoBean infoBean;
	/**
	 * Set by parseJson from each save reply and read only after it runs.
	 */
	private String code;
	private String success;
	private String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shimingrenzheng);
		
		init();
	}

	/**
	 * These default to empty, so when the cached address does not match the expected format, the
	 * preselection loops keep index 0 unless a list item is itself empty.
	 */
	private String SM_Sheng = "";
	private String SM_Shi = "";
	private String SM_Xian = "";
	private String SM_JiaTingDiZhi = "";
	private String jiaTingDiZhistr;

	private void init() {
		act = this;
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);

		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
		tv_desc_loading = (TextView) findViewById(R.id.tv_desc_loading);
		XingMing = (EditText) findViewById(R.id.et_XingMing);
		ShenFenZheng = (EditText) findViewById(R.id.et_shenfenzheng);
		JiaTingDiZhi = (EditText) findViewById(R.id.et_JiaTingDiZhi);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

		// The overlay stays hidden until a request starts; each loader shows it and both of its
		// callbacks hide it again.
		ll_loading.setVisibility(View.GONE);

		tv_title_ok.setOnClickListener(this);
		im_title_fanhui.setOnClickListener(this);
		
		province_spinner = (Spinner)findViewById(R.id.sp_province);
	    province_spinner.setPrompt("请选择省份");
	    city_spinner = (Spinner)findViewById(R.id.sp_city);
	    city_spinner.setPrompt("请选择市");
	    county_spinner = (Spinner)findViewById(R.id.sp_area);
	    county_spinner.setPrompt("请选择县区");
	    
	    // Starts the province, city and county chain. The parsing of SM_Sheng and the others below
	    // still happens first, because the response handler runs later on the main thread, after
	    // init has returned.
	    getsheng();
	    
		// Each line reads and parses the cached login response again; the address field is handled
		// separately below.
		XingMing.setText(new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("XingMing"));
		ShenFenZheng.setText(new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("ShenFenZheng"));
		
		jiaTingDiZhistr = new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("JiaTingDiZhi");
		// 地址格式：省，市，县/区，详细地址
		if(!TextUtils.isEmpty(jiaTingDiZhistr) && jiaTingDiZhistr.matches("(?s).*省，.*市，.*县/区，.+")){
			// Splits the cached address in the format updata writes:
			// "<province>省，<city>市，<county>县/区，<detail>". The check above makes sure all three
			// separators appear in this order, because each index 1 assumes its separator was found
			// (ShiMing2Activity saves the detail alone). For example,
			// "A省，B市，C县/区，D路" gives SM_Sheng "A", SM_Shi "B", SM_Xian "C" and SM_JiaTingDiZhi
			// "D路".
			String[] sheng = jiaTingDiZhistr.split("省，");
			SM_Sheng = sheng[0];
			String[] shi = sheng[1].split("市，");
			SM_Shi = shi[0];
			String[] xian = shi[1].split("县/区，");
			SM_Xian = xian[0];
			SM_JiaTingDiZhi = xian[1];
		}
		// Stays empty when the cached address failed the format check.
		JiaTingDiZhi.setText(SM_JiaTingDiZhi);
		
		MyLog.showLog("SM_Sheng-------" + SM_Sheng);
		MyLog.showLog("SM_Shi-------" + SM_Shi);
		MyLog.showLog("SM_Xian-------" + SM_Xian);
		MyLog.showLog("SM_JiaTingDiZhi-------" + SM_JiaTingDiZhi);
	}
	
	/**
	 * These three are filled by the selection listeners. strCounty stays null until a county list
	 * has loaded and an item is selected, which is the condition showDialog checks.
	 */
	private String strProvince; // 选择的省份
    private String strCity; //选择的市
    private String strCounty; //选择的县区

	/**
	 * Each array is replaced on every successful load of its level.
	 */
	private String[] sheng;
    private String[] shi;
    private String[] xianqu;
	
	private Integer provinceId;//选择的省份ID
	private Integer cityId;//选择的市ID
	
	// 省份下拉框控件
    private Spinner province_spinner;
    private Spinner city_spinner;
    private Spinner county_spinner;
    
    private ArrayAdapter<String> Sheng;
    private ArrayAdapter<String> Shi;
    private ArrayAdapter<String> Xian;
    
	/**
	 * Loads the counties of one city and preselects the one parsed from the cached address. This
	 * is the last level, so its listener only records the choice.
	 */
	private void getXianQu(String city) {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取县区，请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("shi", city);
		client.get(URLs.GETXIANQULIST, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jisonStr = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(jisonStr);
							// If "data" is missing, the JSONException is caught below, the spinner
							// keeps its previous adapter, and the overlay has already been hidden.
							JSONArray jsonArray = obj.getJSONArray("data");
							
							MyLog.showLog(jsonArray.toString());
							xianqu = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								xianqu[i] = (String) jsonObj.get("Xian");
							}
								
							Xian = new ArrayAdapter<String>(act,
									R.layout.simple_spinner_item, xianqu);
							county_spinner.setAdapter(Xian);
							// Preselection picks the index of the last item equal to SM_Xian, or 0
							// when none is equal. For ["X","C","Y"] with SM_Xian "C", k becomes 1.
							int k = 0;
							for (int i = 0; i < xianqu.length; i++) {
								if (xianqu[i].equals(SM_Xian)) {
									k = i;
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
						MyUtils.showToast(act, "联网失败，请检查网络");
					}

				});
		// Registered on every call and replaces the previous listener; it is in place before the
		// response sets the adapter.
		county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	strCounty = county_spinner.getSelectedItem().toString();
            	MyLog.showLog( strCounty);
               
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
	}
	
	/**
	 * Entry point of the chain. It fetches the full province list without parameters and
	 * preselects SM_Sheng the same way getXianQu does.
	 */
	private void getsheng() {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取省份，请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(URLs.GETSHENGLIST,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jisonStr = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(jisonStr);
							JSONArray jsonArray = obj.getJSONArray("data");
							
							MyLog.showLog(jsonArray.toString());
							sheng = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								sheng[i] = (String) jsonObj.get("Sheng");
							}
								
							Sheng = new ArrayAdapter<String>(act,
									R.layout.simple_spinner_item, sheng);
							province_spinner.setAdapter(Sheng);
							int k = 0;
							for (int i = 0; i < sheng.length; i++) {
								if (sheng[i].equals(SM_Sheng)) {
									k = i;
								}
							}
							// A change of selection invokes the province listener below, which
							// then loads the cities of that province.
							province_spinner.setSelection(k, true);
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(act, "联网失败，请检查网络");
					}

				});
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	strProvince = province_spinner.getSelectedItem().toString();
               MyLog.showLog( strProvince);
               getShi(strProvince);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		// Returning false leaves touch handling to the spinner itself.
		province_spinner.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
			
		});
	}
	/**
	 * Loads the cities of one province and preselects SM_Shi. The resulting selection starts
	 * getXianQu, the next level down.
	 */
	private void getShi(String strProvince) {
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在获取市，请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("sheng", strProvince);
		client.get(URLs.GETSHILIST, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						ll_loading.setVisibility(View.GONE);
						String jisonStr = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(jisonStr);
							JSONArray jsonArray = obj.getJSONArray("data");
							
							MyLog.showLog(jsonArray.toString());
							shi = new String[jsonArray.length()];
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								shi[i] = (String) jsonObj.get("Shi");
							}
								
							Shi = new ArrayAdapter<String>(act,
									R.layout.simple_spinner_item, shi);
							city_spinner.setAdapter(Shi);
							int k = 0;
							for (int i = 0; i < shi.length; i++) {
								if (shi[i].equals(SM_Shi)) {
									k = i;
								}
							}
							// The city listener reacts to this selection by loading counties, so
							// the preselected county follows automatically.
							city_spinner.setSelection(k, true);
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ll_loading.setVisibility(View.GONE);
						MyUtils.showToast(act, "联网失败，请检查网络");
					}

				});
		city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	strCity = city_spinner.getSelectedItem().toString();
               MyLog.showLog(strCity);
               getXianQu(strCity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
	}
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
		    int arry) {
		    adapter = ArrayAdapter.createFromResource(this, arry,
		        R.layout.simple_spinner_item);
		    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
		    spin.setAdapter(adapter);
		  }

	/**
	 * The back icon closes the screen without saving; the OK text starts validation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.tv_title_ok:
			showDialog();
			break;
		}

	}

	/**
	 * Removes every space, not only leading and trailing ones, before the checks. The cleaned
	 * values are what updata sends. Fields are checked in the order name, ID number, address,
	 * county, and only the first empty one is reported.
	 */
	private void showDialog() {
		xingMing = XingMing.getText().toString().replace(" ", "");
		shenFenZheng = ShenFenZheng.getText().toString().replace(" ", "");
		jiaTingDiZhi = JiaTingDiZhi.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(xingMing)) {
			MyUtils.showToast(act, "姓名不能为空");
		} else if (TextUtils.isEmpty(shenFenZheng)) {
			MyUtils.showToast(act, "身份证号码不能为空");
		} else if (TextUtils.isEmpty(jiaTingDiZhi)) {
			MyUtils.showToast(act, "家庭住址不能为空");
		} else if (TextUtils.isEmpty(strCounty)) {
			// 省市县区列表未加载
			MyUtils.showToast(act, "请选择省市县区");
		} else {
			showquerendialog();
		}
	}

	/**
	 * Builds the final confirmation from dialog_base. Because it cannot be cancelled, only its two
	 * buttons close it.
	 */
	private void showquerendialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setCancelable(false);
		dialog1 = adb.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_base, null);
		TextView tv_dialog_title = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		tv_dialog_title.setText("确认提交");
		TextView tv_dialog_message = (TextView) view
				.findViewById(R.id.tv_dialog_message);
		tv_dialog_message.setText("实名认证一经保存就无法修改，请确保您信息的准确性");
		Button bt_negative = (Button) view.findViewById(R.id.bt_negative);
		final Button bt_positive = (Button) view
				.findViewById(R.id.bt_positive);
		bt_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		bt_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updata only queues the asynchronous request, so the dialog is dismissed right
				// away while the loading overlay shows the save in progress.
				updata();
				dialog1.dismiss();
			}
		});
		// Zero spacing lets the custom layout fill the dialog frame.
		dialog1.setView(view, 0, 0, 0, 0);
		dialog1.show();
	}

	/**
	 * Posts the member id and AppPass from preferences together with the cleaned inputs, then
	 * handles the reply by code. Codes other than "0", "-1" and "-2" produce no message.
	 */
	protected void updata() {
		String path = URLs.SHIMING;
		final String ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		String AppPass = sp.getString("AppPass", null);
		ll_loading.setVisibility(View.VISIBLE);
		tv_desc_loading.setText("正在保存，请稍后...");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		params.add("XingMing", xingMing);
		params.add("ShenFenZheng", shenFenZheng);
		// Joins the spinner choices and the detail in the same separator format that init later
		// splits.
		params.add("JiaTingDiZhi", strProvince + "省，" + strCity + "市，"
				+ strCounty + "县/区，" + jiaTingDiZhi);
		client.post(path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败，请检查网络连接");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog("实名" + jsonStr);
				// Must run before the code checks, because it refreshes code and msg for this
				// reply.
				parseJson(jsonStr);
				// "-1" shows the server's own message.
				if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else {
					if (code.equals("0")) {
						// Storing the whole reply under the login cache key means the next init
						// reads the name, ID number and address from the saved data.
						CacheUtils.saveCache(act, URLs.LOGIN, jsonStr);
						String XingMing = infoBean.jsondata.jsondata.XingMing;
						sp.edit().putString("XingMing", XingMing).commit();
						MyUtils.showToast(act, "保存成功");
					}
					// "-2" shows dialog_yichang. Its only button opens DengluActivity, clears the
					// denglu flag and closes this screen.
					if (code.equals("-2")) {
						AlertDialog.Builder adb1 = new AlertDialog.Builder(
								act);
						adb1.setCancelable(false);
						dialog1 = adb1.create();
						View view = getLayoutInflater().inflate(
								R.layout.dialog_yichang, null);
						Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
						bt_ok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(act,
										DengluActivity.class);
								startActivity(intent);
								sp.edit().putBoolean("denglu", false).commit();
								finish();
							}
						});
						dialog1.setView(view, 0, 0, 0, 0);
						dialog1.show();
					}
				}
			}
		});
	}

	/**
	 * Maps the reply onto InfoBean with Gson and copies code, success and msg into fields. The
	 * bean stays in infoBean so updata can read the saved name.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		infoBean = gson.fromJson(jsonStr, InfoBean.class);
		code = infoBean.code;
		success = infoBean.success;
		msg = infoBean.msg;
	}
}
