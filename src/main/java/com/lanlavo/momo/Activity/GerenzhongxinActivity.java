/*
 * Shows the signed-in user's profile screen from the cached login response and sends taps on its
 * rows to other screens. onCreate opens the shared preferences and binds the views. Each onResume
 * runs parseJson on the cached JSON, which fills the profile fields and writes them into
 * preferences, and then shows the name, phone and order count. The avatar is decoded from the file
 * path saved in preferences. downloadFile fetches a new one when the stored "touxiangtel" number
 * differs from the current Tel, then saves it and records its path and number. toRoundBitmap clips
 * every avatar to a circle before it is shown.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.lanlavo.momo.R;
import com.lanlavo.momo.bean.InfoBean;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.ChenkUpdateUtil;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;

/**
 * 个人中心---我的界面
 */
public class GerenzhongxinActivity extends BaseActivity implements View.OnClickListener{

	private ImageView im_gerenzhongxin_fanhui;
	private ImageView im_touxiang;
	private ImageView im_myinfo;			//编辑个人信息按钮
	private RelativeLayout rl_quyu;
	private RelativeLayout rl_gongzhong;
	private RelativeLayout rl_mima;
	private RelativeLayout rl_tuijian;
	private RelativeLayout rl_yijian;
	private RelativeLayout rl_banben;
	private TextView tv_xingming;
	private TextView tv_danshu;
	private TextView tv_telnum;
	private TextView tv_cishu;
	private TextView tv_banben;
	private Button  bt_tuichu;					//退出登陆按钮
	private Activity act;
	/**
	 * Profile values that parseJson copies from the cached login JSON. They stay null until an
	 * onResume finds a non-empty cache. XingMing, jinji_num, qq and weixin are passed on to
	 * MyInfoActivity.
	 */
	private String XingMing;
	private String jinji_num;
	private String qq;
	private String weixin;
	private String GongZhong;
	private String Tel;
	private String Face;
	private String Sheng;
	private String Shi;
	private String Xianqu;
	private String OrderNum;
	/**
	 * Absolute path of the last saved avatar JPEG. onResume reads it from the "fileName"
	 * preference, and downloadFile writes it there.
	 */
	private String fileName;
	private String VersionCode;
	/**
	 * The "xxdj" preferences, which JinjiActivity and KalistActivity also open. They hold the
	 * profile fields, the avatar path and number, and the login flag.
	 */
	private SharedPreferences sp;
	
