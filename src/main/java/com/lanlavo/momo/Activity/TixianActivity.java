/*
 * Runs the withdraw-to-bank-card screen, gating each request on a server check and a wallet
 * password. On create it posts MemberId and AppPass from the "xxdj" preferences to fetch the
 * member's cards. A reply with code "0" fills kalist, and then either the card at `position` is
 * shown or the user is asked to add one. The confirm button checks the amount against `total`. It
 * then either sends the user to set a wallet password or collects one, MD5-hashes it and checks it
 * on the server. Only a "0" reply to that check posts the withdrawal. Every response handler
 * overwrites the shared code, success, msg and dialog fields, so each one reads them right after
 * parsing.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.BaseBean;
import com.lanlavo.momo.bean.KaBean;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class TixianActivity extends BaseActivity implements OnClickListener {
	private EditText et_jiner;
	private RelativeLayout rl_ka;
	private Button bt_ok;
	private ImageView im_title_fanhui;
	private TextView tv_kaihuhang,tv_tixianxieyi;
	private String kaihuhang;
	private String ka_info;
	
	/**
	 * Index into kalist of the card in use; it starts at 0 and is replaced from the "chakeid"
	 * preference when the card list screen returns, and both updata and tixian read it.
	 */
	private int position = 0;
	/**
	 * Raw card-list reply, handed unchanged to KalistActivity as the "jsonStr" extra.
	 */
	private String jsonStr;
	private LinearLayout ll_loading;
	private KaBean kabean;
	private BaseBean baseBean;
	private List<KaBean.Ka> kalist;
	private TextView tv_ka_info;
	private String putzhifupass;

	private String ID;

	private String AppPass;
	private String code;
	/**
	 * code, success and msg are written by parseJson and by the withdrawal handler, so they always
	 * hold the fields of the latest reply.
	 */
	private String success;


	private String msg;
	private Activity act;
	private String jiner;
	private SharedPreferences sp;
	/**
	 * Withdrawal ceiling, re-read from the launching intent's "total" extra on every resume; with
	 * the default 0.00 any positive amount is refused.
	 */
	private Double total = 0.00;

	/**
	 * Request code for the card-picking screen, matched in onActivityResult.
	 */
	private final int KALIST = 0;

	private static final int DECIMAL_DIGITS = 2;//小数的位数  
    /** 
     * 过滤输入 
     * 
     */  
     InputFilter lengthfilter = new InputFilter() {  
    	  
		    public CharSequence filter(CharSequence source, int start, int end,  
		            Spanned dest, int dstart, int dend) {  
		    	 //删除等特殊字符，直接返回 
		    	CharSequence s = null;
		        // An empty source is a deletion, so it is always allowed.
		        if (!source.toString().equals("")) {  
		        		
					//如果长度超过限制，将新增的 去掉,这也可以截取  
					String[] v = dest.toString().split("\\.");
					//如果存在小数，且输入在小数点之后  
					if(v.length>1 && dstart>dest.toString().indexOf(".")){
							// Example: dest "12.34" and typing "5" at the end (dstart 5) splits
							// into "12" and "34", so a = 2+1-2 = 1 and source is cut to
							// subSequence(0, 0), dropping the digit; with dest "12.3", a = 0 and
							// the digit is kept.
							int a = v[1].length()+1-DECIMAL_DIGITS;
							if(a>0){
								s = source.subSequence(start, end-a);  
							}
					}  
		        }  
		        return s;  
		    }  
     };
	/**
	 * True when the cached login reply has a non-empty "PassMoney"; it decides which password
	 * dialog the confirm button opens.
	 */
	Boolean isTixianPass = false;

	/**
	 * Holds whichever dialog was created last; the listeners below dismiss through this field.
	 */
	private AlertDialog dialog;
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		// init must run first, because obtaindata uses sp and ll_loading.
		init();
		obtaindata();

	}

	private void init() {
		act=this;
		// These preferences hold "id", "AppPass", "chakeid" and "denglu" for this screen.
		sp = getSharedPreferences("xxdj", Activity.MODE_PRIVATE);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_loading.setVisibility(View.GONE);
		im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
		im_title_fanhui.setOnClickListener(this);
		rl_ka = (RelativeLayout) findViewById(R.id.rl_ka);
		rl_ka.setOnClickListener(this);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		tv_tixianxieyi = (TextView) findViewById(R.id.tv_tixianxieyi);
		tv_tixianxieyi.setOnClickListener(this);
		tv_kaihuhang = (TextView) findViewById(R.id.tv_kaihuhang);
		tv_ka_info = (TextView) findViewById(R.id.tv_ka_info);
		
		et_jiner = (EditText) findViewById(R.id.et_jiner);
		 et_jiner.setFilters(new InputFilter[] {lengthfilter});  
		
		ID = sp.getString("id", null);
		AppPass = sp.getString("AppPass", null);

		
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so coming back from another screen picks up whatever the
		// login cache then holds.
		if (TextUtils.isEmpty(new InfoUtil(CacheUtils.readCache(act, URLs.LOGIN)).getString("PassMoney"))) {
			isTixianPass = false;
		} else {
			isTixianPass = true;
		}
		total = getIntent().getDoubleExtra("total", 0.00);
		et_jiner.setHint("提取金额不得超过"+total+"元");
	}
	private void obtaindata() {
		showProgressDialog("请稍后");
		String path = URLs.MYCARDLIST;
		ID = sp.getString("id", null);
		MyLog.showLog("ID" + ID);
		AppPass = sp.getString("AppPass", null);
		MyLog.showLog(AppPass);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		// Card-list reply: "-2" forces re-login, "-1" shows the server msg, "0" fills the card
		// list; other codes do nothing.
		client.post(path, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				cancelProgressDialog();
				MyUtils.showToast(act, "联网失败");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgressDialog();
				jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				// A reply that is not JSON or has no code counts as a failed request.
				try {
					parseJson(jsonStr);
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					// A null code reuses the failure path, so the user sees the same network-error
					// toast.
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				// Both the button and cancelling the dialog open the login screen, while this
				// screen stays on the back stack.
				if (code.equals("-2")) {
					//登录异常，提示重新登录
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setTitle("登录异常");
					adb.setMessage("登录异常，请重新登录");
					adb.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(act, DengluActivity.class);
							startActivity(intent);
						  }
					});
					adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Intent intent = new Intent(act, DengluActivity.class);
							startActivity(intent);
						
						}
					});
					adb.show();
				} else if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					ll_loading.setVisibility(View.GONE);
					//填充数据
					kalist = kabean.jsondata;
					if (kalist.size() == 0) {
						showAddBankcardDialog();
					} else {
						updata();
						
					}

				}
			}
		});
	}

	
	/**
	 * The dialog cannot be cancelled, so the user must pick a button, and both of them close this
	 * screen.
	 */
	protected void showAddBankcardDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setCancelable(false);
		dialog = adb.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_base, null);
		TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_dialog_title.setText("添加银行卡");
		tv_dialog_message.setText("您还没有添加银行卡，请添加一张银行卡");
		Button bt_negative = (Button) view.findViewById(R.id.bt_negative);
		Button bt_positive = (Button) view.findViewById(R.id.bt_positive);

		bt_negative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		bt_positive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent= new Intent(act, AddIdkActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}
	/**
	 * Gson throws on malformed JSON; every caller catches that and sets code to null.
	 */
	private void parseJson(String jsonStr) {
		Gson gson = new Gson();
		kabean = gson.fromJson(jsonStr, KaBean.class);
		code = kabean.code;
		success = kabean.success;
		msg = kabean.msg;
	}

	/**
	 * 提现
	 */
	private void tixian() {
		// Precondition: kalist is non-empty and position is valid, because the card number and
		// bank are read from kalist.get(position). This runs only after the password check returns
		// "0".
		ll_loading.setVisibility(View.VISIBLE);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("MemberId", ID);
		params.add("AppPass", AppPass);
		// The amount goes as the trimmed text the user typed, not the parsed double.
		params.add("JinEr", jiner);
		params.add("kahao", kalist.get(position).KaHao);
		params.add("kaihuhang", kalist.get(position).KaiHuHang);

		MyLog.showLog("jiner******" + jiner);
		MyLog.showLog("kahao******" + 1);
		MyLog.showLog("kaihuhang******"+1 );
		client.post(URLs.TiXian, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ll_loading.setVisibility(View.GONE);
				MyUtils.showToast(act, "联网失败");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				Gson gson = new Gson();
				// A reply that is not JSON or has no code counts as a failed request.
				try {
					// A missing field or an empty body leaves code null, either from a null result
					// caught by the catch or from a null field, and both count as failure.
					baseBean = gson.fromJson(jsonStr, BaseBean.class);
					code = baseBean.code;
				} catch (Exception e) {
					code = null;
				}
				if (code == null) {
					onFailure(statusCode, headers, responseBody, null);
					return;
				}
				success = baseBean.success;
				msg = baseBean.msg;

				// Session rejected: the non-cancellable dialog clears the "denglu" flag, opens
				// login and closes this screen.
				if (code.equals("-2")) {
					AlertDialog.Builder adb = new AlertDialog.Builder(act);
					adb.setCancelable(false);
					dialog = adb.create();
					View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
					Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
					bt_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							//登录异常，提示重新登录
							Intent intent = new Intent(act, DengluActivity.class);
							startActivity(intent);
							sp.edit().putBoolean("denglu", false).commit();
							finish();
						}
					});
					dialog.setView(view, 0, 0, 0, 0);
					dialog.show();
				} else if (code.equals("-1")) {
					MyUtils.showToast(act, msg);
				} else if (code.equals("0")) {
					// On success the screen closes, so a second request cannot be sent from it.
					ll_loading.setVisibility(View.GONE);
					MyUtils.showlongToast(act, "提现申请提交成功，请等待支付！");
					finish();
				}
			}
		});
		
	}

	/**
	 * Shows the bank name and "尾号" + the last four digits + four spaces + the holder name. For
	 * example, KaHao "6222000012345678" gives "5678    " before the name. KaHao must have at least
	 * four characters or substring throws.
	 */
	protected void updata() {
		int ikahao = kalist.get(position).KaHao.length();
		ka_info = kalist.get(position).KaHao.substring(ikahao - 4, ikahao) + "    " + kalist.get(position).XingMing;
		tv_kaihuhang.setText(kalist.get(position).KaiHuHang);
		tv_ka_info.setText("尾号"+ka_info);
	}

	

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_title_fanhui:
			finish();
			break;
		case R.id.rl_ka:
			Intent intent = new Intent(act, KalistActivity.class);
			// The card screen gets the same JSON already fetched, not a new request.
			intent.putExtra("jsonStr", jsonStr);

			startActivityForResult(intent, KALIST);

			break;
		case R.id.bt_ok://点击提现按钮
			// Spaces are removed, and an empty entry or a lone "." is refused before
			// Double.valueOf can throw.
			jiner = et_jiner.getText().toString().replace(" ", "");
			if(TextUtils.isEmpty(jiner) || ".".equals(jiner)){
				MyUtils.showToast(act, "请输入提现金额");
				return;
			}
			double djiner = Double.valueOf(jiner);
			// The check is strict: with total 100.0, "100" passes and "100.01" is refused.
			if(total<djiner){
				MyUtils.showlongToast(act, "提取金额大于"+total+"元，请重新输入");
				return;
			}
			
			// The wallet password comes before any withdrawal request: set it first if missing,
			// otherwise enter it.
			if (isTixianPass) {
				showputpassdialog();
			} else {
				showsetpassdialog();
			}
			
			break;
		case R.id.tv_tixianxieyi:
			Intent intent1 = new Intent(act, Url2Activity.class);
			intent1.putExtra("title", "提现协议");
			intent1.putExtra("url", URLs.TIXIANXIEYI);
			startActivity(intent1);
			break;
		default:
			break;
		}

	}

	/**
	 * Unlike the add-card dialog this one can be cancelled; "cancel" closes the whole screen,
	 * while "set" opens the password setup and leaves this screen under it.
	 */
	private void showsetpassdialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		dialog = adb.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_base, null);
		TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_dialog_message);
		tv_dialog_title.setText("设置钱包密码");
		tv_dialog_message.setText("您还没有设置钱包密码，请设置钱包密码");
		Button bt_negative = (Button) view.findViewById(R.id.bt_negative);
		Button bt_positive = (Button) view.findViewById(R.id.bt_positive);

		bt_negative.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				finish();
			}
		});

		bt_positive.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, SettingQianbaoMimaActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	// 回调方法，从第二个页面回来的时候会执行这个方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 根据上面发送过去的请求吗来区别
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case KALIST: // 选择银行卡
			// The new index is read from preferences whatever the resultCode, so backing out keeps
			// or restores the stored choice; a missing key gives 0.
			position = sp.getInt("chakeid", 0);
			updata();
			break;
		}
	}

	/**
	 * Collects the wallet password, checks it on the server and, only on code "0", goes on to
	 * tixian.
	 */
	private void showputpassdialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		dialog = adb.create();
		View view = getLayoutInflater().inflate(R.layout.dialog_putpass, null);
		final EditText inputPwd = (EditText) view.findViewById(R.id.et_pass);
		final Button btnOk = (Button) view.findViewById(R.id.bt_ok);
		Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The OK button is disabled on the first tap, so a double tap cannot send two
				// checks.
				btnOk.setClickable(false);

				putzhifupass = inputPwd.getText().toString().replace(" ", "");
				// Hashing happens before the emptiness test, so the test is applied to the hash
				// result.
				putzhifupass = Md5Utils.md5Encrypt(putzhifupass);

				if (TextUtils.isEmpty(putzhifupass)) {
					MyUtils.showToast(act, "支付密码不能为空");
				} else {
					dialog.dismiss();
					ll_loading.setVisibility(View.VISIBLE);
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.add("MemberId", ID);
					params.add("AppPass", AppPass);
					params.add("MoneyPass", putzhifupass);
					// ll_loading stays visible after a "0" reply because tixian takes over and
					// hides it when its own request ends.
					client.post(URLs.CHECKMONEYPASS, params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							ll_loading.setVisibility(View.GONE);
							MyUtils.showToast(act, "联网失败");

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonStr = new String(responseBody);
							MyLog.showLog(jsonStr);
							// A reply that is not JSON or has no code counts as a failed request.
							try {
								parseJson(jsonStr);
							} catch (Exception e) {
								code = null;
							}
							if (code == null) {
								onFailure(statusCode, headers, responseBody, null);
								return;
							}
							if (code.equals("-2")) {
								AlertDialog.Builder adb = new AlertDialog.Builder(act);
								adb.setCancelable(false);
								dialog = adb.create();
								View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
								Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
								bt_ok.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										//登录异常，提示重新登录
										Intent intent = new Intent(act, DengluActivity.class);
										startActivity(intent);
										sp.edit().putBoolean("denglu", false).commit();
										finish();
									}
								});
								dialog.setView(view, 0, 0, 0, 0);
								dialog.show();
							} else if (code.equals("-1")) {
								// A wrong password or other server error shows msg and hides the
								// loading view; the password dialog is already dismissed, so the
								// user must tap confirm again.
								MyUtils.showlongToast(act, msg);
								ll_loading.setVisibility(View.GONE);
							} else if (code.equals("0")) {
								tixian();
							}

						}
					});

				}
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

}
