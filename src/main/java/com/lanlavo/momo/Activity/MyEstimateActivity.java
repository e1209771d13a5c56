/*
 * Lists the member's reviews: init reads the saved credentials, filldata posts for the first page,
 * and the reply is parsed with Gson into PingjiaBean, whose code decides the outcome. Code "-2"
 * shows a blocking dialog that leads to DengluActivity, "-1" toasts the server message, and "0"
 * hands jsondata to MyAdapter, which draws one row per review with two star ratings and a link to
 * the order's detail page. The code, success and msg fields carry the parsed reply from parseJson
 * to the branches in onSuccess.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.PingjiaBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class MyEstimateActivity extends BaseActivity implements View.OnClickListener {
    private ImageView im_title_fanhui;
    private Activity act;
    private ListView lv_pingjia;
    private LinearLayout ll_loading;
    private TextView tv_loading;
    private ProgressBar progressBar;
    /**
     * Rows shown by MyAdapter; set only on a code "0" reply, before the adapter is attached, and
     * read by position in getView.
     */
    private List<PingjiaBean.Pingjia> pingjia;
    private MyAdapter adapter;
    private AlertDialog dialog;
    private SharedPreferences sp;
    /**
     * Last parsed reply; parseJson writes it together with code, success and msg, and onSuccess
     * reads them right after.
     */
    private PingjiaBean pingjiaBean;
    private String code;
    private String success;
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myestimate);
        init();
    }


    private void init() {
        // The same preferences file MainActivity2 opens; filldata reads the member ID and AppPass
        // from it.
        sp=getSharedPreferences("xxdj", Context.MODE_PRIVATE);
        act = this;
       im_title_fanhui= (ImageView) findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(this);
        lv_pingjia= (ListView) findViewById(R.id.lv_pingjia);
        ll_loading= (LinearLayout) findViewById(R.id.ll_loading);
       // Hidden here only to be shown again by filldata, which keeps it visible until the request
       // ends either way.
       ll_loading.setVisibility(View.GONE);
        filldata();

    }

    /**
     * Always asks for page 0 with a size of 10, and nothing here loads further pages.
     */
    private void filldata() {
        ll_loading.setVisibility(View.VISIBLE);
        String path = URLs.MYPINGJIALIST;
        String ID = sp.getString("id",null);
        MyLog.showLog("ID"+ID);
        String AppPass = sp.getString("AppPass",null);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("MemberId", ID);
        params.add("AppPass", AppPass);
        params.add("pageIndex", "0");
        params.add("pageSize", "10");//分页条数
        client.post(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Both handlers hide the loading bar first, so it does not stay up after any
                // reply.
                ll_loading.setVisibility(View.GONE);
                MyUtils.showToast(act,"联网失败，请检查网络连接");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                ll_loading.setVisibility(View.GONE);
                String jsonStr = new String(responseBody);
                MyLog.showLog(jsonStr);
                // A reply that is not JSON or has no code counts as a failed request.
                try {
                    parseJson(jsonStr);
                } catch (Exception e) {
                    code = null;
                }
                if (code == null) {
                    // Reuses the failure path with no error, giving the same hidden loader and
                    // network toast as a real failure.
                    onFailure(statusCode, headers, responseBody, null);
                    return;
                }
                // The dialog cannot be cancelled; tapping its button opens DengluActivity, clears
                // the saved denglu flag and closes this screen.
                if (code.equals("-2")){
                    AlertDialog.Builder adb = new AlertDialog.Builder(act);
                    adb.setCancelable(false);
                    dialog = adb.create();
                    View view = getLayoutInflater().inflate(R.layout.dialog_yichang, null);
                    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(act,
                                    DengluActivity.class);
                            startActivity(intent);
                            sp.edit().putBoolean("denglu",false).commit();
                            finish();
                        }
                    });
                    // Zero spacing so the custom layout fills the dialog.
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();
                    return;
                }else if (code.equals("-1")){
                    MyUtils.showToast(act,msg);
                    return;
                }else if (code.equals("0")){
                   pingjia=pingjiaBean.jsondata;
                    adapter=new MyAdapter();
                    lv_pingjia.setAdapter(adapter);
                }
            }

            // Gson maps the reply's fields onto PingjiaBean; a malformed body throws, which the
            // caller turns into a null code.
            private void parseJson(String jsonStr) {
                Gson gson=new Gson();
                pingjiaBean=gson.fromJson(jsonStr,PingjiaBean.class);
                code=pingjiaBean.code;
                success=pingjiaBean.success;
                msg=pingjiaBean.msg;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.im_title_fanhui:
                finish();
                break;
        }

    }
    /**
     * Caches a row's six views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder{
        public TextView tv_id;
        public TextView tv_xiangqiang;
        public ImageView iv_shangpingfen;
        public TextView tv_shangpingjia;
        public ImageView iv_shipingfen;
        public TextView tv_shipingjia;
    }
    /**
     * Backed directly by pingjia; getView reads entries by position rather than through getItem,
     * which returns null.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return pingjia.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
           ViewHolder holder;
            if (convertView==null){
                holder=new ViewHolder();
                // Inflated with no parent; the holder is stored as the tag so a recycled view
                // skips these lookups.
                convertView=getLayoutInflater().inflate(R.layout.list_pingjia,null);
                holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
                holder.iv_shangpingfen = (ImageView) convertView.findViewById(R.id.iv_shangpingfen);
                holder.tv_shangpingjia = (TextView) convertView.findViewById(R.id.tv_shangpingjia);
                holder.iv_shipingfen = (ImageView) convertView.findViewById(R.id.iv_shipingfen);
                holder.tv_shipingjia = (TextView) convertView.findViewById(R.id.tv_shipingjia);
                holder.tv_xiangqiang= (TextView) convertView.findViewById(R.id.tv_xiangqiang);
                convertView.setTag(holder);
            }else{
                holder= (ViewHolder) convertView.getTag();
            }
            // The order ID shown here is the same value the detail link uses.
            holder.tv_id.setText(pingjia.get(position).ID);
            holder.tv_shipingjia.setText(pingjia.get(position).ShiFuPingJia);
            int ishangpingfen = pingjia.get(position).ShangHuPingFen;
            int ishipingfen = pingjia.get(position).ShiFuPingFen;
            // Captured on each bind, so a recycled row's link opens the order it now shows, not
            // the one it held before.
            String  OrderID = pingjia.get(position).ID;
            holder.tv_xiangqiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent=new Intent(act, DanxiangqingActivity.class);
                    // The detail URL is VEBVIEW with the order ID appended, e.g. ID 123 gives
                    // VEBVIEW followed by 123; the photo flag is sent as the string "false", not a
                    // boolean.
                    intent.putExtra("Url",URLs.VEBVIEW+OrderID);
                    //是否是拍照单
                    intent.putExtra("bt_upLoad_photo","false");
                    intent.putExtra("KeHu_Tel","");
                    startActivity(intent);
                }
            });
            // A score of 0 means no review yet, and the placeholder is shown in grey; a review gets the
            // layout's text colour back, as the row may be a recycled grey one.
            if (ishangpingfen==0){
                holder.tv_shangpingjia.setText("商户尚未评价");
                holder.tv_shangpingjia.setTextColor(0xff999999);
            }else{
                holder.tv_shangpingjia.setText(pingjia.get(position).ShangHuPingJia);
                holder.tv_shangpingjia.setTextColor(0xff333333);
            }
            if (ishipingfen==0){
                holder.tv_shipingjia.setText("客户尚未评价");
                holder.tv_shipingjia.setTextColor(0xff999999);
            }else{
                holder.tv_shipingjia.setText(pingjia.get(position).ShiFuPingJia);
                holder.tv_shipingjia.setTextColor(0xff333333);
            }
            // Scores 1 to 5 pick the matching star image; 0 and anything outside that range, e.g.
            // 7 or -1, show the same image as 0.
            switch (ishangpingfen){
                case 0:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.lingxing);
                    break;
                case 1:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.yixing);
                    break;
                case 2:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.erxing);
                    break;
                case 3:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.sanxing);
                    break;
                case 4:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.sixing);
                    break;
                case 5:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.wuxing);
                    break;
                default:
                    holder.iv_shangpingfen.setBackgroundResource(R.drawable.lingxing);
                    break;

            }
            // Same mapping for the ShiFu score.
            switch (ishipingfen){
                case 0:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.lingxing);
                    break;
                case 1:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.yixing);
                    break;
                case 2:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.erxing);
                    break;
                case 3:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.sanxing);
                    break;
                case 4:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.sixing);
                    break;
                case 5:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.wuxing);
                    break;
                default:
                    holder.iv_shipingfen.setBackgroundResource(R.drawable.lingxing);
                    break;
            }
            return convertView;
        }
    }
}
