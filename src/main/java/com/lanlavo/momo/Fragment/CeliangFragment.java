/*
 * Fetches a list of orders from URLs.QIANGDANORDERLIST each time the fragment resumes and shows
 * them as rows, using the member id and AppPass kept in the "xxdj" preferences and this fragment's
 * own OrderType literal. parseJson reads the JSON reply into shared fields that onSuccess then
 * branches on: code 0 fills the list, -1 shows the reply's msg as a toast, and -2 opens a blocking
 * dialog leading to DengluActivity. A failed request, or a reply that cannot be parsed, shows a
 * network-error toast. Each row's accept text opens DingdanxiangqingActivity for that order.
 */
package com.lanlavo.momo.Fragment;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.DingdanxiangqingActivity;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.List;

import org.apache.http.Header;

public class CeliangFragment extends ListFragment {
    /**
     * Rows of the last reply whose code was 0; the adapter reads from here, and each successful
     * reload replaces it.
     */
    private List<DingdanBean.Dingdan> dingdan;
    /**
     * Written by parseJson and read by onSuccess immediately afterwards; code is forced to null
     * when parsing throws.
     */
    private String msg,code,success;
    private DingdanBean dingdanBean;
    /**
     * Created in onCreateView but attached only once dingdan has been assigned, so getCount is
     * never asked before a list exists.
     */
    private AnimalListAdapter adapter = null;
    /**
     * Shown while a request is running and hidden as soon as any reply or failure arrives;
     * messages go to toasts instead of this panel.
     */
    private LinearLayout ll_loading;
    /**
     * Opened in onCreateView, which runs before onResume and therefore before newworking reads
     * from it.
     */
    private SharedPreferences sp;
    private AlertDialog dialog;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sp = this.getActivity().getSharedPreferences("xxdj",Context.MODE_PRIVATE);
        View v = inflater.inflate(R.layout.tab_first, container, false);
        ll_loading=(LinearLayout) v.findViewById(R.id.ll_loading);
        ll_loading.setVisibility(View.GONE);
        sp.getString("CeliangFragment",null);
        adapter = new AnimalListAdapter(getActivity());
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the order details screen shows a fresh list.
        newworking();
    }
    /**
     * Each call builds its own client. Overlapping calls each write the shared fields, so the
     * reply that arrives last decides what is shown.
     */
    private void newworking() {
        ll_loading.setVisibility(View.VISIBLE);
        String ID=sp.getString("id",null);
        MyLog.showLog("ID"+ID);
        String AppPass=sp.getString("AppPass",null);
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("MemberId",ID);
        params.add("AppPass",AppPass);
        params.add("OrderType","测量订单");
        // Paging is fixed: index 0 with up to 100 rows per request.
        params.add("pageIndex","0");
        params.add("pageSize","100");
        client.post(URLs.QIANGDANORDERLIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failure that arrives after the fragment has left its activity is dropped,
                // since the toast needs an activity.
                if (getActivity() == null) return;	// 已离开此界面
                ll_loading.setVisibility(View.GONE);
                MyUtils.showToast(getActivity(), "联网失败，请检查网络连接");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (getActivity() == null) return;	// 已离开此界面
                // Hidden before parsing, so every outcome ends with the panel gone, including a
                // code that matches no branch below.
                ll_loading.setVisibility(View.GONE);
                String jsonStr=new String(responseBody);
                MyLog.showLog(jsonStr);
                // Must run before the code checks, because it sets code, msg and dingdanBean.
                // A reply that is not JSON or has no code counts as a failed request.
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
                    // -1 shows the server's own message text rather than a fixed string.
                    MyUtils.showToast(getActivity(), msg);
                }else if(code.equals("0")){
                    // Replacing the list and setting the same adapter again makes the ListView ask
                    // getCount again and rebuild every row.
                    dingdan = dingdanBean.jsondata;
                    CeliangFragment.this.setListAdapter(adapter);
                }
            }
        });
    }

    private void parseJson(String jsonStr) {
        Gson gson=new Gson();
        // Gson returns null for an empty body, so the next line throws NullPointerException, which
        // onSuccess catches and treats as a failed request.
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
         * Reached only after setListAdapter, which runs after dingdan has been assigned.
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
            // When a row is recycled, the holder stored in the view's tag is reused instead of
            // calling findViewById again. Every text is rewritten below, so nothing from the
            // earlier row remains.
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
            // OrderID and KeHu_Tel are captured as final locals, so the click listener keeps this
            // row's values even after dingdan is replaced.
            final String OrderID=dingdan.get(position).ID;
            String id=dingdan.get(position).ID;
            String DiZhi=dingdan.get(position).DiZhi;
            String JinEr=dingdan.get(position).JinEr;
            String AddTime=dingdan.get(position).AddTime;
            String orderType=dingdan.get(position).OrderType;
            String payStatus=dingdan.get(position).PayStatus;
            String OrderPinLei=dingdan.get(position).OrderPinLei;
            final String KeHu_Tel=dingdan.get(position).KeHu_Tel;
            //设置TextView显示的内容，即我们存放在动态数组中的数据
            holder.tv_fabutime.setText("发布时间");
            holder.tv_time.setText(AddTime);
            holder.tv_d_neirong.setText("订单类型");
            holder.tv_neirong.setText(OrderPinLei);
            holder.tv_d_dizhi.setText("施工地址");
            holder.tv_anzhuangdizhi.setText(DiZhi);
            holder.tv_d_dingjia.setText("订单报价");
            holder.tv_jiage.setText(JinEr);
            holder.tv_qiangdan.setText("接受订单");
            // A new listener is set on every bind, so a recycled row opens the order it now shows.
            holder.tv_qiangdan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(),DingdanxiangqingActivity.class);
                    Bundle bundle=new Bundle();
                    intent.putExtra("OrderID",OrderID);
                    // Unlike AnzhuangFragment, this sends an "ok" extra of "no" and no OrderType
                    // extra.
                    intent.putExtra("ok","no");
                    intent.putExtra("KeHu_Tel",KeHu_Tel);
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
}
