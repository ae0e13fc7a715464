/*
 * Stand-in for the smart-badge service (SmartBadge/...), another server that cannot be had here.
 * Its students, schools and daily arrival and leaving records are seed data
 * (stubs/server/badge.json, days counted back from today); every answer is computed from them and
 * from the dates asked. A small HTTP server on 127.0.0.1 at a free port.
 */
package com.galnorix.schoolink.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class BadgeServer {

	private final JSONObject seed;
	private HttpServer http;

	public BadgeServer() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get(Seed.DIR + "badge.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the badge data", e);
		}
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String apiUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		StubServer.parseQuery(ex.getRequestURI().getRawQuery(), params);
		StubServer.parseQuery(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
		JSONObject answer;
		try {
			String path = ex.getRequestURI().getPath();
			answer = path.endsWith("SmartBadge/GetStudentInfo") ? studentInfo(params)
					: path.endsWith("SmartBadge/GetReusltData") ? resultData(params)
					: new JSONObject().put("status", 0).put("strError", "no such api");
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The student with this code, or (no code) the parent's with this phone. */
	private JSONObject studentInfo(Map<String, String> p) throws Exception {
		String code = p.getOrDefault("code", "");
		JSONObject s = student(code.isEmpty() ? null : code, code.isEmpty() ? p.getOrDefault("phone", "") : null);
		if (s == null) {
			return new JSONObject().put("status", 0).put("strError", code.isEmpty() ? "该手机号没有关联的学生" : "学籍号不存在");
		}
		return new JSONObject().put("status", 1).put("Data", new JSONObject().put("model1", new JSONObject()
				.put("studentcode", s.getString("Code")).put("studentname", s.getString("Name"))
				.put("schoolname", school(s).getString("Name"))));
	}

	/**
	 * Today's times (model1), the student's days in the window asked (model2) and the school's
	 * average for each of those days (model3); days with no record give "".
	 */
	private JSONObject resultData(Map<String, String> p) throws Exception {
		JSONObject s = student(p.getOrDefault("code", ""), null);
		if (s == null || !s.getString("Phone").equals(p.getOrDefault("account", ""))) {
			return new JSONObject().put("status", 101).put("strError", "学籍号不存在或不属于此账号");
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		JSONObject[] todays = record(s.getString("Code"), today);
		JSONArray mine = new JSONArray(), school = new JSONArray();
		Calendar c = Calendar.getInstance();
		c.setTime(day.parse(p.getOrDefault("beginDate", today)));
		Date end = day.parse(p.getOrDefault("endDate", today));
		for (; !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
			String date = day.format(c.getTime());
			JSONObject[] r = record(s.getString("Code"), date);
			mine.put(new JSONObject().put("date", date).put("InSchoolTime", r[0] == null ? "" : r[0].getString("In"))
					.put("OutSchoolTime", r[0] == null ? "" : r[0].getString("Out")));
			school.put(new JSONObject().put("date", date).put("InSchoolTime", average(school(s), date, "In"))
					.put("OutSchoolTime", average(school(s), date, "Out")));
		}
		JSONObject model1 = new JSONObject().put("className", s.getString("Class")).put("gradeName", s.getString("Grade"))
				.put("stuName", s.getString("Name")).put("schoolName", school(s).getString("Name"))
				.put("schoolGUID", s.getString("School")).put("userType", 1)
				.put("InSchoolTime", todays[0] == null ? "" : todays[0].getString("In"))
				.put("OutSchoolTime", todays[0] == null ? "" : todays[0].getString("Out"));
		return new JSONObject().put("status", 1)
				.put("Data", new JSONObject().put("model1", model1).put("model2", mine).put("model3", school));
	}

	private JSONObject student(String code, String phone) throws Exception {
		JSONArray all = seed.getJSONArray("Students");
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			if (s.getString("Code").equals(code) || s.getString("Phone").equals(phone)) {
				return s;
			}
		}
		return null;
	}

	private JSONObject school(JSONObject student) throws Exception {
		JSONArray all = seed.getJSONArray("Schools");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("GUID").equals(student.getString("School"))) {
				return all.getJSONObject(i);
			}
		}
		throw new IllegalStateException("no school " + student.getString("School"));
	}

	/** A student's record on a date ("yyyy-MM-dd"), as a one-element array (null when none). */
	private JSONObject[] record(String code, String date) throws Exception {
		JSONArray all = seed.getJSONArray("Records");
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -r.getInt("DaysAgo"));
			if (r.getString("Code").equals(code) && new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()).equals(date)) {
				return new JSONObject[] { r };
			}
		}
		return new JSONObject[] { null };
	}

	/** The school's average time ("HH:mm") of a kind ("In" or "Out") on a date, or "". */
	private String average(JSONObject school, String date, String kind) throws Exception {
		JSONArray students = seed.getJSONArray("Students");
		int total = 0, count = 0;
		for (int i = 0; i < students.length(); i++) {
			JSONObject s = students.getJSONObject(i);
			JSONObject r = record(s.getString("Code"), date)[0];
			if (s.getString("School").equals(school.getString("GUID")) && r != null && !r.getString(kind).isEmpty()) {
				String[] hm = r.getString(kind).split(":");
				total += Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
				count++;
			}
		}
		return count == 0 ? "" : String.format("%02d:%02d", total / count / 60, total / count % 60);
	}
}
