/*
 * Drives the order screens under Robolectric against the stub server that AppTestBase holds. Each
 * test logs in, reaches a screen from the home grid or by intent, then acts on its views and
 * dialogs. It checks the UI, and it also reads the server's order records through order(id). The
 * private helpers open a grid cell and return the screen it starts, and they wait until a list has
 * an adapter. They also count SouSuoActivity starts by draining the activity's queue of started
 * intents, so each count covers only the starts since the previous drain. Some tests edit the
 * server's state directly beforehand to set up a case.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.momo.Activity.DanxiangqingActivity;
import com.lanlavo.momo.Activity.DingdanxiangqingActivity;
import com.lanlavo.momo.Activity.HeZhuoXuZhiActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MyEstimateActivity;
import com.lanlavo.momo.Activity.MyWalletActivity;
import com.lanlavo.momo.Activity.MyWebViewActivity;
import com.lanlavo.momo.Activity.PaidanxiangqingActivity;
import com.lanlavo.momo.Activity.PaifadanActivity;
import com.lanlavo.momo.Activity.PhotoActivity2;
import com.lanlavo.momo.Activity.QiangdanActivity;
import com.lanlavo.momo.Activity.SouSuoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;

/** Issue 6: home grid (J8), grab (J9), dispatched (J10), search and booking (J11), cooperation notes (J18). */
public class OrdersTest extends AppTestBase {

