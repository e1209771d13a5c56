/*
 * Home screen that shows a looping banner pager and a seven-cell shortcut grid, with server counts
 * appended to the first three labels. onCreate wires the views, calls checkUpdata on a
 * ChenkUpdateUtil, sets a push alias from the stored phone number and starts the banner loop. Each
 * onResume runs init, which posts the member id and AppPass to fetch the counts, rebuilds the grid
 * adapter and then calls updata to refresh the cached login record and the deposit flag. A server
 * code of "-2" from either request shows a non-cancellable dialog that leads back to
 * DengluActivity.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanlavo.momo.MyApplication;
import com.lanlavo.momo.R;
import com.lanlavo.momo.utils.AppManager;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.ChenkUpdateUtil;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.MyLog;
import com.lanlavo.momo.utils.MyUtils;
import com.lanlavo.momo.utils.URLs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//首界面
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ViewPager viewPager;
	private List<ImageView> imageList;
	private MyPagerAdapter adapter;
	private GridView gridView;
	private MyAdapter adapter1;
	/**
	 * Order must match imageIdss, the switch in MyAdapter.getView and the switch in onItemClick;
	 * positions 0 to 2 get a count appended.
	 */
	private String[] names = new String[] { "抢单", "派发单", "我的任务", "我的钱包", "个人中心", "我的评价", "客服" };
	private int[] imageIdss = new int[] { R.drawable.qiangdan,
			R.drawable.paifadn, R.drawable.woderenwu, R.drawable.qianbao,
			R.drawable.gerenzhongxin, R.drawable.wodepingjia,
			R.drawable.kefu };
	/**
	 * Six banners alternating two drawables; the length is the modulus used for the pager's start
	 * page and for instantiateItem.
	 */
	private int[] imageIds = new int[] { R.drawable.banner1, R.drawable.banner2,
			R.drawable.banner1, R.drawable.banner2, R.drawable.banner1,
			R.drawable.banner2
	};
	private SharedPreferences sp;
	/**
	 * Count strings as sent by the server; init sets them before it creates MyAdapter, which reads
	 * them.
	 */
	private String pai_num;
	private String qiang_num;
	private String tesk_num;
	private String NoReadGongGao;
	private AlertDialog dialog;
	private TextView tv_NoReadGongGao;
	private ImageView iv_sousuo;
	private RelativeLayout rl_emal;
	private LinearLayout ll_loading;
	private TextView tv_loading;
	private TextView tv_title_ok;

	private Context mContext;
	AppManager appManager;
	public Activity atx;

	String jsondataStr = "";
	private String XingMing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		ChenkUpdateUtil chenkUpdateUtil = new ChenkUpdateUtil(mContext, false);
		chenkUpdateUtil.checkUpdata();
		MyApplication.getInstance().getLogin().getID();

		this.atx = this;
		setContentView(R.layout.activity_main);

		// The "xxdj" preferences hold DengLuTel, AppPass, id, denglu and ISBAOZHENGJIN as used in
		// this class.
		sp = getSharedPreferences("xxdj", MODE_PRIVATE);
		gridView = (GridView) findViewById(R.id.gridView);
		tv_title_ok = (TextView) findViewById(R.id.tv_title_ok1);
		tv_NoReadGongGao = (TextView) findViewById(R.id.tv_NoReadGongGao);
		rl_emal = (RelativeLayout) findViewById(R.id.rl_emal);
		iv_sousuo = (ImageView) findViewById(R.id.iv_sousuo);
		gridView.setOnItemClickListener(this);
		iv_sousuo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(atx, com.lanlavo.momo.Activity.SouSuoActivity.class));
			}
		});

		rl_emal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(atx, com.lanlavo.momo.Activity.TongzhiActivity.class));
			}
		});
		// 接收上个页面传来的值
		Intent intent = getIntent();
		jsondataStr = intent.getStringExtra("jsondataStr");
		// If the extra is missing, or it lacks XingMing, the exception is caught and printed, and
		// XingMing stays null.
		try {
			JSONObject jsonObj = new JSONObject(jsondataStr);
			XingMing = jsonObj.getString("XingMing"); // 获取当前登录人的姓名
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_loading = (TextView) findViewById(R.id.tv_loading);

		// Null when no phone number was stored; whatever is read is passed as the push alias.
		String tel = sp.getString("DengLuTel", null);
		/**** 极光推送设置别名操作 ****/
		JPushInterface.setAliasAndTags(getApplicationContext(), tel, null,
				new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
					}
				});
		// Runs after the views are wired, because it looks up the ViewPager and starts posting
		// handler messages.
		lunbo();
	}

	/**
	 * 与网络交互
	 */
	private void updata() {

		// 1 创建一个异步请求框架集合联网
		AsyncHttpClient client = new AsyncHttpClient();
		// 2 提交请求(post)
		RequestParams params = new RequestParams();
		// 1 获取手机唯一号和用户id
		String imei = sp.getString("AppPass", null);
		String ID = sp.getString("id", null);
		params.add("MemberId", ID);
		params.add("AppPass", imei);
		// The work type comes from the login JSON cached under URLs.LOGIN, not from the
		// preferences.
		params.add("GongZhong",new InfoUtil(CacheUtils.readCache(mContext, URLs.LOGIN)).getString("GongZhong"));
		client.post(URLs.SAVEGONGZHONG, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 联网成功
				String jsonStr = new String(responseBody);
				// The body is decoded with the platform default charset before it is logged and
				// parsed.
				MyLog.showLog("==================" + jsonStr);
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String code = jsonObj.getString("code");
					// The value is discarded, but a missing "success" key throws JSONException,
					// and the catch then skips all handling.
					jsonObj.getString("success");

					// On success the whole response replaces the cached login record, and
					// BaoZhengJin is then read back from that cache.
					if (code.equals("0")) {
						// 缓存json字符串
						CacheUtils.saveCache(mContext, URLs.LOGIN, jsonStr);
						// 判断是否缴纳保证金
						Double baozhengjin = new InfoUtil(CacheUtils.readCache(mContext,
								URLs.LOGIN)).getDouble("BaoZhengJin");

						// Example: a BaoZhengJin of 50.0 stores true, and 0.0 or a negative value
						// stores false.
						if (baozhengjin > 0) {
							sp.edit().putBoolean("ISBAOZHENGJIN", true).commit();
						} else {
							sp.edit().putBoolean("ISBAOZHENGJIN", false).commit();
						}

					} else {

						// Code "-1" is deliberately a no-op; only "-2" opens the dialog, and any
						// other code is ignored.
						if (code.equals("-1")) {
						} else if (code.equals("-2")) {
							// 对话框
							AlertDialog.Builder adb = new AlertDialog.Builder(
									atx);
							// Non-cancellable, so the OK button is the only way out of the dialog.
							adb.setCancelable(false);
							dialog = adb.create();
							// 设置自定义对话框上面的内容
							View view = getLayoutInflater().inflate(
									R.layout.dialog_yichang, null);
							Button bt_ok = (Button) view
									.findViewById(R.id.bt_ok);
							bt_ok.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Opens the login screen, clears the "denglu" flag and
									// finishes this activity, so Back cannot return here.
									Intent intent = new Intent(atx,
											DengluActivity.class);
									startActivity(intent);
									sp.edit().putBoolean("denglu", false)
											.commit();
									finish();
								}
							});
							// Custom layout with zero spacing on all four sides.
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failures of this follow-up request are silently ignored.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the counts refresh each time the user returns from a shortcut
		// screen.
		init();
	}

	/**
	 * 连续点击两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back goes through exitBy2Click. super.onKeyDown is never called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}
	/**
	 * Static, so it is shared by all instances; the Timer thread clears it two seconds after it is
	 * armed.
	 */
	private static Boolean isExit = false;
	private void exitBy2Click() {
		Timer tExit = null;
		// First press arms the flag and schedules its reset. Example: press at 0 s arms it, press
		// at 1.5 s goes home, press at 2.5 s arms it again.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			// Launches the home screen with NEW_TASK, which moves the app to the background
			// without finishing this activity.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	private void init() {
		// Stays visible until one of the callbacks hides it.
		ll_loading.setVisibility(View.VISIBLE);
		// 1 创建一个异步请求框架集合联网
		AsyncHttpClient client = new AsyncHttpClient();
		// 2 提交请求(post)
		RequestParams params = new RequestParams();
		// 1 获取手机唯一号和用户id
		String imei = sp.getString("AppPass", null);
		String ID = sp.getString("id", null);
		params.add("MemberId", ID);
		params.add("AppPass", imei);
		client.post(URLs.GETINDEXNUM, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 联网成功，隐藏加载图标
				ll_loading.setVisibility(View.GONE);
				String jsonStr = new String(responseBody);
				MyLog.showLog(jsonStr);
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					String code = jsonObj.getString("code");
					jsonObj.getString("success");

					if (code.equals("0")) {
						// The "jsondata" field holds a JSON string that must be parsed a second
						// time.
						String jsondataStr = jsonObj.getString("jsondata");
						JSONObject jsondataObj = new JSONObject(jsondataStr);
						qiang_num = jsondataObj.getString("QiangDan_Num");// 抢单
						pai_num = jsondataObj.getString("PaiDan_Num");// 派单
						tesk_num = jsondataObj.getString("My_RenWu_Num");// 我的任务
						NoReadGongGao = jsondataObj.getString("NoReadGongGao");
						tv_NoReadGongGao.setText(NoReadGongGao);
						// A count of "0" hides the unread badge; any other string, including
						// non-numeric text, shows it.
						if (NoReadGongGao.equals("0")) {
							tv_NoReadGongGao.setVisibility(View.GONE);
						} else {
							tv_NoReadGongGao.setVisibility(View.VISIBLE);
						}
						// A fresh adapter is created after the counts are set, so getView shows
						// the new numbers.
						adapter1 = new MyAdapter();
						gridView.setAdapter(adapter1);
						// updata is chained only after a code "0" count response, never on failure
						// or an error code.
						updata();

					} else {

						if (code.equals("-1")) {
						} else if (code.equals("-2")) {
							// 对话框
							AlertDialog.Builder adb = new AlertDialog.Builder(
									atx);
							adb.setCancelable(false);
							dialog = adb.create();
							// 设置自定义对话框上面的内容
							View view = getLayoutInflater().inflate(
									R.layout.dialog_yichang, null);
							Button bt_ok = (Button) view
									.findViewById(R.id.bt_ok);
							bt_ok.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(atx,
											DengluActivity.class);
									startActivity(intent);
									sp.edit().putBoolean("denglu", false)
											.commit();
									finish();
								}
							});
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the counts become "0" so the grid still renders, for example "抢单(0)".
				qiang_num = "0";// 抢单
				pai_num = "0";// 派单
				tesk_num = "0";// 我的任务
				adapter1 = new MyAdapter();
				gridView.setAdapter(adapter1);
				MyUtils.showToast(atx, "联网失败，请检查网络连接");
				ll_loading.setVisibility(View.GONE);
			}
		});
	}

	// 轮播
	private void lunbo() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 数据
		imageList = new ArrayList<>();
		for (int i = 0; i < imageIds.length; i++) {
			ImageView image = new ImageView(this);
			image.setBackgroundResource(imageIds[i]);
			imageList.add(image);
		}
		// 添加适配器
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		// Example: 2147483647 / 2 = 1073741823, and 1073741823 % 6 = 3, so the pager starts at
		// 1073741820. That page maps to banner 0 and leaves about a billion pages in each
		// direction.
		int zhongjian = Integer.MAX_VALUE / 2;
		int yushu = zhongjian % imageIds.length;
		viewPager.setCurrentItem(zhongjian - yushu);
		// 执行轮播(循环的发消息)====发送一个延时消息
		isRunning = true;
		// The first advance comes after 2500 ms and each later one after 2000 ms, because
		// handleMessage reposts message 98.
		handler.sendEmptyMessageDelayed(98, 2500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loop stops when the next queued message sees false; a message already pending is
		// still delivered, but it does nothing.
		isRunning = false;
	}

	/**
	 * The handler is bound to the thread that creates the activity. It does not check the message
	 * code and advances the pager by one page per message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(98, 2000);
			}
		};
	};

	/**
	 * Declared after handler but read only when a message arrives, by which point lunbo has set
	 * it.
	 */
	private boolean isRunning = false;

	/**
	 * Each call inflates a new view without reusing convertView; getItem returns null and
	 * getItemId returns 0, since only positions are used.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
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
			// 转换为view对象
			View view = getLayoutInflater().inflate(R.layout.grid_item_home,
					null);
			// 设置图片
			ImageView image = (ImageView) view.findViewById(R.id.iv_grid_item);
			// The icon is indexed by grid position, so imageIdss must be at least as long as
			// names.
			image.setBackgroundResource(imageIdss[position]);
			// 设置数据
			TextView name = (TextView) view.findViewById(R.id.tv_name_grid_item);
			// Example: a qiang_num of "3" shows "抢单(3)"; from position 3 on, the plain name is
			// shown.
			switch (position) {
			case 0:
				name.setText("抢单(" + qiang_num + ")");
				break;
			case 1:
				name.setText("派发单(" + pai_num + ")");
				break;
			case 2:
				name.setText("我的任务" + "(" + tesk_num + ")");
				break;
			default:
				name.setText(names[position]);
				break;
			}
			return view;
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reports Integer.MAX_VALUE pages so the banner looks endless; the real images repeat
			// through the modulus in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page's ImageView so the same instance can be added again when its
			// banner index comes round.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example: position 1073741821 % 6 = 1 selects the second banner; pages six apart
			// share one ImageView.
			int newPosition = position % imageList.size();
			ImageView image = imageList.get(newPosition);
			// A reused ImageView may still be attached. removeAllViews empties that whole parent
			// so addView does not throw for a view that already has a parent.
			ViewGroup parent = (ViewGroup) image.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			container.addView(image);
			return image;
		}
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		// Positions follow the order of names. Any position from 6 up
		// opens the customer-service page in Url2Activity.
		switch (position) {
		case 0:
			intent = new Intent(atx, QiangdanActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(atx, PaifadanActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(atx, MyTaskActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(atx, MyWalletActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(atx, GerenzhongxinActivity.class);
			startActivity(intent);
			break;
		case 5:
			intent = new Intent(atx, MyEstimateActivity.class);
			startActivity(intent);
			break;
		default:
			// Also reached for position 6; title and url extras are passed to Url2Activity.
			intent = new Intent(atx, Url2Activity.class);
			intent.putExtra("title", "客服");
			intent.putExtra("url", URLs.SHOWMSGKEFU);
			startActivity(intent);
			break;
		}
	}
}
