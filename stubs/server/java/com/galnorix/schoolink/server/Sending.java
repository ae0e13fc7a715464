/*
 * Part of the stand-in for the app's server: writing to a class (notices, surveys, their
 * elements), the members to pick from, and the web sessions a scan confirms.
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.Notice;
import com.galnorix.schoolink.server.Store.SchoolClass;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

class Sending {

	static void register(StubServer server, final Store store) {
		// The classes where the user may send: creator or admin.
		server.route("Notify/ClassNotifyCreateClassListV4.ashx", r -> {
			User u = store.user(r);
			JSONArray list = new JSONArray();
			for (SchoolClass c : u == null ? new java.util.ArrayList<SchoolClass>() : store.classesOf(u)) {
				if (store.popem(c, u) >= 1) {
					list.put(new JSONObject().put("ClassID", c.id).put("Name", c.name).put("TLogoUrl", c.logo)
							.put("UserCount", c.members.size()).put("CardName", store.nameIn(c, u)));
				}
			}
			return StubServer.result(0, "").put("List", list);
		});
		server.route("Personal/ClassUserList.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			if (u == null || c == null || !c.members.containsKey(u.id)) {
				return StubServer.result(1, "你不在这个班级中").put("List", new JSONArray());
			}
			JSONArray list = new JSONArray();
			for (Store.Member m : c.members.values()) {
				User w = store.users.get(m.userId);
				list.put(new JSONObject().put("UserID", w.id).put("Popem", m.popem).put("PopemType", m.popem)
						.put("Mobile", w.mobile).put("CardName", store.nameIn(c, w)).put("THeaderUrl", w.headerUrl));
			}
			return StubServer.result(0, "").put("List", list);
		});
		// One picture (2) or voice note (3) of a notice being written.
		server.route("Notify/ClassNotifyUploadElementV4.ashx", r -> {
			User u = store.user(r);
			byte[] file = r.files.get("File");
			if (u == null || file == null) {
				return StubServer.result(1, "上传失败");
			}
			int type = r.getInt("Type");
			Store.Element e = new Store.Element();
			e.id = store.nextId();
			e.type = type;
			e.file = store.addFile(type == 2 ? "image/jpeg" : "audio/amr", file);
			e.thumb = type == 2 ? e.file : "0";
			store.uploads.put(e.id, e);
			store.uploaders.put(e.id, u.id);
			return StubServer.result(0, "").put("ElementID", e.id).put("FileUrl", r.base + "files/" + e.file);
		});
		server.route("Notify/ClassNotifyDeleteElement.ashx", r -> {
			User u = store.user(r);
			Integer owner = store.uploaders.get(r.getInt("ElementId"));
			if (u == null || owner == null || owner != u.id) {
				return StubServer.result(1, "删除失败");
			}
			store.uploads.remove(r.getInt("ElementId"));
			store.uploaders.remove(r.getInt("ElementId"));
			return StubServer.result(0, "删除成功");
		});
		server.route("Notify/ClassNotifyPostV4.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			if (u == null || c == null || store.popem(c, u) < 1) {
				return StubServer.result(1, "只有班主任和管理员可以发通知");
			}
			Notice n = store.addNotice(c, u, "", r.get("Content"), 0, recipients(store, c, r));
			for (String id : r.get("ElementIDs").split(",")) {
				Store.Element e = id.trim().isEmpty() ? null : store.uploads.get(Integer.parseInt(id.trim()));
				if (e != null && store.uploaders.get(e.id) == u.id) {
					store.uploads.remove(e.id);
					n.elements.add(e);
				}
			}
			return StubServer.result(0, "发送成功");
		});
		// A survey: one question, its kind, options "A|B|" and an optional picture.
		server.route("Notify/ClassNotifyQuestionPostV4.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			if (u == null || c == null || store.popem(c, u) < 1) {
				return StubServer.result(1, "只有班主任和管理员可以发调查问卷");
			}
			Store.Survey s = new Store.Survey();
			s.kind = r.getInt("Type");
			s.question = r.get("Name");
			for (String item : r.get("Items").split("\\|")) {
				if (!item.isEmpty()) {
					s.options.add(item);
				}
			}
			if (s.kind != 3 && s.options.size() < 2) {
				return StubServer.result(1, "最少有两个选项");
			}
			if (r.files.containsKey("QuestionFile")) {
				s.picture = store.addFile("image/jpeg", r.files.get("QuestionFile"));
			}
			Notice n = store.addNotice(c, u, s.question, "", 6, recipients(store, c, r));
			n.survey = s;
			return StubServer.result(0, "发送成功");
		});
		// A web session confirmed from the app: a sign-in on the computer, or (Method 101) the
		// long-notice editor opened there for a class.
		server.route("Client/WebScan.ashx", r -> {
			User u = store.user(r);
			Store.WebSession w = store.webSessions.get(r.get("Session"));
			if (u == null) {
				return StubServer.result(1, "请先登录");
			}
			if (w == null || w.userId != 0) {
				return StubServer.result(1, "二维码已失效，请刷新网页");
			}
			if (r.getInt("Method") == 101) {
				SchoolClass c = store.classes.get(Integer.parseInt(r.get("Parameter").replace("ClassID:", "").trim()));
				if (c == null || store.popem(c, u) < 1) {
					return StubServer.result(1, "只有班主任和管理员可以发长通知");
				}
				w.classId = c.id;
				w.userId = u.id;
				return StubServer.result(0, "请在电脑上编辑" + c.name + "的长通知");
			}
			w.userId = u.id;
			return StubServer.result(0, "电脑端登录成功");
		});
	}

	/** The picked members and registered mobiles; all members when none is picked. */
	static Set<Integer> recipients(Store store, SchoolClass c, StubServer.Request r) {
		Set<Integer> to = new LinkedHashSet<Integer>();
		if (!r.get("ReciveUserID").equals("all")) {
			for (String id : r.get("ReciveUserID").split(",")) {
				if (!id.trim().isEmpty() && c.members.containsKey(Integer.parseInt(id.trim()))) {
					to.add(Integer.parseInt(id.trim()));
				}
			}
		}
		for (String mobile : r.get("ReciveMobile").split(",")) {
			User m = store.byMobile(mobile.trim());
			if (m != null && c.members.containsKey(m.id)) {
				to.add(m.id);
			} else if (!mobile.trim().isEmpty()) {
				System.out.println("[SMS] to " + mobile.trim() + ": 您有一条来自" + c.name + "的通知");
			}
		}
		return to;
	}
}
