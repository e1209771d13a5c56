/*
 * Fetches a list of orders from URLs.QIANGDANORDERLIST and shows them as rows, using the member id
 * and AppPass kept in the "xxdj" preferences and this fragment's own OrderType literal. Each
 * resume posts the request, and parseJson fills shared fields that onSuccess then branches on:
 * code 0 fills the list, -1 shows the reply's message, and -2 opens a blocking dialog leading to
 * DengluActivity. A 10-second CountDownTimer, started in onResume and cancelled in onPause,
 * triggers one further reload. Tapping a row's accept text opens DingdanxiangqingActivity for that
 * order.
 */
package com.lanlavo.momo.Fragment;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.DingdanxiangqingActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class AnzhuangFragment extends ListFragment {
    /**
     * Rows of the last reply whose code was 0; the adapter reads its count and row contents from
     * here, and each successful reload replaces it.
     */
    private List<DingdanBean.Dingdan> dingdan;
    /**
     * Set by parseJson from the latest reply, and read by onSuccess right after parsing; code is
     * forced to null when parsing throws.
     */
    private String msg,code,success;
    private DingdanBean dingdanBean;
    /**
     * Created once in onCreateView but attached only after dingdan has been assigned, so getCount
     * is not called before a list exists.
     */
    private AnimalListAdapter adapter = null;
    private SharedPreferences sp;
    /**
     * Has the value 0, the same as Context.MODE_PRIVATE, and is passed as the preferences mode in
     * onCreate.
     */
    public static final int MODE_PRIVATE = 0;
    /**
     * fillData shows the loading panel; code 0 or -2 hides it, while a failure or code -1 keeps it
     * visible and swaps the spinner for a text message.
     */
    private LinearLayout ll_loading;
    private ProgressBar progressBar;
    private TextView tv_loading;
    public static final int pageSize = 100;
    private int pageIndex = 1;
    private boolean hasMoreData = true;
    private boolean isUpdate = true;
    private AlertDialog dialog;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onCreateView and fillData read id and AppPass from it.
        sp = this.getActivity().getSharedPreferences("xxdj",MODE_PRIVATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_first, container, false);
        ViewUtils.inject(v);
        ll_loading=(LinearLayout) v.findViewById(R.id.ll_loading);
        tv_loading=(TextView) v.findViewById(R.id.tv_loading);
        progressBar=(ProgressBar) v.findViewById(R.id.progressBar);
        ll_loading.setVisibility(View.GONE);
        sp.getString("AnzhuangFragment",null);
        adapter = new AnimalListAdapter(getActivity());
        //启动计数器
        time= new TimeCount(10000, 1000);//构造CountDownTimer对象
        return v;
    }
    /**
     * Created in onCreateView, which runs before onResume starts it. With 10000 ms in total and
     * 1000 ms ticks, and work only in onFinish, one reload fires 10 s after each resume unless
     * onPause or a code -2 reply cancels the timer first.
     */
    private TimeCount time;
    //重写 onResume（）方法 ，同时要记得启动计数器，否则定时器就无法启动了
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only on first creation.
        fillData();
        time.start();//开始计时
    }
    @Override
    public void onPause() {
        super.onPause();
        time.cancel();//取消
    }

    /**
     * Called from onResume and from the timer's onFinish, each time with a new client. The
     * callbacks write the shared fields and views, so if requests overlap, the reply that arrives
     * last decides what is shown.
     */
    private void fillData() {
        ll_loading.setVisibility(View.VISIBLE);
        final String path= URLs.QIANGDANORDERLIST;
        String ID=sp.getString("id",null);
        MyLog.showLog("ID"+ID);
        String AppPass=sp.getString("AppPass",null);
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("MemberId",ID);
        params.add("AppPass",AppPass);
        // The OrderType literal is what sets this list apart from CeliangFragment, which sends the
        // same request with a different type; pageIndex and pageSize go as the fixed strings "0"
        // and "100".
        params.add("OrderType","安装订单");
        params.add("pageIndex","0");
        params.add("pageSize","100");
        client.post(path, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Leaves ll_loading visible and replaces the spinner with the error text, so the
                // panel itself becomes the message.
                progressBar.setVisibility(View.GONE);
                tv_loading.setText("联网失败，请检查网络连接");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;	// 已离开此界面
                String jsonStr=new String(responseBody);
                MyLog.showLog(jsonStr);
                // Must run first, because it sets code, msg and dingdanBean, which the branches
                // below read. A reply that is not JSON or has no code counts as a failed request.
                try {
                    parseJson(jsonStr);
                } catch (Exception e) {
                    code = null;
                }
                if(code == null){
                    onFailure(statusCode, headers, responseBody, null);
                    return;
                }
                // -2 shows a dialog that cannot be cancelled; its button is the only way out, and
                // it opens DengluActivity and stores denglu=false.
                if(code.equals("-2")){
                    ll_loading.setVisibility(View.GONE);
                    // 不再定时刷新, 否则 10 秒后又叠一个提示
                    time.cancel();
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setCancelable(false);
                    dialog = adb.create();
                    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_yichang, null);
                    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), DengluActivity.class);
                            startActivity(intent);
                            // commit() writes synchronously, before onClick returns.
                            sp.edit().putBoolean("denglu",false).commit();

                        }
                    });
                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();
                }else if(code.equals("-1")){
                    // Keeps the panel and shows the server's msg in place of the spinner. Any code
                    // other than -2, -1 or 0 matches no branch and leaves the spinner running
                    // until the next reload.
                    progressBar.setVisibility(View.GONE);
                    tv_loading.setText(msg);
                }else if(code.equals("0")){
                    ll_loading.setVisibility(View.GONE);
                    // Replacing the list and setting the same adapter again makes the ListView ask
                    // getCount again and rebuild every row.
                    dingdan = dingdanBean.jsondata;
                    AnzhuangFragment.this.setListAdapter(adapter);
                }
            }
        });
    }

    public void nowState(int a){

    }

    private void parseJson(String jsonStr) {
        Gson gson=new Gson();
        // Gson returns null for an empty body, so the next line then throws NullPointerException,
        // which onSuccess catches like any other parse error.
        dingdanBean=gson.fromJson(jsonStr, DingdanBean.class);
        code=dingdanBean.code;
        success=dingdanBean.success;
        msg=dingdanBean.msg;
    }



    public class AnimalListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public AnimalListAdapter(Context context) {
            //根据context上下文加载布局
            this.mInflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Called only after setListAdapter, which runs after dingdan has been assigned.
         */
        @Override
        public int getCount() {
            //How many items are in the data set represented by this Adapter.
            //在此适配器中所代表的数据集中的条目数
            return dingdan.size();
        }

        @Override
        public Object getItem(int position) {
            // 获取数据集中与指定索引对应的数据项
            return null;
        }

        /**
         * The row position doubles as the row id.
         */
        @Override
        public long getItemId(int position) {
            //Get the row id associated with the specified position in the list.
            //获取在列表中与指定索引对应的行id
            return position;
        }

        //Get a View that displays the data at the specified position in the data set.
        //获取一个在数据集中指定索引的视图来显示数据
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // When the ListView recycles a row, the holder stored in the view's tag is reused,
            // which avoids repeated findViewById calls. Every field is rewritten below, so no text
            // from the earlier row survives.
            final ViewHolder holder;
            //如果缓存convertView为空，则需要创建View
            if(convertView == null) {
                holder = new ViewHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.list_qiandan, null);
                holder.tv_fabutime = (TextView)convertView.findViewById(R.id.tv_fabutime);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
                holder.tv_d_neirong = (TextView)convertView.findViewById(R.id.tv_d_neirong);
                holder.tv_neirong = (TextView)convertView.findViewById(R.id.tv_neirong);
                holder.tv_d_dizhi = (TextView)convertView.findViewById(R.id.tv_d_dizhi);
                holder.tv_anzhuangdizhi = (TextView)convertView.findViewById(R.id.tv_anzhuangdizhi);
                holder.tv_d_dingjia = (TextView)convertView.findViewById(R.id.tv_d_dingjia);
                holder.tv_jiage = (TextView)convertView.findViewById(R.id.tv_jiage);
                holder.tv_qiangdan = (TextView)convertView.findViewById(R.id.tv_qiangdan);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            //设置TextView显示的内容，即我们存放在动态数组中的数据
            holder.tv_fabutime.setText("发布时间");
            holder.tv_time.setText(dingdan.get(position).AddTime);
            holder.tv_d_neirong.setText("订单类型");
            holder.tv_neirong.setText(dingdan.get(position).OrderPinLei);
            holder.tv_d_dizhi.setText("施工地址");
            holder.tv_anzhuangdizhi.setText(dingdan.get(position).DiZhi);
            holder.tv_d_dingjia.setText("订单报价");
            holder.tv_jiage.setText(dingdan.get(position).JinEr);
            holder.tv_qiangdan.setText("接受订单");
            // ID and KeHu_Tel are captured at bind time, while OrderType is read from dingdan when
            // the click happens, from whichever list is current then.
            final String OrderID=dingdan.get(position).ID;
            final String KeHu_Tel=dingdan.get(position).KeHu_Tel;
            // A fresh listener is set on every bind, so a recycled row opens the order it now
            // shows.
            holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),DingdanxiangqingActivity.class);
                    intent.putExtra("OrderID",OrderID);
                    intent.putExtra("KeHu_Tel",KeHu_Tel);
                    intent.putExtra("OrderType",dingdan.get(position).OrderType);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }
    /**
     * Holds one row's text views and is stored as the row view's tag.
     */
    class ViewHolder {
        public TextView tv_fabutime;
        public TextView tv_time;
        public TextView tv_d_neirong;
        public TextView tv_neirong;
        public TextView tv_d_dizhi;
        public TextView tv_anzhuangdizhi;
        public TextView tv_d_dingjia;
        public TextView tv_jiage;
        public TextView tv_qiangdan;
    }

    //实现CountDownTimer这个抽象类，重写里面的两个方法onTick （）每计时一个单位会执行的方法，
    //onFinish()这个方法是当计时结束了会执行的方法
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        /**
         * Nothing happens per tick; only the end of the countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // Reloads once. The timer is not restarted here, so the next automatic reload waits
            // for another onResume.
            fillData();
        }
    }
}
