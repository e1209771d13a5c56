/*
 * Shows a web page whose address arrives in the "url" intent extra and exposes a JavaScript bridge
 * named "android" to it. Page script can close the screen, or call ChooseFile_1 to pick a photo
 * from the camera or album through PhotoActivity2. The returned image path comes back in
 * onActivityResult and is POSTed to the upload endpoint. The reply reaches onSuccessResult under
 * the WENJIAN flag, which calls the page's ChooseFile_CallBack with the picture's full URL and
 * file name. A progress dialog appears only on the first page start and is cancelled whenever a
 * page finishes.
 */
package com.lanlavo.momo.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.PhotoResult;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.URLs;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.io.File;
import java.util.Random;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebViewActivity extends BaseActivity {

	@ViewInject(R.id.webview)
	private WebView mWebView;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private Activity act;
	private Context con;

	/**
	 * XIANGJI and XIANGCE are request codes for startActivityForResult; WENJIAN is the flag given
	 * to MyRequestCallBack and matched again in onSuccessResult.
	 */
	private final int XIANGJI = 0;
	private final int XIANGCE = 1;
	private final int WENJIAN = 2;

	final Handler myHandler = new Handler();

	// 首次加载标记，只在第一次加载时显示进度框
	Boolean isfirst = true;

	private String uploadReurl;
	ProgressDialog m_progressDlg;

	String pendingText;

	String wenjianmingcheng = "";
	String houzhui = "";

	String url = "";

	Handler m_mainHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		act = this;
		con = this;

		url = getIntent().getStringExtra("url");

		Random random = new Random();

		if (url.indexOf("?") != -1) {
			url = url + "&dhi=" + random.nextInt(2000);
		} else {
			url = url + "?dhi=" + random.nextInt(2000);
		}

		MyLog.showLog(url);

		loadwebView();

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only on the key-down event while the WebView has history;
				// otherwise false is returned and the activity handles the key normally.
				boolean isback = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& mWebView.canGoBack()) {
					mWebView.goBack();
					isback = true;
				}
				return isback;
			}
		});

	}

	private void loadwebView() {
		JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
		webSettings.setAllowFileAccess(true); // 设置可以访问文件
		
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setBuiltInZoomControls(true); // 设置出现缩放工具

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage
															// API 功能
		mWebView.getSettings().setDatabaseEnabled(true);// 开启 database storage API
														// 功能

		mWebView.loadUrl(url);
		// 清除cache中的缓存
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		// Page script reaches this object as window.android, and only its @JavascriptInterface
		// methods are callable from the page.
		mWebView.addJavascriptInterface(myJavaScriptInterface, "android");
	}

	@Override
	@OnClick(R.id.tv_fanhui)
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		switch (vId) {
		case R.id.tv_fanhui:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and album results share one path: the picked file is sent as the multipart field
		// PHOTO, and a cancelled pick or a null intent uploads nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case XIANGJI:
			case XIANGCE:
				if (data != null) {
					String imagePath = data.getStringExtra("imagePhoto");
					RequestParams rp = new RequestParams();
					rp.addBodyParameter("PHOTO", new File(imagePath));
					MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.HOST + "/Public/UploadPic", rp, new MyRequestCallBack(this, WENJIAN));

				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		switch (flag) {
		case WENJIAN:
			final PhotoResult baseResult = PhotoResult.parseToT(str,PhotoResult.class);
			
			if (baseResult.getSuccess()) {
				// Takes the last segment after "/", e.g. "/Upload/pic/abc.jpg" gives "abc.jpg"; a
				// path without "/" is used whole.
				String filename = baseResult.getJsondata().getPicUrl().split("/")[baseResult.getJsondata().getPicUrl().split("/").length-1];
				MyLog.showLog("loadUrl==javascript:ChooseFile_CallBack('" + URLs.HOST + baseResult.getJsondata().getPicUrl() + "','"+filename+"')");
				// The server returns a relative path, so HOST is prefixed to give the page an
				// absolute URL alongside the bare file name.
				mWebView.loadUrl("javascript:ChooseFile_CallBack('" + URLs.HOST + baseResult.getJsondata().getPicUrl() + "','"+filename+"')");
			} else {
				ToastUtil.showToast(act, baseResult.getMsg());
			}
			break;

		}
	}

	/**
	 * Webview加载Url
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// isfirst limits the dialog to the first navigation; later page starts show nothing,
			// while onPageFinished still cancels on every load.
			if (isfirst) {
				showProgressDialog("请稍候...", false);
				isfirst = false;
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			cancelProgressDialog();

			super.onPageFinished(view, url);
		}
	}

	/**
	 * 与js交互时用到的方法，在js里直接调用的
	 * 
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * 关闭当前页面
		 */
		@JavascriptInterface
		public void AppClose() {
			finish();
		}

		/**
		 * 文件选择，从相机拍摄照片或从相册选择图片
		 */
		@JavascriptInterface
		public void ChooseFile_1() {
			// 桥接方法在WebView的后台线程上调用，对话框须在主线程建立
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Both sheet items open PhotoActivity2 without zoom, passing type "1" for the
					// camera item and "0" for the album item, and each uses its own request code
					// so the result returns to onActivityResult.
					new ActionSheetDialog(act).builder().setTitle("请选择附件", 16).addSheetItem("摄像头拍摄", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(act, PhotoActivity2.class);					
							intent.putExtra("type", "1");
							intent.putExtra("isZoom", false);
							startActivityForResult(intent, XIANGJI);
						}
					}).addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intent = new Intent(act, PhotoActivity2.class);
								intent.putExtra("type", "0");
								intent.putExtra("isZoom", false);
								startActivityForResult(intent, XIANGCE);
							}
						}).show();
				}
			});
		}

		// 多个文件选择：提示后关闭当前页面
		@JavascriptInterface
		public void ChooseFile_n() {
			ToastUtil.showToast(act, "选择多个文件");
			AppManager.getAppManager().finishActivity();
		}

	}
}
