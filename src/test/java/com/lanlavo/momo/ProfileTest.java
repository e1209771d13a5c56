/*
 * Drives the logged-in app's Me tab, notices list and web page screen under Robolectric, checking
 * both what the screens show and what the stub server's state records after each action. Each test
 * logs in, opens a screen by clicking a row on a main-screen tab, and follows the explicit intents
 * each screen fires. Server state is read directly to confirm writes such as member fields, SMS
 * codes, feedback, recommendations, read marks and uploads. Screens that reload after a child
 * screen finishes are built through `opened`, so the test holds a controller it can pause and
 * resume.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.JinjiActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MimaGuanliActivity;
import com.lanlavo.momo.Activity.MyInfoActivity;
import com.lanlavo.momo.Activity.PhotoActivity2;
import com.lanlavo.momo.Activity.TuiJianActivity;
import com.lanlavo.momo.Activity.Url2Activity;
import com.lanlavo.momo.Activity.XiuGaiQQActivity;
import com.lanlavo.momo.Activity.XiugaiDenglupwd;
import com.lanlavo.momo.Activity.XiugaiWeixinActivity;
import com.lanlavo.momo.Activity.YiJianActivity;
import com.lanlavo.momo.Activity.ZhuceActivity;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.URLs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubserver.State;

/** Issue 9 (J26-J32): the Me tab and its screens, the messages tab and the web page screen. */
public class ProfileTest extends AppTestBase {

