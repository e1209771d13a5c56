/*
 * Walks a member's orders through booking, visiting, photos, collecting payment and reviews,
 * driving each screen with AppTestBase's helpers. Each step is checked both in the app's lists,
 * badges and toasts and in the backend server's order records. Tests first change the seeded
 * orders through order(id) so the lists hold known rows, then log in. Most steps wait on the main
 * looper for the server's reply before asserting. Results between activities, such as
 * PhotoActivity2's image, are handed back explicitly with receiveResult.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.momo.Activity.DanxiangqingActivity;
import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.DingdanPingjiaActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MyEstimateActivity;
import com.lanlavo.momo.Activity.PhotoActivity;
import com.lanlavo.momo.Activity.PhotoActivity2;
import com.lanlavo.momo.Activity.ShouKuanActivity;
import com.lanlavo.momo.utils.URLs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State;

/** J12-J17: the orders tab, the order page, photos, collecting payment and reviews. */
public class OrderWorkTest extends AppTestBase {

	/** Logs in and opens the orders tab (its first list: to book). */
	private MainActivity2 ordersTab() throws Exception {
		// Logging in without an update keeps an update dialog from becoming the newest dialog that
		// clickDialog would search.
		MainActivity2 main = loginNoUpdate();
		tab(main, 1);
		return main;
	}

	/** The list shown in the orders tab once it has count rows. */
	private static ListView list(Activity main, int count) throws Exception {
		// The test polls until the adapter reports exactly count rows, so a list still showing its
		// previous contents is not mistaken for the reloaded one.
		waitFor(() -> {
			ListView lv = orderList(main);
			return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
		});
		return orderList(main);
	}

