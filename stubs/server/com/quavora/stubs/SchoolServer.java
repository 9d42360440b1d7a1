/*
 * SchoolServer: a small working replacement of the school server the teacher app talks to,
 * for tests and the start. It answers every request from its data (stubs/school.json, or the
 * file named by the system property "school.data") and keeps in memory all that the app sends.
 * It listens on 127.0.0.1 and serves as the JVM's HTTP proxy, so the app's fixed addresses
 * reach it; only the path of the request is used, the host is ignored.
 */
package com.quavora.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	private static final String BINARY = "application/octet-stream";

	/** 全部状态：载入的数据和 app 发来的内容 */
	private final JSONObject data;
	private HttpServer http;

	private SchoolServer(JSONObject data) {
		this.data = data;
	}

	/** 载入数据，启动服务，并把本 JVM 的 http 代理指向它 */
	public static SchoolServer start() throws IOException {
		String file = System.getProperty("school.data", "stubs/school.json");
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		final SchoolServer server;
		try {
			server = new SchoolServer(new JSONObject(text));
		} catch (JSONException e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** 当前数据的副本（只读） */
	public synchronized JSONObject data() {
		try {
			return new JSONObject(data.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/************************ 请求分发 ********************************************************/

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = TEXT;
		try {
			synchronized (this) {
				if (path.equals("/handler/TCuser/Register.ashx")) {
					body = utf8(register(q));
				} else if (path.equals("/handler/TCuser/tclist.ashx")) {
					body = utf8(tcList(q));
				} else if (path.equals("/handler/TCuser/StuList.ashx")) {
					body = utf8(stuList(q));
				} else if (path.equals("/handler/TCuser/TcMtList.ashx")) {
					body = utf8(mtList(q));
				} else if (path.equals("/handler/TCuser/TcMoList.ashx")) {
					body = utf8(moList(q));
				} else if (path.equals("/handler/TCuser/TcSendLog.ashx")) {
					body = utf8(sendLog(q));
				} else if (path.equals("/handler/TCuser/send.ashx")) {
					body = utf8(send(q));
				} else if (path.equals("/handler/TCuser/TcLeaveMsg.ashx")) {
					body = utf8(leaveMsg(q));
				} else if (path.equals("/handler/TCuser/TcLeaveSend.ashx")) {
					body = utf8(leaveSend(q));
				} else if (path.equals("/handler/TCuser/ServiceList.ashx")) {
					body = utf8(serviceList(q));
				} else if (path.equals("/handler/TCuser/ServiceSend.ashx")) {
					body = utf8(serviceSend(q));
				} else if (path.equals("/handler/kklist.ashx")) {
					body = utf8(kkList(q));
				} else if (path.equals("/tversion.htm")) {
					body = utf8(version());
					type = HTML;
				} else if (path.equals("/teacher.apk")) {
					body = utf8(newest().getJSONObject("package").getString("content"));
					type = BINARY;
				} else if (data.getJSONObject("pages").has(path)) {
					body = utf8(data.getJSONObject("pages").getString(path));
					type = HTML;
				} else {
					body = null;
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/************************ 各接口 ********************************************************/

	/** 登录：有 pwd 时校验密码并绑定 userid/channelid；无 pwd 时按已绑定的 userid 校验 */
	private String register(Map<String, String> q) throws JSONException {
		JSONObject tc = teacherBy("phone", q.get("phone"));
		if (tc == null) {
			return "";
		}
		if (q.containsKey("pwd")) {
			if (!tc.getString("pwd").equals(q.get("pwd"))) {
				return "";
			}
			tc.put("userid", value(q, "userid"));
			if (q.containsKey("channelid")) {
				tc.put("channelid", q.get("channelid"));
			}
			if (q.containsKey("device")) {
				tc.put("device", q.get("device"));
			}
		} else if (tc.optString("userid").equals("") || !tc.optString("userid").equals(q.get("userid"))) {
			return "";
		}
		JSONObject school = data.getJSONObject("school");
		JSONArray classinfo = new JSONArray();
		JSONArray classes = tc.getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			classinfo.put(new JSONObject().put("classname", c.getString("classname"))
					.put("gradenum", c.getString("gradenum")).put("classnum", c.getString("classnum")));
		}
		return new JSONObject().put("ID", tc.getString("id")).put("name", tc.getString("name"))
				.put("schid", school.getString("schid")).put("school", school.getString("school"))
				.put("spnumber", school.getString("spnumber")).put("classinfo", classinfo.toString())
				.toString();
	}

	/** 本校教师分组 */
	private String tcList(Map<String, String> q) throws JSONException {
		if (!isSchool(q.get("schid"))) {
			return "";
		}
		JSONArray out = new JSONArray();
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray members = new JSONArray();
			JSONArray teachers = g.getJSONArray("teachers");
			for (int j = 0; j < teachers.length(); j++) {
				JSONObject tc = teachers.getJSONObject(j);
				members.put(new JSONObject().put("id", tc.getString("id")).put("name", tc.getString("name"))
						.put("phone", tc.getString("phone")).put("userid", tc.optString("userid"))
						.put("channelid", tc.optString("channelid")));
			}
			out.put(new JSONObject().put("gname", g.getString("gname")).put("group", members));
		}
		return out.toString();
	}

	/** 某班学生 */
	private String stuList(Map<String, String> q) throws JSONException {
		if (!isSchool(q.get("schid"))) {
			return "";
		}
		JSONArray out = new JSONArray();
		JSONArray students = data.getJSONObject("students").optJSONArray(q.get("gradenum") + "/" + q.get("classnum"));
		if (students != null) {
			for (int i = 0; i < students.length(); i++) {
				JSONObject s = students.getJSONObject(i);
				out.put(new JSONObject().put("stuid", s.getString("stuid")).put("stuname", s.getString("stuname"))
						.put("phone", s.getString("phone")).put("userid", s.optString("userid")));
			}
		}
		return out.toString();
	}

	/** 网站信箱 */
	private String mtList(Map<String, String> q) throws JSONException {
		JSONArray rows = data.getJSONObject("mailbox").optJSONArray(value(q, "phone"));
		return listAfter(rows, "id", number(q, "minid"), null, null, "id", "sm", "add_time");
	}

	/** 收件箱 */
	private String moList(Map<String, String> q) throws JSONException {
		JSONArray rows = data.getJSONObject("inbox").optJSONArray(value(q, "phone"));
		return listAfter(rows, "id", number(q, "minid"), null, null, "id", "addtime", "content");
	}

	/** 已发信息 */
	private String sendLog(Map<String, String> q) throws JSONException {
		if (!isSchool(q.get("schid"))
				|| !data.getJSONObject("school").getString("spnumber").equals(q.get("spnumber"))) {
			return "";
		}
		return listAfter(data.getJSONArray("sentlog"), "id", number(q, "minid"), "schid", q.get("schid"),
				"id", "add_time", "sm_txt");
	}

	/** 群发：记入已发信息 */
	private String send(Map<String, String> q) throws JSONException {
		JSONObject tc = teacherBy("phone", q.get("fid"));
		String phones = value(q, "phones");
		if (tc == null || phones.replace(",", "").trim().equals("") || value(q, "msg").equals("")) {
			return "1";
		}
		JSONArray log = data.getJSONArray("sentlog");
		log.put(new JSONObject().put("id", nextId(log, "id")).put("schid", data.getJSONObject("school").getString("schid"))
				.put("fid", q.get("fid")).put("phones", phones).put("add_time", now()).put("sm_txt", q.get("msg")));
		return "0";
	}

	/** 家长留言 */
	private String leaveMsg(Map<String, String> q) throws JSONException {
		return listAfter(data.getJSONArray("leavemsgs"), "LYID", Long.MIN_VALUE, "tcid", value(q, "tcid"),
				"LYID", "wtime", "stuname", "content", "stuid");
	}

	/** 回复家长留言 */
	private String leaveSend(Map<String, String> q) throws JSONException {
		JSONArray msgs = data.getJSONArray("leavemsgs");
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject m = msgs.getJSONObject(i);
			if (m.getString("LYID").equals(q.get("lyid"))) {
				JSONArray replies = m.optJSONArray("replies");
				if (replies == null) {
					replies = new JSONArray();
					m.put("replies", replies);
				}
				replies.put(new JSONObject().put("tcid", value(q, "tcid")).put("stuid", value(q, "stuid"))
						.put("content", value(q, "content")).put("time", now()));
				return "0";
			}
		}
		return "1";
	}

	/** 客服记录 */
	private String serviceList(Map<String, String> q) throws JSONException {
		return listAfter(data.getJSONArray("services"), "id", number(q, "minid"), "tcid", value(q, "tcid"),
				"id", "add_time", "info", "content", "gradenum", "classnum");
	}

	/** 客服反馈 */
	private String serviceSend(Map<String, String> q) throws JSONException {
		if (value(q, "content").equals("")) {
			return "1";
		}
		JSONArray rows = data.getJSONArray("services");
		rows.put(new JSONObject().put("id", nextId(rows, "id")).put("tcid", value(q, "tcid"))
				.put("tcname", value(q, "tcname")).put("schid", value(q, "schid"))
				.put("gradenum", value(q, "gradenum")).put("classnum", value(q, "classnum"))
				.put("add_time", now()).put("info", q.get("content")).put("content", ""));
		return "0";
	}

	/** 轻松一刻：先取比 maxid 新的，没有再取比 minid 旧的，每次最多 10 条，新的在前 */
	private String kkList(Map<String, String> q) throws JSONException {
		List<JSONObject> jokes = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("jokes");
		for (int i = 0; i < all.length(); i++) {
			jokes.add(all.getJSONObject(i));
		}
		Collections.sort(jokes, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("sid"), a.optLong("sid"));
			}
		});
		long maxid = number(q, "maxid");
		long minid = number(q, "minid");
		JSONArray out = new JSONArray();
		for (JSONObject j : jokes) {
			if (j.getLong("sid") > maxid && out.length() < 10) {
				out.put(joke(j));
			}
		}
		if (out.length() == 0) {
			for (JSONObject j : jokes) {
				if (j.getLong("sid") < minid && out.length() < 10) {
					out.put(joke(j));
				}
			}
		}
		return out.length() == 0 ? "none" : out.toString();
	}

	private JSONObject joke(JSONObject j) throws JSONException {
		return new JSONObject().put("sid", j.get("sid")).put("nc", j.getString("nc"))
				.put("txt", j.getString("txt")).put("time", j.getString("time"));
	}

	/** 最新版本号 */
	private String version() throws JSONException {
		return new JSONObject().put("version", newest().getInt("versionCode")).toString();
	}

	private JSONObject newest() throws JSONException {
		JSONArray versions = data.getJSONArray("versions");
		JSONObject best = versions.getJSONObject(0);
		for (int i = 1; i < versions.length(); i++) {
			if (versions.getJSONObject(i).getInt("versionCode") > best.getInt("versionCode")) {
				best = versions.getJSONObject(i);
			}
		}
		return best;
	}

	/************************ 工具 ********************************************************/

	/** rows 中 idKey 大于 minid（且 matchKey 等于 match）的行，按 id 升序，只取 keys；没有则为空 */
	private String listAfter(JSONArray rows, final String idKey, long minid, String matchKey, String match,
			String... keys) throws JSONException {
		if (rows == null) {
			return "";
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (r.getLong(idKey) > minid && (matchKey == null || r.optString(matchKey).equals(match))) {
				found.add(r);
			}
		}
		if (found.isEmpty()) {
			return "";
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong(idKey), b.optLong(idKey));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject r : found) {
			JSONObject o = new JSONObject();
			for (String k : keys) {
				o.put(k, r.get(k));
			}
			out.put(o);
		}
		return out.toString();
	}

	private JSONObject teacherBy(String key, String value) throws JSONException {
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray teachers = groups.getJSONObject(i).getJSONArray("teachers");
			for (int j = 0; j < teachers.length(); j++) {
				if (teachers.getJSONObject(j).getString(key).equals(value)) {
					return teachers.getJSONObject(j);
				}
			}
		}
		return null;
	}

	private boolean isSchool(String schid) throws JSONException {
		return data.getJSONObject("school").getString("schid").equals(schid);
	}

	private long nextId(JSONArray rows, String idKey) throws JSONException {
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).getLong(idKey));
		}
		return max + 1;
	}

	private static String value(Map<String, String> q, String key) {
		String v = q.get(key);
		return v == null ? "" : v;
	}

	private static long number(Map<String, String> q, String key) {
		String v = value(q, key).trim();
		return v.equals("") ? 0 : Long.parseLong(v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** 解析 UTF-8 编码的查询串 */
	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null || raw.equals("")) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return q;
	}
}
