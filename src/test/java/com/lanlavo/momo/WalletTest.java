/*
 * Exercises the wallet screens reached from the home grid, seeding the stub server's state (wallet
 * password, an extra card) before login and checking it after each action. `wallet()` opens the
 * wallet and returns only once the balance has loaded, which makes withdraw clickable.
 * `dialogView` and the `View`-based `type` let a test fill the wallet password dialog, which is
 * not an activity. The deposit tests differ only in the payment result: without one set, payment
 * fails; `PayTask.setResultForTest` fixes one, and `finally` resets it to null.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lanlavo.momo.Activity.AddIdkActivity;
import com.lanlavo.momo.Activity.AddZhifubaoActivity;
import com.lanlavo.momo.Activity.BaozhengjinActivity;
import com.lanlavo.momo.Activity.KalistActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.MyWalletActivity;
import com.lanlavo.momo.Activity.SettingQianbaoMimaActivity;
import com.lanlavo.momo.Activity.ShouzhiMingxiActivity;
import com.lanlavo.momo.Activity.TixianActivity;
import com.lanlavo.momo.Activity.Url2Activity;
import com.lanlavo.momo.utils.Md5Utils;
import com.lanlavo.momo.utils.URLs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;

import stubserver.State;

/** J19-J25: the wallet, reached from the home tab's grid (position 3). */
public class WalletTest extends AppTestBase {

	/** Logs in, clicks the home grid's wallet cell and waits for the balance. */
	static MyWalletActivity wallet() throws Exception {
		MainActivity2 main = loginNoUpdate();
		GridView grid = (GridView) main.findViewById(R.id.gridView);
		// Position and id are both 3; no row view is passed.
		grid.performItemClick(null, 3, 3);
		final MyWalletActivity w = next(main, MyWalletActivity.class);
		// withdraw becomes clickable once the balance has loaded
		waitFor(() -> w.findViewById(R.id.tv_tiquxianjin).isClickable());
		return w;
	}

