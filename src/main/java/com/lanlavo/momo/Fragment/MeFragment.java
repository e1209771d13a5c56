/*
 * Shows the user profile page. On every resume it reads the cached login response stored under
 * URLs.LOGIN, parses it with Gson into InfoBean, and copies the fields into member strings and
 * SharedPreferences. It then fills in the name, phone, service count and avatar. onClick routes
 * the rows to other activities, runs an update check, or logs out by clearing the "denglu" flag
 * and closing all activities. init must run in onCreateView before onResume, because onResume and
 * onClick use act.
 */
package com.lanlavo.momo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MimaGuanliActivity;
import com.lanlavo.momo.Activity.MyInfoActivity;
import com.lanlavo.momo.Activity.TuiJianActivity;
import com.lanlavo.momo.Activity.YiJianActivity;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.ChenkUpdateUtil;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

public class MeFragment extends BaseFragment {
    Context mcontext;
    @ViewInject(R.id.tv_xingming)
    private TextView tv_xingming;
    @ViewInject(R.id.tv_telnum)
    private TextView tv_telnum;
    @ViewInject(R.id.im_touxiang)
    private ImageView im_touxiang;
    private RelativeLayout rl_yijian, rl_banben, rl_tuijian, rl_mima, rl_quyu,rl_gongzhong;
    @ViewInject(R.id.tv_cishu)
    private TextView tv_danshu;
    private TextView tv_banben;
    private String VersionCode;
    private String fileName;
    Bitmap jjBitmap = null;
    private SharedPreferences sp;
    /**
     * Assigned by a cast in init, so the fragment only works inside a MainActivity2 host; any
     * other host throws ClassCastException.
     */
    private MainActivity2 act;
    private String Sheng;
    private String Shi;
    private String Xianqu;
    private String OrderNum;
    private String XingMing;
    private String jinji_num;
    private String qq;
    private String weixin;
    private String GongZhong;
    private String Tel;
    private String Face;
    private Button bt_tuichu;

    

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
    	super.onCreateView(savedInstanceState);
        setContentView(this, R.layout.frag_me);

        sp = getActivity().getSharedPreferences("xxdj", Context.MODE_PRIVATE);
        init();

    }


    @Override
    public void onResume() {
        super.onResume();
        // With no cached login JSON nothing on screen is updated, and the profile fields keep
        // their earlier values.
        String cacheJson = CacheUtils.readCache(act, URLs.LOGIN);
        if (!TextUtils.isEmpty(cacheJson)) {
        	// parseJson must run before the setText calls below, because they read the fields it
        	// fills in.
        	parseJson(cacheJson);
        	// The service count is read again through InfoUtil from the raw JSON, not taken from
        	// the OrderNum field set in parseJson.
        	tv_danshu.setText("服务次数 "+ new InfoUtil(cacheJson).getString("OrderNum")+" 单");
        	tv_xingming.setText(XingMing);
        	tv_telnum.setText(Tel);
        	// An avatar value starting with "http" is shown as-is, but only when MyApplication's
        	// login object also has a non-empty face. Any other non-empty value is treated as
        	// relative and prefixed with URLs.HOST. An empty value leaves the image unchanged.
        	if(!TextUtils.isEmpty(Face)){
        		if(Face.startsWith("http")){
        			if(!TextUtils.isEmpty(MyApplication.getInstance().getLogin().getFace())){
        				MyApplication.getBitmapUtilsInstance().display(im_touxiang, Face);
        			}
        		}else{
        			// 相对路径的头像拼接服务器地址
        			MyApplication.getBitmapUtilsInstance().display(im_touxiang, URLs.HOST + Face);
        		}
        	}

        }

    }
    
    private void parseJson(String cacheJson) {
	   	 	Gson gson = new Gson();
				// The profile sits two levels deep under jsondata; if either level is absent from
				// the JSON, Gson leaves it null and the reads below throw NullPointerException.
				InfoBean infoBean = gson.fromJson(cacheJson, InfoBean.class);
				XingMing = infoBean.jsondata.jsondata.XingMing;

				jinji_num = infoBean.jsondata.jsondata.JinJi_Tel;
				qq = infoBean.jsondata.jsondata.QQ;
				weixin = infoBean.jsondata.jsondata.WeiXin;
				GongZhong = infoBean.jsondata.jsondata.GongZhong;
				Tel = infoBean.jsondata.jsondata.Tel;
				Face = infoBean.jsondata.jsondata.Face;
				 Sheng = infoBean.jsondata.jsondata.Sheng;
				 Shi = infoBean.jsondata.jsondata.Shi;
				 Xianqu = infoBean.jsondata.jsondata.Xian;
				OrderNum = infoBean.jsondata.jsondata.OrderNum;
		
				// Each value gets its own editor and apply(), which writes to disk asynchronously.
				// Readers must use these exact keys: "shi" and "xian" are lowercase, and PassMoney
				// is stored only as "qianbaoPass", not in a field.
				sp.edit().putString("XingMing", XingMing)
						.apply();
				sp.edit().putString("jinji_num", jinji_num)
						.apply();
				sp.edit().putString("qq", qq).apply();
				sp.edit().putString("weixin", weixin)
						.apply();
				sp.edit().putString("GongZhong", GongZhong)
				.apply();
				sp.edit().putString("Tel", Tel)
				.apply();
				sp.edit().putString("Sheng", Sheng)
					.apply();
				sp.edit().putString("shi", Shi).apply();
				sp.edit().putString("xian", Xianqu)
						.apply();
				sp.edit().putString("Face", Face)
				.apply();
				sp.edit().putString("qianbaoPass", infoBean.jsondata.jsondata.PassMoney)
				.apply();

		

	}



    private void init() {
        act = (MainActivity2) getActivity();
        tv_banben = (TextView) findViewById(R.id.tv_banben);
        // The version label is set once, at view creation.
        VersionCode = MyUtils.getVersionCode(act);
        tv_banben.setText("版本" + VersionCode);

    }

    @Override
    @OnClick({R.id.rl_xhzl, R.id.rl_tuijian, R.id.rl_mima, R.id.rl_yijian, R.id.rl_banben, R.id.bt_tuichu})
    public void onClick(View v) {
    	// The base class handler runs before the routing below.
    	super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_xhzl:
                // Only these four values are passed; they are null if onResume has not yet found a
                // cached login.
                Intent intent = new Intent(act, MyInfoActivity.class);
                intent.putExtra("XingMing", XingMing);
                intent.putExtra("jinji_num", jinji_num);
                intent.putExtra("qq", qq);
                intent.putExtra("weixin", weixin);
                startActivity(intent);
                break;
            case R.id.rl_yijian:
                startActivity(new Intent(getActivity(), YiJianActivity.class));
                break;

            case R.id.rl_banben:
                MyUtils.showToast(act, "正在检测,请稍等...");
                // The update check starts right after the "please wait" toast is shown.
                ChenkUpdateUtil chenkUpdateUtil = new ChenkUpdateUtil(act, true);
                chenkUpdateUtil.checkUpdata();
                break;
            case R.id.rl_tuijian:
                startActivity(new Intent(getActivity(), TuiJianActivity.class));
                break;
            case R.id.rl_mima:
                startActivity(new Intent(getActivity(), MimaGuanliActivity.class));
                break;

            case R.id.bt_tuichu:
            		// commit() writes synchronously, so the false "denglu" flag is on disk before
            		// the login screen opens and the activities are finished.
            		sp.edit().putBoolean("denglu", false).commit();
            		startActivity(new Intent(getActivity(), DengluActivity.class));    
            	AppManager.getAppManager().finishAllActivity();           
                break;

        }


    }

}
