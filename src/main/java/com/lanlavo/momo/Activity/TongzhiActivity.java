/*
 * Loads one page of notices from the server when the screen opens and lists them, each row showing
 * a title and a time. getTongzhi posts the request, and parseJson turns the reply into tongzhiBean
 * plus the code, success and msg fields. The response handler then branches on code, and only code
 * "0" fills tongzhi and attaches MyAdapter. The adapter and the item click listener both index
 * into tongzhi, so they depend on a successful reply having set it. Tapping a row opens that
 * notice's page in Url2Activity.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.TongZhiBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

/**
 * Shows the first page of notices from the server; tapping a notice opens it in Url2Activity.
 */
public class TongzhiActivity extends BaseActivity implements View.OnClickListener {

    private ImageView im_title_fanhui;
    ListView lv_tongzhi;
    TongZhiBean tongzhiBean;
    /**
     * Notices from the last successful reply. Adapter rows and click positions index this list in
     * the same order, so ListView position n is element n here.
     */
    List<TongZhiBean.Tongzhi> tongzhi;
    private LinearLayout ll_loading;
    private Activity act;
    private Context mContext;
    private SharedPreferences sp;
    /**
     * Written by parseJson and read straight after it in onSuccess. A null value means the reply
     * could not be parsed into a TongZhiBean.
     */
    private String code;
    private String success;
    private String msg;
    private AlertDialog dialog;
    public MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tongzhi);
        mContext = this;
        // init must run first, because getTongzhi shows ll_loading and the response handler uses
        // act and sp, all of which init assigns.
        init();
        getTongzhi();
    }

    /**
     * 联网获取通知
     */
    private void getTongzhi() {
        // The overlay stays visible until a callback hides it, which is why both onFailure and
        // onSuccess begin by hiding it.
        ll_loading.setVisibility(View.VISIBLE);
        String path = URLs.GETMSGITEM;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Asks for page 0 with a page size of 30; this screen never requests later pages.
        params.add("pageIndex","0");
        params.add("pageSize","30");
        client.post(path, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                ll_loading.setVisibility(View.GONE);
                MyUtils.showToast(act, "联网失败，请检查网络连接");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ll_loading.setVisibility(View.GONE);
                // Decoded with the platform default charset, logged, then parsed into the fields
                // checked below.
                String jsonStr = new String(responseBody);
                MyLog.showLog(jsonStr);
                parseJson(jsonStr);
                // Code "-2" forces a fresh login, "-1" shows the server's message, and "0" carries
                // the notice list. A reply without a code is taken as a failed request.
                if (code == null) {
                    MyUtils.showToast(act, "联网失败，请检查网络连接");
                } else if (code.equals("-2")) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(act);
                    // Not cancellable, so back or an outside tap cannot dismiss it. The only way
                    // out is bt_ok, which sends the user to log in again.
                    adb.setCancelable(false);
                    dialog = adb.create();
                    View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
                    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
                    bt_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(act, DengluActivity.class);
                            startActivity(intent);
                            // Clearing the stored denglu flag marks the user as logged out before
                            // this screen finishes.
                            sp.edit().putBoolean("denglu", false).commit();
                            finish();
                        }
                    });
                    // Zero spacing on all four sides places the inflated dialog_yichang layout
                    // without the dialog's default padding.
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();
                } else if (code.equals("-1")) {
                    MyUtils.showToast(act, msg);
                } else if (code.equals("0")) {
                    tongzhi = tongzhiBean.getJsondata();
                    // A new adapter is attached on every successful reply and reads the tongzhi
                    // list that was just replaced.
                    adapter = new MyAdapter();
                    lv_tongzhi.setAdapter(adapter);
                }
            }
        });

    }

    /**
     * Stores its results in fields instead of returning them. Either code, success and msg are all
     * taken from the parsed bean, or only code is reset to null. For example, an HTML error page
     * makes Gson throw JsonSyntaxException, tongzhiBean becomes null, and onSuccess shows the
     * network toast.
     */
    private void parseJson(String jsonStr) {
        Gson gson = new Gson();
        try {
            tongzhiBean = gson.fromJson(jsonStr, TongZhiBean.class);
        } catch (JsonSyntaxException e) {
            tongzhiBean = null;
        }
        if (tongzhiBean == null) {
            // 空或非JSON的回复（如错误页）没有code
            code = null;
            return;
        }
        code = tongzhiBean.getCode();
        success = tongzhiBean.getSuccess();
        msg = tongzhiBean.getMsg();
    }

    private void init() {
        // Same preferences file that TuiJianActivity uses, holding the stored member id and the
        // denglu login flag.
        sp = getSharedPreferences("xxdj", Activity.MODE_PRIVATE);
        act = this;
        im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
        lv_tongzhi = (ListView) findViewById(R.id.lv_tongzhi);
        im_title_fanhui.setOnClickListener(this);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        lv_tongzhi.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String ID = sp.getString("id",null);
                // For a notice with ID 7 and a stored id of 42, the url is
                // SHOWMSG?ID=7&shifuID=42, opened with the title 通知. If no id is stored, getString
                // returns null and string concatenation writes the text null.
                startActivity(new Intent(act,Url2Activity.class).putExtra("title","通知").putExtra("url",URLs.SHOWMSG+"?ID="+tongzhi.get(position).getID()+"&shifuID="+ID));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_title_fanhui:
                finish();
                break;
        }
    }

    /**
     * Supplies rows to lv_tongzhi. getView inflates item_tongzhi only when no old row is passed
     * in; otherwise it reuses the ViewHolder kept in the row's tag.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is only created after tongzhi has been assigned, so this is the size of
            // that list.
            return tongzhi.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            if (convertView == null) {
                h = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_tongzhi, null);
                h.tv_title = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_title);
                h.tv_time = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_time);
                h.tv_info = (TextView) convertView.findViewById(R.id.tv_item_tongzhi_info);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            h.tv_title.setText(tongzhi.get(position).getTitle());
            h.tv_time.setText(tongzhi.get(position).getAddTime());
            return convertView;
        }


    }

}