	/** Opens the home grid's cell and starts the screen it opens. */
	private static <T extends Activity> T grid(MainActivity2 main, int position, Class<T> c) throws Exception {
		// The cast to AdapterView lets performItemClick fire the grid's item listener; the view
		// argument is null, so this helper assumes the listener reads only the position.
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridView);
		grid.performItemClick(null, position, 0);
		return next(main, c);
	}

	private static ListView list(Activity a, int id) throws Exception {
		// settle runs pending work first. The adapter can appear only after the data arrives, so
		// waitFor polls for it, and callers can then read getAdapter without a null check.
		settle();
		final ListView lv = (ListView) a.findViewById(id);
		waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** How many times SouSuoActivity was started, draining the started queue. */
	private static int sousuoStarts(Activity from) {
		// Every queued intent is consumed, matching or not, so a call made before an action clears
		// the count. Intents with no component, such as implicit ones, are skipped rather than
		// dereferenced.
		int n = 0;
		Intent i;
		while ((i = nextIntent(from)) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(SouSuoActivity.class.getName()))
				n++;
		return n;
	}

	@Test
	public void homeGridShowsCountsAndOpensScreens() throws Exception {
		MainActivity2 main = loginNoUpdate();
		final View root = main.getWindow().getDecorView();
		// 3 dispatched, 1 to book, 1 to visit
		waitFor(() -> findText(root, "待接单订单(3)") != null);
		assertNotNull(findText(root, "待预约订单(1)"));
		assertNotNull(findText(root, "待上门订单(1)"));
		assertNotNull(findText(root, "合作须知"));
		// The start item must be a multiple of 6, and after idle(3) the banner must be exactly one
		// item on. This checks both the starting position and the automatic page turn.
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager);
		int page = banner.getCurrentItem();
		assertEquals(0, page % 6);
		idle(3);
		assertEquals(page + 1, banner.getCurrentItem());

		// Grid cells 0 to 5 must open these screens in this order. Each grid call waits for its
		// activity, so the loop stops at the first cell that opens something else.
		Class<?>[] opens = { QiangdanActivity.class, SouSuoActivity.class, PaifadanActivity.class, MyWalletActivity.class,
				HeZhuoXuZhiActivity.class, MyEstimateActivity.class };
		for (int i = 0; i < opens.length; i++)
			grid(main, i, opens[i].asSubclass(Activity.class));
	}

	@Test
	public void grabAnInstallOrderThenItIsToBook() throws Exception {
		MainActivity2 main = loginNoUpdate();
		QiangdanActivity q = grid(main, 0, QiangdanActivity.class);
		ListView lv = list(q, android.R.id.list);
		// Position 0 is the grab screen; its unfiltered list holds five open orders from the
		// fixtures.
		assertEquals(5, lv.getAdapter().getCount()); // all open orders
		click(q, R.id.rb_anzhuang);
		lv = list(q, android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount()); // 安装订单 only
		// Row 1 of the two install orders is the one whose detail URL below carries orderID=1001.
		View r = row(lv, 1);
		assertEquals("深圳市南山区科技园路8号", text(r, R.id.tv_anzhuangdizhi));
		r.findViewById(R.id.tv_qiangdan).performClick();
		DingdanxiangqingActivity d = next(q, DingdanxiangqingActivity.class);
		// The loaded URL is passed as the assertion message, so a mismatch prints what was
		// actually loaded.
		assertTrue(loadedUrl(d, R.id.webView1), loadedUrl(d, R.id.webView1).endsWith("orderID=1001&orderType=安装订单"));
		click(d, R.id.bt_qiangdan);
		waitFor(() -> "接单成功".equals(toast()));
		// After the success toast, the server record must name member 1 as owner and the status
		// must be the to-book one.
		assertEquals("1", order("1001").MemberId);
		assertEquals("待预约", order("1001").OrderStatus);
		// idle(5) lets the countdown after a grab run out; it must start the search screen exactly
		// once and finish the detail screen.
		idle(5);
		assertEquals(1, sousuoStarts(d));
		assertTrue(d.isFinishing());
		// the grabbed order is among the member's orders to book
		SouSuoActivity s = start(SouSuoActivity.class);
		ListView found = list(s, R.id.lv_dingdan);
		// Two rows are expected: the one order to book that the home grid counted, plus 1001.
		waitFor(() -> found.getAdapter().getCount() == 2);
	}

	/** An expired login over the install orders asks once; the reload 10 s later adds no second dialog. */
	@Test
	public void expiredLoginOverInstallOrdersAsksOnce() throws Exception {
		QiangdanActivity q = grid(loginNoUpdate(), 0, QiangdanActivity.class);
		list(q, android.R.id.list);
		// A different IMEI on the server's member makes the next request, the install filter's
		// reload, bring up the relogin dialog.
		server.getState().member("1").IMEI = "other";
		click(q, R.id.rb_anzhuang);
		waitFor(() -> reloginDialogs() == 1);
		// idle(11) passes the reload scheduled 10 s later, and settle lets its reply arrive; the
		// dialog count must still be 1.
		idle(11);
		settle();
		assertEquals(1, reloginDialogs());
	}

	@Test
	public void acceptADispatchedOrder() throws Exception {
		MainActivity2 main = loginNoUpdate();
		// Position 2 is the dispatched screen; its first tab shows one order before the repair tab
		// is chosen.
		PaifadanActivity p = grid(main, 2, PaifadanActivity.class);
		assertEquals(1, list(p, android.R.id.list).getAdapter().getCount()); // 待上门: 3002
		click(p, R.id.rb_weixiu);
		ListView lv = list(p, android.R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0); // 售后订单 dispatched: 2003
		assertEquals("晾衣架", text(r, R.id.tv_neirong));
		r.findViewById(R.id.tv_qiangdan).performClick();
		PaidanxiangqingActivity d = next(p, PaidanxiangqingActivity.class);
		// Unlike the grab detail, the dispatched detail URL carries only the order ID.
		assertTrue(loadedUrl(d, R.id.webView1).endsWith("/App/Order?orderID=2003"));
		click(d, R.id.bt_jieshou);
		// Accepting shows a dialog holding tv_s, the countdown view tapped in
		// tappingTheCountdownOpensSearchOnce. Waiting for it also means the accept request has
		// returned.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_s) != null);
		assertEquals("待预约", order("2003").OrderStatus);
		idle(5);
		assertEquals(1, sousuoStarts(d));
		// the accepted order is to book, no longer dispatched
		ListView mine = list(start(SouSuoActivity.class), R.id.lv_dingdan);
		// Two rows: the earlier order to book plus 2003.
		waitFor(() -> mine.getAdapter().getCount() == 2);
	}

	@Test
	public void searchCallBookAndRecordFailure() throws Exception {
		MainActivity2 main = loginNoUpdate();
		final SouSuoActivity s = grid(main, 1, SouSuoActivity.class);
		final ListView lv = list(s, R.id.lv_dingdan);
		// At first only 3001 is to book.
		waitFor(() -> lv.getAdapter().getCount() == 1); // all to book
		// Searching with an empty box is refused with a toast and no request.
		click(s, R.id.tv_title_sousuo);
		waitFor(() -> "请输入搜索内容".equals(toast()));
		type(s, R.id.et_sousuo, "福田"); // only orders to book are searched
		click(s, R.id.tv_title_sousuo);
		// 福田 matches nothing among the orders to book, so the list empties.
		waitFor(() -> lv.getAdapter().getCount() == 0);
		type(s, R.id.et_sousuo, "后海");
		click(s, R.id.tv_title_sousuo);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		View r = row(lv, 0);
		assertEquals("窗帘", text(r, R.id.tv_neirong));
		assertEquals("13900003001", text(r, R.id.tv_tvtel));

		// Tapping the row itself opens the single-order page, whose URL adds isShowKHInfo=1.
		lv.performItemClick(r, 0, 0);
		DanxiangqingActivity page = next(s, DanxiangqingActivity.class);
		assertTrue(page.getIntent().getStringExtra("Url").endsWith("orderID=3001&orderType=安装订单&isShowKHInfo=1"));

		// The row's action button opens a dialog showing the customer number. Its call icon fires
		// ACTION_CALL with a tel: URI built from that same number.
		r.findViewById(R.id.tv_qiangdan).performClick();
		assertEquals("客户电话：13900003001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dianhua));
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_yuyue).performClick();
		Intent call = nextIntent(s);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900003001", call.getDataString());

		// failure reason: empty is refused, then recorded
		clickDialog("预约失败");
		clickDialog("确定");
		assertEquals("请输入预约失败原因", toast());
		type(ShadowDialog.getLatestDialog(), R.id.et_pass, "客户出差");
		clickDialog("确定");
		// The reason is checked on the server record, which the request updates some time after
		// the dialog closes.
		waitFor(() -> order("3001").ShiBaiYuanYin.equals("客户出差"));

		// book: the picker opens on today and books the day picked
		row(lv, 0).findViewById(R.id.tv_qiangdan).performClick();
		clickDialog("联系预约");
		Dialog pick = ShadowDialog.getLatestDialog();
		DatePicker dp = find(pick.getWindow().getDecorView(), DatePicker.class);
		// A day 40 days ahead is sure to differ from the picker's initial date.
		LocalDate today = LocalDate.now(), day = today.plusDays(40);
		// DatePicker months are zero-based, hence +1 here and -1 in updateDate.
		assertEquals(today, LocalDate.of(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()));
		dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		clickDialog("确定");
		waitFor(() -> "预约成功".equals(toast()));
		// The booked date is stored in yyyy-MM-dd form, the form LocalDate.toString gives, e.g.
		// 2024-03-05.
		assertEquals(day.toString(), order("3001").YuYueTime);
		assertEquals("待上门", order("3001").OrderStatus);
		// A booked order moves to the to-visit status, so the to-book list becomes empty.
		waitFor(() -> lv.getAdapter().getCount() == 0);
	}

	/**
	 * A Dialog variant of type that sets the text of the dialog's view directly.
	 */
	private static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	@Test
	public void rulesPagesAndFileUpload() throws Exception {
		MainActivity2 main = loginNoUpdate();
		HeZhuoXuZhiActivity h = grid(main, 4, HeZhuoXuZhiActivity.class);
		click(h, R.id.tv_anzhuang);
		// The first two links only start an intent carrying a page url; the third is followed into
		// MyWebViewActivity.
		assertTrue(nextIntent(h).getStringExtra("url").endsWith("/Areas/App/Html/rule2.html"));
		click(h, R.id.tv_ajiedan);
		assertTrue(nextIntent(h).getStringExtra("url").endsWith("/Areas/App/Html/rule3.html"));
		click(h, R.id.tv_celiang);
		MyWebViewActivity w = next(h, MyWebViewActivity.class);
		String url = loadedUrl(w, R.id.webview);
		// The page must load from the local stub server at some port, with a numeric dhi query,
		// and its content must be the notes page.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/Areas/App/Html/rule\\.html\\?dhi=\\d+"));
		assertTrue(fetch(url).contains("测量须知"));

		// the page's JS asks for a file; the album answers with a picture
		Object js = shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("android");
		// The bridge object that the WebView registers under the name android is run on the bridge
		// thread, as a script call from the page would be.
		onBridgeThread(((MyWebViewActivity.JavaScriptInterface) js)::ChooseFile_1);
		clickDialog("从相册获取");
		ShadowActivity.IntentForResult pick;
		// Other started activities are skipped until the PhotoActivity2 request. If none is
		// queued, pick becomes null and the loop ends in an exception.
		do
			pick = shadowOf(w).getNextStartedActivityForResult();
		while (!pick.intent.getComponent().getClassName().equals(PhotoActivity2.class.getName()));
		// Type 0 goes with the album choice; the camera choice sends 1, as the real-name form test
		// shows.
		assertEquals("0", pick.intent.getStringExtra("type"));
		// A fixed PNG is written to a temp file and handed back as the picker's result path under
		// imagePhoto.
		byte[] png = Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
		File f = File.createTempFile("pick", ".png");
		Files.write(f.toPath(), png);
		shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("imagePhoto", f.getPath()));
		waitFor(() -> loadedUrl(w, R.id.webview).startsWith("javascript:"));
		// face.png is excluded because the upload folder already holds the avatar. Exactly one new
		// file must appear, with the same bytes.
		File[] up = server.getUploadDir().toFile().listFiles((d, n) -> !n.equals("face.png"));
		assertEquals(1, up.length);
		assertArrayEquals(png, Files.readAllBytes(up[0].toPath()));
		// The callback script hands the page both the public URL and the stored file name.
		assertEquals("javascript:ChooseFile_CallBack('http://127.0.0.1:" + server.getPort() + "/Upload/" + up[0].getName()
				+ "','" + up[0].getName() + "')", loadedUrl(w, R.id.webview));
		click(w, R.id.tv_fanhui);
		assertTrue(w.isFinishing());
	}

	private static Intent detail(String id) {
		// Extras for starting a detail screen directly. Each call labels the order as an install
		// order whatever its ID, and ok is set to no.
		return new Intent().putExtra("OrderID", id).putExtra("OrderType", "安装订单").putExtra("ok", "no");
	}

	/** Tapping the countdown opens the search at once, and the timer does not open it again. */
	@Test
	public void tappingTheCountdownOpensSearchOnce() throws Exception {
		loginNoUpdate();
		Activity[] screens = { start(DingdanxiangqingActivity.class, detail("1002")), start(PaidanxiangqingActivity.class, detail("2001")) };
		int[] buttons = { R.id.bt_qiangdan, R.id.bt_jieshou };
		for (int k = 0; k < 2; k++) {
			// This call only drains earlier intents, so the count after idle covers this screen's
			// click alone.
			sousuoStarts(screens[k]);
			click(screens[k], buttons[k]);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_s) != null);
			// Tapping tv_s opens the search at once; idle(5) then lets the timer run out, and the
			// count must stay 1.
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_s).performClick();
			idle(5);
			assertEquals(1, sousuoStarts(screens[k]));
		}
		assertEquals("待预约", order("1002").OrderStatus);
		assertEquals("待预约", order("2001").OrderStatus);
	}

	@Test
	public void grabTakenOrderAndRejectReopens() throws Exception {
		loginNoUpdate();
		DingdanxiangqingActivity d = start(DingdanxiangqingActivity.class, detail("1005"));
		// Giving 1005 to another member before the click makes the server refuse the grab.
		order("1005").MemberId = "9"; // another worker was faster
		click(d, R.id.bt_qiangdan);
		waitFor(() -> "手慢了，订单已被抢".equals(toast()));
		idle(5);
		// No search start after idle(5) shows that the countdown runs only on a successful grab.
		assertEquals(0, sousuoStarts(d));

		PaidanxiangqingActivity p = start(PaidanxiangqingActivity.class, detail("2002"));
		click(p, R.id.bt_jujue);
		waitFor(() -> "拒单成功".equals(toast()));
		assertTrue(p.isFinishing());
		// Rejecting clears the owner and puts the order back to the open status.
		assertEquals("", order("2002").MemberId);
		assertEquals("待抢单", order("2002").OrderStatus);
		// back among the open orders (1001-1004 and 2002, newest first)
		ListView open = list(start(QiangdanActivity.class), android.R.id.list);
		// Five rows again, with the reopened order fourth in the list.
		assertEquals(5, open.getAdapter().getCount());
		assertNotNull(findText(row(open, 3), "深圳市福田区深南大道100号"));
	}
}