	@Test
	public void ordersTabBooksAnOrder() throws Exception {
		// Assigning 1001 to member 1 as an order to book gives the to-book list two rows, with
		// 3001 at index 1.
		order("1001").MemberId = "1";
		order("1001").OrderStatus = "待预约";
		MainActivity2 main = ordersTab();
		ListView lv = list(main, 2);
		waitFor(() -> "2".equals(text(main.getWindow().getDecorView(), R.id.tv_daiyuyue_num)));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_daiwanchen_num));
		// row() builds the row through the adapter, so its click listeners are bound even though
		// the ListView is never laid out.
		View r = row(lv, 1);
		assertEquals("深圳市南山区后海大道20号", text(r, R.id.tv_anzhuangdizhi));
		assertEquals("13900003001", text(r, R.id.tv_tvtel));

		// failure reason: empty first, then a reason
		r.findViewById(R.id.tv_qiangdan).performClick();
		clickDialog("预约失败");
		clickDialog("确定");
		// An empty reason is refused with a toast and the dialog stays open, so the reason is
		// typed into the newest dialog's et_pass field and confirmed again.
		assertEquals("请输入预约失败原因", toast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pass)).setText("客户出差");
		clickDialog("确定");
		waitFor(() -> "客户出差".equals(order("3001").ShiBaiYuanYin));
		// Recording a failure reason leaves the order in the to-book status.
		assertEquals("待预约", order("3001").OrderStatus);

		// a date three days on
		LocalDate day = LocalDate.now().plusDays(3);
		row(lv, 1).findViewById(R.id.tv_qiangdan).performClick();
		clickDialog("联系预约");
		DatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class);
		// The picker opens on today's date. DatePicker months count from zero, hence +1 when
		// reading here and -1 when setting.
		assertEquals(LocalDate.now(), LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		clickDialog("确定");
		waitFor(() -> "预约成功".equals(toast()));
		// The stored date matches LocalDate.toString (yyyy-MM-dd) and 3001 moves to the visit
		// status. The to-book list then drops to one row and the other badge rises to 2.
		assertEquals(day.toString(), order("3001").YuYueTime);
		assertEquals("待上门", order("3001").OrderStatus);
		list(main, 1);
		waitFor(() -> "2".equals(text(main.getWindow().getDecorView(), R.id.tv_daiwanchen_num)));
		assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_daiyuyue_num));

		// to install: both orders with their dates; the date can be changed there
		click(main, R.id.rbdai);
		// rbdai shows the install list, holding 3001 with the new date first and 3002 with its
		// seeded date second.
		lv = list(main, 2);
		assertEquals(day.toString(), text(row(lv, 0), R.id.tv_yuyueshijian));
		assertEquals("2025-06-05", text(row(lv, 1), R.id.tv_yuyueshijian));
		LocalDate later = day.plusDays(30);
		// Rescheduling 3002 goes through the same date picker dialog, opened from the row's
		// tv_yuyue link.
		row(lv, 1).findViewById(R.id.tv_yuyue).performClick();
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class)
				.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
		clickDialog("确定");
		waitFor(() -> "修改预约成功".equals(toast()));
		assertEquals(later.toString(), order("3002").YuYueTime);
		// and collect with the customer's receipt code
		row(lv, 1).findViewById(R.id.tv_yzm).performClick();
		ShouKuanActivity sk = next(main, ShouKuanActivity.class);
		// The code typed is the one the server expects for 3002, so confirming finishes the screen
		// and completes the order.
		type(sk, R.id.et_shoukuan, "135790");
		click(sk, R.id.tv_title_ok);
		waitFor(sk::isFinishing);
		assertEquals("已完成", order("3002").OrderStatus);

		// each money tab lists what its label says, beside its badge: 3003 to collect, 3002 and 3004 collected
		back(main);
		View v = main.getWindow().getDecorView();
		waitFor(() -> "2".equals(text(v, R.id.tv_yifukuan_num)));
		assertEquals("1", text(v, R.id.tv_yiwancgheng_num));
		click(main, R.id.rbyi);
		assertEquals("待收款", text(row(list(main, 1), 0), R.id.tv_time));
		click(main, R.id.rbfukuan);
		assertEquals("已完成", text(row(list(main, 2), 0), R.id.tv_time));
	}

	@Test
	public void expiredLoginDialogClosesAndLateReplyIsDropped() throws Exception {
		MainActivity2 main = loginNoUpdate();
		// Changing the member's IMEI on the server no longer matches the AppPass the app sends, so
		// the next list request gets the -2 reply.
		server.getState().member("1").IMEI = "other";
		// the tab's first list (to book) is left for the next one before its -2 reply comes
		main.mTabHost.setCurrentTab(1);
		// Running the pending transactions at once switches tab and list before any reply is
		// handled, so the first list's reply arrives late.
		main.getSupportFragmentManager().executePendingTransactions();
		main.getFragmentManager().executePendingTransactions();
		click(main, R.id.rbdai);
		main.getFragmentManager().executePendingTransactions();
		waitFor(() -> reloginDialogs() == 1);
		// settle lets the abandoned list's reply arrive as well, and the count staying at 1 shows
		// it adds no second dialog.
		settle();
		assertEquals(1, reloginDialogs());
		// the button opens the login screen and closes the dialog; coming back shows one, not two
		clickDialog("确定");
		assertEquals(0, reloginDialogs());
		next(main, DengluActivity.class);
		back(main);
		// Resuming loads the list again, meets the -2 reply again and must show exactly one
		// dialog.
		waitFor(() -> reloginDialogs() == 1);
		settle();
		assertEquals(1, reloginDialogs());
	}

	/** Adds a photo through PhotoActivity2, answering the camera or the album with an image made here. */
	private static void addPhoto(PhotoActivity photo, boolean camera) throws Exception {
		click(photo, R.id.bt_add);
		clickDialog(camera ? "摄像头拍摄" : "从相册获取");
		PhotoActivity2 p2 = next(photo, PhotoActivity2.class);
		// The type extra is "1" for the camera and "0" for the album, and it decides which device
		// intent PhotoActivity2 sends.
		assertEquals(camera ? "1" : "0", p2.getIntent().getStringExtra("type"));
		Intent device = nextIntent(p2);
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, device.getAction());
		// For the camera, the image is written where the capture intent's EXTRA_OUTPUT points and
		// the result carries no data. For the album, it goes into the cache folder and its file
		// URI comes back as the result's data.
		File f = camera ? new File(((Uri) device.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: new File(p2.getCacheDir(), "album.png");
		png(f);
		shadowOf(p2).receiveResult(device, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(f)));
		assertTrue(p2.isFinishing());
		// PhotoActivity2's result code and intent are passed back to PhotoActivity explicitly,
		// using p2's own intent as the request that produced them.
		shadowOf(photo).receiveResult(p2.getIntent(), shadowOf(p2).getResultCode(), shadowOf(p2).getResultIntent());
	}

	@Test
	public void photosThenReceiptCodeCompleteAnOrder() throws Exception {
		// With 3001 set to the visit status and given a date, the install list has two rows and
		// 3001 comes first.
		order("3001").OrderStatus = "待上门";
		order("3001").YuYueTime = "2025-06-01";
		MainActivity2 main = ordersTab();
		click(main, R.id.rbdai);
		ListView lv = list(main, 2);
		// photos for 3001 (an install order)
		row(lv, 0).findViewById(R.id.tv_qiangdan).performClick();
		PhotoActivity photo = next(main, PhotoActivity.class);
		click(photo, R.id.bt_upload);
		// Uploading with no photos is refused by a toast, and the order is untouched.
		assertEquals("请先添加照片", toast());
		addPhoto(photo, true);
		addPhoto(photo, false);
		// One camera photo and one album photo leave two thumbnails in ll_photo, and both are sent
		// on upload.
		assertEquals(2, ((ViewGroup) photo.findViewById(R.id.ll_photo)).getChildCount());
		click(photo, R.id.bt_upload);
		waitFor(photo::isFinishing);
		assertEquals("上传成功", toast());
		assertEquals(2, order("3001").Pics.size());
		// After the upload, 3001 moves to the to-collect status.
		assertEquals("待收款", order("3001").OrderStatus);

		// it waits for payment beside 3003
		back(main);
		click(main, R.id.rbyi);
		lv = list(main, 2);
		assertEquals("验证码收款", text(row(lv, 0), R.id.tv_qiangdan));
		row(lv, 0).findViewById(R.id.tv_qiangdan).performClick();
		ShouKuanActivity sk = next(main, ShouKuanActivity.class);
		type(sk, R.id.et_shoukuan, "000000");
		click(sk, R.id.tv_title_ok);
		// A wrong code is refused by the server's message and the screen stays open for another
		// try.
		waitFor(() -> "收款验证码错误".equals(toast()));
		assertFalse(sk.isFinishing());
		String code = order("3001").Sk_YZM;
		// The server's code is typed with a space after its third digit, and the order still
		// completes, so the space does not block the check.
		type(sk, R.id.et_shoukuan, code.substring(0, 3) + " " + code.substring(3));
		click(sk, R.id.tv_title_ok);
		waitFor(sk::isFinishing);
		assertEquals("订单已完成!", toast());
		assertEquals("已完成", order("3001").OrderStatus);
		State.Member m = server.getState().member("1");
		assertEquals("250.00", m.Money.toPlainString());
		State.ShouZhi s = server.getState().shouzhi.get(server.getState().shouzhi.size() - 1);
		// The last ledger entry records the 150.00 income against order 3001.
		assertEquals("收入 150.00 订单3001收款", s.LeiXing + " " + s.JinEr + " " + s.Info);

		// the collected order leaves the list on return
		back(main);
		// On return, one row remains in the to-collect list.
		assertEquals("验证码收款", text(row(list(main, 1), 0), R.id.tv_qiangdan));
	}

	@Test
	public void orderPageLinksWork() throws Exception {
		MainActivity2 main = ordersTab();
		click(main, R.id.rbdai);
		row(list(main, 1), 0).performClick();
		DanxiangqingActivity page = next(main, DanxiangqingActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// From the orders tab, the page URL is URLs.VEBVIEW followed by the order id, its type and
		// isShowKHInfo=1.
		assertEquals(URLs.VEBVIEW + "3002&orderType=测量订单&isShowKHInfo=1", url);
		// the links of the page the server makes, tapped in turn (no JS runs here)
		String html = fetch(url);
		assertTrue(html.contains("深圳市南山区南海大道33号"));
		Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		List<String> links = new ArrayList<>();
		while (href.find())
			links.add(href.group(1));
		// The server's page carries exactly three links, in order: dial, photos and close.
		assertEquals(List.of("tel:13900003002", "photo:3002", "close:"), links);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each link is handed to the WebViewClient as a tap would be, and true means the app
		// handled it itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(web, links.get(0)));
		Intent dial = nextIntent(page);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900003002", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, links.get(1)));
		PhotoActivity photo = next(page, PhotoActivity.class);
		assertEquals("3002", photo.getIntent().getStringExtra("OrderID"));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.bt_upload).getVisibility());
		// Opening the photos screen leaves the page open, and only the close link finishes it.
		assertFalse(page.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, links.get(2)));
		assertTrue(page.isFinishing());
	}

	@Test
	public void myReviewsListAndOpenOrders() throws Exception {
		State.Order o = order("3003");
		o.OrderStatus = "已完成";
		o.ShiFuPingFen = 4;
		o.ShiFuPingJia = "师傅很准时";
		MainActivity2 main = loginNoUpdate();
		// The grid item at position 5 opens the reviews screen.
		find(main.getWindow().getDecorView(), GridView.class).performItemClick(null, 5, 5);
		MyEstimateActivity me = next(main, MyEstimateActivity.class);
		ListView lv = (ListView) me.findViewById(R.id.lv_pingjia);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View r = row(lv, 0);
		// An order with only the member's review shows the shop's placeholder text in its shop
		// column.
		assertEquals("3003", text(r, R.id.tv_id));
		assertEquals("商户尚未评价", text(r, R.id.tv_shangpingjia));
		assertEquals("师傅很准时", text(r, R.id.tv_shipingjia));
		// the row reused for 3004 shows the shop's review in the text colour, not the placeholder's grey
		r = lv.getAdapter().getView(1, r, lv);
		TextView shang = (TextView) r.findViewById(R.id.tv_shangpingjia);
		assertEquals("安装及时，师傅很专业", shang.getText().toString());
		assertEquals(0xff333333, shang.getCurrentTextColor());
		assertEquals("客户尚未评价", text(r, R.id.tv_shipingjia));
		// The row's details link opens the page with just the order id after VEBVIEW, unlike the
		// longer URL from the orders tab.
		r.findViewById(R.id.tv_xiangqiang).performClick();
		DanxiangqingActivity page = next(me, DanxiangqingActivity.class);
		assertEquals(URLs.VEBVIEW + "3004", loadedUrl(page, R.id.webView1));
	}

	@Test
	public void reviewAnOrder() throws Exception {
		loginNoUpdate();
		// nothing in the app opens this screen: it is started with the extra it reads
		DingdanPingjiaActivity pj = start(DingdanPingjiaActivity.class, new Intent().putExtra("OrderID1", "3003"));
		click(pj, R.id.tv_ok);
		// 3003 is not completed, so the server refuses the review and its score stays 0.
		waitFor(() -> "订单不存在或未完成".equals(toast()));
		assertEquals(0, order("3003").ShiFuPingFen);

		pj = start(DingdanPingjiaActivity.class, new Intent().putExtra("OrderID1", "3004"));
		assertEquals("3004", text(pj.getWindow().getDecorView(), R.id.tv_id));
		// tv_sixing sets a score of four, and the surrounding spaces of the comment are trimmed
		// before it is stored.
		click(pj, R.id.tv_sixing);
		type(pj, R.id.et_pinglun, " 客户很配合 ");
		click(pj, R.id.tv_ok);
		waitFor(() -> "评价成功".equals(toast()));
		assertEquals(4, order("3004").ShiFuPingFen);
		assertEquals("客户很配合", order("3004").ShiFuPingJia);
		// The details link here also opens the page with the order id alone.
		click(pj, R.id.tv_xiangqing);
		DanxiangqingActivity page = next(pj, DanxiangqingActivity.class);
		assertEquals(URLs.VEBVIEW + "3004", loadedUrl(page, R.id.webView1));
	}
}
