/*
 * Checks what the main screen does once a member logs in. The badges show the counts from the
 * backend, the push alias is set to the member's phone, and the deposit flag is stored in
 * preferences. The order list survives tab switches, and permission requests follow what the
 * system reports. The permission test builds MainActivity2 directly after one login has cached the
 * member. That way each new screen runs its permission checks without going through the login
 * screen again.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.momo.Activity.MainActivity2;
import com.lanlavo.momo.Activity.SouSuoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** J5: the main screen's tabs, badges, deposit flag, push alias and permission requests. */
public class MainScreenTest extends AppTestBase {

	@Test
	public void badgesAliasAndDepositFlag() throws Exception {
		final MainActivity2 main = login();
		final TextView first = (TextView) main.findViewById(R.id.tv_first_num);
		// Waiting for the badge to become visible ensures the counts reply has been handled before
		// the badge text is read.
		waitFor(() -> first.getVisibility() == View.VISIBLE);
		// 3 dispatched + 1 to book + 1 to visit
		assertEquals("5", first.getText().toString());
		assertEquals("3", ((TextView) main.findViewById(R.id.tv_dingdan_num)).getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_xiaoxi_num)).getText().toString());
		assertEquals(TEL, JPushInterface.getAlias());
		// The test waits for the key to exist because the default of true would otherwise hide a
		// flag that was never written.
		waitFor(() -> main.getSharedPreferences("xxdj", 0).contains("ISBAOZHENGJIN"));
		assertFalse(main.getSharedPreferences("xxdj", 0).getBoolean("ISBAOZHENGJIN", true));
		// the title's search box opens the search
		click(main, R.id.ll_title_sousuo);
		next(main, SouSuoActivity.class);
	}

	@Test
	public void switchingTabsKeepsTheOrderList() throws Exception {
		MainActivity2 main = login();
		tab(main, 1);
		ViewGroup rl = (ViewGroup) main.findViewById(R.id.rl);
		assertTrue(rl.getChildCount() > 0);
		tab(main, 2);
		tab(main, 1);
		// After tabs 2 and 1 are shown again, the same id must still resolve to a visible
		// ListView, so re-showing the fragment does not lose the list.
		ViewGroup shown = (ViewGroup) main.findViewById(R.id.rl);
		assertTrue(shown.isShown());
		assertTrue(shown.findViewById(android.R.id.list) instanceof ListView);
		assertTrue(shown.findViewById(android.R.id.list).isShown());
	}

	@Test
	public void permissionsGrantedAskNothing() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity2 main = login();
		// With camera and storage already granted, the screen records no permission request at
		// all.
		assertNull(shadowOf(main).getLastRequestedPermission());
	}

	@Test
	public void refusedBeforeShowsRationaleAndCancelExits() throws Exception {
		// loginNoUpdate keeps the update dialog from showing, so clickDialog below can only land
		// on the permission rationale dialog.
		loginNoUpdate().finish();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// storage is asked at once; the camera waits for the rationale dialog
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		clickDialog("确认");
		assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

		// A second screen under the same rationale setting shows the dialog again, and cancelling
		// it finishes that activity.
		MainActivity2 again = Robolectric.buildActivity(MainActivity2.class).setup().get();
		clickDialog("取消");
		assertTrue(again.isFinishing());
	}
}
