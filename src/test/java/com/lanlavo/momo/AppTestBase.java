package com.lanlavo.momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.momo.Activity.DengluActivity;
import com.lanlavo.momo.Activity.MainActivity2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import stubserver.BackendServer;
import stubserver.State;

/**
 * Starts the backend replacement once on a free port, points momo.host at it before the app's
 * classes load, and resets its state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	public static final String TEL = "13800138000";
	public static final String PASS = "123456";
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
			System.setProperty("momo.host", "http://127.0.0.1:" + server.getPort());
		}
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/** Runs the main looper until the condition holds (replies come back on it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Lets pending replies arrive and be handled. */
	public static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent());
	}

	/** Waits for the activity from to start another, checks its class and starts it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from, Class<T> c) throws Exception {
		final Intent[] started = new Intent[1];
		// implicit intents (permission requests, dialer, installer) are passed over
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null);
		assertEquals(c.getName(), started[0].getComponent().getClassName());
		return start(c, started[0]);
	}

	public static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	/** Clicks the view showing this text inside root (dialogs of the stand-ins have plain text views). */
	public static void clickText(View root, String text) {
		View v = findText(root, text);
		assertNotNull("no view with text " + text, v);
		v.performClick();
	}

	public static View findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = findText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Clicks the text in the newest shown dialog that has it. */
	public static void clickDialog(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = findText(dialogs.get(i).getWindow().getDecorView(), text);
			if (v != null && dialogs.get(i).isShowing()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no dialog with " + text);
	}

	/** Shown dialogs that ask to log in again (a list's -2 reply). */
	public static long reloginDialogs() {
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.isShowing() && findText(d.getWindow().getDecorView(), "登录已失效，请重新登录") != null).count();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the login screen as the seeded member and returns the main screen. */
	public static MainActivity2 login() throws Exception {
		DengluActivity denglu = start(DengluActivity.class);
		type(denglu, R.id.et_Tel, TEL);
		type(denglu, R.id.et_Pass, PASS);
		click(denglu, R.id.bt_denglu);
		return next(denglu, MainActivity2.class);
	}

	/** Logs in with the backend at version 1.0, so no update dialog shows. */
	public static MainActivity2 loginNoUpdate() throws Exception {
		server.getState().version.Ver = "1.0";
		return login();
	}

	/** Opens tab i of the main screen; returns the tab's view. */
	public static View tab(MainActivity2 main, int i) throws Exception {
		main.mTabHost.setCurrentTab(i);
		settle();
		return main.getSupportFragmentManager().findFragmentByTag(new String[] { "first", "second", "third", "forth" }[i]).getView();
	}

	/** Pauses and resumes the screen, as when the user comes back to it. */
	public static void back(Activity a) {
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume", ClassParameter.from(boolean.class, false),
				ClassParameter.from(String.class, "back"));
	}

	/** The order list inside R.id.rl (orders tab, my tasks). */
	public static ListView orderList(Activity a) {
		return (ListView) a.findViewById(R.id.rl).findViewById(android.R.id.list);
	}

	/** The row's view (its listeners are bound when the adapter makes it). */
	public static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The text of the activity's TextView id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of root's TextView id, or "" while it is not shown. */
	public static String text(View root, int id) {
		TextView t = (TextView) root.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** The first view in root's tree (root first, depth first) that p accepts, or null. */
	public static View find(View root, Predicate<View> p) {
		if (p.test(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), p);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The first view of class c in root's tree, or null. */
	public static <T extends View> T find(View root, Class<T> c) {
		return c.cast(find(root, c::isInstance));
	}

	/** The URL last loaded into the activity's WebView id. */
	public static String loadedUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	/** GETs a page the way the WebView would (non-ASCII escaped); returns its text. */
	public static String fetch(String url) throws Exception {
		try (InputStream in = URI.create(URI.create(url).toASCIIString()).toURL().openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs a page's bridge call on a thread of its own, as the WebView does, then the main looper. */
	public static void onBridgeThread(Runnable call) throws Exception {
		Thread t = new Thread(call);
		t.start();
		t.join();
		ShadowLooper.idleMainLooper();
	}

	/** Moves the main looper's clock on by seconds, running what falls due. */
	public static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The backend's order id. */
	public static State.Order order(String id) {
		return server.getState().order(id);
	}

	/** Writes a small 40x30 PNG to f (making its folder); returns its path. */
	public static String png(File f) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}
}
