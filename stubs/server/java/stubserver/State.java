/*
 * State of the small working replacement of the app's backend (see BackendServer), written from the
 * app's callers. Loaded from stubs/server/data.json; the field names are the JSON keys the app reads.
 * Tests may read it (BackendServer.getState()) to check what a request changed.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
	public List<Region> regions = new ArrayList<>();
	public List<String> trades = new ArrayList<>();
	public List<Notice> notices = new ArrayList<>();
	public Version version = new Version();
	public Map<String, String> alipay = new HashMap<>();
	// 静态页面，键为小写路径
	public Map<String, Page> pages = new HashMap<>();
	// 复制到上传目录的种子文件（头像）
	public List<String> files = new ArrayList<>();
	public List<Member> members = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Card> cards = new ArrayList<>();
	public List<ShouZhi> shouzhi = new ArrayList<>();
	public List<ChongZhi> chongzhi = new ArrayList<>();
	public List<Map<String, String>> fankui = new ArrayList<>();
	public List<Map<String, String>> tuijian = new ArrayList<>();
	// 手机号 → 最近一次发送的验证码
	public Map<String, String> codes = new HashMap<>();
	int seq = 100;

	public static class Region { public String Sheng = ""; public List<City> cities = new ArrayList<>(); }

	public static class City { public String Shi = ""; public List<String> districts = new ArrayList<>(); }

	public static class Notice { public String ID = "", Title = "", AddTime = "", Content = ""; }

	public static class Version { public String Platform = "1", Ver = "", NewInfo2 = "", IsQiangZhi = "0"; }

	public static class Page { public String Title = "", Content = ""; }

	public static class Member {
		// IMEI is the current session key (sent back by the app as AppPass); Pass and PassMoney are MD5
		public String ID = "", Tel = "", Pass = "", XingMing = "", IMEI = "", PassMoney = "", Sheng = "", Shi = "", Xian = "",
				JiaTingDiZhi = "", GongZhong = "", Face = "", QQ = "", WeiXin = "", Email = "", JinJi_XingMing = "",
				JinJi_Tel = "", ShenFenZheng = "", SM_Sheng = "", SM_Shi = "", SM_Xian = "", sfzImg = "", sfzImg1 = "",
				ServiceType = "", IsRenZheng = "0", RegTime = "", LastTime = "";
		public BigDecimal BaoZhengJin = BigDecimal.ZERO, Money = BigDecimal.ZERO, TiXian = BigDecimal.ZERO;
		// 已读公告ID
		public List<String> YiDu = new ArrayList<>();
	}

	public static class Order {
		// OrderStatus: 待抢单 (open), 待接单 (dispatched, not accepted), 待预约, 待上门, 待收款, 已完成
		public String ID = "", OrderType = "", OrderPinLei = "", DiZhi = "", JinEr = "0.00", KeHu_XingMing = "",
				KeHu_Tel = "", AddTime = "", YuYueTime = "", PayStatus = "未支付", OrderStatus = "待抢单", MemberId = "",
				Sk_YZM = "", ShiBaiYuanYin = "", ShiFuPingJia = "", ShangHuPingJia = "";
		public boolean PaiDan;
		public int ShiFuPingFen, ShangHuPingFen;
		public List<String> Pics = new ArrayList<>();
	}

	public static class Card { public String ID = "", MemberId = "", XingMing = "", KaiHuHang = "", KaHao = "", Type = "", KaiHuShi = "", AddTime = ""; }

	public static class ShouZhi { public String ID = "", MemberId = "", LeiXing = "", JinEr = "", Info = "", AddTime = ""; }

	public static class ChongZhi { public String OrderID = "", MemberId = "", JinE = "", ZfState = "", AddTime = ""; }

	public Member member(String id) {
		for (Member m : members)
			if (m.ID.equals(id))
				return m;
		return null;
	}

	public Member memberByTel(String tel) {
		for (Member m : members)
			if (m.Tel.equals(tel))
				return m;
		return null;
	}

	public Order order(String id) {
		for (Order o : orders)
			if (o.ID.equals(id))
				return o;
		return null;
	}

	String next() {
		return String.valueOf(++seq);
	}
}