	/**
	 * Last avatar bitmap shown, already rounded; each decode replaces it.
	 */
	Bitmap jjBitmap = null;
	Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenzhongxin);
		mcontext = this;
		// Must be set before onResume, which reads and writes it through parseJson and the avatar
		// checks.
		sp = getSharedPreferences("xxdj", Context.MODE_PRIVATE);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// act is set in init(), which onCreate() runs before any onResume(). Every resume
		// re-parses the cache and rewrites the prefs keys from it; MyInfoActivity keeps the
		// cache up to date with what it saves.
		String cacheJson = CacheUtils.readCache(act, URLs.LOGIN);
		if(!TextUtils.isEmpty(cacheJson)){
			parseJson(cacheJson);
			// OrderNum is read again from the JSON through InfoUtil rather than from the field
			// parseJson filled. For example, a value of 12 shows as 服务次数 12 单.
			tv_danshu.setText("服务次数 "+new InfoUtil(cacheJson).getString("OrderNum")+" 单");
			tv_xingming.setText(XingMing);
			tv_telnum.setText(Tel);
			//设置头像
			fileName = sp.getString("fileName", null);
			if(!TextUtils.isEmpty(fileName)){
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// inSampleSize 2 decodes at half width and half height, so an 800x600 file becomes
				// a 400x300 bitmap with a quarter of the pixels.
				opts.inSampleSize = 2;
				File file = new File(fileName);
				// The avatar saved on disk is shown right away. The network fetch below runs until
				// an avatar for this phone number has been saved.
				if(file.exists()){
					jjBitmap = BitmapFactory.decodeFile(fileName,opts);
					jjBitmap =  toRoundBitmap(jjBitmap);
					im_touxiang.setImageBitmap(jjBitmap);
				}
			}
			//如果当前头像号码与上次缓存的头像的号码一致,则不进行访问网络获取图片
			String touxiangtel = sp.getString("touxiangtel", "");
			// touxiangtel defaults to "", so a first run, a null Tel or a Tel different from the
			// last saved one all lead to a download.
			if(!touxiangtel.equals(Tel)){
				if(!TextUtils.isEmpty(Face)){
					try {
						// Face is a server path appended to URLs.HOST. client.get returns before
						// the image arrives, so failures during the transfer reach onFailure
						// rather than this catch.
						downloadFile(URLs.HOST+Face);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/** 
	    * @Description: 根据路径下载图片
	    * @param urlString 
	    * @return 
	    */  
	    public Bitmap getHttpBitmap(String urlString) {  
	        // Fetches the image on the calling thread with a 5 second connect timeout, decodes the
	        // whole stream, rounds it and shows it. On a malformed URL or an I/O error, bitmap
	        // stays null and the ImageView is given null.
	        URL url;  
	        Bitmap bitmap = null;  
	        try {  
	            url = new URL(urlString);  
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	            conn.setConnectTimeout(5000);  
	            conn.connect();  
	            InputStream is = conn.getInputStream();  
	            bitmap = BitmapFactory.decodeStream(is); 
	            //设置图片
	            bitmap = toRoundBitmap(bitmap);
	            is.close();  
	        } catch (MalformedURLException e) {  
	            e.printStackTrace();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        im_touxiang.setImageBitmap(bitmap);
	        return bitmap;  
	    } 
	
	/**
	 * Queues an asynchronous GET for the avatar. Its handler saves, shows and records the image,
	 * or toasts 下载失败.
	 */
	public void downloadFile(final String downloadUrl) throws Exception {
		
		AsyncHttpClient client = new AsyncHttpClient();

		// 在onSuccess中处理返回的结果  
		String[] allowedTypes = new String[] { "image/png", "image/jpeg" };  

		
		
		MyLog.showLog(downloadUrl);
		// BinaryHttpResponseHandler accepts only the image/png and image/jpeg content types listed
		// above and reports other types through onFailure.
		client.get(downloadUrl, new BinaryHttpResponseHandler(allowedTypes) {  
		    @Override  
		    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {  
		        // Successfully got a response  
		    	//创建文件路径
		    	String path = Environment.getExternalStorageDirectory()+"/xxdj/xxdj_"+System.currentTimeMillis()+Tel+".jpg";
	    		// The target is xxdj/xxdj_<millis><Tel>.jpg under external storage, so each
	    		// download gets a new name and earlier files stay where they are.
	    		MyLog.showLog("共下载了："+binaryData.length);
	    		//写入文件
	    		Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
	    		//新建一个文件
	    		
	    		File file = new File(path);
	    		
	    		// PNG and JPEG bytes alike are re-encoded as JPEG at quality 100, so the saved
	    		// file matches its .jpg name.
	    		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	    		
	    		int quality = 100;

	    		// On an IOException the catch leaves the stored fileName and touxiangtel unchanged,
	    		// so the next onResume() downloads again.
	    		try{
	    		     //文件存在，删除
	    		     if(file.exists()) file.delete();
	    		     //创建xxdj文件夹
	    		     file.getParentFile().mkdirs();
	    		     //创建文件
	    		     file.createNewFile();
	    		     //打开文件输出流
	    		     OutputStream stream = new FileOutputStream(file);
	    		     //将位图输出到指定文件
	    		     bmp.compress(format, quality, stream);
	    		     stream.close();
					// The saved file is decoded again at half size rather than reusing bmp, so the
					// view shows the same downscaled, rounded image that onResume shows from disk.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 2;
					File file1 = new File(path);
					if(file1.exists()){
						jjBitmap = BitmapFactory.decodeFile(path,opts);
						jjBitmap =  toRoundBitmap(jjBitmap);
						im_touxiang.setImageBitmap(jjBitmap);
					}
					//将保存过的头像名称存入到sp中
					sp.edit().putString("fileName", path).commit();
					//头像已保存,记下号码
					sp.edit().putString("touxiangtel", Tel).commit();
	    		}catch(IOException e){
    		     e.printStackTrace();
    		     Toast.makeText(mcontext, "下载失败", Toast.LENGTH_LONG).show();
		      }
		    	
		    }  

		    @Override  
		    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {  
		        // Response failed :(  
		    	Toast.makeText(mcontext, "下载失败", Toast.LENGTH_LONG).show();
		    }  
		}); 
	}
	/**
	 * 把一个Bitmap生成圆形
	 * @return
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap)
    {
        // The diameter r is the shorter side; a 300x200 bitmap gives r = 200.
        int width =bitmap.getWidth();
        int height=bitmap.getHeight();
        int r;
        //取宽高中较短的一边作为直径
        if (width <height)
        {
            r = width;
        }
        else
        {
            r = height;
        }
         
        // The output keeps the source's full size and starts transparent. For a 300x200 source,
        // the circle fills the top-left 200x200 area and the rest stays clear.
        Bitmap output =Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
         
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final RectF rectF =new RectF(0, 0, r, r);
         
        // A rounded rect on an r x r square with corner radius r/2 is a circle, and it serves as
        // the mask.
        canvas.drawRoundRect(rectF, r / 2, r / 2, paint);
         
        // SRC_IN keeps the next draw only where the circle already has pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is scaled into the r x r square, so a non-square image is squeezed, not
        // cropped; 300x200 is drawn at 200x200.
        canvas.drawBitmap(bitmap,null,rectF,paint);
        return output;
    }
	
	/**
	 * 解析json
	 * @param cacheJson
	 */
	private void parseJson(String cacheJson) {
		Gson gson = new Gson();
		// Every value comes from the nested jsondata.jsondata object of the cached response.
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
		//将数据存入sp
		sp.edit().putString("XingMing", XingMing).commit();
		sp.edit().putString("jinji_num", jinji_num).commit();
		sp.edit().putString("qq", qq).commit();
		sp.edit().putString("weixin", weixin).commit();
		sp.edit().putString("GongZhong", GongZhong).commit();
		sp.edit().putString("Tel", Tel).commit();
		sp.edit().putString("Sheng", Sheng).commit();
		sp.edit().putString("shi", Shi).commit();
		sp.edit().putString("xian", Xianqu).commit();
		sp.edit().putString("qianbaoPass", infoBean.jsondata.jsondata.PassMoney).commit();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// act is the Context for the intents, the version lookup and the update check.
		act = this;
		im_touxiang = (ImageView) findViewById(R.id.im_touxiang);
		im_myinfo = (ImageView) findViewById(R.id.im_info);
		im_gerenzhongxin_fanhui = (ImageView) findViewById(R.id.im_gerenzhongxin_fanhui);
		rl_quyu = (RelativeLayout) findViewById(R.id.rl_quyu);
		rl_gongzhong = (RelativeLayout) findViewById(R.id.rl_gongzhong);
		rl_mima = (RelativeLayout) findViewById(R.id.rl_mima);
		rl_tuijian = (RelativeLayout) findViewById(R.id.rl_tuijian);
		rl_yijian = (RelativeLayout) findViewById(R.id.rl_yijian);
		rl_banben = (RelativeLayout) findViewById(R.id.rl_banben);
		tv_telnum = (TextView) findViewById(R.id.tv_telnum);
		tv_cishu = (TextView) findViewById(R.id.tv_cishu);
		tv_xingming = (TextView) findViewById(R.id.tv_xingming);
		tv_danshu = (TextView) findViewById(R.id.tv_cishu);
		tv_banben = (TextView) findViewById(R.id.tv_banben);
		bt_tuichu = (Button) findViewById(R.id.bt_tuichu);
		im_myinfo.setOnClickListener(this);
		im_gerenzhongxin_fanhui.setOnClickListener(this);
		rl_quyu.setOnClickListener(this);
		rl_gongzhong.setOnClickListener(this);
		rl_mima.setOnClickListener(this);
		rl_tuijian.setOnClickListener(this);
		rl_yijian.setOnClickListener(this);
		bt_tuichu.setOnClickListener(this);
		// Read once when the screen is created, not refreshed on resume.
		VersionCode = MyUtils.getVersionCode(act);
		tv_banben.setText("版本"+VersionCode);
		rl_banben.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.bt_tuichu:		//退出登陆
			//修改登陆状态
			sp.edit().putBoolean("denglu", false).commit();
			AppManager.getAppManager().AppExit(act);
			break;
		case R.id.im_gerenzhongxin_fanhui:	//返回
			finish();
			break;
		case R.id.im_info:			//我的
			// Passes the values from the last parseJson; they are null if the cache was empty on
			// resume.
			Intent intent = new Intent(act,MyInfoActivity.class);
			intent.putExtra("XingMing", XingMing);
			intent.putExtra("jinji_num", jinji_num);
			intent.putExtra("qq", qq);
			intent.putExtra("weixin", weixin);
			startActivity(intent);
			break;
		case R.id.rl_quyu:		//服务区域
			Intent intent1 = new Intent(act,FuwuQuyuActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_gongzhong:	//服务工种
			Intent intent2 = new Intent(act,FuwuGongzhongActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_mima:		//密码管理
			Intent intent3 = new Intent(act,MimaGuanliActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_yijian:		//意见反馈
			Intent intent4 = new Intent(act,YiJianActivity.class);
			startActivity(intent4);
			break;
		case R.id.rl_tuijian:		//推荐朋友
			Intent intent5 = new Intent(act,TuiJianActivity.class);
			startActivity(intent5);
			break;
		case R.id.rl_banben:		//检测版本
			MyUtils.showToast(act, "正在检测,请稍等...");
			ChenkUpdateUtil chenkUpdateUtil = new ChenkUpdateUtil(act, true);
			chenkUpdateUtil.checkUpdata();
			break;
		default:
			break;
		}
	}

}
