/*
 * Hosts a web page in a WebView and lets the page call into the app through an object registered
 * as android. The url comes from the launching Intent, and a url ending in "=" gets the logged-in
 * user's ID appended. When the page calls ChooseFile_1, an action sheet opens PhotoActivity2 for
 * the camera or the album. onActivityResult then uploads the returned image, and onSuccessResult
 * passes the picture's URL and file name to the page's ChooseFile_CallBack. The back key steps
 * back through WebView history before leaving the screen.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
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
import android.widget.RelativeLayout;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.PhotoResult;
import com.lanlavo.momo.bean.User;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyRequestCallBack;
import com.lanlavo.momo.utils.ToastUtil;
import com.lanlavo.momo.utils.Util;
import com.lanlavo.momo.utils.URLs;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.io.File;
import java.util.Locale;

public class Url2Activity extends BaseActivity {
    private static final String TAG = "UrlActivity";

    Handler mHandler;

    private RelativeLayout parent;
    WebView webView;
    RelativeLayout title;
    Activity activity;
    String url;
    User user;
    /**
     * Request codes for PhotoActivity2 when started from the camera or album choice;
     * onActivityResult handles both the same way.
     */
    private static final int XIANGJI = 0x00;
    private static final int XIANGCE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        title = (RelativeLayout) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        title.setVisibility(View.GONE);
        activity = this;
        url = getIntent().getStringExtra("url");
        MyLog.showLog(url);
        // A url ending in = expects an ID. For example, ...?ID= becomes ...?ID=42 for a logged-in
        // user whose ID is 42.
        if (url.endsWith("=")) {
            user = MyApplication.getInstance().getLogin();
            url = url + user.getID();
        }
        loadWebView();
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled so the page's scripts run and can reach the android bridge
        // registered below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccess(true);
        final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Registered under the name android, so page scripts call android.AppClose() and
        // android.ChooseFile_1().
        webView.addJavascriptInterface(myJavaScriptInterface, "android");
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns true only when the WebView stepped back a page. Otherwise the key is
                // left unhandled and the activity processes back as usual.
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    handled = true;
                }
                return handled;
            }
        });
    }

    public static Bitmap bimap;

    /**
     * Only RESULT_OK is acted on, so a cancelled picker does nothing. Both request codes read the
     * image path from the imagePhoto extra and post it as the photo field to /Public/UploadPic.
     * The 1 given to MyRequestCallBack is the flag that case 1 of onSuccessResult handles.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLog.showLog("path======");
        if (resultCode == RESULT_OK) {
            MyLog.showLog("path===");
            switch (requestCode) {
                case XIANGJI:
                case XIANGCE:
                    String path = data.getStringExtra("imagePhoto");
                    MyLog.showLog("path===" + path);
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("photo", new File(path));
                    MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, URLs.HOST + "/Public/UploadPic", requestParams, new MyRequestCallBack(this, 1));

                    break;
            }
        }
    }

    @Override
    public void onSuccessResult(String result, int flag) {
        super.onSuccessResult(result, flag);
        switch (flag) {
            case 1:
                PhotoResult baseResult = PhotoResult.parseToT(result, PhotoResult.class);
                if (baseResult.getSuccess()) {
                    String filename = baseResult.getJsondata().getPicUrl().split("/")[baseResult.getJsondata().getPicUrl().split("/").length - 1];
                    String script = "javascript:ChooseFile_CallBack('" + toJsString(URLs.HOST + baseResult.getJsondata().getPicUrl()) + "','" + toJsString(filename) + "')";
                    MyLog.showLog("loadUrl==" + script);
                    webView.loadUrl(script);
                } else {
                    ToastUtil.showToast(activity, baseResult.getMsg());
                }

                break;
            default:
                break;
        }
    }

    private static String toJsString(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '/' || c == '.' || c == ':' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /*
    设置webview加载链接
     */
    private void loadWebView() {
        // Loads only when a network is connected. Otherwise the page stays empty, and this screen
        // never calls loadWebView again.
        if (Util.isNetworkConnected(activity)) {
            webView.loadUrl(url);
        }
    }

    /*
    Js方法
     */
    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void AppClose() {
            // Lets page script trigger a close, with the closing itself delegated to AppManager.
            AppManager.getAppManager().finishActivity();
        }


        @JavascriptInterface
        public void ChooseFile_1() {
            // Bridge calls arrive on the WebView's own thread; the sheet is built on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The camera choice passes type 1 and the album choice passes type 0 to
                    // PhotoActivity2, each with isZoom false. The request code each one uses
                    // routes the result back to onActivityResult.
                    new ActionSheetDialog(activity).builder()
                            .setTitle("请选择附件", 16)
                            .addSheetItem("摄像头拍摄", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(activity, PhotoActivity2.class);
                                            intent.putExtra("type", "1");
                                            intent.putExtra("isZoom", false);
                                            startActivityForResult(intent, XIANGJI);
                                        }
                                    })
                            .addSheetItem("从相册获取", ActionSheetDialog.SheetItemColor.Blue,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            Intent intent = new Intent(activity, PhotoActivity2.class);
                                            intent.putExtra("type", "0");
                                            intent.putExtra("isZoom", false);
                                            startActivityForResult(intent, XIANGCE);
                                        }
                                    }).show();
                }
            });
        }
    }
}
