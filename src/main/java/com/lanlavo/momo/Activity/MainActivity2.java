/*
 * Hosts the main four-tab screen and keeps its tab badges in step with the server. onCreate runs
 * an update check, binds the view fields, registers the push alias from the login's phone number,
 * asks for camera and storage permissions, and builds the tabs; initTab captures the three badge
 * TextViews, so it must run before any reply arrives. Each onResume posts a count request whose
 * reply, under request code 1, fills the static counters and the badges, and also triggers updata,
 * which refreshes the cached login record and the deposit flag in the "xxdj" preferences.
 */
package com.lanlavo.momo.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanlavo.momo.Fragment.DingDanFragment;
import com.lanlavo.momo.Fragment.HomeFragment;
import com.lanlavo.momo.Fragment.MeFragment;
import com.lanlavo.momo.Fragment.XiaoXiFragment;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.DanNumResult;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.ChenkUpdateUtil;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.URLs;
import com.lanlavo.momo.widget.FragmentTabHost;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity implements
		TabHost.OnTabChangeListener {
	@ViewInject(android.R.id.tabhost)
	public FragmentTabHost mTabHost;
	Activity act;

	private View indicator = null;
	/**
	 * Index i labels the i-th tab added in initTab, e.g. tabNames[1] labels the DingDanFragment
	 * tab.
	 */
	public static String[] tabNames = { "首页", "订单", "消息","我的" };
	/**
	 * Counts from the latest successful count reply, static so they are shared across instances
	 * and readable without a reference to this activity; their sum is the first tab's badge.
	 */
	public static int daijiedan=0;
	public static int daiyuyue=0;
	public static int daishangmen=0;
	/**
	 * Per-user counts from the same reply: mebun drives the second tab's badge and xiaoxibun the
	 * third's.
	 */
	public int mebun=0;
	public int  xiaoxibun=0;
	private int tabIndex = 0;
	private static MainActivity2 activity;
	private TextView tv_dingdannum;
	private TextView tv_xiaoxinum;
	private TextView tv_first_num;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);

		act = this;
		activity=this;
//获取版本
		ChenkUpdateUtil chenkUpdateUtil=new ChenkUpdateUtil(act,false);
		chenkUpdateUtil.checkUpdata();

		// Must precede initTab, which uses the injected mTabHost, and it also wires the @OnClick
		// handler below.
		ViewUtils.inject(this);
		// Registers the logged-in phone number as the push alias with no tags; the callback does
		// nothing with the result code.
		JPushInterface.setAliasAndTags(getApplicationContext(), MyApplication.getInstance().getLogin().getTel(),null, new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {

			}
		});
		quanxian();
		sp = this.getSharedPreferences("xxdj",
				Context.MODE_PRIVATE);
		initTab();
	}
/**
 * Posts the shared request parameters to the count endpoint; MyRequestCallBack gets this activity
 * and code 1, and onSuccessResult matches that code to handle the reply.
 */
