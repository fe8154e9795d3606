/*
 * Stand-in for the app's backend server (the .ashx paths under HttpHelper.URL_BASE), which can't be
 * had: a small working replacement on 127.0.0.1, written from the app's callers and
 * shared/BACKEND.md. It starts from the seed file /stubserver/seed.json on the class path (estates
 * with their houses and fees, notices, ads, messages, goods, recharge cards, redemption codes, the
 * newest version, the launch picture), keeps everything the requests create in memory, and computes
 * every reply from that state and the request. Pictures and the update file it names are served by
 * GET from the placeholder files beside the seed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

	/**
	 * All state: the seed's arrays and objects, plus what the requests create: "users" (each with
	 * its "owner" and "addresses"), "sms" (mobile -> last code), "orders", "payments", "exchanges",
	 * "listings", "feedback", "reads" (ids of the notices opened; the app sends no uid with them).
	 */
	public final JsonObject db;
	/** Pictures posted with repair orders ("repair/<id>") and listings ("release/<id>"), by field (img1..img3). */
	public final Map<String, Map<String, byte[]>> uploads = new HashMap<String, Map<String, byte[]>>();
	/** The instance start() made last, for tests that read what it stored. */
	public static BackendServer running;

	private static final String OK = "A0001", FAIL = "A0002", CLOSED_DONE = "已完成", CLOSED_CANCEL = "预约取消";
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final byte[] png, apk;
	private HttpServer server;
	private int nextId = 1;

	private BackendServer() throws IOException {
		db = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		for (String k : new String[] { "users", "orders", "payments", "exchanges", "listings", "feedback", "reads" }) {
			db.add(k, new JsonArray());
		}
		db.add("sms", new JsonObject());
		png = resource("placeholder.png");
		apk = resource("update.apk");
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s);
		s.server.start();
		running = s;
		return s;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/stubserver/" + name);
		if (in == null) {
			throw new IOException("missing class path resource /stubserver/" + name);
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// The request line's text, not getPath(): "//common/allpname.ashx" would parse as a host.
		String path = ex.getRequestURI().toString().replaceAll("/+", "/");
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		if (path.startsWith("/pic/")) {
			out = png;
			type = "image/png";
		} else if (path.startsWith("/file/")) {
			out = apk;
			type = "application/vnd.android.package-archive";
		} else {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				parseMultipart(body, ct, p, files);
			} else {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			JsonElement reply;
			synchronized (this) {
				try {
					reply = answer(path.substring(1).toLowerCase(), p, files,
							"http://" + ex.getRequestHeaders().getFirst("Host") + "/");
				} catch (RuntimeException e) {
					reply = result(FAIL, "msg", "参数错误：" + e);
				}
			}
			if (reply == null) {
				status = 404;
				reply = result(FAIL, "msg", "没有这个地址：" + path);
			}
			out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static void parseForm(String text, Map<String, String> p) throws IOException {
		for (String pair : text.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	/** Fields go to p (UTF-8), parts with a filename to files as bytes. */
	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, blank, start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher m = NAME.matcher(head);
			if (m.find()) {
				if (head.contains("filename=")) {
					files.put(m.group(1), data);
				} else {
					p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- state helpers

	private JsonArray arr(String name) {
		return db.getAsJsonArray(name);
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String v(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static JsonObject find(JsonArray a, String k, String value) {
		for (JsonElement e : a) {
			if (s(e.getAsJsonObject(), k).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject code(String code) {
		JsonObject r = new JsonObject();
		r.addProperty("code", code);
		return r;
	}

	private static JsonObject result(String code, String key, String text) {
		JsonObject r = code(code);
		r.addProperty(key, text);
		return r;
	}

	private static JsonObject copy(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			r.addProperty(k, s(o, k));
		}
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private JsonObject user(String uid) {
		return find(arr("users"), "uid", uid);
	}

	private JsonObject house(String pname, String no) {
		JsonObject e = find(arr("estates"), "name", pname);
		return e == null ? null : find(e.getAsJsonArray("houses"), "no", no);
	}

	private static JsonObject titles(String key, List<String> values) {
		JsonArray a = new JsonArray();
		for (String t : values) {
			JsonObject o = new JsonObject();
			o.addProperty("title", t);
			a.add(o);
		}
		JsonObject r = new JsonObject();
		r.add(key, a);
		return r;
	}

	private JsonObject order(String table, String uid, String pname, String type, String time, String tel, String hn) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(nextId++));
		o.addProperty("table", table);
		o.addProperty("uid", uid);
		o.addProperty("addtime", now());
		o.addProperty("pname", pname);
		o.addProperty("type", type);
		o.addProperty("time", time);
		o.addProperty("state", "待处理");
		o.addProperty("tel", tel);
		o.addProperty("hn", hn);
		arr("orders").add(o);
		return o;
	}

	// ---- the paths

	private JsonElement answer(String path, Map<String, String> p, Map<String, byte[]> files, String base) {
		switch (path) {
		case "users/checklogin.ashx": {
			JsonObject u = find(arr("users"), "username", v(p, "name"));
			if (u == null) {
				u = find(arr("users"), "mobilenum", v(p, "name"));
			}
			if (u == null || !s(u, "password").equals(v(p, "password"))) {
				return result(FAIL, "msg", "用户名或密码错误");
			}
			return result(OK, "uid", s(u, "uid"));
		}
		case "users/memberinfo.ashx": {
			JsonObject u = user(v(p, "uid"));
			if (u == null) {
				return result(FAIL, "msg", "用户不存在");
			}
			JsonObject info = copy(u, "username", "realname", "mobilenum", "idnumber");
			info.add("score", u.get("score"));
			info.add("membertype", u.get("membertype"));
			info.addProperty("pic", base + "pic/avatar" + s(u, "uid") + ".png");
			info.add("owner", u.get("owner").deepCopy());
			JsonObject r = new JsonObject();
			r.add("info", info);
			return r;
		}
		case "sms/sendsms.ashx": {
			String m = v(p, "mobilenum");
			if (m.length() == 0) {
				return result(FAIL, "msg", "请输入手机号码");
			}
			String old = s(db.getAsJsonObject("sms"), m), code;
			do {
				code = String.format("%06d", random.nextInt(1000000));
			} while (code.equals(old));
			db.getAsJsonObject("sms").addProperty(m, code);
			JsonObject r = new JsonObject();
			r.addProperty("num", code);
			return r;
		}
		case "users/addmember.ashx": {
			String name = v(p, "username"), pwd = v(p, "Password");
			if (name.length() == 0 || pwd.length() == 0) {
				return result(FAIL, "msg", "用户名和密码不能为空");
			}
			if (find(arr("users"), "username", name) != null) {
				return result(FAIL, "msg", "用户名" + name + "已被注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("uid", String.valueOf(nextId++));
			u.addProperty("username", name);
			u.addProperty("password", pwd);
			u.addProperty("mobilenum", v(p, "mobilenum"));
			u.addProperty("realname", "");
			u.addProperty("idnumber", "");
			u.addProperty("score", 0);
			u.addProperty("membertype", 1);
			u.add("owner", new JsonArray());
			u.add("addresses", new JsonArray());
			arr("users").add(u);
			return code(OK);
		}
		case "users/setpassword.ashx": {
			int n = 0;
			for (JsonElement e : arr("users")) {
				if (s(e.getAsJsonObject(), "mobilenum").equals(v(p, "Mobile")) && v(p, "Password").length() > 0) {
					e.getAsJsonObject().addProperty("password", v(p, "Password"));
					n++;
				}
			}
			return n == 0 ? result(FAIL, "msg", "手机号码" + v(p, "Mobile") + "未注册") : result(OK, "msg", "密码已重置");
		}
		case "users/updatepassword.ashx": {
			JsonObject u = user(v(p, "uid"));
			if (u == null || !s(u, "password").equals(v(p, "oldpwd"))) {
				return result(FAIL, "msg", "原密码错误");
			}
			if (v(p, "newpwd").length() == 0) {
				return result(FAIL, "msg", "新密码不能为空");
			}
			u.addProperty("password", v(p, "newpwd"));
			return result(OK, "msg", "密码修改成功");
		}
		case "users/updatemobile.ashx": {
			JsonObject u = user(v(p, "uid"));
			if (u == null || v(p, "mobile").length() == 0) {
				return result(FAIL, "msg", u == null ? "用户不存在" : "请输入手机号码");
			}
			u.addProperty("mobilenum", v(p, "mobile"));
			return result(OK, "msg", "联系电话已改为" + v(p, "mobile"));
		}
		case "users/adddeliveryaddress.ashx": {
			JsonObject u = user(v(p, "Uid"));
			if (p.containsKey("Cardno")) {
				JsonObject c = find(arr("cards"), "cardno", v(p, "Cardno"));
				if (u == null) {
					return result(FAIL, "value", "用户不存在");
				}
				if (c == null || c.get("used").getAsBoolean()) {
					return result(FAIL, "value", "充值卡" + v(p, "Cardno") + "无效或已使用");
				}
				c.addProperty("used", true);
				int score = u.get("score").getAsInt() + c.get("points").getAsInt();
				u.addProperty("score", score);
				return result(OK, "value", "充值成功，积分增加" + c.get("points").getAsInt() + "，当前积分" + score);
			}
			if (u == null || v(p, "Name").length() == 0 || v(p, "Address").length() == 0) {
				return result(FAIL, "msg", u == null ? "用户不存在" : "请填写收货人和地址");
			}
			JsonObject a = new JsonObject();
			a.addProperty("id", String.valueOf(nextId++));
			u.getAsJsonArray("addresses").add(a);
			return updateAddress(a, p, "地址已添加");
		}
		case "users/getdeliveryaddress.ashx":
		case "users/getowner.ashx": {
			JsonObject u = user(v(p, "Uid"));
			if (u == null) {
				return result(FAIL, "msg", "用户不存在");
			}
			JsonObject r = code(OK);
			r.add("info", u.get(path.equals("users/getowner.ashx") ? "owner" : "addresses").deepCopy());
			return r;
		}
		case "users/updatedeliveryaddress.ashx": {
			JsonObject u = user(v(p, "Uid"));
			JsonObject a = u == null ? null : find(u.getAsJsonArray("addresses"), "id", v(p, "Id"));
			return a == null ? result(FAIL, "msg", "地址不存在") : updateAddress(a, p, "地址已修改");
		}
		case "users/deldeliveryaddress.ashx": {
			JsonObject u = user(v(p, "Uid"));
			JsonObject a = u == null ? null : find(u.getAsJsonArray("addresses"), "id", v(p, "Id"));
			if (a == null) {
				return result(FAIL, "msg", "地址不存在");
			}
			u.getAsJsonArray("addresses").remove(a);
			return code(OK);
		}
		case "users/addowner.ashx": {
			JsonObject u = user(v(p, "Uid"));
			JsonObject e = find(arr("estates"), "name", v(p, "Pname"));
			if (u == null || e == null) {
				return result(FAIL, "msg", u == null ? "用户不存在" : "小区不存在");
			}
			// the app sends Ld, Dy and Hn empty: the owner's house is found by name and id number
			JsonObject h = null;
			for (JsonElement x : e.getAsJsonArray("houses")) {
				JsonObject o = x.getAsJsonObject();
				if (s(o, "owner").equals(v(p, "Name")) && s(o, "idnumber").equals(v(p, "Idnumber"))) {
					h = o;
				}
			}
			if (h == null) {
				return result(FAIL, "msg", v(p, "Pname") + "没有业主" + v(p, "Name") + "的房屋，请核对姓名和身份证号");
			}
			String hn = s(h, "no");
			for (JsonElement x : u.getAsJsonArray("owner")) {
				if (s(x.getAsJsonObject(), "xq").equals(v(p, "Pname")) && s(x.getAsJsonObject(), "hn").equals(hn)) {
					return result(FAIL, "msg", v(p, "Pname") + hn + "已认证");
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("xq", v(p, "Pname"));
			o.addProperty("ld", v(p, "Ld"));
			o.addProperty("dy", v(p, "Dy"));
			o.addProperty("hn", hn);
			u.getAsJsonArray("owner").add(o);
			u.addProperty("membertype", 3);
			if (s(u, "realname").length() == 0) {
				u.addProperty("realname", v(p, "Name"));
				u.addProperty("idnumber", v(p, "Idnumber"));
			}
			return result(OK, "msg", "认证成功：" + v(p, "Pname") + hn);
		}
		case "news/getad.ashx": {
			JsonArray a = new JsonArray();
			for (JsonElement x : arr("ads")) {
				JsonObject o = copy(x.getAsJsonObject(), "nid", "url");
				o.addProperty("image", base + "pic/" + s(x.getAsJsonObject(), "image"));
				a.add(o);
			}
			return a;
		}
		case "news/getnoticetop.ashx": {
			JsonArray a = new JsonArray();
			for (JsonObject n : notices()) {
				if (n.get("top").getAsBoolean()) {
					a.add(copy(n, "id", "title"));
				}
			}
			return a;
		}
		case "news/getnoticelist.ashx": {
			List<JsonObject> all = notices();
			int size = Math.max(1, Integer.parseInt(v(p, "Pagecount")));
			int from = (Integer.parseInt(v(p, "Pageindex")) - 1) * size;
			JsonArray info = new JsonArray();
			for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
				JsonObject o = copy(all.get(i), "id", "title", "source", "addtime");
				o.addProperty("isread", arr("reads").contains(new JsonPrimitive(s(o, "id"))) ? "1" : "0");
				info.add(o);
			}
			JsonObject r = new JsonObject();
			r.addProperty("sumpage", (all.size() + size - 1) / size);
			r.add("info", info);
			return r;
		}
		case "news/getnotice.ashx": {
			JsonObject n = find(arr("notices"), "id", v(p, "id"));
			if (n != null) {
				if (!arr("reads").contains(n.get("id"))) {
					arr("reads").add(n.get("id"));
				}
				return copy(n, "title", "addtime", "content");
			}
			JsonObject g = find(arr("goods"), "tid", v(p, "id"));
			if (g == null) {
				return result(FAIL, "msg", "文章不存在");
			}
			JsonObject r = copy(g, "title", "content");
			r.addProperty("addtime", s(g, "uptime"));
			return r;
		}
		case "news/getnewslist.ashx": {
			List<JsonObject> all = sorted(arr("messages"), "addtime", -1);
			JsonArray info = new JsonArray();
			for (JsonObject m : all) {
				info.add(copy(m, "tid", "pname", "addtime", "title", "url"));
			}
			JsonObject r = new JsonObject();
			r.add("info", info);
			return r;
		}
		case "news/getnews.ashx": {
			JsonObject m = find(arr("messages"), "tid", v(p, "id"));
			return m == null ? result(FAIL, "msg", "消息不存在") : copy(m, "title", "addtime", "content");
		}
		case "common/addmessage.ashx": {
			if (v(p, "Message").trim().length() == 0) {
				return result(FAIL, "msg", "请输入反馈内容");
			}
			JsonObject f = new JsonObject();
			f.addProperty("uid", v(p, "Uid"));
			f.addProperty("message", v(p, "Message"));
			f.addProperty("mobile", v(p, "Mobile"));
			arr("feedback").add(f);
			return result(OK, "msg", "感谢您的反馈（第" + arr("feedback").size() + "条）");
		}
		case "common/checkversion.ashx": {
			JsonObject ver = db.getAsJsonObject("version");
			int have;
			try {
				have = Integer.parseInt(v(p, "versioncode").trim());
			} catch (NumberFormatException e) {
				have = 0;
			}
			if (have >= ver.get("versioncode").getAsInt()) {
				return code("N0001");
			}
			JsonObject r = code(OK);
			r.addProperty("url", base + "file/" + s(ver, "file"));
			r.addProperty("intro", s(ver, "intro"));
			return r;
		}
		case "common/getstart.ashx": {
			JsonObject l = db.getAsJsonObject("launch");
			JsonObject r = new JsonObject();
			r.addProperty("image", s(l, "date").compareTo(v(p, "time")) > 0 ? base + "pic/" + s(l, "image") : "");
			return r;
		}
		case "common/allpname.ashx":
		case "wuye/getpname.ashx": {
			List<String> names = new ArrayList<String>();
			for (JsonElement x : arr("estates")) {
				if (path.startsWith("common") || x.getAsJsonObject().getAsJsonArray("houses").size() > 0) {
					names.add(s(x.getAsJsonObject(), "name"));
				}
			}
			return titles("pname", names);
		}
		case "wuye/gethouse.ashx":
		case "wuye/getptype.ashx": {
			JsonObject e = find(arr("estates"), "name", v(p, "pname"));
			List<String> names = new ArrayList<String>();
			boolean houses = path.equals("wuye/gethouse.ashx");
			if (e != null) {
				for (JsonElement x : e.getAsJsonArray(houses ? "houses" : "ptype")) {
					names.add(houses ? s(x.getAsJsonObject(), "no") : x.getAsString());
				}
			}
			return titles(houses ? "houseno" : "ptype", names);
		}
		case "wuye/addservice.ashx":
		case "wuye/addrepair.ashx": {
			boolean repair = path.equals("wuye/addrepair.ashx");
			String type = v(p, repair ? "type" : "Type"), hn = v(p, "hn");
			if (user(v(p, "uid")) == null) {
				return result(FAIL, "msg", "请先登录");
			}
			if (house(v(p, "pname"), hn) == null) {
				return result(FAIL, "msg", "请选择小区和房号");
			}
			if (type.length() == 0) {
				return result(FAIL, "msg", repair ? "请选择报修项目" : "请选择服务项目");
			}
			JsonObject o;
			if (repair) {
				o = order("repair", v(p, "uid"), v(p, "pname"), type, "房号" + hn, v(p, "tel"), hn);
				uploads.put("repair/" + s(o, "id"), files);
			} else {
				o = order("service", v(p, "uid"), v(p, "pname"), type, v(p, "stime") + "至" + v(p, "etime"), v(p, "Tel"), hn);
			}
			return result(OK, "msg", (repair ? "报修" : "预约") + "已提交，单号" + s(o, "id"));
		}
		case "wuye/getorder.ashx": {
			String state = v(p, "state");
			JsonArray info = new JsonArray();
			for (int i = arr("orders").size() - 1; i >= 0; i--) {
				JsonObject o = arr("orders").get(i).getAsJsonObject();
				boolean closed = s(o, "state").contains(CLOSED_DONE) || s(o, "state").contains(CLOSED_CANCEL);
				if (s(o, "uid").equals(v(p, "uid")) && (state.length() == 0 || state.equals(closed ? "1" : "0"))) {
					info.add(copy(o, "id", "table", "addtime", "pname", "type", "time", "state"));
				}
			}
			JsonObject r = new JsonObject();
			r.add("info", info);
			return r;
		}
		case "wuye/changestate.ashx": {
			JsonObject o = null;
			for (JsonElement x : arr("orders")) {
				if (s(x.getAsJsonObject(), "id").equals(v(p, "id")) && s(x.getAsJsonObject(), "table").equals(v(p, "table"))) {
					o = x.getAsJsonObject();
				}
			}
			if (o == null || s(o, "state").contains(CLOSED_DONE) || s(o, "state").contains(CLOSED_CANCEL)) {
				return result(FAIL, "msg", o == null ? "订单不存在" : "订单已" + s(o, "state"));
			}
			o.addProperty("state", CLOSED_CANCEL);
			return code(OK);
		}
		case "wuye/getprice2.ashx":
		case "wuye/addmoney2.ashx": {
			JsonObject h = house(v(p, "Pname"), v(p, "Houseno"));
			if (h == null) {
				return result(FAIL, "value", "没有找到" + v(p, "Pname") + v(p, "Houseno") + "的房屋");
			}
			if (!s(h, "owner").equals(v(p, "Name")) || !s(h, "idnumber").equals(v(p, "Idnumber"))) {
				return result(FAIL, "value", "业主姓名或身份证号与" + v(p, "Houseno") + "的登记不符");
			}
			if (path.equals("wuye/getprice2.ashx")) {
				JsonObject r = new JsonObject();
				r.addProperty("lasttime", s(h, "lasttime"));
				r.add("base", h.get("base"));
				r.add("arrears", h.get("arrears"));
				return r;
			}
			if (Double.parseDouble(v(p, "Money")) <= 0) {
				return result(FAIL, "value", "缴费金额必须大于0");
			}
			if (v(p, "dhm").length() > 0 && find(arr("codes"), "dhm", v(p, "dhm")) == null) {
				return result(FAIL, "value", "兑换码" + v(p, "dhm") + "无效");
			}
			JsonObject pay = new JsonObject();
			for (String k : new String[] { "orderid", "Uid", "Pname", "Houseno", "Name", "Idnumber", "Money", "Yc", "Ycmonth", "Place", "dhm" }) {
				pay.addProperty(k, v(p, k));
			}
			pay.addProperty("state", "未支付");
			arr("payments").add(pay);
			return result(OK, "value", "订单" + v(p, "orderid") + "已生成，应付" + v(p, "Money") + "元");
		}
		case "wuye/checkdhm.ashx": {
			JsonObject c = find(arr("codes"), "dhm", v(p, "dhm"));
			if (c == null || c.get("used").getAsBoolean()) {
				return result(FAIL, "msg", "兑换码" + v(p, "dhm") + "无效或已使用");
			}
			c.addProperty("used", true);
			return result(OK, "msg", "兑换码有效，抵扣" + s(c, "money") + "元");
		}
		case "club/getgoods.ashx": {
			String[] order = v(p, "Order").trim().split("\\s+");
			List<JsonObject> all = order[0].length() == 0 ? sorted(arr("goods"), "goodsid", 1)
					: sorted(arr("goods"), order[0], order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1);
			int size = Math.max(1, Integer.parseInt(v(p, "Pagecount")));
			int from = Integer.parseInt(v(p, "Pageindex")) * size;
			JsonArray info = new JsonArray();
			for (int i = Math.max(0, from); i < Math.min(all.size(), from + size); i++) {
				JsonObject o = copy(all.get(i), "goodsid", "tid", "title");
				o.addProperty("price", s(all.get(i), "scorenum"));
				o.addProperty("pic", base + "pic/" + s(all.get(i), "pic"));
				info.add(o);
			}
			JsonObject r = new JsonObject();
			r.add("info", info);
			return r;
		}
		case "club/getgoodsinfo.ashx": {
			JsonObject g = find(arr("goods"), "goodsid", v(p, "Goodsid"));
			if (g == null) {
				return result(FAIL, "msg", "商品不存在");
			}
			if (!p.containsKey("Uid")) {
				JsonObject r = new JsonObject();
				r.addProperty("Title", s(g, "title"));
				r.add("Price", g.get("scorenum"));
				r.add("OneNum", g.get("onenum"));
				r.addProperty("DeliverAddress", s(g, "deliveraddress"));
				return r;
			}
			JsonObject u = user(v(p, "Uid"));
			int num = (int) Double.parseDouble(v(p, "PayNum"));
			int score = (int) Math.round(Double.parseDouble(v(p, "PayScore")));
			if (u == null) {
				return result(FAIL, "msg", "请先登录");
			}
			if (num <= 0 || num > g.get("onenum").getAsInt()) {
				return result(FAIL, "msg", "每次可兑换1到" + s(g, "onenum") + "个");
			}
			if (u.get("score").getAsInt() < score) {
				return result(FAIL, "msg", "积分不足，当前积分" + s(u, "score"));
			}
			u.addProperty("score", u.get("score").getAsInt() - score);
			g.addProperty("sales", g.get("sales").getAsInt() + num);
			JsonObject x = new JsonObject();
			for (String k : new String[] { "Goodsid", "Uid", "SType", "Sname", "Stel", "Saddress", "Laddress", "PayNum", "PayScore" }) {
				x.addProperty(k, v(p, k));
			}
			arr("exchanges").add(x);
			return result(OK, "msg", "兑换成功：" + s(g, "title") + "×" + num + "，扣除积分" + score + "，剩余积分" + s(u, "score"));
		}
		case "house/addrelease.ashx": {
			if (user(v(p, "Uid")) == null) {
				return result(FAIL, "value", "请先登录");
			}
			if (find(arr("estates"), "name", v(p, "Pname")) == null) {
				return result(FAIL, "value", "请选择小区");
			}
			JsonObject l = new JsonObject();
			l.addProperty("id", String.valueOf(nextId++));
			for (Map.Entry<String, String> e : p.entrySet()) {
				l.addProperty(e.getKey(), e.getValue());
			}
			arr("listings").add(l);
			uploads.put("release/" + s(l, "id"), files);
			return result(OK, "value", "房源已发布，编号" + s(l, "id") + "，照片" + files.size() + "张");
		}
		}
		return null;
	}

	private JsonObject updateAddress(JsonObject a, Map<String, String> p, String text) {
		for (String k : new String[] { "Name", "Province", "City", "Area", "Address", "Code" }) {
			a.addProperty(k.toLowerCase(), v(p, k));
		}
		return result(OK, "msg", text + "：" + v(p, "Name") + " " + v(p, "Address"));
	}

	/** Notices, newest first. */
	private List<JsonObject> notices() {
		return sorted(arr("notices"), "addtime", -1);
	}

	/** The rows ordered by one field (numbers by value, text by text), dir 1 ascending, -1 descending. */
	private static List<JsonObject> sorted(JsonArray a, final String key, final int dir) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			if (!e.getAsJsonObject().has(key)) {
				throw new IllegalArgumentException("no field " + key);
			}
			list.add(e.getAsJsonObject());
		}
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				JsonPrimitive a = x.getAsJsonPrimitive(key), b = y.getAsJsonPrimitive(key);
				int c = a.isNumber() ? Double.compare(a.getAsDouble(), b.getAsDouble()) : a.getAsString().compareTo(b.getAsString());
				return dir * c;
			}
		});
		return list;
	}
}