	/** The texts of a row made by the list's adapter. */
	static String row(ListView lv, int i, int id) {
		// Builds the row with the base class's `row` and reads one text view from it.
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** The newest shown dialog's views (the wallet password dialog). */
	static View dialogView() {
		List<Dialog> d = ShadowDialog.getShownDialogs();
		// The last shown dialog is the newest, and its decor view reaches the dialog's own content
		// views.
		return d.get(d.size() - 1).getWindow().getDecorView();
	}

	/**
	 * Takes any view root, so it also works on dialog views.
	 */
	static void type(View root, int id, String s) {
		((TextView) root.findViewById(id)).setText(s);
	}

	static State.Member member() {
		// Read from server state on each call, so values reflect the latest change.
		return server.getState().member("1");
	}

	/**
	 * Adds a card for member "1" with ID "9", listed after the seeded card.
	 */
	static void addCard(String kahao, String hang) {
		State.Card c = new State.Card();
		c.ID = "9";
		c.MemberId = "1";
		c.KaHao = kahao;
		c.KaiHuHang = hang;
		c.XingMing = "张伟";
		server.getState().cards.add(c);
	}

	@Test
	public void walletShowsBalanceAndHandsTheCardListOn() throws Exception {
		MyWalletActivity w = wallet();
		// The balance and the withdrawable amount are shown with one decimal.
		assertEquals("100.0元", text(w, R.id.tv_yuer));
		assertEquals("50.0元", text(w, R.id.tv_tixian));
		assertEquals("设置钱包密码", text(w, R.id.tv_settingqinbaomima));
		// the card list is fetched and passed to the card page under the key it reads
		settle();
		click(w, R.id.rl_addidk);
		AddIdkActivity add = next(w, AddIdkActivity.class);
		// The seeded card's number travels in the `jsonStr` extra.
		assertTrue(add.getIntent().getStringExtra("jsonStr").contains("6225880012345678"));
	}

	@Test
	public void addBankCardChecksThenSaves() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.rl_addidk);
		AddIdkActivity add = next(w, AddIdkActivity.class);
		// An empty card number is refused locally.
		click(add, R.id.tv_title_ok);
		assertEquals("请输入银行卡", toast());
		// Without spaces this is 15 digits and refused; the 16-digit number below is accepted.
		type(add, R.id.et_KaHao, "6222 0212 3456 789");
		click(add, R.id.tv_title_ok);
		assertEquals("银行卡号格式错误", toast());
		type(add, R.id.et_KaHao, "6222 0212 3456 7890");
		type(add, R.id.et_XingMing, "张 伟");
		type(add, R.id.et_KaiHuHang, "工商");
		type(add, R.id.et_kaihushi, "深圳");
		click(add, R.id.tv_title_ok);
		next(add, MyWalletActivity.class);
		assertEquals("保存成功", toast());
		// The new card joins the one already seeded, giving two.
		assertEquals(2, server.getState().cards.size());
		State.Card c = server.getState().cards.get(1);
		// Spaces are removed from the number and the name, and the short bank name is stored with
		// a suffix.
		assertEquals("6222021234567890", c.KaHao);
		assertEquals("工商银行", c.KaiHuHang);
		assertEquals("张伟", c.XingMing);
		assertEquals("银行卡", c.Type);
		assertTrue(add.isFinishing());
	}

	@Test
	public void addAlipayAccountChecksThenSaves() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.rl_addzhifubao);
		AddZhifubaoActivity add = next(w, AddZhifubaoActivity.class);
		type(add, R.id.et_KaHao, "zhangwei");
		click(add, R.id.tv_title_ok);
		// A bare name is refused, while an address-shaped account is stored.
		assertEquals("请输入正确的支付宝账号", toast());
		type(add, R.id.et_KaHao, "zw@momo.example");
		type(add, R.id.et_XingMing, "张伟");
		click(add, R.id.tv_title_ok);
		next(add, MyWalletActivity.class);
		State.Card c = server.getState().cards.get(1);
		assertEquals("zw@momo.example", c.KaHao);
		// For this account type the bank field holds a fixed value rather than typed input.
		assertEquals("支付宝", c.KaiHuHang);
	}

	@Test
	public void walletPasswordNeedsTheSmsCode() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.rl_settingqinbaomima);
		SettingQianbaoMimaActivity s = next(w, SettingQianbaoMimaActivity.class);
		assertEquals("设置钱包密码", text(s, R.id.tv_title));
		type(s, R.id.et_Tel, "13800138001");
		click(s, R.id.tv_huoquyanzheng);
		// A number other than the logged-in `TEL` is refused before a code is sent.
		assertEquals("手机号码错误，请输入你注册账号的手机号码", toast());
		type(s, R.id.et_Tel, TEL);
		click(s, R.id.tv_huoquyanzheng);
		// Waits until the server holds a code and the success toast shows.
		waitFor(() -> server.getState().codes.containsKey(TEL) && "发送成功，请注意查收".equals(toast()));
		type(s, R.id.et_XingMing, "张伟");
		type(s, R.id.et_ShenFenZheng, "440305199001011234");
		type(s, R.id.et_Pass, "1234");
		type(s, R.id.et_Pass2, "1234");
		// A code that cannot match: "111111" if the real one is "000000".
		type(s, R.id.et_yanzhengma, "000000".equals(server.getState().codes.get(TEL)) ? "111111" : "000000");
		click(s, R.id.tv_title_ok);
		waitFor(() -> "验证码错误".equals(toast()));
		// With the wrong code, no wallet password is stored.
		assertEquals("", member().PassMoney);
		type(s, R.id.et_yanzhengma, server.getState().codes.get(TEL));
		click(s, R.id.tv_title_ok);
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals(Md5Utils.md5Encrypt("1234"), member().PassMoney);
		// back on the wallet the cached member now has a wallet password
		ReflectionHelpers.callInstanceMethod(w, "onResume");
		assertEquals("修改钱包密码", text(w, R.id.tv_settingqinbaomima));
	}

	@Test
	public void incomeAndExpenseTabs() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.tv_shouzhimingxi);
		ShouzhiMingxiActivity m = next(w, ShouzhiMingxiActivity.class);
		final View rl = m.findViewById(R.id.rl10);
		// The list sits inside `rl10` under `android.R.id.list`, and its adapter arrives once the
		// data has loaded.
		waitFor(() -> ((ListView) rl.findViewById(android.R.id.list)).getAdapter() != null);
		ListView lv = (ListView) rl.findViewById(android.R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("+150.00", row(lv, 0, R.id.tv_jine));
		assertEquals("05-20", row(lv, 0, R.id.tv_day));
		click(m, R.id.rb_zhichu);
		// Switching tab replaces the list view, so this waits for a different instance that has an
		// adapter.
		waitFor(() -> rl.findViewById(android.R.id.list) != lv && ((ListView) rl.findViewById(android.R.id.list)).getAdapter() != null);
		ListView zc = (ListView) rl.findViewById(android.R.id.list);
		assertEquals(1, zc.getAdapter().getCount());
		assertEquals("50.00", row(zc, 0, R.id.tv_jine));
		assertEquals("提现至招商银行 尾号5678", row(zc, 0, R.id.tv_info));
	}

	@Test
	public void withdrawToAChosenCardAfterTheWalletPassword() throws Exception {
		// Seeded before login so the wallet and withdraw screens load the password and both cards.
		member().PassMoney = Md5Utils.md5Encrypt("1234");
		addCard("6217000011112222", "建设银行");
		final MyWalletActivity w = wallet();
		click(w, R.id.tv_tiquxianjin);
		final TixianActivity t = next(w, TixianActivity.class);
		// The hint quotes the current balance, 100.0.
		assertEquals("提取金额不得超过100.0元", ((TextView) t.findViewById(R.id.et_jiner)).getHint().toString());
		// the card list fills the card row
		waitFor(() -> "招商银行".equals(text(t, R.id.tv_kaihuhang)));
		// Shows the last four digits of the seeded card, 5678.
		assertEquals("尾号5678    张伟", text(t, R.id.tv_ka_info));
		click(t, R.id.bt_ok);
		assertEquals("请输入提现金额", toast());
		// 100.5 exceeds the 100.0 balance and is refused.
		type(t, R.id.et_jiner, "100.5");
		click(t, R.id.bt_ok);
		assertEquals("提取金额大于100.0元，请重新输入", toast());
		type(t, R.id.et_jiner, "."); // a lone point is no amount
		click(t, R.id.bt_ok);
		assertEquals("请输入提现金额", toast());

		// a wrong wallet password withdraws nothing
		type(t, R.id.et_jiner, "30");
		click(t, R.id.bt_ok);
		type(dialogView(), R.id.et_pass, "0000");
		clickDialog("确定");
		waitFor(() -> "钱包密码错误".equals(toast()));
		// `compareTo` ignores scale, so 100 and 100.00 compare equal.
		assertEquals(0, member().Money.compareTo(new BigDecimal("100")));

		// the card list page still gets the card list, and the chosen card is the one used
		click(t, R.id.rl_ka);
		KalistActivity k = next(t, KalistActivity.class);
		ListView lv = (ListView) k.findViewById(R.id.lv_ka);
		// The seeded card plus the one added above.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("尾号2222    张伟", row(lv, 1, R.id.tv_ka_info));
		row(lv, 1).performClick();
		assertTrue(k.isFinishing());
		// The choice reaches the withdraw screen even though the result is delivered as cancelled
		// with no data.
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("建设银行", text(t, R.id.tv_kaihuhang));

		click(t, R.id.bt_ok);
		type(dialogView(), R.id.et_pass, "1234");
		clickDialog("确定");
		waitFor(t::isFinishing);
		assertEquals("提现申请提交成功，请等待支付！", toast());
		// 100 - 30 = 70 left on the server.
		assertEquals(0, member().Money.compareTo(new BigDecimal("70")));
		// Index 2 is the record added after the two existing income and expense entries.
		State.ShouZhi s = server.getState().shouzhi.get(2);
		assertEquals("提现", s.LeiXing);
		// The amount is stored with two decimals.
		assertEquals("30.00", s.JinEr);
		assertEquals("提现至建设银行 尾号2222", s.Info);
		// the wallet reloads the lower balance
		ReflectionHelpers.callInstanceMethod(w, "onResume");
		waitFor(() -> "70.0元".equals(text(w, R.id.tv_yuer)));
		assertEquals("80.0元", text(w, R.id.tv_tixian));

		// the agreement page
		click(t, R.id.tv_tixianxieyi);
		// The agreement screen receives its address in the `url` extra.
		assertEquals(URLs.TIXIANXIEYI, next(t, Url2Activity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void withdrawWithoutWalletPasswordAsksToSetOne() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.tv_tiquxianjin);
		TixianActivity t = next(w, TixianActivity.class);
		// Lets the card list and member data load before the amount is entered.
		settle();
		type(t, R.id.et_jiner, "10");
		click(t, R.id.bt_ok);
		// With no wallet password set, the dialog's confirm opens the password setup screen.
		clickDialog("确定");
		next(t, SettingQianbaoMimaActivity.class);
		settle();
		// Nothing is withdrawn.
		assertEquals(0, member().Money.compareTo(new BigDecimal("100")));
	}

	@Test
	public void depositStaysUnpaidWithTheStandIn() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.rl_baozhengjin);
		BaozhengjinActivity b = next(w, BaozhengjinActivity.class);
		settle();
		// An empty amount is refused locally.
		click(b, R.id.tv_title_ok);
		assertEquals("请输入保证金金额", toast());
		type(b, R.id.et_jine, "200");
		click(b, R.id.tv_title_ok);
		// With no payment result set, payment reports failure.
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(1, server.getState().chongzhi.size());
		assertEquals("待支付", server.getState().chongzhi.get(0).ZfState);
		// An order is still created, pending, with the amount at two decimals.
		assertEquals("200.00", server.getState().chongzhi.get(0).JinE);
		assertEquals(0, member().BaoZhengJin.signum());
		assertFalse(b.isFinishing());
		// The paid marker stays hidden and the local `ISBAOZHENGJIN` flag stays false.
		assertEquals(View.GONE, b.findViewById(R.id.iv_yijiaofu).getVisibility());
		assertFalse(w.getSharedPreferences("xxdj", 0).getBoolean("ISBAOZHENGJIN", false));
	}

	@Test
	public void paidDepositIsRecordedOnceAndPaysOnce() throws Exception {
		MyWalletActivity w = wallet();
		click(w, R.id.rl_baozhengjin);
		BaozhengjinActivity b = next(w, BaozhengjinActivity.class);
		settle();
		type(b, R.id.et_jine, "200");
		// Fixes the payment result returned for this test only.
		PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
		try {
			click(b, R.id.tv_title_ok);
			waitFor(() -> member().BaoZhengJin.signum() > 0);
			assertEquals("支付成功", toast());
			assertTrue(b.isFinishing());
			settle();
			// Two settles let any follow-up requests finish, so a second order or payment would
			// show below.
			settle();
			// one order, now paid, and no second payment
			assertEquals(1, server.getState().chongzhi.size());
			assertEquals("已支付", server.getState().chongzhi.get(0).ZfState);
			assertEquals(0, member().BaoZhengJin.compareTo(new BigDecimal("200")));
		} finally {
			// Reset to null so other tests get the default result.
			PayTask.setResultForTest(null);
		}
	}
}
