/*
 * Shows an order detail page in a WebView and routes some of its links to native screens. init
 * reads the order ID, phone, page URL and an upload-button flag from the launching Intent, then
 * updata configures the WebView and loads that URL. MyWebViewClient sends "tel:" links to the
 * dialer, opens PhotoActivity in upload mode for "photo:" links, finishes on "close:" and loads
 * any other URL in place. The chrome client's openFileChooser variants keep the page's callback
 * and start a picker, whose result onActivityResult passes back. The back key and the title back
 * button step back through WebView history before closing.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.db.YuyueDao;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

public class DanxiangqingActivity extends BaseActivity implements
		View.OnClickListener {
	// 标题
	private TextView tv_title;

	private WebView mWebView;
	private ImageView im_title_fanhui;
	private List<DingdanBean.Dingdan> dingdan;
	private Activity act;
	private String OrderType;
	private LinearLayout ll_loading;
	private AppManager appManager;
	private Button bt_upLoad_photo;

	/**
	 * Request code that links the picker started in openFileChooser to its result in
	 * onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * The page's pending file callback; null when no picker is open.
	 */
	private ValueCallback<Uri> mUploadMessage;

	// 主要的
	private String OrderID;
	private String KeHu_Tel;
	private String PayStatus;
	private String DiZhi;
	private String JinEr;
	private String OrderPinLei;
	private String AddTime;
	private String urL;
	private String bt;
	private SharedPreferences sp;

	/**
	 * Read from the "celiang" extra; chooses which screen the upload button opens.
	 */
	boolean ISCELIANG = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_danxiangqing);

		init();
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// Results that arrive with no pending callback are ignored.
			if (null == mUploadMessage)
				return;
			// A cancelled pick or missing data gives null; the callback is still answered with
			// null and then cleared, so each request is answered exactly once.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			if (result != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}

		}
	}
	

	private void init() {
		act=this;
		ISCELIANG=getIntent().getBooleanExtra("celiang", false);
		
		sp=getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		mWebView=(WebView) findViewById(R.id.webView1);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);

		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		bt_upLoad_photo=(Button) findViewById(R.id.bt_upLoad_photo);
		
		bt_upLoad_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ISCELIANG){
					Intent intent=new Intent(act,MyWebViewActivity.class);
					// In measurement mode the button opens an HTML page on HOST with the order ID
					// as a query parameter, without a title bar.
					intent.putExtra("url", URLs.HOST + "/Areas/App/Html/index.html?OrderId="+OrderID);
					intent.putExtra("istitle", false);
					intent.putExtra("title", "上传照片");
					startActivity(intent);
				}else{
					Intent intent = new Intent(act, PhotoActivity.class);
					// Otherwise PhotoActivity opens in viewing mode for this order.
					intent.putExtra("isupdata", false);// 说明不是上传照片
					intent.putExtra("OrderID", OrderID);
					startActivity(intent);
				}
			}
		});
		

		im_title_fanhui.setOnClickListener(this);
		yuyueDao = YuyueDao.getInstance(this);
		
		Intent intent = getIntent();
		OrderID = intent.getStringExtra("OrderID");
		KeHu_Tel = intent.getStringExtra("KeHu_Tel");
		urL = intent.getStringExtra("Url");
		bt = intent.getStringExtra("bt_upLoad_photo");
		// The "bt_upLoad_photo" extra must be present, because equals on a null string throws
		// NullPointerException; only the exact text "false" hides the button.
		if(bt.equals("false")){
			bt_upLoad_photo.setVisibility(View.GONE);
		}else{
			bt_upLoad_photo.setVisibility(View.VISIBLE);
		}
		
		updata();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private final String host = "demo.com";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void updata() {
		MyLog.showLog(urL);
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript, window opening, file access and zoom are all enabled for the page; window
		// opening is set twice to the same value.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// 有缓存时优先使用缓存，用于离线浏览
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		// DOM storage and database storage are enabled alongside the cache-first mode set above.
		webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
		
		

		// urL comes from the "Url" extra read in init.
		mWebView.loadUrl(urL);
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new WebChromeClient() {
			// 网页中选择文件时由WebView调用的未公开方法
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				act.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				// Each variant overwrites mUploadMessage; this two-argument form accepts any type,
				// while the others accept images only.
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				act.startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				act.startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

		});
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.showLog(url);
			// contains matches the marker anywhere in the URL, not only as the scheme; the checks
			// run in the order tel, photo, close.
			if (url.contains("tel:")) {
				// 拨打电话功能
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			} else if(url.contains("photo:")){
				//photo:orderid
				Uri.parse(url);
				Intent intent = new Intent(act, PhotoActivity.class);
				// Unlike the button path in init, this opens PhotoActivity in upload mode with the
				// measurement flag set.
				intent.putExtra("isupdata", true);// 说明是上传
				intent.putExtra("isceliang", true);
				intent.putExtra("OrderID", OrderID);
				startActivity(intent);
			
			}else if(url.contains("close:")){
				DanxiangqingActivity.this.finish();
			}else{
				view.loadUrl(url);
			}
			

			// Returning true for every URL means the WebView never navigates on its own; the last
			// branch loads ordinary links explicitly.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A dialog is shown at each page start and dismissed in onPageFinished.
			showProgressDialog("请稍候...", false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			cancelProgressDialog();
			super.onPageFinished(view, url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isonkeydown=true;
		// The back key moves back in WebView history when there is any; otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
		} else {
			isonkeydown=super.onKeyDown(keyCode, event);
		}
		return isonkeydown ;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			// The title back button behaves like the back key: history first, then finish.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	
	private DingdanBean.Dingdan dingdan2;
	private String code;
	private String msg;
	private YuyueDao yuyueDao;
	private BaseBean baseBean;
	private String success;
	
	
}
