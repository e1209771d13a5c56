/*
 * A small working replacement of the app's backend (URLs.HOST, /Public/UploadPic and the web pages),
 * written from the app's callers: the request fields they send and the reply fields they read. It
 * works on its own state (State, seeded from stubs/server/data.json or -Dmomo.data); nothing is canned.
 * Listens on 127.0.0.1 only. Run alone: java -cp <gson>:<classes> stubserver.BackendServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.State.Card;
import stubserver.State.ChongZhi;
import stubserver.State.City;
import stubserver.State.Member;
import stubserver.State.Notice;
import stubserver.State.Order;
import stubserver.State.Region;
import stubserver.State.ShouZhi;

public class BackendServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] USER_TEXT = { "ID", "Tel", "XingMing", "IMEI", "Sheng", "Shi", "Xian", "JiaTingDiZhi", "GongZhong",
			"Face", "QQ", "WeiXin", "Email", "JinJi_XingMing", "JinJi_Tel", "ShenFenZheng", "SM_Sheng", "SM_Shi", "SM_Xian",
			"sfzImg", "sfzImg1", "ServiceType", "IsRenZheng", "RegTime", "LastTime" };
	static final String[] ORDER_TEXT = { "ID", "DiZhi", "JinEr", "AddTime", "YuYueTime", "OrderType", "PayStatus",
			"OrderPinLei", "OrderStatus" };

	private final HttpServer http;
	private final Path dataFile;
	private final Path uploadDir;
	private final String rsaPkcs8;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, H> routes = new HashMap<>();
	private State state;

	interface H { Resp run(Req q) throws Exception; }

	interface J { JsonObject run(Req q) throws Exception; }

	interface M { JsonObject run(Req q, Member m) throws Exception; }

	/** One request: path, Host, form fields (names trimmed) from query and body, and uploaded files. */
	static class Req {
		String method, path, host;
		final Map<String, String> p = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		/** Trimmed value, "" when absent. */
		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}

		Part file(String name) {
			for (Part f : files)
				if (f.name.equalsIgnoreCase(name))
					return f;
			return null;
		}
	}

	static class Part {
		final String name, filename;
		final byte[] data;

		Part(String name, String filename, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.data = data;
		}
	}

	static class Resp {
		int status = 200;
		String type;
		byte[] body;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private BackendServer(int port) throws Exception {
		dataFile = Paths.get(System.getProperty("momo.data", "stubs/server/data.json")).toAbsolutePath();
		uploadDir = Files.createTempDirectory("momo-upload");
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		rsaPkcs8 = Base64.getEncoder().encodeToString(kpg.generateKeyPair().getPrivate().getEncoded());
		routes();
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	// ---- test-facing API ----

	/** Starts a server on 127.0.0.1 (port 0 = a free port). */
	public static BackendServer start(int port) throws Exception {
		BackendServer s = new BackendServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		clearUploads();
		try {
			Files.deleteIfExists(uploadDir);
		} catch (IOException ignored) {
		}
	}

	/** Reloads the seed state; clears sessions, codes and uploaded files. */
	public synchronized void reset() {
		try {
			state = GSON.fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), State.class);
			clearUploads();
			for (String f : state.files)
				Files.copy(dataFile.resolveSibling(f), uploadDir.resolve(f));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dataFile, e);
		}
	}

	/** The live state (members, orders, cards, shouzhi, codes, ...); read it after a reply arrived. */
	public synchronized State getState() {
		return state;
	}

	/** The folder that holds uploaded files (served under /Upload/). */
	public Path getUploadDir() {
		return uploadDir;
	}

	public static void main(String[] args) throws Exception {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5600);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("momo backend on http://127.0.0.1:" + s.getPort());
	}

	// ---- HTTP plumbing ----

	private void handle(HttpExchange ex) throws IOException {
		Resp r;
		try {
			Req q = parse(ex);
			H h = routes.get(q.path.toLowerCase(Locale.ROOT));
			synchronized (this) {
				r = h != null ? h.run(q) : files(q);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
		ex.close();
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req q = new Req();
		q.method = ex.getRequestMethod();
		q.path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		q.host = host != null ? host : "127.0.0.1:" + getPort();
		form(ex.getRequestURI().getRawQuery(), q);
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		ct = ct == null ? "" : ct;
		if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(ct);
			if (m.find())
				multipart(body, m.group(1), q);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), q);
		}
		return q;
	}

	static void form(String s, Req q) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			k = URLDecoder.decode(k, StandardCharsets.UTF_8).trim();
			if (!k.isEmpty())
				q.p.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] b, String boundary, Req q) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, d, 0);
		while (i >= 0) {
			int s = i + d.length;
			if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-')
				break;
			int he = indexOf(b, crlf2, s);
			int next = he < 0 ? -1 : indexOf(b, d, he + 4);
			if (next < 0)
				break;
			String head = new String(b, s, he - s, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (name != null && fn == null)
				q.p.put(name.trim(), new String(data, StandardCharsets.UTF_8));
			else if (name != null && data.length > 0)
				q.files.add(new Part(name.trim(), fn, data));
			i = next;
		}
	}

	static String attr(String head, String a) {
		Matcher m = Pattern.compile(";\\s*" + a + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++)
				if (b[i + j] != d[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** Uploaded files under /Upload/, the update package under /Download/. */
	private Resp files(Req q) throws IOException {
		String p = q.path.toLowerCase(Locale.ROOT);
		if (p.startsWith("/upload/")) {
			String name = q.path.substring(8);
			Path f = uploadDir.resolve(name).normalize();
			if (!name.contains("/") && f.startsWith(uploadDir) && Files.isRegularFile(f))
				return new Resp(200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f));
		} else if (p.startsWith("/download/momo-") && p.endsWith(".apk")) {
			// every version offered so far stays on the server, as packages do on a file server
			return new Resp(200, "application/vnd.android.package-archive", apk(q.path.substring("/download/momo-".length(), q.path.length() - 4)));
		}
		return json(404, env(-1, "接口不存在"));
	}

	/** The update package: a small archive made on request. */
	private byte[] apk(String ver) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bo)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("momo " + ver + " (update package of the backend replacement)\n").getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		return bo.toByteArray();
	}

	private void clearUploads() {
		try (var s = Files.list(uploadDir)) {
			for (Path f : s.collect(Collectors.toList()))
				Files.deleteIfExists(f);
		} catch (IOException ignored) {
		}
	}

	/** Stores an uploaded picture; returns its path from the root, or null when it is no JPEG/PNG. */
	private String store(Part f) throws IOException {
		byte[] b = f.data;
		String ext;
		if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
			ext = ".png";
		else if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8)
			ext = ".jpg";
		else
			return null;
		String name = "p" + state.next() + ext;
		Files.write(uploadDir.resolve(name), b);
		return "/Upload/" + name;
	}

	// ---- replies ----

	static JsonObject env(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("success", code == 0);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject ok(String msg, JsonElement data) {
		JsonObject o = env(0, msg);
		if (data != null)
			o.add("jsondata", data);
		return o;
	}

	static JsonObject fail(String msg) {
		return env(-1, msg);
	}

	static JsonObject relogin() {
		return env(-2, "登录已失效，请重新登录");
	}

	static Resp json(int status, JsonObject o) {
		return new Resp(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static String bare(String name) {
		return name.replaceFirst("[省市区县]$", "");
	}

	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	/** The member in the Login reply shape: jsondata.{code,success,msg,jsondata: user}. */
	private JsonObject userReply(Member m, String msg) throws Exception {
		JsonObject u = new JsonObject();
		for (String k : USER_TEXT)
			u.addProperty(k, (String) Member.class.getField(k).get(m));
		u.addProperty("UserName", m.Tel);
		u.addProperty("Pass", "");
		u.addProperty("PassMoney", m.PassMoney.isEmpty() ? "" : "已设置");
		u.addProperty("Money", money(m.Money));
		u.addProperty("BaoZhengJin", m.BaoZhengJin.setScale(2, RoundingMode.HALF_UP));
		u.addProperty("OrderNum", String.valueOf(count(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals("已完成"))));
		JsonObject in = env(0, msg);
		in.add("jsondata", u);
		return ok(msg, in);
	}

	static JsonObject row(Order o, boolean kh) throws Exception {
		JsonObject r = new JsonObject();
		for (String k : ORDER_TEXT)
			r.addProperty(k, (String) Order.class.getField(k).get(o));
		r.addProperty("KeHu_Tel", kh ? o.KeHu_Tel : mask(o.KeHu_Tel));
		return r;
	}

	static String mask(String tel) {
		return tel.length() < 7 ? tel : tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
	}

	static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** A positive amount with at most two decimals, else null. */
	static BigDecimal amount(String s) {
		if (!s.matches("\\d+(\\.\\d{1,2})?"))
			return null;
		BigDecimal b = new BigDecimal(s);
		return b.signum() > 0 ? b.setScale(2, RoundingMode.HALF_UP) : null;
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static boolean isTel(String s) {
		return s.matches("1\\d{10}");
	}

	static boolean isMd5(String s) {
		return s.matches("[0-9a-fA-F]{32}");
	}

	/** pageIndex (from 0) and pageSize of a list. */
	static <T> List<T> page(List<T> all, Req q) {
		int i = num(q.get("pageIndex"), 0), n = num(q.get("pageSize"), 100);
		if (i < 0 || n <= 0)
			return new ArrayList<>();
		int from = (int) Math.min((long) i * n, all.size());
		return all.subList(from, Math.min(from + n, all.size()));
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private int count(Predicate<Order> p) {
		return (int) state.orders.stream().filter(p).count();
	}

	private JsonObject orderList(List<Order> list, Req q, boolean kh) throws Exception {
		list.sort(Comparator.comparing((Order o) -> o.AddTime).reversed());
		JsonArray a = new JsonArray();
		for (Order o : page(list, q))
			a.add(row(o, kh));
		return ok("获取成功", a);
	}

	/** The logged-in member: MemberId with AppPass equal to the session key set at Login. */
	private Member me(Req q) {
		Member m = state.member(q.get("MemberId"));
		String pass = q.get("AppPass");
		return m != null && !pass.isEmpty() && pass.equals(m.IMEI) ? m : null;
	}

	/** The member's own order, or null. */
	private Order mine(Member m, Req q) {
		Order o = state.order(q.get("OrderID"));
		return o != null && m.ID.equals(o.MemberId) ? o : null;
	}

	private String code6() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** An order whose report photos came in waits for payment (the receipt code given at booking stays). */
	private void daiShouKuan(Order o) {
		o.OrderStatus = "待收款";
		if (o.Sk_YZM.isEmpty())
			o.Sk_YZM = code6();
	}

	// ---- endpoints ----

	private void on(String path, J j) {
		routes.put(path.toLowerCase(Locale.ROOT), q -> json(200, j.run(q)));
	}

	/** An endpoint for the logged-in member; -2 without a valid MemberId/AppPass. */
	private void auth(String path, M f) {
		on(path, q -> {
			Member m = me(q);
			return m == null ? relogin() : f.run(q, m);
		});
	}

	private void page(String path, H h) {
		routes.put(path.toLowerCase(Locale.ROOT), h);
	}

	private void routes() {
		// 地区
		on("/App/Public/getShengList", q -> {
			JsonArray a = new JsonArray();
			for (Region r : state.regions)
				a.add(obj("Sheng", r.Sheng));
			return data(a, null);
		});
		on("/App/Public/getShiList", q -> {
			JsonArray a = new JsonArray();
			for (Region r : state.regions)
				if (r.Sheng.equals(q.get("sheng")))
					for (City c : r.cities)
						a.add(obj("Shi", c.Shi));
			return data(a, "省份不存在");
		});
		on("/App/Public/getXianQuList", q -> {
			JsonArray a = new JsonArray();
			for (Region r : state.regions)
				for (City c : r.cities)
					if (c.Shi.equals(q.get("shi")) && a.size() == 0)
						for (String x : c.districts)
							a.add(obj("Xian", x));
			return data(a, "城市不存在");
		});

		// 账户
		on("/App/Public/GetMobileCode", q -> {
			String tel = q.get("Tel"), type = q.get("Type");
			if (!isTel(tel))
				return fail("手机号码格式错误");
			if (type.equals("会员注册") && state.memberByTel(tel) != null)
				return fail("该手机号已注册");
			if (type.equals("重置密码") && state.memberByTel(tel) == null)
				return fail("该手机号未注册");
			String code = code6();
			state.codes.put(tel, code);
			// 验证码只发到手机 (这里打印出来代替短信网关), 不放进回复
			System.out.println("短信 -> " + tel + ": " + code);
			return ok("验证码已发送", new JsonObject());
		});
		on("/App/MemberShiFu/Reg", q -> {
			String tel = q.get("Tel"), pass = q.get("Pass"), name = q.get("XingMing");
			if (!isTel(tel))
				return fail("手机号码格式错误");
			if (state.memberByTel(tel) != null)
				return fail("该手机号已注册");
			if (!q.get("Code").equals(state.codes.get(tel)))
				return fail("验证码错误");
			if (!isMd5(pass))
				return fail("密码格式错误");
			if (name.isEmpty())
				return fail("姓名不能为空");
			state.codes.remove(tel);
			Member m = new Member();
			m.ID = state.next();
			m.Tel = tel;
			m.Pass = pass.toLowerCase(Locale.ROOT);
			m.XingMing = name;
			// 注册时选的服务区域、类型和工种
			m.Sheng = q.get("Sheng");
			m.Shi = q.get("Shi");
			m.Xian = q.get("Xian");
			m.ServiceType = q.get("ServiceType");
			m.GongZhong = q.get("GongZhong");
			m.IMEI = q.get("IMEI");
			m.RegTime = now();
			state.members.add(m);
			return ok("注册成功", null);
		});
		on("/App/MemberShiFu/Login", q -> {
			Member m = state.memberByTel(q.get("Tel"));
			if (m == null)
				return fail("该手机号未注册");
			if (!m.Pass.equalsIgnoreCase(q.get("Pass")))
				return fail("密码错误");
			if (q.get("IMEI").isEmpty())
				return fail("缺少设备识别码");
			m.IMEI = q.get("IMEI");
			m.LastTime = now();
			return userReply(m, "登录成功");
		});
		on("/App/MemberShiFu/ReSetPass", q -> {
			Member m = state.memberByTel(q.get("Tel"));
			if (m == null)
				return fail("该手机号未注册");
			if (!isMd5(q.get("Pass")))
				return fail("密码格式错误");
			if (!q.get("Code").equals(state.codes.get(m.Tel)))
				return fail("验证码错误");
			state.codes.remove(m.Tel);
			m.Pass = q.get("Pass").toLowerCase(Locale.ROOT);
			return ok("密码已重置", null);
		});
		auth("/App/MemberShiFu/SavePass", (q, m) -> {
			if (!m.Pass.equalsIgnoreCase(q.get("OldPass")))
				return fail("旧密码错误");
			if (!isMd5(q.get("Pass")))
				return fail("密码格式错误");
			if (!q.get("Code").equals(state.codes.get(m.Tel)))
				return fail("验证码错误");
			state.codes.remove(m.Tel);
			m.Pass = q.get("Pass").toLowerCase(Locale.ROOT);
			return ok("修改成功", null);
		});
		auth("/App/MemberShiFu/SaveArea", (q, m) -> {
			String sheng = bare(q.get("Sheng")), shi = bare(q.get("Shi")), xian = bare(q.get("Xian"));
			// the city picker (ShiMing2Activity) names carry 省/市/区/县, the region lists don't: compare without them
			for (Region r : state.regions)
				for (City c : r.cities)
					for (String d : c.districts)
						if (bare(r.Sheng).equals(sheng) && bare(c.Shi).equals(shi) && bare(d).equals(xian)) {
							m.Sheng = r.Sheng;
							m.Shi = c.Shi;
							m.Xian = d;
							return userReply(m, "保存成功");
						}
			return fail("服务区域不存在");
		});
		auth("/App/MemberShiFu/SaveGongZhong", (q, m) -> {
			List<String> gz = new ArrayList<>();
			for (String g : q.get("GongZhong").split("，"))
				if (!g.trim().isEmpty()) {
					if (!state.trades.contains(g.trim()))
						return fail("没有这个工种：" + g.trim());
					gz.add(g.trim());
				}
			m.GongZhong = String.join("，", gz);
			return userReply(m, "保存成功");
		});
		auth("/App/MemberShiFu/SaveInfo", (q, m) -> {
			if (!isTel(q.get("JinJi_Tel")))
				return fail("紧急联系人号码格式错误");
			m.JinJi_Tel = q.get("JinJi_Tel");
			m.QQ = q.get("QQ");
			m.WeiXin = q.get("WeiXin");
			return userReply(m, "保存成功");
		});
		auth("/App/MemberShiFu/SaveShiMing", (q, m) -> {
			String name = q.get("XingMing"), sfz = q.get("ShenFenZheng"), dz = q.get("JiaTingDiZhi");
			if (name.isEmpty())
				return fail("姓名不能为空");
			if (!sfz.matches("\\d{17}[\\dXx]|\\d{15}"))
				return fail("身份证号格式错误");
			String zheng = null, fan = null;
			if (q.file("zheng") != null && (zheng = store(q.file("zheng"))) == null
					|| q.file("fan") != null && (fan = store(q.file("fan"))) == null)
				return fail("身份证照片只支持jpg或png图片");
			m.XingMing = name;
			m.ShenFenZheng = sfz.toUpperCase(Locale.ROOT);
			m.JiaTingDiZhi = dz;
			// "X省，Y市，Z县/区，详细地址"
			Matcher dm = Pattern.compile("(.*?)省，(.*?)市，(.*?)县/区，.*").matcher(dz);
			if (dm.matches()) {
				m.SM_Sheng = dm.group(1);
				m.SM_Shi = dm.group(2);
				m.SM_Xian = dm.group(3);
			}
			if (zheng != null)
				m.sfzImg = zheng;
			if (fan != null)
				m.sfzImg1 = fan;
			m.IsRenZheng = "1";
			return userReply(m, "保存成功");
		});
		auth("/App/MemberShiFu/SaveZhiFuPass", (q, m) -> {
			if (!m.Tel.equals(q.get("Tel")))
				return fail("手机号码与账号不符");
			if (!m.XingMing.isEmpty() && !m.XingMing.equals(q.get("XingMing"))
					|| !m.ShenFenZheng.isEmpty() && !m.ShenFenZheng.equalsIgnoreCase(q.get("ShenFenZheng")))
				return fail("姓名或身份证号与实名信息不符");
			if (!isMd5(q.get("PassMoney")))
				return fail("钱包密码格式错误");
			if (!q.get("Code").equals(state.codes.get(m.Tel)))
				return fail("验证码错误");
			state.codes.remove(m.Tel);
			m.PassMoney = q.get("PassMoney").toLowerCase(Locale.ROOT);
			return userReply(m, "保存成功");
		});
		auth("/App/MemberShiFu/YiJianFanKui", (q, m) -> {
			if (q.get("Content").isEmpty())
				return fail("请输入反馈内容");
			state.fankui.add(Map.of("MemberId", m.ID, "Content", q.get("Content"), "AddTime", now()));
			return ok("提交成功", null);
		});
		auth("/App/MemberShiFu/TuiJianShiFu", (q, m) -> {
			String name = q.get("XingMing"), gz = q.get("GongZhong"), tel = q.get("Tel"), city = q.get("City");
			if (name.isEmpty() || gz.isEmpty() || city.isEmpty())
				return fail("请填写完整的师傅信息");
			if (!isTel(tel))
				return fail("手机号码格式错误");
			if (state.memberByTel(tel) != null)
				return fail("该师傅已注册");
			state.tuijian.add(Map.of("MemberId", m.ID, "XingMing", name, "GongZhong", gz, "Tel", tel, "City", city, "AddTime", now()));
			return ok("提交成功", null);
		});

		// 首页、公告、版本
		auth("/App/MemberShiFu/GetIndexNum", (q, m) -> {
			JsonObject d = new JsonObject();
			d.addProperty("QiangDan_Num", count(o -> o.MemberId.isEmpty()));
			d.addProperty("PaiDan_Num", count(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals("待接单")));
			d.addProperty("My_RenWu_Num", count(o -> m.ID.equals(o.MemberId)
					&& List.of("待预约", "待上门", "待收款").contains(o.OrderStatus)));
			d.addProperty("WaitReserve", count(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals("待预约")));
			d.addProperty("WaitShangMen", count(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals("待上门")));
			d.addProperty("NoReadGongGao", state.notices.stream().filter(n -> !m.YiDu.contains(n.ID)).count());
			return ok("获取成功", d);
		});
		auth("/App/MemberShiFu/GetOrderNum", (q, m) -> {
			JsonObject d = new JsonObject();
			String[][] k = { { "NoYuYue_Num", "待预约" }, { "NoAnzhuang_Num", "待上门" }, { "NoShouKuan_Num", "待收款" },
					{ "ShouKuan_Num", "已完成" } };
			for (String[] e : k)
				d.addProperty(e[0], count(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals(e[1])));
			return ok("获取成功", d);
		});
		on("/App/Public/getMsgItem", q -> {
			List<Notice> list = new ArrayList<>(state.notices);
			list.sort(Comparator.comparing((Notice n) -> n.AddTime).reversed());
			JsonArray a = new JsonArray();
			for (Notice n : page(list, q))
				a.add(obj("ID", n.ID, "Title", n.Title, "AddTime", n.AddTime));
			return ok("获取成功", a);
		});
		on("/App/Public/CheckUpdate", q -> {
			State.Version v = state.version;
			if (!v.Platform.equals(q.get("Platform")))
				return fail("暂无该平台的版本");
			if (q.get("Ver").isEmpty())
				return fail("缺少版本号");
			if (compareVer(v.Ver, q.get("Ver")) <= 0)
				return fail("已是最新版本");
			return ok("发现新版本", obj("NewInfo2", v.NewInfo2, "Url", "http://" + q.host + "/Download/momo-" + v.Ver + ".apk",
					"IsQiangZhi", v.IsQiangZhi));
		});

		// 订单
		auth("/App/MemberShiFu/QiangDanOrderList", (q, m) -> {
			String t = q.get("OrderType");
			return orderList(state.orders.stream().filter(o -> o.MemberId.isEmpty()
					&& (t.isEmpty() || t.equals("全部订单") || t.equals(o.OrderType))).collect(Collectors.toList()), q, false);
		});
		auth("/App/MemberShiFu/PaiDanOrderList", (q, m) -> {
			String t = q.get("OrderType");
			return orderList(state.orders.stream().filter(o -> m.ID.equals(o.MemberId) && o.OrderStatus.equals("待接单")
					&& (t.isEmpty() || t.equals(o.OrderType))).collect(Collectors.toList()), q, false);
		});
		auth("/App/MemberShiFu/MyOrderList", (q, m) -> {
			String st = q.get("OrderStatus"), kw = q.get("KeyWord");
			return orderList(state.orders.stream().filter(o -> m.ID.equals(o.MemberId) && !o.OrderStatus.equals("待接单")
					&& (st.isEmpty() || st.equals(o.OrderStatus))
					&& (kw.isEmpty() || o.ID.contains(kw) || o.DiZhi.contains(kw) || o.KeHu_Tel.contains(kw)
							|| o.OrderPinLei.contains(kw) || o.KeHu_XingMing.contains(kw)))
					.collect(Collectors.toList()), q, q.get("isShowKHInfo").equals("1"));
		});
		auth("/App/MemberShiFu/QiangDan", (q, m) -> {
			Order o = state.order(q.get("OrderID"));
			if (o == null)
				return fail("订单不存在");
			if (!o.MemberId.isEmpty())
				return fail("手慢了，订单已被抢");
			o.MemberId = m.ID;
			o.PaiDan = false;
			o.OrderStatus = "待预约";
			return ok("抢单成功", null);
		});
		auth("/App/MemberShiFu/JieDan", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !o.OrderStatus.equals("待接单"))
				return fail("订单不存在或已处理");
			o.OrderStatus = "待预约";
			return ok("接单成功", null);
		});
		auth("/App/MemberShiFu/JuDan", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !o.OrderStatus.equals("待接单"))
				return fail("订单不存在或已处理");
			o.MemberId = "";
			o.PaiDan = false;
			o.OrderStatus = "待抢单";
			return ok("拒单成功", null);
		});
		auth("/App/MemberShiFu/YuYue", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !List.of("待预约", "待上门").contains(o.OrderStatus))
				return fail("订单不存在或不能预约");
			if (!q.get("OrderType").isEmpty() && !q.get("OrderType").equals(o.OrderType))
				return fail("订单类型不符");
			String t = q.get("yuYueTime"), why = q.get("yeYueShiBaiYuanYin");
			if (!t.isEmpty()) {
				LocalDate d;
				try {
					String[] ymd = t.split("-");
					d = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2].trim()));
				} catch (RuntimeException e) {
					return fail("预约时间格式错误");
				}
				if (d.isBefore(LocalDate.now()))
					return fail("预约时间不能早于今天");
				o.YuYueTime = d.toString();
				o.ShiBaiYuanYin = "";
				o.OrderStatus = "待上门";
				// the customer gets the receipt code once the visit is booked (the to-install list can collect)
				if (o.Sk_YZM.isEmpty())
					o.Sk_YZM = code6();
				return ok("预约成功", null);
			}
			if (why.isEmpty())
				return fail("请选择预约时间");
			o.ShiBaiYuanYin = why;
			return ok("已记录预约失败原因", null);
		});
		auth("/App/MemberShiFu/YiWanCheng", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !o.OrderStatus.equals("待上门"))
				return fail("订单不存在或不是待上门");
			daiShouKuan(o);
			return ok("安装完成", null);
		});
		auth("/App/MemberShiFu/BaoDanUploadPic", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !List.of("待上门", "待收款").contains(o.OrderStatus))
				return fail("订单不存在或不能上传报单图片");
			if (q.files.isEmpty())
				return fail("请选择报单图片");
			List<String> pics = new ArrayList<>();
			for (Part f : q.files) {
				String u = store(f);
				if (u == null)
					return fail("报单图片只支持jpg或png图片");
				pics.add(u);
			}
			o.Pics.addAll(pics);
			if (o.OrderStatus.equals("待上门"))
				daiShouKuan(o);
			return ok("上传成功", null);
		});
		auth("/App/MemberShiFu/ShouKuan", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !List.of("待上门", "待收款").contains(o.OrderStatus))
				return fail("订单不存在或不能收款");
			if (q.get("Sk_YZM").isEmpty() || !q.get("Sk_YZM").equals(o.Sk_YZM))
				return fail("收款验证码错误");
			o.OrderStatus = "已完成";
			o.PayStatus = "已支付";
			BigDecimal jiner = new BigDecimal(o.JinEr);
			m.Money = m.Money.add(jiner);
			shouzhi(m, "收入", jiner, "订单" + o.ID + "收款");
			return ok("收款成功", null);
		});
		auth("/App/MemberShiFu/PingJia", (q, m) -> {
			Order o = mine(m, q);
			if (o == null || !o.OrderStatus.equals("已完成"))
				return fail("订单不存在或未完成");
			int fen = num(q.get("pingfen"), 0);
			if (fen < 1 || fen > 5)
				return fail("请选择评分");
			o.ShiFuPingFen = fen;
			o.ShiFuPingJia = q.get("pingJia");
			return ok("评价成功", null);
		});
		auth("/App/MemberShiFu/MyPingJiaList", (q, m) -> {
			List<Order> list = state.orders.stream().filter(o -> m.ID.equals(o.MemberId)
					&& (o.ShiFuPingFen > 0 || o.ShangHuPingFen > 0)).sorted(Comparator.comparing((Order o) -> o.AddTime).reversed())
					.collect(Collectors.toList());
			JsonArray a = new JsonArray();
			for (Order o : page(list, q)) {
				JsonObject r = obj("ID", o.ID, "ShiFuPingJia", o.ShiFuPingJia, "ShangHuPingJia", o.ShangHuPingJia);
				r.addProperty("ShiFuPingFen", o.ShiFuPingFen);
				r.addProperty("ShangHuPingFen", o.ShangHuPingFen);
				a.add(r);
			}
			return ok("获取成功", a);
		});

		// 钱包
		auth("/App/MemberShiFu/GetMyMoney", (q, m) -> {
			JsonObject d = new JsonObject();
			d.addProperty("total", m.Money.setScale(2, RoundingMode.HALF_UP));
			d.addProperty("tixian", m.TiXian.setScale(2, RoundingMode.HALF_UP));
			return ok("获取成功", d);
		});
		auth("/App/MemberShiFu/AddCard", (q, m) -> {
			String kh = q.get("KaHao"), name = q.get("XingMing"), hang = q.get("KaiHuHang");
			if (kh.length() < 4)
				return fail("账号不正确");
			if (name.isEmpty() || hang.isEmpty())
				return fail("请填写姓名和开户银行");
			for (Card c : state.cards)
				if (c.MemberId.equals(m.ID) && c.KaHao.equals(kh))
					return fail("该账号已添加");
			Card c = new Card();
			c.ID = state.next();
			c.MemberId = m.ID;
			c.KaHao = kh;
			c.XingMing = name;
			c.KaiHuHang = hang;
			c.Type = q.get("Type").isEmpty() ? hang : q.get("Type");
			c.KaiHuShi = q.get("KaiHuShi");
			c.AddTime = now();
			state.cards.add(c);
			return ok("保存成功", null);
		});
		auth("/App/MemberShiFu/MyCardList", (q, m) -> {
			JsonArray a = new JsonArray();
			for (Card c : state.cards)
				if (c.MemberId.equals(m.ID))
					a.add(obj("ID", c.ID, "XingMing", c.XingMing, "KaiHuHang", c.KaiHuHang, "KaHao", c.KaHao, "Type", c.Type,
							"KaiHuShi", c.KaiHuShi));
			return ok("获取成功", a);
		});
		auth("/App/MemberShiFu/TiXian", (q, m) -> {
			BigDecimal jiner = amount(q.get("JinEr"));
			String kh = q.get("kahao"), hang = q.get("kaihuhang");
			if (jiner == null)
				return fail("提现金额格式错误");
			if (kh.isEmpty() || hang.isEmpty())
				return fail("请选择提现账户");
			if (m.Money.compareTo(jiner) < 0)
				return fail("余额不足");
			m.Money = m.Money.subtract(jiner);
			m.TiXian = m.TiXian.add(jiner);
			shouzhi(m, "提现", jiner, "提现至" + hang + " 尾号" + kh.substring(Math.max(0, kh.length() - 4)));
			return ok("提现申请已提交", null);
		});
		auth("/App/MemberShiFu/CheckMoneyPass", (q, m) -> {
			if (m.PassMoney.isEmpty())
				return fail("请先设置钱包密码");
			if (!m.PassMoney.equalsIgnoreCase(q.get("MoneyPass")))
				return fail("钱包密码错误");
			return ok("验证成功", null);
		});
		auth("/App/MemberShiFu/MyShouZhiList", (q, m) -> {
			String t = q.get("Type");
			List<ShouZhi> list = state.shouzhi.stream().filter(s -> s.MemberId.equals(m.ID) && (t.isEmpty() || t.equals(s.LeiXing)))
					.sorted(Comparator.comparing((ShouZhi s) -> s.AddTime).reversed()).collect(Collectors.toList());
			JsonArray a = new JsonArray();
			for (ShouZhi s : page(list, q))
				a.add(obj("ID", s.ID, "LeiXing", s.LeiXing, "JinEr", s.JinEr, "Info", s.Info, "AddTime", s.AddTime));
			return ok("获取成功", a);
		});
		on("/App/Public/GetAlipayParam", q -> ok("获取成功", obj("PID", state.alipay.getOrDefault("PID", ""),
				"Account", state.alipay.getOrDefault("Account", ""), "PKCS8", rsaPkcs8,
				"notify_url", "http://" + q.host + "/App/Public/AlipayNotify")));
		auth("/App/MemberShiFu/SaveChongZhi", (q, m) -> {
			BigDecimal jine = amount(q.get("JinE"));
			String zf = q.get("ZfState");
			if (jine == null)
				return fail("金额格式错误");
			if (!zf.equals("待支付") && !zf.equals("已支付"))
				return fail("支付状态错误");
			// "已支付" carries no OrderID: it settles the member's latest pending order of that amount
			ChongZhi c = null;
			for (ChongZhi x : state.chongzhi)
				if (zf.equals("已支付") && x.MemberId.equals(m.ID) && x.ZfState.equals("待支付") && x.JinE.equals(money(jine)))
					c = x;
			if (c == null) {
				c = new ChongZhi();
				c.OrderID = "CZ" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + state.next();
				c.MemberId = m.ID;
				c.JinE = money(jine);
				c.AddTime = now();
				state.chongzhi.add(c);
			}
			c.ZfState = zf;
			if (zf.equals("已支付"))
				m.BaoZhengJin = m.BaoZhengJin.add(jine);
			return ok("订单已生成", obj("OrderID", c.OrderID, "MingCheng", "保证金充值",
					"XiangQing", "师傅" + m.XingMing + "缴纳保证金" + c.JinE + "元"));
		});

		// 上传
		on("/Public/UploadPic", q -> {
			Part f = q.file("photo");
			if (f == null)
				return fail("请选择图片");
			String u = store(f);
			return u == null ? fail("只支持jpg或png图片") : ok("上传成功", obj("PicUrl", u));
		});

		// 页面
		page("/App/Order", this::orderPage);
		page("/App/Help/ShowMsg", q -> {
			Notice n = null;
			for (Notice x : state.notices)
				if (x.ID.equals(q.get("ID")))
					n = x;
			if (n == null)
				return html(404, "通知", "<p>通知不存在</p>");
			Member m = state.member(q.get("shifuID"));
			if (m != null && !m.YiDu.contains(n.ID))
				m.YiDu.add(n.ID);
			return html(200, n.Title, "<p class=\"t\">" + esc(n.AddTime) + "</p><p>" + esc(n.Content) + "</p>");
		});
		for (String p : new String[] { "/App/Help/ShowMsgKeFu", "/App/Help/ZhuCeXieYi", "/App/Help/TiXianXieYi",
				"/Areas/App/Html/rule.html", "/Areas/App/Html/rule2.html", "/Areas/App/Html/rule3.html" })
			page(p, q -> {
				State.Page pg = state.pages.get(q.path.toLowerCase(Locale.ROOT));
				return pg == null ? html(404, "页面", "<p>页面不存在</p>") : html(200, pg.Title, pg.Content);
			});
		page("/Areas/App/Html/index.html", this::baoDanPage);
	}

	private JsonObject data(JsonArray a, String none) {
		JsonObject o = a.size() == 0 && none != null ? fail(none) : ok("获取成功", null);
		o.add("data", a);
		return o;
	}

	private void shouzhi(Member m, String type, BigDecimal jiner, String info) {
		ShouZhi s = new ShouZhi();
		s.ID = state.next();
		s.MemberId = m.ID;
		s.LeiXing = type;
		s.JinEr = money(jiner);
		s.Info = info;
		s.AddTime = now();
		state.shouzhi.add(s);
	}

	/** Compares dotted versions part by part as numbers ("1.10" > "1.9"). */
	static int compareVer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i].replaceAll("\\D", ""), 0) : 0,
					i < y.length ? num(y[i].replaceAll("\\D", ""), 0) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	// ---- pages ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	static Resp html(int status, String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}.t{color:#999}"
				+ "td{padding:4px 8px 4px 0;vertical-align:top}img{width:30%;margin:2px}a.b,button{display:inline-block;margin:6px 6px 0 0;"
				+ "padding:6px 12px;background:#29a76a;color:#fff;border:0;text-decoration:none}</style></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
		return new Resp(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** Order detail (DanxiangqingActivity etc.): tel:, photo: and close: links. */
	private Resp orderPage(Req q) {
		Order o = state.order(q.get("orderID"));
		if (o == null)
			return html(404, "订单详情", "<p>订单不存在</p><a class=\"b\" href=\"close:\">关闭</a>");
		boolean kh = q.get("isShowKHInfo").equals("1");
		StringBuilder b = new StringBuilder("<table>");
		String[][] rows = { { "订单号", o.ID }, { "订单类型", o.OrderType }, { "品类", o.OrderPinLei }, { "服务地址", o.DiZhi },
				{ "订单金额", o.JinEr + "元" }, { "下单时间", o.AddTime }, { "预约时间", o.YuYueTime }, { "订单状态", o.OrderStatus },
				{ "支付状态", o.PayStatus }, { "客户", kh ? o.KeHu_XingMing + " " + o.KeHu_Tel : mask(o.KeHu_Tel) },
				{ "预约失败原因", o.ShiBaiYuanYin }, { "商户评价", o.ShangHuPingFen > 0 ? o.ShangHuPingFen + "星 " + o.ShangHuPingJia : "" },
				{ "师傅评价", o.ShiFuPingFen > 0 ? o.ShiFuPingFen + "星 " + o.ShiFuPingJia : "" } };
		for (String[] r : rows)
			if (!r[1].isEmpty())
				b.append("<tr><td class=\"t\">").append(r[0]).append("</td><td>").append(esc(r[1])).append("</td></tr>");
		b.append("</table>");
		if (!o.Pics.isEmpty()) {
			b.append("<p class=\"t\">报单照片</p>");
			for (String p : o.Pics)
				b.append("<img src=\"").append(esc(p)).append("\">");
		}
		b.append("<p>");
		if (kh)
			b.append("<a class=\"b\" href=\"tel:").append(esc(o.KeHu_Tel)).append("\">联系客户</a>");
		if (kh && o.OrderStatus.equals("待上门"))
			b.append("<a class=\"b\" href=\"photo:").append(esc(o.ID)).append("\">上传照片</a>");
		b.append("<a class=\"b\" href=\"close:\">关闭</a></p>");
		return html(200, "订单详情", b.toString());
	}

	/**
	 * Measurement report page (MyWebViewActivity): picks photos through the page's bridge
	 * (android.ChooseFile_1 → ChooseFile_CallBack(url, name)) and posts them back here.
	 */
	private Resp baoDanPage(Req q) throws Exception {
		Order o = state.order(q.get("OrderId"));
		if (o == null)
			return html(404, "上传照片", "<p>订单不存在</p><button onclick=\"android.AppClose()\">关闭</button>");
		if (q.method.equals("POST")) {
			List<String> pics = new ArrayList<>();
			for (String u : q.get("Pics").split(",")) {
				String p = u.replaceFirst("^https?://[^/]+", "").trim();
				if (p.toLowerCase(Locale.ROOT).startsWith("/upload/") && Files.isRegularFile(uploadDir.resolve(p.substring(8)))
						&& !p.substring(8).contains("/"))
					pics.add(p);
			}
			String err = pics.isEmpty() ? "请先选择照片"
					: !List.of("待上门", "待收款").contains(o.OrderStatus) ? "订单" + o.OrderStatus + "，不能上传照片" : null;
			if (err == null) {
				o.Pics.addAll(pics);
				if (o.OrderStatus.equals("待上门"))
					daiShouKuan(o);
			}
			return html(200, "上传照片", "<p>" + (err == null ? "已提交" + pics.size() + "张照片" : esc(err))
					+ "</p><button onclick=\"android.AppClose()\">关闭</button>");
		}
		StringBuilder b = new StringBuilder();
		b.append("<p>订单号 ").append(esc(o.ID)).append("　").append(esc(o.OrderType)).append("</p><p>").append(esc(o.DiZhi))
				.append("</p><div id=\"list\">");
		for (String p : o.Pics)
			b.append("<img src=\"").append(esc(p)).append("\">");
		b.append("</div><form method=\"post\" action=\"index.html\"><input type=\"hidden\" name=\"OrderId\" value=\"")
				.append(esc(o.ID)).append("\"><input type=\"hidden\" id=\"Pics\" name=\"Pics\" value=\"\">")
				.append("<button type=\"button\" onclick=\"android.ChooseFile_1()\">选择照片</button>")
				.append("<button type=\"submit\">提交</button></form><button onclick=\"android.AppClose()\">关闭</button>")
				.append("<script>var pics=[];function ChooseFile_CallBack(url,name){pics.push(url);")
				.append("document.getElementById('Pics').value=pics.join(',');var i=document.createElement('img');")
				.append("i.src=url;i.alt=name;document.getElementById('list').appendChild(i);}</script>");
		return html(200, "上传照片", b.toString());
	}
}