	/** The next explicit activity started from "from", as a controller (to pause and resume it). */
	private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> c) {
		// Intents without a component are skipped, so implicit ones fired first don't count; a
		// null means none are left, and the assert below fails.
		Intent i;
		do {
			i = nextIntent(from);
		} while (i != null && i.getComponent() == null);
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		// `setup()` runs create, start and resume with the same intent; the controller is returned
		// rather than the activity so callers can pause and resume it later.
		return Robolectric.buildActivity(c, i).setup();
	}

	@Test
	public void meTabShowsMemberAndAvatarFromServer() throws Exception {
		// Tab 3 holds the member rows (info, password, feedback, recommend) used throughout this
		// class.
		View me = tab(loginNoUpdate(), 3);
		assertEquals("张伟", ((TextView) me.findViewById(R.id.tv_xingming)).getText().toString());
		assertEquals(TEL, ((TextView) me.findViewById(R.id.tv_telnum)).getText().toString());
		assertEquals("服务次数 1 单", ((TextView) me.findViewById(R.id.tv_cishu)).getText().toString());
		// Face "/Upload/face.png" is a 64x64 green picture; the placeholder is the 48x48 launcher icon
		final ImageView im = (ImageView) me.findViewById(R.id.im_touxiang);
		// Width alone tells the downloaded face (64) from the placeholder (48), so this waits
		// until the image has been swapped.
		waitFor(() -> ((BitmapDrawable) im.getDrawable()).getBitmap().getWidth() == 64);
		Bitmap b = ((BitmapDrawable) im.getDrawable()).getBitmap();
		// The centre pixel of the 64x64 picture checks that the server's image was decoded, not
		// merely some 64-wide bitmap.
		assertEquals(0xFF29A76A, b.getPixel(32, 32));
	}

	@Test
	public void myInfoChangesAreSavedAndShownAgain() throws Exception {
		MainActivity2 main = loginNoUpdate();
		// The member is held by reference, so later asserts see the server's changes without
		// looking it up again.
		State.Member m = server.getState().memberByTel(TEL);
		tab(main, 3).findViewById(R.id.rl_xhzl).performClick();
		ActivityController<MyInfoActivity> c = opened(main, MyInfoActivity.class);
		MyInfoActivity info = c.get();
		assertEquals("张伟", text(info, R.id.tv_xingming));
		assertEquals("13900000000", text(info, R.id.tv_jinji));
		assertEquals("10001", text(info, R.id.tv_qq));
		assertEquals("zhangwei_momo", text(info, R.id.tv_weixin));

		click(info, R.id.rl_jinji);
		JinjiActivity jinji = next(info, JinjiActivity.class);
		// An empty submit is refused locally with a toast, before any request.
		click(jinji, R.id.bt_ok);
		assertEquals("请输入紧急联系人号码", toast());
		// The two entries differ in the last digit, so the screen stays open; the first also has
		// spaces.
		type(jinji, R.id.et_jinji, "137 0000 1111");
		type(jinji, R.id.et_jinji2, "13700001112");
		click(jinji, R.id.bt_ok);
		assertEquals("两次输入不一致，请重新输入", toast());
		assertFalse(jinji.isFinishing());
		// Once the entries match, the saved number is "13700001111", with the spaces typed above
		// removed.
		type(jinji, R.id.et_jinji2, "13700001111");
		click(jinji, R.id.bt_ok);
		assertTrue(jinji.isFinishing());
		// Pausing and resuming the info screen mimics returning to it from the finished child
		// screen; the save toast is awaited only after that.
		c.pause().resume();
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals("13700001111", m.JinJi_Tel);

		click(info, R.id.rl_qq);
		XiuGaiQQActivity qq = next(info, XiuGaiQQActivity.class);
		type(qq, R.id.et_qq, "20002");
		type(qq, R.id.et_qq2, "20002");
		click(qq, R.id.bt_ok);
		assertTrue(qq.isFinishing());
		c.pause().resume();
		waitFor(() -> "20002".equals(m.QQ));

		click(info, R.id.rl_weixin);
		XiugaiWeixinActivity wx = next(info, XiugaiWeixinActivity.class);
		type(wx, R.id.et_weixin, "zw_new");
		type(wx, R.id.et_weixin2, "zw_new");
		click(wx, R.id.bt_ok);
		assertTrue(wx.isFinishing());
		c.pause().resume();
		waitFor(() -> "zw_new".equals(m.WeiXin));
		// Lets pending responses reach the info screen's text views before the three checks.
		settle();
		assertEquals("13700001111", text(info, R.id.tv_jinji));
		assertEquals("20002", text(info, R.id.tv_qq));
		assertEquals("zw_new", text(info, R.id.tv_weixin));

		// a contact number the backend refuses: its message, nothing stored
		click(info, R.id.rl_jinji);
		jinji = next(info, JinjiActivity.class);
		// "12345" passes the local checks (non-empty and matching), so it reaches the server,
		// whose refusal leaves the previous number stored.
		type(jinji, R.id.et_jinji, "12345");
		type(jinji, R.id.et_jinji2, "12345");
		click(jinji, R.id.bt_ok);
		c.pause().resume();
		waitFor(() -> "紧急联系人号码格式错误".equals(toast()));
		assertEquals("13700001111", m.JinJi_Tel);

		// back on the Me tab and into my info again, then after the next login
		c.pause().stop().destroy();
		back(main);
		for (int i = 0; i < 2; i++) {
			// Pass 0 reuses the current main screen; pass 1 comes through a new `login()`, so the
			// values must come back from the server.
			MainActivity2 a = i == 0 ? main : login();
			tab(a, 3).findViewById(R.id.rl_xhzl).performClick();
			info = opened(a, MyInfoActivity.class).get();
			assertEquals("13700001111", text(info, R.id.tv_jinji));
			assertEquals("20002", text(info, R.id.tv_qq));
			assertEquals("zw_new", text(info, R.id.tv_weixin));
		}
	}

	@Test
	public void changeLoginPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		MainActivity2 main = loginNoUpdate();
		tab(main, 3).findViewById(R.id.rl_mima).performClick();
		MimaGuanliActivity mima = opened(main, MimaGuanliActivity.class).get();
		click(mima, R.id.rl_denglu);
		XiugaiDenglupwd xg = next(mima, XiugaiDenglupwd.class);

		// A number other than the logged-in `TEL` is refused before any code is requested.
		type(xg, R.id.et_telnum, "13900000000");
		click(xg, R.id.tv_huoquyanzheng);
		assertEquals("手机号码错误，请输入你注册账号的手机号码", toast());
		type(xg, R.id.et_telnum, TEL);
		click(xg, R.id.tv_huoquyanzheng);
		waitFor(() -> "发送成功".equals(toast()));
		// The code the server issued, keyed by phone number, is read straight from its state.
		String code = server.getState().codes.get(TEL);
		assertNotNull(code);
		TextView huoqu = (TextView) xg.findViewById(R.id.tv_huoquyanzheng);
		assertFalse(huoqu.isClickable());
		// after the countdown the label is clickable again, in the layout's opaque green
		idle(61);
		assertEquals("获取验证码", huoqu.getText().toString());
		assertTrue(huoqu.isClickable());
		assertEquals(0xFF29A76A, huoqu.getCurrentTextColor());

		// Picks a code guaranteed to differ from the real one: "111111" if the real code is
		// "000000", else "000000".
		type(xg, R.id.et_yanzhengma, "000000".equals(code) ? "111111" : "000000");
		type(xg, R.id.et_oldpass, "111111");
		type(xg, R.id.et_pass, "654321");
		type(xg, R.id.et_pass2, "654321");
		click(xg, R.id.tv_tilte_ok);
		// With both the old password and the code wrong, the old password error is the one
		// reported.
		waitFor(() -> "旧密码错误".equals(toast()));
		type(xg, R.id.et_oldpass, PASS);
		click(xg, R.id.tv_tilte_ok);
		waitFor(() -> "验证码错误".equals(toast()));
		// After the code error the stored password is still the digest of the old one.
		assertEquals(Md5Utils.md5Encrypt(PASS), server.getState().memberByTel(TEL).Pass);
		type(xg, R.id.et_yanzhengma, code);
		click(xg, R.id.tv_tilte_ok);
		waitFor(() -> "修改成功".equals(toast()));
		// After the change, the stored value equals the lowercased digest of the new password.
		assertEquals(Md5Utils.md5Encrypt("654321").toLowerCase(), server.getState().memberByTel(TEL).Pass);

		// Success leads to the login screen, where the old password is refused and the new one
		// opens the main screen.
		DengluActivity denglu = next(xg, DengluActivity.class);
		type(denglu, R.id.et_Tel, TEL);
		type(denglu, R.id.et_Pass, PASS);
		click(denglu, R.id.bt_denglu);
		waitFor(() -> "密码错误".equals(toast()));
		type(denglu, R.id.et_Pass, "654321");
		click(denglu, R.id.bt_denglu);
		next(denglu, MainActivity2.class);
	}

	@Test
	public void feedbackIsStored() throws Exception {
		MainActivity2 main = loginNoUpdate();
		tab(main, 3).findViewById(R.id.rl_yijian).performClick();
		YiJianActivity yj = opened(main, YiJianActivity.class).get();
		// An empty feedback text is refused locally.
		click(yj, R.id.tv_title_ok);
		assertEquals("请输入你要反馈的意见", toast());
		type(yj, R.id.et_yijian, "派单能否提前一天通知");
		click(yj, R.id.tv_title_ok);
		waitFor(yj::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals("派单能否提前一天通知", server.getState().fankui.get(0).get("Content"));
		// The first stored record carries the text and member ID "1".
		assertEquals("1", server.getState().fankui.get(0).get("MemberId"));
	}

	@Test
	public void recommendedWorkerIsStored() throws Exception {
		MainActivity2 main = loginNoUpdate();
		tab(main, 3).findViewById(R.id.rl_tuijian).performClick();
		TuiJianActivity tj = opened(main, TuiJianActivity.class).get();
		// An empty name is refused locally, before any request.
		click(tj, R.id.tv_title_ok);
		assertEquals("请输入你要推荐师傅的姓名", toast());
		type(tj, R.id.et_tuijian_xingming, "王强");
		type(tj, R.id.et_tuijian_gongzong, "灯具");
		// A seven-digit number passes the screen, and the server refuses it; nothing is stored.
		type(tj, R.id.et_tuijian_photonumber, "1370000");
		type(tj, R.id.et_tuijian_city, "深圳");
		click(tj, R.id.tv_title_ok);
		waitFor(() -> "手机号码格式错误".equals(toast()));
		assertTrue(server.getState().tuijian.isEmpty());
		type(tj, R.id.et_tuijian_photonumber, "13700002222");
		click(tj, R.id.tv_title_ok);
		waitFor(tj::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals("13700002222", server.getState().tuijian.get(0).get("Tel"));
		assertEquals("王强", server.getState().tuijian.get(0).get("XingMing"));
	}

	@Test
	public void openingANoticeMarksItReadAndTheBadgeDrops() throws Exception {
		MainActivity2 main = loginNoUpdate();
		final TextView badge = (TextView) main.findViewById(R.id.tv_xiaoxi_num);
		// The badge shows 2 while the list below holds 3 notices.
		waitFor(() -> "2".equals(badge.getText().toString()));
		final ListView lv = (ListView) tab(main, 2).findViewById(R.id.lv_tongzhi);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		View row = row(lv, 0);
		assertEquals("保证金缴纳说明", ((TextView) row.findViewById(R.id.tv_item_tongzhi_title)).getText().toString());
		assertEquals("2025-06-02 10:15:00", ((TextView) row.findViewById(R.id.tv_item_tongzhi_time)).getText().toString());

		// Row 0 is notice ID 3, which the page URL carries along with `shifuID=1`.
		lv.performItemClick(row, 0, 0);
		Url2Activity page = next(main, Url2Activity.class);
		String url = loadedUrl(page, R.id.webview);
		assertEquals(URLs.SHOWMSG + "?ID=3&shifuID=1", url);
		assertTrue(fetch(url).contains("保证金可在"));
		// Opening the page records ID 3 in the member's read list on the server.
		assertTrue(server.getState().member("1").YiDu.contains("3"));
		// `getnum()` asks again for the unread count, which drops from 2 to 1.
		main.getnum();
		waitFor(() -> "1".equals(badge.getText().toString()));
	}

	@Test
	public void webPagePicksAPhotoAndGetsTheUploadedUrl() throws Exception {
		// the agreement from the sign-up screen
		DengluActivity denglu = start(DengluActivity.class);
		click(denglu, R.id.tv_zhuce);
		ZhuceActivity zhuce = next(denglu, ZhuceActivity.class);
		click(zhuce, R.id.tv_zhucexieyi);
		Url2Activity page = next(zhuce, Url2Activity.class);
		WebView wv = (WebView) page.findViewById(R.id.webview);
		// The agreement URL is loaded into the web view.
		assertEquals(URLs.ZHUCEXIEYI, shadowOf(wv).getLastLoadedUrl());
		assertTrue(fetch(URLs.ZHUCEXIEYI).contains("会员注册协议"));

		// A real 8x8 PNG, and a text file given a .png name, are both offered to the page below.
		File photo = new File(page.getCacheDir(), "mine.png");
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0x3366cc);
		ImageIO.write(img, "png", photo);
		File notImage = new File(page.getCacheDir(), "note.png");
		Files.writeString(notImage.toPath(), "not a picture");
		// The refused file goes first; after both runs exactly one file must be stored.
		for (File f : new File[] { notImage, photo }) {
			// what the page's script does: android.ChooseFile_1()
			onBridgeThread(((Url2Activity.JavaScriptInterface) shadowOf(wv).getJavascriptInterface("android"))::ChooseFile_1);
			clickDialog("从相册获取");
			Intent pick = nextIntent(page);
			assertEquals(PhotoActivity2.class.getName(), pick.getComponent().getClassName());
			// The picker is started with type "0".
			assertEquals("0", pick.getStringExtra("type"));
			// The picker's answer is faked: `RESULT_OK` with the file path under `"imagePhoto"`.
			shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imagePhoto", f.getPath()));
			settle();
			// the refused file is not handed to the page
			if (f == notImage) {
				assertEquals(URLs.ZHUCEXIEYI, shadowOf(wv).getLastLoadedUrl());
			}
		}
		// `face.png`, the avatar already in the upload folder, is excluded.
		File[] stored = server.getUploadDir().toFile().listFiles((d, n) -> !n.equals("face.png"));
		// Only the real image was uploaded, byte for byte.
		assertEquals(1, stored.length);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(stored[0].toPath()));
		String name = stored[0].getName();
		// The page is told the upload's URL and stored name through a `javascript:` call.
		assertEquals("javascript:ChooseFile_CallBack('" + URLs.HOST + "/Upload/" + name + "','" + name + "')",
				shadowOf(wv).getLastLoadedUrl());
	}
}
