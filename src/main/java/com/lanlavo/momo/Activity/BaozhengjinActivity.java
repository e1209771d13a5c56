/*
 * Collects a deposit amount from the user and pays it through the Alipay SDK. On create, getdata
 * fetches the merchant partner ID, seller account, signing key and notify URL from the server into
 * fields. Tapping confirm runs shengchengdingdan, which posts the amount as pending and, when the
 * reply's code is "0", stores the returned order ID, name and detail before calling zhifu. zhifu
 * builds and signs the order string and runs PayTask on a worker thread, whose result comes back
 * to mHandler as a message. On a success status the handler posts the same amount again, marked as
 * paid, and closes the screen.
 */
package com.lanlavo.momo.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.PayResult;
import com.lanlavo.momo.utils.SignUtils;
import com.lanlavo.momo.utils.URLs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaozhengjinActivity extends BaseActivity implements View.OnClickListener{

	
	private SharedPreferences sp;
	private ImageView im_title_fanhui;
	private TextView tv_title_ok;
	private EditText et_jine;
	private Activity act;
	private ImageView iv_yijiaofu;
	private TextView tv_yijiaofu;
	/**
	 * Set from the "ISBAOZHENGJIN" preference in onResume; when true the paid badge is shown and
	 * the amount field cleared.
	 */
	private Boolean ISBAOZHENGJIN;
	
	// 商户PID
	private  String PARTNER = "";
	// 商户收款账号
	private  String SELLER = "";
	// 商户私钥，pkcs8格式
	private  String RSA_PRIVATE = "";
	/**
	 * Message what-value that ties the pay thread's result to the matching case in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Filled by getdata; stays empty if that request fails or returns a non-zero code, and the
	 * order string then carries an empty notify_url.
	 */
	private String notify_url = "";

	/**
	 * Set from the server reply in shengchengdingdan and sent as out_trade_no by getOrderInfo.
	 */
	private String OrderID = "";
	private String MingCheng = "";
	private String XiangQing = "";



	/**
	 * Created on the main thread, so handleMessage runs there and can show toasts and finish the
	 * activity even though the pay result is produced on the background thread started in zhifu.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay; PayResult parses the status
				// out of it.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(act, "支付成功", Toast.LENGTH_SHORT)
							.show();

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					// Member ID and device pass are read from the cached login record, separately
					// for each parameter.
					params.add("MemberId", new InfoUtil(
							CacheUtils.readCache(act, URLs.LOGIN)).getString("ID"));
					params.add("AppPass", new InfoUtil(CacheUtils.readCache(act,
							URLs.LOGIN)).getString("IMEI"));
					// The amount is taken from the input field at this moment, spaces removed, the
					// same way it was read when the pending order was created.
					params.add("JinE", et_jine.getText().toString()
							.replace(" ", ""));
					params.add("ZfState", "已支付");
					// 添加一个参数ZfState,已支付：支付，未支付：待支付
					
					MyLog.showLog("MemberId"+ 
							new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("ID")
							+"__________"+ et_jine.getText().toString()
									.replace(" ", ""));
					
					
					// The post is asynchronous; the finish call below runs at once without waiting
					// for this reply.
					client.post(URLs.SAVECHONGZHI, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
							cancelProgressDialog();
							String jsonstr = new String(arg2);
							MyLog.showLog(jsonstr);
							try {
								JSONObject jsonObject = new JSONObject(jsonstr);
								if (jsonObject.getString("code").equals("0")) {
									
									String jsondataStr=jsonObject.getString("jsondata");
									
									JSONObject jsondataObject=new JSONObject(jsondataStr);
											
									OrderID = jsondataObject.getString("OrderID");
									MingCheng = jsondataObject.getString("MingCheng");
									XiangQing = jsondataObject.getString("XiangQing");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							cancelProgressDialog();
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							MyUtils.showToast(act, "联网失败，请检查网络");
							cancelProgressDialog();
						}
					});
					// Runs right after the request is queued, whatever its outcome.
					BaozhengjinActivity.this.finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// For a pending result the screen stays open and no paid record is posted.
						Toast.makeText(act, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(act, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baozhengjin);


		// init must run first: it assigns act and sp, which getdata's failure toast and onResume
		// rely on.
		init();

		getdata();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sp is assigned in init during onCreate, which runs before onResume; a missing key reads
		// as false, and nothing here hides the badge again when it is false.
		ISBAOZHENGJIN=sp.getBoolean("ISBAOZHENGJIN", false);
		System.out.println(ISBAOZHENGJIN);
		if(ISBAOZHENGJIN){
			iv_yijiaofu.setVisibility(View.VISIBLE);
			tv_yijiaofu.setVisibility(View.VISIBLE);
			et_jine.setText("");
		}
	}


	/**
	 * Shows a progress dialog and loads the payment parameters; on failure or a non-zero code the
	 * fields keep their empty values, so a later signature is made with an empty key.
	 */
	private void getdata() {
		showProgressDialog("请稍后");
		AsyncHttpClient client = new AsyncHttpClient();
		MyLog.showLog(URLs.GETALIPAYPARAM);
		client.get(URLs.GETALIPAYPARAM, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String jsonStr = new String(arg2);
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject.getString("code").equals("0")) {
						// jsondata holds JSON as a string, so it is parsed a second time.
						String jsondataStr = jsonObject
								.getString("jsondata");
						JSONObject jsondataObject = new JSONObject(
								jsondataStr);
						PARTNER = jsondataObject.getString("PID");
						SELLER = jsondataObject.getString("Account");
						RSA_PRIVATE = jsondataObject.getString("PKCS8");
						notify_url = jsondataObject
								.getString("notify_url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is closed whether parsing succeeded or threw.
				cancelProgressDialog();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				MyUtils.showToast(act, "联网失败，请检查网络");
				cancelProgressDialog();
			}
		});
	}

	private void init() {
		// Same "xxdj" preferences file that DanxiangqingActivity opens.
		sp=getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		act=this;
		im_title_fanhui=(ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		
		tv_title_ok=(TextView) findViewById(R.id.tv_title_ok);
		tv_title_ok.setOnClickListener(this);
		 
		et_jine=(EditText) findViewById(R.id.et_jine);
		iv_yijiaofu=(ImageView) findViewById(R.id.iv_yijiaofu);
		tv_yijiaofu=(TextView) findViewById(R.id.tv_yijiaofu);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			BaozhengjinActivity.this.finish();
			break;
		case R.id.tv_title_ok:
			// Spaces are stripped before the emptiness check, so an all-space entry counts as
			// empty; the text is not checked for being a number.
			if(TextUtils.isEmpty(et_jine.getText().toString().replace(" ", ""))){
				MyUtils.showToast(act, "请输入保证金金额");
			}else{
				shengchengdingdan();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the order on the server with status pending, then starts payment only when the
	 * reply's code is "0"; otherwise the dialog is just closed.
	 */
	private void shengchengdingdan() {
		showProgressDialog("正在生成订单");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", new InfoUtil(
				CacheUtils.readCache(act, URLs.LOGIN)).getString("ID"));
		params.add("AppPass", new InfoUtil(CacheUtils.readCache(act,
				URLs.LOGIN)).getString("IMEI"));
		params.add("JinE", et_jine.getText().toString()
				.replace(" ", ""));
		params.add("ZfState", "待支付");
		
		MyLog.showLog("MemberId"+ 
				new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("ID")
				+"__________"+ et_jine.getText().toString()
						.replace(" ", ""));
		
		
		client.post(URLs.SAVECHONGZHI, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				cancelProgressDialog();
				String jsonstr = new String(arg2);
				MyLog.showLog(jsonstr);
				try {
					JSONObject jsonObject = new JSONObject(jsonstr);
					if (jsonObject.getString("code").equals("0")) {
						
						String jsondataStr=jsonObject.getString("jsondata");
						
						JSONObject jsondataObject=new JSONObject(jsondataStr);
								
						OrderID = jsondataObject.getString("OrderID");
						MingCheng = jsondataObject.getString("MingCheng");
						XiangQing = jsondataObject.getString("XiangQing");
						// Runs only after OrderID, MingCheng and XiangQing are set, since
						// getOrderInfo reads them.
						zhifu();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cancelProgressDialog();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				MyUtils.showToast(act, "联网失败，请检查网络");
				cancelProgressDialog();
			}
		});
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void zhifu() {
		// 订单
		String orderInfo = getOrderInfo(MingCheng, XiangQing, et_jine.getText().toString()
				.replace(" ", ""));

		// 对订单做RSA 签名
		String sign = sign(orderInfo);
		// UTF-8 is a charset every Java platform must support, so the catch path does not occur in
		// practice.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the payment UI returns, so it runs off the main thread and
		// hands its result back through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(BaozhengjinActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				// This value selects the SDK_PAY_FLAG case in handleMessage.
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在新线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		// Shows the SDK's version string in a short toast.
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo(String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + OrderID + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notify_url + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		// Example: PARTNER p, SELLER s, OrderID 42, subject A, body B and price 10 give
		// partner="p"&seller_id="s"&out_trade_no="42"&subject="A"&body="B"&total_fee="10"&
		// followed by the fixed fields. Values are quoted but not URL-encoded; in zhifu only the
		// signature is encoded.
		return orderInfo;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Uses the key fetched by getdata, which is empty until that request succeeds.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Appended after the signature in zhifu, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}

}
