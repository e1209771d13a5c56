/*
 * Exercises the app's helpers directly. MyApplication's cached member and the credential
 * parameters follow the "denglu" flag. InfoUtil reads fields from the member object nested inside
 * two code/jsondata envelopes. Md5Utils hashing is checked, and YuyueDao stores, pages, counts and
 * deletes booked orders.
 */
package com.lanlavo.momo;

import static org.junit.Assert.*;

import com.lanlavo.momo.bean.DingdanBean;
import com.lanlavo.momo.bean.User;
import com.lanlavo.momo.db.YuyueDao;
import com.lanlavo.momo.utils.InfoUtil;
import com.lanlavo.momo.utils.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** The app's own helpers: the cached login, InfoUtil, the booked-orders table (J43). */
public class HelpersTest extends AppTestBase {

	@Test
	public void cachedLoginAndCredentials() throws Exception {
		MyApplication app = MyApplication.getInstance();
		assertNull(app.getLogin());
		// With no login the parameters are empty, and they stay empty once the flag is cleared,
		// even though a user is still cached.
		assertEquals("", app.getParams_2().toLoopj().toString());

		login();
		User user = app.getLogin();
		assertEquals("1", user.getID());
		String params = app.getParams_2().toLoopj().toString();
		assertTrue(params, params.contains("MemberId=1") && params.contains("AppPass=" + user.getIMEI()));

		// the cached user alone is not a login: the "denglu" flag decides
		app.getSharedPreferences("xxdj", 0).edit().putBoolean("denglu", false).commit();
		assertFalse(app.isLogin());
		assertEquals("", app.getParams_2().toLoopj().toString());

		app.clearLoginUser();
		// After clearLoginUser, getLogin still returns a User object, but its ID is null.
		assertNull(app.getLogin().getID());
	}

	@Test
	public void infoUtilReadsTheInnerMember() {
		String json = "{\"code\":0,\"jsondata\":{\"code\":0,\"jsondata\":{\"Tel\":\"138\",\"BaoZhengJin\":12.5,\"PassMoney\":\"\"}}}";
		InfoUtil info = new InfoUtil(json);
		assertEquals("138", info.getString("Tel"));
		assertEquals(12.5, info.getDouble("BaoZhengJin"), 0.001);
		assertEquals("", info.getString("PassMoney"));
		assertNull(info.getString("QQ"));
		// A reply with no jsondata gives null for a field rather than throwing.
		assertNull(new InfoUtil("{\"code\":-1}").getString("Tel"));
		assertEquals("", Md5Utils.md5Encrypt(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Utils.md5Encrypt(PASS));
	}

	@Test
	public void yuyueDaoStoresListsPagesCountsAndDeletes() throws Exception {
		// YuyueDao keeps its singleton in a static field. Nulling it gives this test a fresh
		// instance on the test application, and nulling it again at the end keeps later tests from
		// reusing it.
		Field instance = YuyueDao.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		YuyueDao dao = YuyueDao.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 5; i++) {
			dao.addYuyueDingdan("" + i, "地址" + i, i + "00", "2026-12-0" + i, "安装订单", "未支付", "窗帘", "1390000000" + i);
		}
		assertEquals(5, dao.getBlackNumCount());
		List<DingdanBean.Dingdan> all = dao.getAllYuyueDingDan();
		assertEquals(5, all.size());
		assertEquals("地址1", all.get(0).DiZhi);
		assertEquals("13900000001", all.get(0).KeHu_Tel);
		// With five rows, page 1 of size 2 starts at the third row (offset 2 × 1), and page 2
		// holds only the fifth row, so page numbers count from zero.
		List<DingdanBean.Dingdan> page = dao.getYuyueByPage(2, 1);
		assertEquals(2, page.size());
		assertEquals("3", page.get(0).ID);
		assertEquals(1, dao.getYuyueByPage(2, 2).size());
		dao.deleteBlackNum("3");
		assertEquals(4, dao.getBlackNumCount());
		instance.set(null, null);
	}
}