public void getnum(){

	RequestParams requestParams=MyApplication.getInstance().getParams_2();
	MyApplication.getHttpUtilsInstance()
			.send(HttpRequest.HttpMethod.POST,
					URLs.GETINDEXNUM,
					requestParams,
					new MyRequestCallBack(MainActivity2.this,1));
}
	@Override
	protected void onResume() {
		super.onResume();
 getnum();
	}

	@Override
	public void onSuccessResult(String s, int requestCode) {
		super.onSuccessResult(s, requestCode);
		switch (requestCode){
			case 1:
				DanNumResult  danNumResult=	DanNumResult.parseToT(s,DanNumResult.class);
				// On an unsuccessful reply the counters and badges keep their previous values, and
				// only HomeFragment is still notified.
				if (danNumResult.getSuccess()){
					// Starts the separate login refresh on each successful count load; its reply
					// arrives independently of the badge updates below.
					updata();
					daijiedan=danNumResult.getJsondata().getPaiDan_Num();
					daishangmen=danNumResult.getJsondata().getWaitShangMen();
					daiyuyue=danNumResult.getJsondata().getWaitReserve();
					mebun=danNumResult.getJsondata().getMy_RenWu_Num();
					xiaoxibun=danNumResult.getJsondata().getNoReadGongGao();
					// Each badge shows only for a positive count and is hidden otherwise, so a
					// count that drops to 0 removes the badge instead of showing 0.
					if (mebun>0){
						tv_dingdannum.setText(""+mebun);
						tv_dingdannum.setVisibility(View.VISIBLE);

					}else{
						tv_dingdannum.setVisibility(View.GONE);
					}
					// The first tab adds the three counts together, e.g. daijiedan 2, daishangmen
					// 1 and daiyuyue 0 show "3".
					if ((daijiedan+daishangmen+daiyuyue)>0){
						tv_first_num.setText(""+(daijiedan+daishangmen+daiyuyue));
						tv_first_num.setVisibility(View.VISIBLE);
					}else{
						tv_first_num.setVisibility(View.GONE);
					}
					if (xiaoxibun>0){
						tv_xiaoxinum.setText(""+xiaoxibun);
						tv_xiaoxinum.setVisibility(View.VISIBLE);
					}else{
						tv_xiaoxinum.setVisibility(View.GONE);
					}
				}
				HomeFragment.adapter1notify();
				break;
		}
	}
	public static MainActivity2 getmain(){
		return activity;
	}
	private SharedPreferences sp;

	/**
	 * Sends the member ID, the IMEI as AppPass and the GongZhong value from the cached login JSON
	 * to the save endpoint. On code "0" it stores the whole reply as the new cached login record,
	 * then sets ISBAOZHENGJIN from that record's BaoZhengJin, e.g. 50.0 gives true and 0.0 gives
	 * false. Failures and the codes -1 and -2 leave the cache and the flag untouched.
	 */
	private void updata(){
		AsyncHttpClient client = new AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		String imei = MyApplication.getInstance().getLogin().getIMEI();
		String ID = MyApplication.getInstance().getLogin().getID();
		params.add("MemberId", ID);
		params.add("AppPass", imei);
		params.add("GongZhong", new InfoUtil(CacheUtils.readCache(act,URLs.LOGIN)).getString("GongZhong"));
		client.post(URLs.SAVEGONGZHONG,  params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsonStr = new String(responseBody);
				MyLog.showLog("==================" + jsonStr);
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String code = jsonObj.getString("code");
					// The value is discarded, but getString throws JSONException when success is
					// absent, so such a reply skips the caching below.
					jsonObj.getString("success");
					if (code.equals("0")) {
						CacheUtils.saveCache(act, URLs.LOGIN, jsonStr);
						Double baozhengjin = new InfoUtil(CacheUtils.readCache(act,URLs.LOGIN)).getDouble("BaoZhengJin");
						if (baozhengjin>0) {
							sp.edit().putBoolean("ISBAOZHENGJIN", true).commit();
						}else{
							sp.edit().putBoolean("ISBAOZHENGJIN", false).commit();
						}
					} else if (code.equals("-1")) {

					} else if (code.equals("-2")) {

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Request codes for requestPermissions: 1 covers the camera, alone or together with storage,
	 * and 2 covers storage alone.
	 */
	private final int MY_REQUEST_CAMERA = 1;
	private final int MY_REQUEST_STORAGE = 2;

	/**
	 * Binds the host to the support fragment manager and the standard tabcontent container, then
	 * adds the four tabs in tabNames order, each indicator built from its own layout. The first
	 * three indicators supply the badge TextViews before the indicator field is reused for the
	 * next tab; the last has no badge lookup.
	 */
	private void initTab() {
		mTabHost.setup(this, getSupportFragmentManager(),
				android.R.id.tabcontent);
		indicator = getIndicatorView(tabNames[0], R.layout.tab_item_first);
		tv_first_num = (TextView) indicator.findViewById(R.id.tv_first_num);
		mTabHost.addTab(mTabHost.newTabSpec("first").setIndicator(indicator),
				HomeFragment.class, null);
		indicator = getIndicatorView(tabNames[1], R.layout.tab_item_second);
		tv_dingdannum = (TextView) indicator.findViewById(R.id.tv_dingdan_num);
		mTabHost.addTab(mTabHost.newTabSpec("second").setIndicator(indicator),
				DingDanFragment.class, null);
		indicator = getIndicatorView(tabNames[2], R.layout.tab_item_third);

		tv_xiaoxinum = (TextView) indicator.findViewById(R.id.tv_xiaoxi_num);
		mTabHost.addTab(mTabHost.newTabSpec("third").setIndicator(indicator),
				XiaoXiFragment.class, null);
		indicator = getIndicatorView(tabNames[3], R.layout.tab_item_forth);
		mTabHost.addTab(mTabHost.newTabSpec("forth").setIndicator(indicator),
				MeFragment.class, null);

		mTabHost.setOnTabChangedListener(this);
		mTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
		mTabHost.setCurrentTab(tabIndex);
	}

	/**
	 * Inflated with no parent, giving a detached view the tab host can take as an indicator; every
	 * layout passed in must contain R.id.tabText or the setText call fails.
	 */
	private View getIndicatorView(String tittle, int resId) {
		View v = getLayoutInflater().inflate(resId, null);
		TextView tv = (TextView) v.findViewById(R.id.tabText);
		tv.setText(tittle);
		return v;
	}

	@OnClick(value={R.id.ll_title_sousuo})
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_title_sousuo:
			startActivity(new Intent(this, SouSuoActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTabChanged(String s) {




	}

	/**
	 * Checks camera, then storage. When a rationale is due, a non-cancelable dialog explains it;
	 * confirming requests just that permission and cancelling exits the app through AppManager.
	 */
	private void quanxian() {
		if (ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(act,
					Manifest.permission.CAMERA)) {
				new AlertDialog(act).builder().setCancelable(false)
						.setMsg("您未开启拍照权限，导致程序的部分功能无法正常运行，稍后会重新申请，请允许此权限")
						.setTitle("开启权限")
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityCompat.requestPermissions(act,
										new String[] { Manifest.permission.CAMERA },
										MY_REQUEST_CAMERA);
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppManager.getAppManager().AppExit(act);
							}
						}).show();
			} else {
				// 一次只能有一个权限请求，存储权限与拍照权限一起申请
				ActivityCompat.requestPermissions(act,
						new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_REQUEST_CAMERA);
				return;
			}
		}

		// Reached when the camera is granted or waits for its rationale dialog, so no request is
		// pending here.
		if (ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(act,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				new AlertDialog(act).builder().setCancelable(false)
						.setMsg("您未开启存储权限，导致程序的部分功能无法正常运行，稍后会重新申请，请允许此权限")
						.setTitle("开启权限")
						.setPositiveButton("确认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityCompat.requestPermissions(act,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										MY_REQUEST_STORAGE);
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppManager.getAppManager().AppExit(act);
							}
						}).show();
			} else {
				ActivityCompat.requestPermissions(act,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_REQUEST_STORAGE);
			}
		}
	}
}
