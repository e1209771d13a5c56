/*
 * Collects a name, trade, phone number and city, then posts them to TUIJIANSHIFU together with the
 * stored member id and AppPass. The title bar's ok text triggers updata, which validates the
 * fields in order before sending. The reply's code then decides whether the screen closes, shows
 * the server's message, or asks the user to log in again. A progress dialog covers the request and
 * is dismissed in both callbacks.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: TuiJianActivity
 * Description: 推荐师傅
 */
public class TuiJianActivity extends BaseActivity implements View.OnClickListener {

    private ImageView im_title_fanhui;
    private TextView tv_title_ok;
    private EditText et_tuijian_xingming;
    private EditText et_tuijian_gongzong;
    private EditText et_tuijian_photonumber;
    private EditText et_tuijian_city;
    private Activity act;
    /**
     * Preferences file xxdj. It is read for the member id and AppPass, and written when the server
     * forces a new login.
     */
    private SharedPreferences sp;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuijian);
        init();
    }

    private void init() {
        sp = getSharedPreferences("xxdj", Activity.MODE_PRIVATE);
        act = this;
        act = this;
        im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(this);
        tv_title_ok = (TextView) findViewById(R.id.tv_title_ok);
        tv_title_ok.setOnClickListener(this);
        et_tuijian_xingming = (EditText) findViewById(R.id.et_tuijian_xingming);
        et_tuijian_gongzong = (EditText) findViewById(R.id.et_tuijian_gongzong);
        et_tuijian_photonumber = (EditText) findViewById(R.id.et_tuijian_photonumber);
        et_tuijian_city = (EditText) findViewById(R.id.et_tuijian_city);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_title_fanhui:
                finish();
                break;
            case R.id.tv_title_ok:
                // Submits the form; both validation and the network call happen in updata.
                updata();
                break;
        }

    }

    /**
     * Checks the four fields in a fixed order and stops at the first empty one, so each tap shows
     * at most one toast. TextUtils.isEmpty treats only zero length as empty, so a field holding
     * just a space passes. Once all four pass, the request is sent and the result arrives in the
     * callbacks.
     */
    private void updata() {
        if (TextUtils.isEmpty(et_tuijian_xingming.getText().toString())) {
            MyUtils.showlongToast(act, "请输入你要推荐师傅的姓名");
        } else if (TextUtils.isEmpty(et_tuijian_gongzong.getText().toString())) {
            MyUtils.showlongToast(act, "请输入你要推荐师傅的工种");
        } else if (TextUtils.isEmpty(et_tuijian_photonumber.getText().toString())) {
            MyUtils.showlongToast(act, "请输入你要推荐师傅的手机号");
        } else if (TextUtils.isEmpty(et_tuijian_city.getText().toString())) {
            MyUtils.showlongToast(act, "请输入你要推荐师傅的所在城市");
        } else {
            // Shown before posting, and cancelled first thing in both onSuccess and onFailure.
            showProgressDialog("请稍候");
            String ID = sp.getString("id",null);
            MyLog.showLog("ID"+ID);
            String AppPass = sp.getString("AppPass",null);
            AsyncHttpClient client=new AsyncHttpClient();
            RequestParams params= new RequestParams();
            params.add("MemberId",ID);
            params.add("AppPass",AppPass);
            params.add("XingMing",et_tuijian_xingming.getText().toString());
            params.add("GongZhong",et_tuijian_gongzong.getText().toString());
            params.add("Tel",et_tuijian_photonumber.getText().toString());
            params.add("City",et_tuijian_city.getText().toString());
            client.post(URLs.TUIJIANSHIFU,params,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    cancelProgressDialog();
                    MyLog.showLog(new String(responseBody));
                    try {
                        // Any of these throws JSONException and ends in the 网络异常 toast below: a
                        // non-JSON body, a reply with no code, or a -1 reply with no msg.
                        JSONObject jsonObject=new JSONObject(new String(responseBody));
                        String code=jsonObject.getString("code");
                        // Code 0 means the submission was accepted, so the form closes. Any code
                        // other than 0, -1 or -2 leaves the screen open with no message.
                        if(code.equals("0")){
                            MyUtils.showlongToast(act,"提交成功");
                            finish();
                        }else if(code.equals("-1")){
                            MyUtils.showlongToast(act,jsonObject.getString("msg"));
                        }else if (code.equals("-2")) {
                                // Same forced-login dialog as in TongzhiActivity: it cannot be
                                // cancelled, and its button opens DengluActivity, clears denglu
                                // and finishes this screen.
                                AlertDialog.Builder adb = new AlertDialog.Builder(act);
                                adb.setCancelable(false);
                                dialog = adb.create();
                                View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
                                Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
                                bt_ok.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(act, DengluActivity.class);
                                        startActivity(intent);
                                        sp.edit().putBoolean("denglu", false).commit();
                                        finish();
                                    }
                                });
                                dialog.setView(view, 0, 0, 0, 0);
                                dialog.show();
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyUtils.showlongToast(act,"网络异常");
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    cancelProgressDialog();
                    MyUtils.showlongToast(act,"网络异常");
                }
            });
        }

    }
}
