/*
 * Handles sign-in. It prefills the phone field from shared preferences, checks the typed phone and
 * password, and posts them with a device value to URLs.LOGIN. On a success code it stores the
 * returned profile and opens MainActivity2. The response is parsed twice: once into UserResult to
 * save the user in MyApplication, and once into InfoBean by parseJson, whose code field picks the
 * branch. Back presses go through a two-press exit that shares a static flag with a Timer thread,
 * and the register and forgot-password links start their own screens.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.bean.UserResult;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class DengluActivity extends BaseActivity implements View.OnClickListener {


    private String success;
    private String code;
    private String msg;
    private Button bt_denglu;
    private TextView tv_zhuce;
    private TextView tv_wangjipwd;
    private String Tel;
    private String Pass;
    private Activity act;
    private EditText et_Pass;
    private EditText et_Tel;

    private SharedPreferences sp;
    private String DengLuTel;
    private InfoBean infoBean;
    private LinearLayout ll_loading;
    /**
     * Static, so it outlives this instance. The first back press sets it, and the Timer thread
     * clears it two seconds later.
     */
    private static Boolean isExit = false;//用于退出


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denglu);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns false for every key without calling super.onKeyDown, and sends only the back key to
     * exitBy2Click.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();//调用双击退出函数
        }
        return false;
    }
    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        final Timer tExit;
        // Example: a press at 0 s sets the flag and shows the toast. A second press at 1.5 s takes
        // the else branch and exits. A press at 2.5 s finds the flag already cleared and shows the
        // toast again.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    // Cancelling inside the task makes this run the last one, so the Timer's
                    // thread can end.
                    tExit.cancel(); // 结束定时器线程
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            // AppExit receives the saved Activity reference before System.exit(0) ends the
            // process.
            AppManager.getAppManager().AppExit(act);
            System.exit(0);
        }
    }


    private void init() {
        act = this;
        bt_denglu = (Button) findViewById(R.id.bt_denglu);
        tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        tv_wangjipwd = (TextView) findViewById(R.id.tv_wangjipwd);
        et_Pass = (EditText) findViewById(R.id.et_Pass);
        et_Tel = (EditText) findViewById(R.id.et_Tel);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        bt_denglu.setOnClickListener(this);
        tv_zhuce.setOnClickListener(this);
        tv_wangjipwd.setOnClickListener(this);
        // Same preferences file where the success branch below stores id and AppPass. A non-empty
        // DengLuTel left by an earlier attempt is copied into the phone field.
        sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
        DengLuTel = sp.getString("DengLuTel", "");
        if (!DengLuTel.isEmpty()) {
            et_Tel.setText(DengLuTel);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String path;
        String mPass;
        switch (id) {
            case R.id.bt_denglu:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(bt_denglu.getWindowToken(), 0); //强制隐藏键盘


                path = URLs.LOGIN;
                // Every space is removed, not only leading and trailing ones, so "138 0000" is
                // sent as "1380000".
                Tel = et_Tel.getText().toString().replace(" ", "");
                Pass = et_Pass.getText().toString().replace(" ", "");
                // The phone is stored before the empty check, so even a rejected attempt changes
                // the value prefilled next time.
                sp.edit().putString("DengLuTel", Tel).apply();
                mPass = Md5Utils.md5Encrypt(Pass);

                // Both fields are checked after space removal, so a password made only of spaces
                // counts as empty and no request is sent.
                if (TextUtils.isEmpty(Tel) || TextUtils.isEmpty(Pass)) {
                    MyUtils.showToast(act, "帐号或者密码不能为空");
                    return;
                }
                ll_loading.setVisibility(View.VISIBLE);
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // The value from MyUtils.getGUID is sent as IMEI and saved as AppPass at once. On
                // code 0 it is replaced by the IMEI the server returns.
                final String AppPass = MyUtils.getGUID(act);
                params.add("Tel", Tel);
                params.add("Pass", mPass);
                params.add("IMEI", AppPass);
                sp.edit().putString("AppPass", AppPass).apply();
                client.post(path, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed request only hides the overlay and shows a toast, so DengLuTel
                        // and AppPass keep the values written above.
                        ll_loading.setVisibility(View.GONE);
                        MyUtils.showToast(act, "联网失败，请检查网络连接");
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        ll_loading.setVisibility(View.GONE);
                        // Decoded with the platform default charset.
                        final String result = new String(bytes);
                        // This parse only feeds MyApplication.saveUser. The branching below uses
                        // the separate InfoBean set by parseJson.
                        UserResult userResult = UserResult.parseToT(result, UserResult.class);
                        if(userResult.getSuccess()) {
                            MyApplication.getInstance().saveUser(userResult.getJsondata().getJsondata());
                        }
                        parseJson(result);

                        MyLog.showLog("6");
                        if (code.equals("0")) {
                            MyLog.showLog("1");
                            MyLog.showLog("ID" + infoBean.jsondata.jsondata.ID);
                            final String ID = infoBean.jsondata.jsondata.ID;
                            final String APPPASS = infoBean.jsondata.jsondata.IMEI;
                            // The raw response is cached under the URLs.LOGIN key.
                            CacheUtils.saveCache(act, URLs.LOGIN, result);
                            MyLog.showLog("3");
                            // commit writes the id synchronously, while the other fields use
                            // asynchronous apply.
                            sp.edit().putString("id", ID).commit();
                            MyLog.showLog("4");
                            sp.edit().putString("AppPass", APPPASS).apply();
                            sp.edit().putString("qianbaoPass", infoBean.jsondata.jsondata.PassMoney).apply();
                            sp.edit().putString("XingMing", infoBean.jsondata.jsondata.XingMing).apply();
                            sp.edit().putString("danshu", infoBean.jsondata.jsondata.OrderNum).apply();
                            sp.edit().putString("Sheng", infoBean.jsondata.jsondata.Sheng).apply();
                            sp.edit().putString("shi", infoBean.jsondata.jsondata.Shi).apply();
                            sp.edit().putString("xian", infoBean.jsondata.jsondata.Xian).apply();
                            sp.edit().putString("dizhi", infoBean.jsondata.jsondata.JiaTingDiZhi).apply();
                            // DingdanPingjiaActivity sets this flag back to false when the server
                            // returns code -2.
                            sp.edit().putBoolean("denglu", true).apply();
                            Intent intent = new Intent(DengluActivity.this, MainActivity2.class);
                            startActivity(intent);
                            // Finishing removes the login screen, so pressing back in
                            // MainActivity2 does not return here.
                            finish();
                            // 验证成功
                        }
                        MyLog.showLog("7");
                        // Codes other than 0 and -1 end with the overlay hidden and no message.
                        if (code.equals("-1")) {
                            msg = infoBean.msg;
                            MyUtils.showToast(act, msg);
                        }
                    }
                });

                break;
            case R.id.tv_wangjipwd:
                Intent intent1 = new Intent(this,WangjiMimaActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_zhuce:
                Intent intent3 = new Intent(this, ZhuceActivity.class);
                startActivity(intent3);
                break;
        }

    }

    // 解析json
    private void parseJson(String result) {
        // Stores the bean and its code in fields that onSuccess reads right after this call. Each
        // response overwrites both.
        Gson gson = new Gson();
        MyLog.showLog("1");
        infoBean = gson.fromJson(result, InfoBean.class);
        MyLog.showLog("2");
        code = infoBean.code;

        MyLog.showLog("code" + code);

    }


}
