/*
 * Robolectric tests of the account flows against a stub backend: registering with region, service
 * type and trades; resetting a forgotten password; logging out; and checking, downloading, pausing
 * and installing an update. Each test drives real activities through the inherited helpers. It
 * checks both what the user sees (toasts, dialogs, notification views, started intents) and what
 * reached the server's State. Static helpers prepare the download folder and package info, step
 * the main looper one task at a time, and find dialogs by their text.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.SplashActivity;
import com.lanlavo.momo.Activity.Url2Activity;
import com.lanlavo.momo.Activity.WangjiMimaActivity;
import com.lanlavo.momo.Activity.ZhuceActivity;
import com.lanlavo.momo.utils.Common;
import com.lanlavo.momo.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import stubserver.State;

/** J3 register, J4 forgot password, J6 update, J7 log out. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * The server has no member with this number before registration. It has 11 digits starting
	 * with 1, so it passes the phone check, while the ten-digit number typed first does not.
	 */
	static final String NEW_TEL = "13912345678";

	@Test
	public void registerWithRegionAndCode() throws Exception {
		// The splash screen leads to the login screen here, and registration and password reset
		// are both opened from it.
		DengluActivity denglu = next(start(SplashActivity.class), DengluActivity.class);
		click(denglu, R.id.tv_zhuce);
		final ZhuceActivity zhuce = next(denglu, ZhuceActivity.class);
		final Spinner sheng = (Spinner) zhuce.findViewById(R.id.sp_province);
		final Spinner shi = (Spinner) zhuce.findViewById(R.id.sp_city);
		final Button xian = (Button) zhuce.findViewById(R.id.sp_area);
		// confirming the area before any county list has loaded changes nothing
		click(zhuce, R.id.sp_area);
		clickDialog("确定");
		shadowOf(Looper.getMainLooper()).idle();
		// The default selection still loads: the first province with three entries, city 深圳 and
		// district 南山.
		waitFor(() -> "南山".contentEquals(xian.getText()));
		assertEquals(3, sheng.getCount());
		assertEquals("深圳", shi.getSelectedItem());
		// another province fills its cities and the first city's districts
		sheng.setSelection(1);
		waitFor(() -> "西湖".contentEquals(xian.getText()));
		assertEquals("杭州", shi.getSelectedItem());
		shi.setSelection(1);
		waitFor(() -> "海曙".contentEquals(xian.getText()));
		click(zhuce, R.id.sp_area);
		// The district picker is a multi-choice list. With 宁波 it has three districts, and picking
		// the second and third gives both names, each followed by a full-width comma.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, list.getCount());
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		clickDialog("确定");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("鄞州，北仑，", xian.getText().toString());
		// The toast joins province, city and districts with hyphens.
		assertEquals("浙江-宁波-鄞州，北仑，", toast());

		// agreement page
		click(zhuce, R.id.tv_zhucexieyi);
		Url2Activity xieyi = next(zhuce, Url2Activity.class);
		assertEquals("服务协议", xieyi.getIntent().getStringExtra("title"));
		assertTrue(loadedUrl(xieyi, R.id.webview).endsWith("/App/Help/ZhuCeXieYi"));

		// phone check, then the code
		type(zhuce, R.id.et_Tel, "1391234567");
		click(zhuce, R.id.tv_huoquyanzheng);
		// The ten-digit number is rejected at once, without waiting for a reply.
		assertEquals("手机号码格式错误", toast());
		type(zhuce, R.id.et_Tel, TEL);
		click(zhuce, R.id.tv_huoquyanzheng);
		// The server refuses a number that is already registered.
		waitFor(() -> "该手机号已注册".equals(toast()));
		// The wait lets the 60-second resend countdown end before the next request.
		idle(61);
		type(zhuce, R.id.et_Tel, NEW_TEL);
		click(zhuce, R.id.tv_huoquyanzheng);
		waitFor(() -> "发送成功，请注意查收".equals(toast()));
		// The real code is read from the server state, so the test can type a wrong code first and
		// then the right one.
		String code = server.getState().codes.get(NEW_TEL);
		assertEquals("60s后再次发送", ((TextView) zhuce.findViewById(R.id.tv_huoquyanzheng)).getText().toString());

		type(zhuce, R.id.et_XingMing, "王 芳");
		type(zhuce, R.id.et_Pass, "abc123");
		click(zhuce, R.id.bt_zhucu);
		// The checks run in a fixed order: an empty code is reported before a password mismatch,
		// which comes before the unticked agreement.
		assertEquals("验证码不能为空", toast());
		// Whichever of 000000 and 111111 differs from the real code is typed, so this entry is
		// always wrong.
		type(zhuce, R.id.et_yanzhengma, "000000".equals(code) ? "111111" : "000000");
		type(zhuce, R.id.et_Pass2, "abc124");
		click(zhuce, R.id.bt_zhucu);
		assertEquals("二次输入不一致，请重新输入", toast());
		type(zhuce, R.id.et_Pass2, "abc123");
		click(zhuce, R.id.bt_zhucu);
		assertEquals("请同意墨墨管家注册协议", toast());
		((CheckBox) zhuce.findViewById(R.id.cb_zhucexieyi)).setChecked(true);
		// the server checks the typed code
		click(zhuce, R.id.bt_zhucu);
		waitFor(() -> "验证码错误".equals(toast()));
		// No member is stored after the rejected code.
		assertNull(server.getState().memberByTel(NEW_TEL));
		((CheckBox) zhuce.findViewById(R.id.cb_anzhuang)).setChecked(true);
		((CheckBox) zhuce.findViewById(R.id.cb_chuanglian)).setChecked(true);
		((CheckBox) zhuce.findViewById(R.id.cb_dengju)).setChecked(true);
		// The three boxes ticked above decide the service type and trades checked below.
		type(zhuce, R.id.et_yanzhengma, code);
		click(zhuce, R.id.bt_zhucu);
		// Success closes the registration screen and returns to the login screen that opened it.
		waitFor(zhuce::isFinishing);
		assertEquals("注册成功,请登录", toast());
		State.Member m = server.getState().memberByTel(NEW_TEL);
		// The space typed in the name does not appear in the stored name.
		assertEquals("王芳", m.XingMing);
		// Only the MD5 of the password reaches the server.
		assertEquals(Md5Utils.md5Encrypt("abc123"), m.Pass);
		// the chosen area, service type and trades are stored
		assertEquals("浙江宁波鄞州，北仑，", m.Sheng + m.Shi + m.Xian);
		// Each chosen label ends with a full-width comma.
		assertEquals("安装，", m.ServiceType);
		assertEquals("窗帘，灯具，", m.GongZhong);

		// the new member logs in
		type(denglu, R.id.et_Tel, NEW_TEL);
		type(denglu, R.id.et_Pass, "abc123");
		click(denglu, R.id.bt_denglu);
		next(denglu, MainActivity2.class);
	}

	@Test
	public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
		DengluActivity denglu = next(start(SplashActivity.class), DengluActivity.class);
		click(denglu, R.id.tv_wangjipwd);
		final WangjiMimaActivity wangji = next(denglu, WangjiMimaActivity.class);
		click(wangji, R.id.ll_huoqu);
		// An empty phone number is caught before any request.
		assertEquals("手机号不能为空", toast());
		type(wangji, R.id.et_telnum, NEW_TEL);
		click(wangji, R.id.ll_huoqu);
		// Reset is refused for an unregistered number; after the wait the code button shows its
		// starting text again.
		waitFor(() -> "该手机号未注册".equals(toast()));
		idle(61);
		assertEquals("获取验证码", ((TextView) wangji.findViewById(R.id.tv_huoqu)).getText().toString());
		type(wangji, R.id.et_telnum, TEL);
		click(wangji, R.id.ll_huoqu);
		waitFor(() -> "发送成功".equals(toast()));
		String code = server.getState().codes.get(TEL);

		// The wrong code is chosen by the same rule as in registration. The mismatch is reported
		// first, then the server rejects the code and keeps the old password hash.
		type(wangji, R.id.et_yanzhengma, "000000".equals(code) ? "111111" : "000000");
		type(wangji, R.id.et_Pass, "newpass");
		type(wangji, R.id.et_Pass2, "newpas");
		click(wangji, R.id.bt_ok);
		assertEquals("二次输入不一致，请重新输入", toast());
		type(wangji, R.id.et_Pass2, "newpass");
		click(wangji, R.id.bt_ok);
		waitFor(() -> "验证码错误".equals(toast()));
		assertEquals(Md5Utils.md5Encrypt(PASS), server.getState().memberByTel(TEL).Pass);
		type(wangji, R.id.et_yanzhengma, code);
		click(wangji, R.id.bt_ok);
		waitFor(wangji::isFinishing);
		assertEquals("修改成功,请登录", toast());
		// Only the right code replaces the stored hash.
		assertEquals(Md5Utils.md5Encrypt("newpass"), server.getState().memberByTel(TEL).Pass);

		type(denglu, R.id.et_Tel, TEL);
		type(denglu, R.id.et_Pass, PASS);
		click(denglu, R.id.bt_denglu);
		// Back on the login screen the old password now fails, and the new one opens the main
		// screen.
		waitFor(() -> "密码错误".equals(toast()));
		type(denglu, R.id.et_Pass, "newpass");
		click(denglu, R.id.bt_denglu);
		next(denglu, MainActivity2.class);
	}

	@Test
	public void logOutShowsLoginNowAndAtNextStart() throws Exception {
		MainActivity2 main = loginNoUpdate();
		// Tab index 3 is the Me tab, which holds the logout button and the version row.
		tab(main, 3);
		click(main, R.id.bt_tuichu);
		next(main, DengluActivity.class);
		assertTrue(main.isFinishing());
		// With a default of true, this passes only if the flag was written as false, not if it is
		// merely absent.
		assertFalse(main.getSharedPreferences("xxdj", 0).getBoolean("denglu", true));
		// A fresh start now goes to the login screen, not the main screen.
		next(start(SplashActivity.class), DengluActivity.class);
	}

	/** The device stand-in: storage mounted, no package left from before, and the backend's package for ver read as this app signed like it. */
	static File pkg(String ver) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Common.DOWNLOAD_DIR, "momo-" + ver + ".apk");
		// Deleting the versioned file and temp.apk means the package must be downloaded again
		// instead of being reused from an earlier test.
		apk.delete();
		new File(Common.DOWNLOAD_DIR, "temp.apk").delete();
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The installed app and the archive at apk's path share one signature array, so a
		// comparison of their signatures sees a match.
		Signature[] sig = { new Signature("0123456789abcdef") };
		pm.getInternalMutablePackageInfo("com.lanlavo.momo").signatures = sig;
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.lanlavo.momo";
		archive.signatures = sig;
		pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		// Returned so tests can compare the installer's data Uri and read the package's contents.
		return apk;
	}

	/** Runs main looper tasks one at a time until the condition holds. */
	static void stepUntil(Callable<Boolean> c) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Stops after at most 500 steps. When the looper is idle it sleeps 20 ms to give
		// background work time. Running one task at a time lets a test catch short-lived states,
		// such as the download notification just before it is removed.
		for (int i = 0; i < 500 && !c.call(); i++) {
			if (looper.isIdle()) {
				Thread.sleep(20);
			} else {
				looper.runOneTask();
			}
		}
		// Fails the test if the condition never held.
		assertTrue(c.call());
	}

	/** The shown dialog that has this text, or null. */
	static Dialog shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing count; the text can be in any view of the dialog's
			// window.
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	static Intent installer(Activity a) throws Exception {
		// The one-element array lets the lambda pass out the intent it found.
		final Intent[] it = new Intent[1];
		// Polls nextIntent until an ACTION_VIEW intent appears, passing over any other intents
		// started meanwhile.
		waitFor(() -> (it[0] = nextIntent(a)) != null && Intent.ACTION_VIEW.equals(it[0].getAction()));
		return it[0];
	}

	@Test
	public void updateDownloadsWithNotificationAndOpensInstaller() throws Exception {
		// Both versions' packages are prepared up front; the 1.2 file is used after the server
		// reports 1.2.
		File apk = pkg("1.1");
		File apk2 = pkg("1.2");
		final MainActivity2 main = login();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update dialog appears right after login and shows the server's release notes.
		waitFor(() -> shown("检查更新") != null);
		assertNotNull(findText(shown("检查更新").getWindow().getDecorView(), "1.新增订单搜索\n2.优化收款流程\n3.修复已知问题"));
		clickDialog("更新");
		// Notification id 90 carries the download progress.
		stepUntil(() -> shadowOf(nm).getNotification(90) != null);
		// Inflating the notification's remote views lets the test read the texts it shows.
		View n = shadowOf(nm).getNotification(90).contentView.apply(main, new FrameLayout(main));
		// At 100% the notification is still there, its button still offers pause and the app does
		// not yet count the download as done. Once the installer starts, the notification is gone
		// and isDownload is true.
		assertEquals("正在下载：100% ", ((TextView) n.findViewById(R.id.tv_progress)).getText().toString());
		assertEquals("暂停", ((TextView) n.findViewById(R.id.bt_stop)).getText().toString());
		assertFalse(MyApplication.getInstance().isDownload());
		Intent it = installer(main);
		assertEquals(Uri.fromFile(apk), it.getData());
		assertEquals("application/vnd.android.package-archive", it.getType());
		assertNull(shadowOf(nm).getNotification(90));
		assertTrue(MyApplication.getInstance().isDownload());
		// The package contents show it is the server's 1.1 build.
		assertTrue(readme(apk).startsWith("momo 1.1"));

		// a newer version from the Me tab's row downloads its own package, not the one left from before
		server.getState().version.Ver = "1.2";
		tab(main, 3);
		click(main, R.id.rl_banben);
		// The version row shows a checking toast before the dialog appears.
		assertEquals("正在检测,请稍等...", toast());
		waitFor(() -> shown("检查更新") != null);
		// paused and continued from the notification: only this download goes on, one installer, for 1.2
		updateAndPause(main);
		// The same broadcast that paused the download now resumes it.
		main.sendBroadcast(new Intent("com.meishop.cancel.broadcast"));
		assertEquals(Uri.fromFile(apk2), installer(main).getData());
		settle();
		// Drains the remaining started intents; none of them may be a second installer.
		for (Intent i; (i = nextIntent(main)) != null;)
			assertNotEquals(Intent.ACTION_VIEW, i.getAction());
		assertTrue(readme(apk2).startsWith("momo 1.2"));
		// once downloaded, the same version is installed at once
		click(main, R.id.rl_banben);
		waitFor(() -> shown("检查更新") != null);
		clickDialog("更新");
		// No download is needed: after one main looper pass the installer intent for 1.2 is
		// already there.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.fromFile(apk2), nextIntent(main).getData());
	}

	/**
	 * 更新, then the notification's button before the package arrives: the backend answers nothing
	 * while the test holds it (a slow network).
	 */
	static void updateAndPause(Activity main) throws Exception {
		synchronized (server) {
			clickDialog("更新");
			// Settling after the click and again after the broadcast lets both take effect before
			// the lock is released.
			settle();
			main.sendBroadcast(new Intent("com.meishop.cancel.broadcast"));
			settle();
		}
	}

	static String readme(File apk) throws Exception {
		// Opens the package as a zip and reads README.txt as UTF-8; the zip is closed afterwards.
		try (ZipFile z = new ZipFile(apk)) {
			return new String(z.getInputStream(z.getEntry("README.txt")).readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void pausedDownloadContinuesFromTheNotification() throws Exception {
		File apk = pkg("1.1");
		MainActivity2 main = login();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shown("检查更新") != null);
		// the download is paused before the package arrives
		updateAndPause(main);
		View n = shadowOf(nm).getNotification(90).contentView.apply(main, new FrameLayout(main));
		// After pausing, the notification button offers 开始.
		assertEquals("开始", ((TextView) n.findViewById(R.id.bt_stop)).getText().toString());
		settle();
		// Still paused after settling, so no package file has been written.
		assertFalse(apk.exists());
		// continue: the download starts again and ends in the installer
		n.findViewById(R.id.bt_stop).performClick();
		// Resuming ends like an uninterrupted download: the installer opens the 1.1 file, the flag
		// is set and the notification is gone.
		assertEquals(Uri.fromFile(apk), installer(main).getData());
		assertTrue(MyApplication.getInstance().isDownload());
		assertNull(shadowOf(nm).getNotification(90));
	}

	@Test
	public void updateRefusedNoStorageAndForcedCancel() throws Exception {
		MainActivity2 main = loginNoUpdate();
		settle();
		// When the server's version matches the app's, login shows neither the dialog nor a toast.
		assertNull(shown("检查更新"));
		assertNull(toast());
		tab(main, 3);
		// The label is 版本 followed by the app's version name.
		assertEquals("版本1.0", ((TextView) main.findViewById(R.id.tv_banben)).getText().toString());
		click(main, R.id.rl_banben);
		assertEquals("正在检测,请稍等...", toast());
		waitFor(() -> "已是最新版本".equals(toast()));

		server.getState().version.Ver = "1.1";
		// With a newer version and unmounted storage, choosing update only reports the missing
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(main, R.id.rl_banben);
		waitFor(() -> shown("检查更新") != null);
		clickDialog("更新");
		settle();
		assertEquals("SD卡不存在, 无法下载更新程序", toast());
		click(main, R.id.rl_banben);
		waitFor(() -> shown("检查更新") != null);
		// Cancelling an optional update leaves the main screen open.
		clickDialog("取消");
		settle();
		assertFalse(main.isFinishing());

		// When IsQiangZhi is "1", cancelling closes the main screen.
		server.getState().version.IsQiangZhi = "1";
		click(main, R.id.rl_banben);
		waitFor(() -> shown("检查更新") != null);
		clickDialog("取消");
		settle();
		assertTrue(main.isFinishing());
	}
}
