/*
 * Covers screens that are started by intent or through the older MainActivity home, along with the
 * app's helper classes, against the same stub server. Tests set fixture state on the server, start
 * an activity, and then check views, toasts and dialogs. They also check the shared preferences
 * and the server's member and order records. member() returns the first member in the server
 * state, which is where the screens' saves are asserted. sp() opens the xxdj preference file that
 * holds the login flag and profile fields. png(name) writes an image into the cache folder and
 * returns its path. The last test calls MyAsyncHttpClient, MyRequestParams, AnimationUtil and
 * CacheUtils directly.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlavo.momo.Activity.*;
import com.lanlavo.momo.utils.AnimationUtil;
import com.lanlavo.momo.utils.CacheUtils;
import com.lanlavo.momo.utils.MyAsyncHttpClient;
import com.lanlavo.momo.utils.MyRequestParams;
import com.lanlavo.momo.utils.URLs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import stubserver.State;

/** J33-J42, J44: screens nothing in the app opens, started by intent, and the helper calls. */
public class OtherScreensTest extends AppTestBase {

	static State.Member member() {
		// Index 0 is the account whose changes the tests read back after a screen saves.
		return server.getState().members.get(0);
	}

	static SharedPreferences sp() {
		// Mode 0 is Context.MODE_PRIVATE.
		return MyApplication.getInstance().getSharedPreferences("xxdj", 0);
	}

	/** A small PNG made here, in the app's cache folder. */
	static String png(String name) throws Exception {
		// Puts the file in the app's own cache folder and delegates to the File overload.
		return png(new File(MyApplication.getInstance().getCacheDir(), name));
	}

