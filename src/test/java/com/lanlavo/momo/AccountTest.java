/*
 * Checks the login flow against the test backend. The splash screen leads to the login screen
 * until a login succeeds, and to the main screen after that. A successful login caches the member
 * and sets the "denglu" flag in the "xxdj" preferences. A wrong password or an empty field keeps
 * the user on the login screen and shows a toast.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;

import android.content.Context;

import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

	@Test
	public void splashOpensLoginThenMainOnceLoggedIn() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		next(splash, DengluActivity.class);
		login();
		// A new splash started after login() goes straight to MainActivity2, so its routing reads
		// state that outlives the earlier activities.
		next(start(SplashActivity.class), MainActivity2.class);
	}

	@Test
	public void loginCachesMemberAndSetsFlag() throws Exception {
		MainActivity2 main = login();
		assertEquals(TEL, MyApplication.getInstance().getLogin().getTel());
		assertTrue(MyApplication.getInstance().isLogin());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("xxdj", Context.MODE_PRIVATE).getBoolean("denglu", false));
		assertNotNull(main);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		DengluActivity denglu = start(DengluActivity.class);
		type(denglu, R.id.et_Tel, TEL);
		type(denglu, R.id.et_Pass, "654321");
		click(denglu, R.id.bt_denglu);
		// The server's refusal comes back on the main looper, so the test waits for a toast
		// instead of reading it at once.
		waitFor(() -> toast() != null);
		assertNotNull(toast());
		assertNull(nextIntent(denglu));
		assertFalse(MyApplication.getInstance().isLogin());
	}

	@Test
	public void emptyFieldIsRefusedBeforeSending() throws Exception {
		DengluActivity denglu = start(DengluActivity.class);
		type(denglu, R.id.et_Tel, TEL);
		click(denglu, R.id.bt_denglu);
		assertEquals("帐号或者密码不能为空", toast());
		// settle gives any late reply time to be handled, so the null intent below means nothing
		// was started at all, not merely not yet.
		settle();
		assertNull(nextIntent(denglu));
	}
}
