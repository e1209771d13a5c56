package com.lanlavo.momo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanlavo.momo.Activity.SplashActivity;

import org.junit.Test;

/** Starts the app from its launcher activity against the backend replacement and prints where it got. */
public class AppStartTest extends AppTestBase {

	@Test
	public void startApp() throws Exception {
		SplashActivity splash = start(SplashActivity.class);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		System.out.println("momo started against " + System.getProperty("momo.host") + ": SplashActivity -> "
				+ started[0].getComponent().getShortClassName());
	}
}