	@Test
	public void oldHomeShowsCountsBannerAndOpensScreens() throws Exception {
		// The login ends on MainActivity2; it is finished so that MainActivity runs on its own.
		loginNoUpdate().finish();
		settle();
		// Raising the server's version makes the update check show its dialog.
		server.getState().version.Ver = "1.1";
		MainActivity main = start(MainActivity.class, new Intent().putExtra("jsondataStr", "{\"XingMing\":\"张伟\"}"));
		// a newer version: the update check asks
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "检查更新") != null);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null);
		settle();
		assertNotNull(findText(grid, "抢单(5)"));
		assertNotNull(findText(grid, "派发单(3)"));
		assertNotNull(findText(grid, "我的任务(3)"));
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_NoReadGongGao)).getText().toString());
		// ISBAOZHENGJIN is written only after a request returns, so the test polls for it.
		waitFor(() -> sp().contains("ISBAOZHENGJIN"));
		// the banner turns a page after 2.5 s
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager);
		int page = pager.getCurrentItem();
		// 2600 ms is just past the 2.5 s page interval, so exactly one turn is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(page + 1, pager.getCurrentItem());

		// Cell 6 opens the help page by URL through Url2Activity; cell 4 opens the personal
		// centre.
		grid.performItemClick(grid.getChildAt(6), 6, 0);
		Intent kefu = nextIntent(main);
		assertEquals(Url2Activity.class.getName(), kefu.getComponent().getClassName());
		assertEquals(URLs.SHOWMSGKEFU, kefu.getStringExtra("url"));
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		next(main, GerenzhongxinActivity.class);

		// only Back goes to the exit handler: once a toast, twice the launcher
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNotEquals("再按一次退出程序", toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nextIntent(main).hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void myTasksCountsAndFourLists() throws Exception {
		// These edits come before login, so the counts the screens load include them.
		for (State.Order o : server.getState().orders)
			if (o.ID.equals("1001") || o.ID.equals("1002")) {
				o.MemberId = "1";
				o.OrderStatus = "待预约";
			}
		order("3001").OrderStatus = "已完成";
		loginNoUpdate().finish();
		MainActivity main = start(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null);
		settle();
		// In this home grid, cell 2 opens My Tasks.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		MyTaskActivity task = next(main, MyTaskActivity.class);
		TextView yuyue = (TextView) task.findViewById(R.id.tv_daiyuyue_num);
		waitFor(() -> yuyue.getVisibility() == View.VISIBLE);
		// each tab's badge and list agree with its label: 2 to book, 1 to install, 1 to collect, 2 collected
		int[] tabs = { R.id.rbyuyue, R.id.rbdai, R.id.rbyi, R.id.rbfukuan };
		int[] badges = { R.id.tv_daiyuyue_num, R.id.tv_daiwanchen_num, R.id.tv_yiwancgheng_num, R.id.tv_yifukuan_num };
		String[] counts = { "2", "1", "1", "2" };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(counts[i], text(task, badges[i]));
			click(task, tabs[i]);
			// A fresh local each pass gives the lambda an effectively final count.
			int n = Integer.parseInt(counts[i]);
			waitFor(() -> orderList(task).getAdapter() != null && orderList(task).getAdapter().getCount() == n);
		}
		// After the loop the last tab is still open, so row 0 comes from the collected list.
		assertEquals("已完成", text(row(orderList(task), 0), R.id.tv_time));
		// collected from the 待收款 list, the order leaves it on return
		click(task, R.id.rbyi);
		waitFor(() -> orderList(task).getAdapter().getCount() == 1);
		assertEquals("待收款", text(row(orderList(task), 0), R.id.tv_time));
		row(orderList(task), 0).findViewById(R.id.tv_qiangdan).performClick();
		ShouKuanActivity sk = next(task, ShouKuanActivity.class);
		// Entering the order's own Sk_YZM from the server lets the collection go through.
		type(sk, R.id.et_shoukuan, order("3003").Sk_YZM);
		click(sk, R.id.tv_title_ok);
		waitFor(sk::isFinishing);
		// Coming back to the tasks screen reloads the collect list, which is now empty.
		back(task);
		waitFor(() -> orderList(task).getAdapter().getCount() == 0);
		// booking a date from its list to book, with no orders tab open
		click(task, R.id.rbyuyue);
		waitFor(() -> orderList(task).getAdapter() != null && orderList(task).getAdapter().getCount() == 2);
		row(orderList(task), 0).findViewById(R.id.tv_qiangdan).performClick();
		clickDialog("联系预约");
		// Confirming without moving the picker books the day it opens on.
		clickDialog("确定");
		waitFor(() -> "预约成功".equals(toast()));
	}

	@Test
	public void noticesListOpensTheNotice() throws Exception {
		loginNoUpdate().finish();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.rl_emal);
		TongzhiActivity tz = next(main, TongzhiActivity.class);
		ListView lv = (ListView) tz.findViewById(R.id.lv_tongzhi);
		waitFor(() -> lv.getAdapter() != null);
		settle();
		assertEquals(3, lv.getAdapter().getCount());
		assertNotNull(findText(lv, "保证金缴纳说明"));
		assertNotNull(findText(lv, "平台服务规范更新"));
		// Row 0 is notice 3; the page URL is SHOWMSG with the notice ID and shifuID=1 appended.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Url2Activity page = next(tz, Url2Activity.class);
		assertEquals("通知", page.getIntent().getStringExtra("title"));
		assertEquals(URLs.SHOWMSG + "?ID=3&shifuID=1", page.getIntent().getStringExtra("url"));
	}

	@Test
	public void personalCentreShowsInfoAvatarLinksAndLogsOut() throws Exception {
		for (State.Order o : server.getState().orders)
			if (o.ID.equals("3003"))
				o.OrderStatus = "已完成";
		// the avatar download fails first and is tried again on the next visit
		File face = server.getUploadDir().resolve("face.png").toFile(), away = new File(face + "~");
		// Moving face.png aside makes the first avatar download fail; the file is moved back
		// before the next visit.
		assertTrue(face.renameTo(away));
		MainActivity2 main = loginNoUpdate();
		GerenzhongxinActivity ger = start(GerenzhongxinActivity.class);
		assertEquals("张伟", ((TextView) ger.findViewById(R.id.tv_xingming)).getText().toString());
		assertEquals(TEL, ((TextView) ger.findViewById(R.id.tv_telnum)).getText().toString());
		assertEquals("服务次数 2 单", ((TextView) ger.findViewById(R.id.tv_cishu)).getText().toString());
		waitFor(() -> "下载失败".equals(toast()));
		assertTrue(away.renameTo(face));
		// Returning to the screen tries the download again, now that the file is back.
		back(ger);
		// the avatar is downloaded, saved and shown
		waitFor(() -> sp().getString("fileName", null) != null);
		assertTrue(new File(sp().getString("fileName", null)).exists());
		assertTrue(((ImageView) ger.findViewById(R.id.im_touxiang)).getDrawable() instanceof BitmapDrawable);

		click(ger, R.id.rl_quyu);
		assertEquals(FuwuQuyuActivity.class.getName(), nextIntent(ger).getComponent().getClassName());
		click(ger, R.id.im_info);
		assertEquals("10001", nextIntent(ger).getStringExtra("qq"));
		// Logging out stores denglu as false and finishes both the centre and the home screen.
		click(ger, R.id.bt_tuichu);
		assertFalse(sp().getBoolean("denglu", true));
		assertTrue(ger.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void serviceAreaSavesTheChosenRegion() throws Exception {
		login();
		GerenzhongxinActivity ger = start(GerenzhongxinActivity.class);
		click(ger, R.id.rl_quyu);
		FuwuQuyuActivity q = next(ger, FuwuQuyuActivity.class);
		Spinner sheng = (Spinner) q.findViewById(R.id.sp_province), shi = (Spinner) q.findViewById(R.id.sp_city),
				xian = (Spinner) q.findViewById(R.id.sp_county);
		waitFor(() -> xian.getAdapter() != null);
		// the saved area is chosen
		assertEquals(3, sheng.getAdapter().getCount());
		assertEquals("广东", sheng.getSelectedItem());
		assertEquals("深圳", shi.getSelectedItem());
		assertEquals("南山", xian.getSelectedItem());
		// a city with no counties: confirm asks for one
		server.getState().regions.get(0).cities.get(2).districts.clear();
		shi.setSelection(2);
		waitFor(() -> xian.getAdapter().getCount() == 0);
		click(q, R.id.tv_title_ok);
		assertEquals("请选择服务县区", toast());
		sheng.setSelection(1);
		// the first city's counties come first; then the second city is chosen
		waitFor(() -> "宁波".equals(shi.getAdapter().getItem(1)) && xian.getAdapter().getCount() > 1
				&& "上城".equals(xian.getAdapter().getItem(1)));
		shi.setSelection(1);
		waitFor(() -> "鄞州".equals(xian.getAdapter().getItem(1)));
		xian.setSelection(1);
		click(q, R.id.tv_title_ok);
		waitFor(() -> q.isFinishing());
		assertEquals("保存成功", toast());
		// The area is stored as bare names; joined, they read 浙江宁波鄞州.
		assertEquals("浙江宁波鄞州", member().Sheng + member().Shi + member().Xian);
		assertEquals("宁波", sp().getString("shi", null));
		// The cached login reply is updated too, so later screens read the new county.
		assertTrue(CacheUtils.readCache(q, URLs.LOGIN).contains("鄞州"));
	}

	@Test
	public void serviceTradesSaveTheCheckedOnes() throws Exception {
		login();
		GerenzhongxinActivity ger = start(GerenzhongxinActivity.class);
		click(ger, R.id.rl_gongzhong);
		FuwuGongzhongActivity g = next(ger, FuwuGongzhongActivity.class);
		GridView grid = (GridView) g.findViewById(R.id.gridView);
		settle();
		// Eight trades are shown, and the saved ones start checked.
		assertEquals(8, grid.getChildCount());
		CheckBox chuanlian = (CheckBox) findText(grid, "窗帘"), dengju = (CheckBox) findText(grid, "灯具");
		assertTrue(chuanlian.isChecked() && dengju.isChecked());
		chuanlian.setChecked(false);
		dengju.setChecked(false);
		click(g, R.id.tv_title_ok);
		// With none checked, confirm is refused.
		assertEquals("请选择服务工种", toast());
		((CheckBox) findText(grid, "地板")).setChecked(true);
		((CheckBox) findText(grid, "壁纸")).setChecked(true);
		click(g, R.id.tv_title_ok);
		waitFor(() -> "保存成功".equals(toast()));
		// The server gets the names joined by a full-width comma with no trailing one, 地板，壁纸. The
		// preference keeps a trailing comma, 地板，壁纸，.
		assertEquals("地板，壁纸", member().GongZhong);
		assertEquals("地板，壁纸，", sp().getString("GongZhong", null));

		// with no saved trades the screen opens with none checked
		sp().edit().remove("GongZhong").commit();
		FuwuGongzhongActivity none = start(FuwuGongzhongActivity.class);
		settle();
		assertFalse(((CheckBox) findText((View) none.findViewById(R.id.gridView), "地板")).isChecked());
	}

	@Test
	public void realNameFormSavesTheAddress() throws Exception {
		login();
		ShimingActivity s = start(ShimingActivity.class);
		Spinner xian = (Spinner) s.findViewById(R.id.sp_area);
		waitFor(() -> xian.getAdapter() != null);
		assertEquals("张伟", ((TextView) s.findViewById(R.id.et_XingMing)).getText().toString());
		assertEquals("科技园路1号", ((TextView) s.findViewById(R.id.et_JiaTingDiZhi)).getText().toString());
		assertEquals("南山", xian.getSelectedItem());
		// A name of only spaces counts as empty.
		type(s, R.id.et_XingMing, " ");
		click(s, R.id.tv_title_ok);
		assertEquals("姓名不能为空", toast());
		type(s, R.id.et_XingMing, "李强");
		type(s, R.id.et_JiaTingDiZhi, "科技园路2号");
		xian.setSelection(1);
		settle();
		click(s, R.id.tv_title_ok);
		// nothing is sent before the warning is confirmed
		settle();
		assertEquals("张伟", member().XingMing);
		clickDialog("确定");
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals("李强", member().XingMing);
		// The address is built as province plus 省, city plus 市, county plus 县/区, then the street,
		// joined by full-width commas. Selection 1 gives 福田.
		assertEquals("广东省，深圳市，福田县/区，科技园路2号", member().JiaTingDiZhi);
		assertEquals("李强", sp().getString("XingMing", null));

		// with no region lists no address with empty parts is sent
		server.getState().regions.clear();
		ShimingActivity none = start(ShimingActivity.class);
		settle();
		click(none, R.id.tv_title_ok);
		assertEquals("请选择省市县区", toast());
	}

	/** Moves a picker the way a swipe does, telling its listener. */
	static void pick(NumberPicker np, int value) throws Exception {
		// setValueInternal with notify true calls the OnValueChangeListener, which setValue does
		// not. Reflection is used because the method is private.
		Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
		m.setAccessible(true);
		m.invoke(np, value, true);
	}

	static NumberPicker picker(View root, int n) {
		// seen counts NumberPickers in the order find visits them, and the n-th one, counted from
		// 0, is returned. It is an array so the lambda can change it.
		int[] seen = { 0 };
		return (NumberPicker) find(root, v -> v instanceof NumberPicker && seen[0]++ == n);
	}

	@Test
	public void realNameForm2PrefillsPicksAndSaves() throws Exception {
		login();
		// An ActivityController is kept so the test can drive pause and resume later.
		ActivityController<ShiMing2Activity> ctl = Robolectric.buildActivity(ShiMing2Activity.class).setup();
		ShiMing2Activity s = ctl.get();
		assertEquals("张伟", ((TextView) s.findViewById(R.id.et_XingMing)).getText().toString());
		assertEquals("广东省，深圳市，南山县/区，科技园路1号", ((TextView) s.findViewById(R.id.tv_dizhi)).getText().toString());
		assertEquals("广东深圳南山", ((TextView) s.findViewById(R.id.tv_xianqu)).getText().toString());
		// the trades are only known once the personal centre or the trades screen saved them
		assertEquals("请选择", ((TextView) s.findViewById(R.id.tv_gz)).getText().toString());
		// no ID photos yet
		type(s, R.id.et_shenfenzheng, "11010519491231002X");
		click(s, R.id.tv_title_ok);
		waitFor(() -> "请输入拍摄身份证正面".equals(toast()));

		// ID photos: album for the front, camera for the back
		click(s, R.id.iv_sfz_zheng);
		clickDialog("从相册获取");
		Intent photo = nextIntent(s);
		assertEquals(PhotoActivity2.class.getName(), photo.getComponent().getClassName());
		assertEquals("0", photo.getStringExtra("type"));
		shadowOf(s).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("imagePhoto", png("zheng.png")));
		click(s, R.id.iv_sfz_fan);
		clickDialog("摄像头拍摄");
		photo = nextIntent(s);
		assertEquals("1", photo.getStringExtra("type"));
		shadowOf(s).receiveResult(photo, Activity.RESULT_OK, new Intent().putExtra("imagePhoto", png("fan.png")));
		// Both image slots must now hold a decoded bitmap 40 px wide.
		for (int iv : new int[] { R.id.iv_sfz_zheng, R.id.iv_sfz_fan })
			assertEquals(40, ((BitmapDrawable) ((ImageView) s.findViewById(iv)).getDrawable()).getBitmap().getWidth());

		// address picker
		click(s, R.id.tv_dizhi);
		DiZhiActivity dz = next(s, DiZhiActivity.class);
		type(dz, R.id.et_sousuo, "南京");
		click(dz, R.id.bt_sousuo);
		ListView lv = (ListView) dz.findViewById(R.id.lv_dizhi);
		waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
		lv.getChildAt(1).performClick();
		click(dz, R.id.tv_title_ok);
		// The result that DiZhiActivity set is handed to the form by hand, with its result code
		// and intent.
		shadowOf(s).receiveResult(dz.getIntent(), shadowOf(dz).getResultCode(), shadowOf(dz).getResultIntent());
		assertEquals("南京市玄武区龙蟠路111号南京站", ((TextView) s.findViewById(R.id.tv_dizhi)).getText().toString());

		// trades
		click(s, R.id.rl_gongzhong);
		FuwuGongzhongActivity g = next(s, FuwuGongzhongActivity.class);
		settle();
		((CheckBox) findText((View) g.findViewById(R.id.gridView), "地板")).setChecked(true);
		click(g, R.id.tv_title_ok);
		waitFor(() -> "保存成功".equals(toast()));
		click(g, R.id.im_title_fanhui);
		// Pause and resume reread the trades from the preferences, which shows the stored value,
		// trailing comma included.
		ctl.pause().resume();
		assertEquals("地板，", ((TextView) s.findViewById(R.id.tv_gz)).getText().toString());

		// region from the city picker: its default place
		click(s, R.id.rl_quyu);
		clickDialog("确定");
		assertEquals("江苏省常州市天宁区", ((TextView) s.findViewById(R.id.tv_xianqu)).getText().toString());

		type(s, R.id.ed_beizhu, "文三路8号");
		// both stay over a pause (the photo screen); a refused ID number leaves the screen open
		ctl.pause().resume();
		type(s, R.id.et_shenfenzheng, "123");
		click(s, R.id.tv_title_ok);
		// With the ID number 123, the screen stays open even after the region reaches the server.
		waitFor(() -> member().Xian.equals("天宁"));
		settle();
		assertFalse(s.isFinishing());
		type(s, R.id.et_shenfenzheng, "11010519491231002X");
		click(s, R.id.tv_title_ok);
		waitFor(() -> s.isFinishing() && member().Xian.equals("天宁"));
		assertEquals("江苏常州", member().Sheng + member().Shi);
		assertEquals("11010519491231002X", member().ShenFenZheng);
		assertEquals("文三路8号", member().JiaTingDiZhi);
		assertTrue(member().sfzImg.startsWith("/Upload/") && member().sfzImg1.startsWith("/Upload/"));
		// The front and back photos are uploaded as two separate files.
		assertNotEquals(member().sfzImg, member().sfzImg1);

		// and another place, next time
		ShiMing2Activity again = Robolectric.buildActivity(ShiMing2Activity.class).setup().get();
		type(again, R.id.et_shenfenzheng, "11010519491231002X");
		click(again, R.id.rl_quyu);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The first two pickers are moved through the listener so the pickers after them refill.
		// The third is set plainly, since the test expects nothing to depend on it.
		pick(picker(dialog, 0), 1);
		pick(picker(dialog, 1), 1);
		picker(dialog, 2).setValue(1);
		clickDialog("确定");
		assertEquals("浙江省宁波市鄞州区", ((TextView) again.findViewById(R.id.tv_xianqu)).getText().toString());
		click(again, R.id.tv_title_ok);
		waitFor(() -> again.isFinishing() && member().Xian.equals("鄞州"));
		assertEquals("浙江宁波", member().Sheng + member().Shi);

		// with no region stored none is shown; the first real-name form opens on the address saved here
		sp().edit().remove("Sheng").remove("shi").remove("xian").commit();
		assertEquals("请选择", text(Robolectric.buildActivity(ShiMing2Activity.class).setup().get(), R.id.tv_xianqu));
		assertEquals("张伟", text(start(ShimingActivity.class), R.id.et_XingMing));
	}

	@Test
	public void changePhoneSendsACode() throws Exception {
		login();
		XiugaiShoujiActivity x = start(XiugaiShoujiActivity.class);
		click(x, R.id.ll_huoqu);
		assertEquals("手机号不能为空", toast());
		// The spaces are dropped: the code is stored under 13900001234.
		type(x, R.id.et_telnum, "139 0000 1234");
		click(x, R.id.ll_huoqu);
		waitFor(() -> server.getState().codes.containsKey("13900001234"));
		// the reply says the code was sent, without the code itself
		waitFor(() -> toast().contains("验证码已发送"));
		// The toast must not contain the code the server generated.
		assertFalse(toast().contains(server.getState().codes.get("13900001234")));
		click(x, R.id.ll_ok);
		assertTrue(x.isFinishing());

		// These two screens are only checked to finish from their back button.
		XiugaiQianbaopwd q = start(XiugaiQianbaopwd.class);
		click(q, R.id.im_title_fanhui);
		assertTrue(q.isFinishing());
		mobanActivity m = start(mobanActivity.class);
		click(m, R.id.im_title_fanhui);
		assertTrue(m.isFinishing());
	}

	@Test
	public void asyncClientGetsAndPostsFormsAndCacheReadsBack() throws Exception {
		final String[] got = new String[3];
		MyAsyncHttpClient.OnNetWorkCallBack[] cb = new MyAsyncHttpClient.OnNetWorkCallBack[3];
		for (int i = 0; i < 3; i++) {
			final int k = i;
			cb[i] = new MyAsyncHttpClient.OnNetWorkCallBack() {
				@Override
				public void onSuccess(int code, InputStream is) {
					try {
						// The status code is prefixed to the body, so 200 followed by the JSON is
						// expected.
						got[k] = code + new String(is.readAllBytes(), StandardCharsets.UTF_8);
					} catch (Exception e) {
						got[k] = e.toString();
					}
				}

				@Override
				public void onFail(int responseCode) {
					got[k] = "fail " + responseCode;
				}
			};
		}
		MyAsyncHttpClient client = new MyAsyncHttpClient();
		client.get(URLs.GETSHENGLIST, cb[0]);
		MyRequestParams params = new MyRequestParams();
		params.put("sheng", "浙江");
		params.put("x", "a&b=c");
		// Values are URL-encoded as UTF-8, and & and = inside a value become %26 and %3D, so they
		// cannot split pairs.
		assertEquals("sheng=%E6%B5%99%E6%B1%9F&x=a%26b%3Dc", params.toString());
		client.post(URLs.GETSHILIST, params, cb[1]);
		// An unknown path gives a 404, which reaches onFail with that code.
		client.get(URLs.HOST + "/App/Public/NoSuchThing", cb[2]);
		waitFor(() -> got[0] != null && got[1] != null && got[2] != null);
		assertTrue(got[0], got[0].startsWith("200") && got[0].contains("\"江苏\""));
		assertTrue(got[1], got[1].contains("\"杭州\"") && got[1].contains("\"宁波\"") && !got[1].contains("深圳"));
		assertEquals("fail 404", got[2]);
		// a failed request without a callback is dropped
		client.get("no-url", null);
		client.post("no-url", params, null);
		settle();

		MyApplication app = MyApplication.getInstance();
		// the shake vibrates, which the app is allowed to do
		AnimationUtil.getInstance().shakeLeftRightAnimation(3, 400, app);
		// The vibrator must be on, and the manifest must request VIBRATE.
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.VIBRATE));
		// Before any login the cache read gives an empty string; after login it holds the reply
		// with the phone number.
		assertEquals("", CacheUtils.readCache(app, URLs.LOGIN));
		login();
		assertTrue(CacheUtils.readCache(app, URLs.LOGIN).contains(TEL));
	}
}
