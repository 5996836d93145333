// Stand-in for the carrier's traffic backend (tests and the start command): JDK HTTP server, state from backend-state.json.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/** 后台替身：每个应答都由内存中的状态和请求算出；数据文件只读不写 */
public class BackendServer implements HttpHandler {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd"),
			US = DateTimeFormatter.ofPattern("MM/dd/yyyy"), TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final List<String> NEED_SUB = Arrays.asList("khd_app_GetBuyKey", "khd_app_user_collection",
			"khd_app_getTrafficMonthAll", "khd_llgj_getTrafficMonth", "khd_getpush4", "khd_llgj_setTrafficSet",
			"khd_llgj_getTrafficSet");
	private final HttpServer http;
	private final JsonObject state, subs;
	private final List<String> requests = new ArrayList<>(), visits = new ArrayList<>();
	private final List<String[]> feedback = new ArrayList<>();
	private final Random random = new Random();
	private long pushId;

	private BackendServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/backend/backend-state.json"), StandardCharsets.UTF_8)) {
			state = JsonParser.parseReader(r).getAsJsonObject();
		}
		subs = state.getAsJsonObject("subscribers");
		for (Map.Entry<String, JsonElement> e : subs.entrySet()) {
			JsonObject s = e.getValue().getAsJsonObject();
			JsonArray owned = new JsonArray();
			if (s.has("owned"))
				for (JsonElement c : s.getAsJsonArray("owned"))
					owned.add(own(c.getAsString(), LocalDate.now().withDayOfMonth(1)));
			s.add("owned", owned);
			if (!s.has("notices"))
				s.add("notices", new JsonArray());
			for (JsonObject n : objs(s.getAsJsonArray("notices")))
				pushId = Math.max(pushId, n.get("PUSH_ID").getAsLong());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** 在本机回环地址上启动（0 为任一空闲端口），状态每次从数据文件（相对于工作目录，即项目根）重新载入 */
	public static BackendServer start(int port) throws IOException {
		return new BackendServer(port);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8100).url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** 收到的请求，每行：方法 路径 业务代码 解码后的参数 */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** 访问记录：手机号 版本号 */
	public synchronized List<String> visits() {
		return new ArrayList<>(visits);
	}

	/** 意见反馈：{手机号, 内容, 邮箱} */
	public synchronized List<String[]> feedback() {
		return new ArrayList<>(feedback);
	}

	/** 该号码拥有的流量包代码 */
	public synchronized List<String> owned(String phone) {
		List<String> l = new ArrayList<>();
		for (JsonObject o : objs(sub(phone).getAsJsonArray("owned")))
			l.add(str(o, "code"));
		return l;
	}

	public synchronized String loginCode(String phone) {
		return str(sub(phone), "loginCode", null);
	}

	public synchronized String buyCode(String phone) {
		return str(sub(phone), "buyCode", null);
	}

	public synchronized void setVersion(int code, String name, String content) {
		state.add("version", row("VERSIONCODE", code, "VERSIONNAME", name, "VERSIONCONTENT", content));
	}

	/** 此后小贴士为空 */
	public synchronized void clearTips() {
		state.add("tips", new JsonArray());
	}

	/** 用户标志：supported、requireValidCode、is4G */
	public synchronized void setFlag(String phone, String flag, boolean value) {
		sub(phone).addProperty(flag, value);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), h = ex.getRequestHeaders().getFirst("Host");
		String host = h != null ? "http://" + h : url(), type = "application/json;charset=UTF-8";
		int status = 200;
		byte[] body;
		try {
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			requests.add(ex.getRequestMethod() + " " + path + " "
					+ (params.containsKey("ywdm") ? params.get("ywdm") + " " + dycs(params.get("dycs")) : new TreeMap<>(params)));
			if (path.equals("/llgjdse/sql/execute.shtml")) {
				body = utf8(sql(params, host));
			} else if (path.equals("/flow-service-assets-query/services/flow")) {
				JsonObject s = sub(params.get("phoneNumber"));
				body = utf8(s == null ? reply(-1, "用户不存在") : flow(params.get("method"), s, params.get("orderPackageCoding")));
			} else if (path.equals("/transit/transit/http/android")) {
				body = utf8(transit(params));
			} else if (path.equals("/ignore/CtwapMobileTest/proceed")) {
				String p = str(state, "defaultPhone", "");
				body = utf8(sub(p) == null || !bool(sub(p), "supported", true) ? "-1" : p);
				type = "text/plain;charset=UTF-8";
			} else if (path.equals("/apk/llgj.apk")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (ZipOutputStream z = new ZipOutputStream(b)) {
					z.putNextEntry(new ZipEntry("version.txt"));
					z.write(utf8(state.get("version")));
				}
				body = b.toByteArray();
				type = "application/vnd.android.package-archive";
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				for (int i = 0; i < 64; i++)
					img.setRGB(i % 8, i / 8, path.hashCode());
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ImageIO.write(img, "png", b);
				body = b.toByteArray();
				type = "image/png";
			} else if (path.equals("/activity/entrance")) {
				String phone = decrypt(params.get("mobile"), "YOUR_PHONE_KEY");
				String title = "tag2".equals(params.get("direct")) ? "流量俱乐部" : "活动专区";
				StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>示例应用-").append(title)
						.append("</title></head><body><h3>").append(title).append("</h3><p>")
						.append(phone.isEmpty() ? "您好" : phone + "，您好").append("</p><ul>");
				for (JsonObject p : objs(state.getAsJsonArray("packages")))
					b.append("<li>").append(str(p, "desc")).append("</li>");
				body = utf8(b.append("</ul></body></html>"));
				type = "text/html;charset=UTF-8";
			} else {
				status = 404;
				body = utf8("not found");
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			body = utf8(e);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** 带签名的 SQL 服务，每个业务代码一个分支 */
	private JsonObject sql(Map<String, String> params, String host) throws Exception {
		String ywdm = String.valueOf(params.get("ywdm"));
		if (!md5("dycs=" + params.get("dycs") + "sqm=" + params.get("sqm") + "timestamp=" + params.get("timestamp") + "ywdm=" + ywdm)
				.equals(params.get("sign")))
			return envelope(-1, "sign error", new JsonArray(), 0);
		JsonArray args = JsonParser.parseString(dycs(params.get("dycs"))).getAsJsonArray(), rs = new JsonArray();
		String arg0 = arg(args, 0), msg = "ok";
		JsonObject s = sub(arg0);
		int code = 0, updateCount = 0;
		if (s == null && NEED_SUB.contains(ywdm))
			return envelope(-1, "用户不存在", rs, 0);
		switch (ywdm) {
		case "khd_llgj_getPhoneByImsi2": {
			String p = "";
			for (Map.Entry<String, JsonElement> e : subs.entrySet())
				if (str(e.getValue().getAsJsonObject(), "imsi", "").equals(arg0))
					p = e.getKey();
			rs.add(row("RESULT", p));
			break;
		}
		case "khd_llgj_getKey":
			rs.add(row("content", s == null || !bool(s, "supported", true) ? "-1" : issue(s, "loginCode")));
			break;
		case "khd_app_GetBuyKey":
			rs.add(row("content", issue(s, "buyCode")));
			break;
		case "khd_app_loading_view": {
			String now = LocalDateTime.now().format(TIME);
			for (JsonObject ad : objs(state.getAsJsonArray("ads")))
				if (str(ad, "JSSJ").compareTo(now) > 0)
					rs.add(hosted(ad, host, "LJDZ", "ANDROID_TPDZ", "XTPDZ"));
			break;
		}
		case "khd_app_add_visit_record":
			visits.add(arg0 + " " + arg(args, 3));
			updateCount = 1;
			break;
		case "khd_llgj_getVersion": {
			JsonObject v = state.getAsJsonObject("version").deepCopy();
			v.addProperty("DOWNURL", host + "/apk/llgj.apk");
			rs.add(v);
			break;
		}
		case "khd_app_user_collection":
			if (arg(args, 1) != null)
				s.addProperty("imsi", arg(args, 1));
			code = 1;
			updateCount = 1;
			break;
		case "khd_app_getllb_scope":
			rs.addAll(state.getAsJsonArray("scopes"));
			break;
		case "khd_app_getllb":
			for (JsonObject p : objs(state.getAsJsonArray("packages"))) {
				String scope = "";
				for (JsonObject c : objs(state.getAsJsonArray("scopes")))
					if (str(c, "ID").equals(str(p, "scope")))
						scope = str(c, "TITLE");
				JsonObject v = row("V_CODE", str(p, "code"), "V_COST", str(p, "cost"), "V_DESC", str(p, "desc"), "V_ISNEW",
						str(p, "isNew"), "V_MARKETMODE", "0", "V_ORDERCOUNT", str(p, "orders"), "V_SCOPE", scope,
						"V_SCOPEID", str(p, "scope"), "V_SIZE", str(p, "mb"), "V_SORT", str(p, "sort"), "V_TIME", "当月有效",
						"V_TYPE", str(p, "type"));
				if (p.has("limit"))
					v.addProperty("V_ORDERLIMIT", str(p, "limit"));
				rs.add(v);
			}
			break;
		case "khd_llgj_getTrafficList":
			for (JsonObject p : objs(state.getAsJsonArray("packages")))
				if (str(p, "type").equals(arg(args, 1)))
					rs.add(row("SETID", str(p, "scope"), "SETNUMBER", str(p, "code"), "SETDESC", str(p, "desc"), "SETTYPE",
							p.get("type").getAsInt(), "SETSIZE", p.get("mb").getAsInt(), "SETPRICE", str(p, "cost"),
							"SETUSERNUMBER", p.get("orders").getAsInt(), "SETSTATE", p.get("isNew").getAsInt()));
			break;
		case "khd_app_getTrafficMonthAll":
		case "khd_llgj_getTrafficMonth": {
			YearMonth m = YearMonth.now();
			for (JsonElement e : args)
				if (!e.isJsonNull() && e.getAsString().matches("\\d{6}"))
					m = YearMonth.parse(e.getAsString(), DateTimeFormatter.ofPattern("yyyyMM"));
			for (LocalDate d = m.atDay(1); !d.isAfter(m.atEndOfMonth()) && !d.isAfter(LocalDate.now()); d = d.plusDays(1)) {
				long[] u = usage(s, d);
				rs.add(row("FD_RQ", Long.parseLong(d.format(DAY)), "FD_BRLL", u[0] + "," + u[1], "FD_LLLX", "1,4"));
			}
			break;
		}
		case "khd_app_getTip_all": {
			List<JsonObject> tips = objs(state.getAsJsonArray("tips"));
			int from = 0;
			for (int i = 0; i < tips.size() && "2".equals(arg(args, 1)); i++)
				if (str(tips.get(i), "CONTENTID").equals(arg0))
					from = i + 1;
			for (int i = from; i < tips.size() && i < from + 10; i++)
				rs.add(hosted(tips.get(i), host, "CONTENTPIC", "DOWNURL"));
			break;
		}
		case "khd_getpush4": {
			long last = num(arg(args, 1));
			for (JsonObject n : objs(s.getAsJsonArray("notices")))
				if (n.get("PUSH_ID").getAsLong() > last)
					rs.add(hosted(n, host, "JUMP_URL"));
			break;
		}
		case "khd_llgj_addSuggest":
			feedback.add(new String[] { arg0, arg(args, 1), arg(args, 2) });
			msg = "提交成功";
			updateCount = 1;
			break;
		case "khd_llgj_setTrafficSet":
			s.add("trafficSet", row("IFSUGGEST", (int) num(arg(args, 1)), "SUGGESTTYPE", (int) num(arg(args, 2)), "SUGGESTDAY",
					arg(args, 3) == null ? "" : arg(args, 3), "GPRSWARNING", (int) num(arg(args, 4)), "WIFIWARNING",
					(int) num(arg(args, 5))));
			updateCount = 1;
			break;
		case "khd_llgj_getTrafficSet":
			rs.add(s.has("trafficSet") ? s.get("trafficSet")
					: row("IFSUGGEST", 1, "SUGGESTTYPE", 1, "SUGGESTDAY", "", "GPRSWARNING", 0, "WIFIWARNING", 0));
			break;
		default:
			return envelope(-1, "unknown ywdm", rs, 0);
		}
		return envelope(code, msg, rs, updateCount);
	}

	/** 流量服务：flowQuery 与 assetsQuery 同答（套餐加已购流量包，KB），flowOrder 订购 */
	private JsonObject flow(String method, JsonObject s, String codes) {
		if ("flowOrder".equals(method))
			return order(s, codes);
		LocalDate today = LocalDate.now();
		long total = s.get("planKB").getAsLong(), night = 0, used = 0, wifi = 0;
		JsonArray list = new JsonArray();
		for (JsonObject o : objs(s.getAsJsonArray("owned"))) {
			JsonObject p = pkg(str(o, "code"));
			LocalDate to = LocalDate.parse(str(o, "to"));
			if (to.isBefore(today))
				continue;
			long kb = p.get("mb").getAsLong() * 1024;
			int type = p.get("type").getAsInt();
			if (type == 5)
				night += kb;
			else
				total += kb;
			list.add(row("discountCoding", str(p, "code"), "discountName", str(p, "desc"), "discountType", type, "flow3gSize", kb,
					"flowWifiSize", 0, "time3gSize", 0, "timeWifiSize", 0, "status", "有效", "validStartTime",
					LocalDate.parse(str(o, "from")).format(US), "validEndTime", to.format(US)));
		}
		for (LocalDate d = today.withDayOfMonth(1); !d.isAfter(today); d = d.plusDays(1)) {
			long[] u = usage(s, d);
			used += u[0];
			wifi += u[1];
		}
		JsonObject r = row("code", 0, "total3g", "" + total, "used3g", "" + used, "used3gToday", "" + usage(s, today)[0],
				"type3g", 1, "unit3g", "KB", "is4GUser", bool(s, "is4G", false), "totalNight", "" + night, "usedNight",
				str(s, "nightUsedKB", "0"), "usedNightToday", "0", "typeNight", 1, "totalWifi", "0", "usedWifi", "" + wifi,
				"typeWifi", 1, "unitWifi", "KB");
		r.add("discountList", list);
		return r;
	}

	/** 订购：每个包今天起到月底有效，订购数加一，并排入一条 TYPE 15 通知 */
	private JsonObject order(JsonObject s, String codes) {
		List<JsonObject> ps = new ArrayList<>();
		for (String c : String.valueOf(codes).split("-")) {
			if (pkg(c) == null)
				return reply(1, "无此流量包：" + c);
			ps.add(pkg(c));
		}
		if (!bool(s, "supported", true))
			return reply(1, "暂不能订购");
		for (JsonObject p : ps) {
			s.getAsJsonArray("owned").add(own(str(p, "code"), LocalDate.now()));
			p.addProperty("orders", p.get("orders").getAsInt() + 1);
		}
		JsonObject now = flow("flowQuery", s, null);
		for (JsonObject p : ps) {
			boolean n = p.get("type").getAsInt() == 5;
			long total = now.get(n ? "totalNight" : "total3g").getAsLong(), used = now.get(n ? "usedNight" : "used3g").getAsLong();
			s.getAsJsonArray("notices").add(row("PUSH_ID", ++pushId, "CONTENT", "您已成功订购" + str(p, "desc") + "，当月有效。",
					"TYPE", 15, "FLOW_CODE", str(p, "code"), "FLOW_TYPE", p.get("type").getAsInt(), "FLOW_NAME", str(p, "desc"),
					"FLOW_DATE", LocalDateTime.now().format(TIME), "FLOW_YY", "" + used, "FLOW_SY", "" + (total - used),
					"JUMP_URL", ""));
		}
		return reply(0, "ok");
	}

	/** 订单中转：需要验证码的用户须带上下发的购买验证码，否则 -2；再转给 redirectUrl 里的 flowOrder */
	private JsonObject transit(Map<String, String> params) throws IOException {
		JsonObject s = sub(params.get("phone"));
		if (s == null)
			return reply(-1, "用户不存在");
		String url = URLDecoder.decode(String.valueOf(params.get("redirectUrl")), "UTF-8");
		Map<String, String> q = form(url.substring(url.indexOf('?') + 1));
		if (bool(s, "requireValidCode", false)
				&& !decrypt(params.get("validCode"), "YOUR_VALID_CODE_KEY").equals(str(s, "buyCode", null)))
			return reply(-2, "验证码错误");
		return flow(q.get("method"), s, q.get("orderPackageCoding"));
	}

	private JsonObject sub(String phone) {
		return phone == null || !subs.has(phone) ? null : subs.getAsJsonObject(phone);
	}

	private JsonObject pkg(String code) {
		for (JsonObject p : objs(state.getAsJsonArray("packages")))
			if (str(p, "code").equals(code))
				return p;
		return null;
	}

	private String issue(JsonObject s, String key) {
		String c = String.format("%06d", random.nextInt(1000000));
		s.addProperty(key, c);
		return c;
	}

	private static JsonObject own(String code, LocalDate from) {
		return row("code", code, "from", from.toString(), "to", YearMonth.from(from).atEndOfMonth().toString());
	}

	/** 某日的 2G/3G 与 Wi-Fi 用量（KB）：按用户的日均值随日期起伏 */
	private static long[] usage(JsonObject s, LocalDate d) {
		JsonArray k = s.getAsJsonArray("dayKB");
		int f = 50 + (d.getDayOfMonth() * 37 + d.getMonthValue() * 11) % 100;
		return new long[] { k.get(0).getAsLong() * f / 100, k.get(1).getAsLong() * f / 100 };
	}

	private static JsonObject hosted(JsonObject o, String host, String... keys) {
		JsonObject c = o.deepCopy();
		for (String k : keys)
			if (str(c, k).startsWith("/"))
				c.addProperty(k, host + str(c, k));
		return c;
	}

	private static String decrypt(String hex, String key) {
		try {
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 24), "DESede"));
			return new String(c.doFinal(b), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static JsonObject row(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof Number ? new JsonPrimitive((Number) v)
					: v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	private static JsonObject reply(int code, String msg) {
		return row("code", code, "msg", msg);
	}

	private static JsonObject envelope(int code, String msg, JsonArray rs, int updateCount) {
		JsonObject r = reply(code, msg);
		r.add("resultSet", rs);
		r.addProperty("updateCount", updateCount);
		return r;
	}

	private static List<JsonObject> objs(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject());
		return l;
	}

	private static String str(JsonObject o, String k) {
		return o.get(k).getAsString();
	}

	private static String str(JsonObject o, String k, String def) {
		return o != null && o.has(k) ? o.get(k).getAsString() : def;
	}

	private static boolean bool(JsonObject o, String k, boolean def) {
		return o.has(k) ? o.get(k).getAsBoolean() : def;
	}

	private static String arg(JsonArray a, int i) {
		return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString() : null;
	}

	private static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** dycs 在表单解码后仍是一次 URL 编码的 JSON 数组 */
	private static String dycs(String v) throws IOException {
		return v == null ? "[]" : v.startsWith("[") ? v : URLDecoder.decode(v, "UTF-8");
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}

	private static byte[] utf8(Object o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}
}
