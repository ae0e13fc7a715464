/*
 * Part of the stand-in for the app's server: organisations (Org/...). They and their notices are
 * seed data; follows, reads and applications are kept.
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.Org;
import com.galnorix.schoolink.server.Store.OrgNotice;
import com.galnorix.schoolink.server.Store.SchoolClass;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Orgs {

	static void register(StubServer server, final Store store) {
		// 1 when an organisation the user follows has a notice the user has not read.
		server.route("Org/GetNewsType.ashx", r -> {
			User u = store.user(r);
			int bubble = 0;
			for (Org o : store.orgs.values()) {
				bubble = u != null && o.followers.contains(u.id) && unread(o, u) ? 1 : bubble;
			}
			return new JSONObject().put("IsBubble", bubble);
		});
		server.route("Org/GetFollowUserList.ashx", r -> {
			User u = store.user(r);
			List<Org> followed = new ArrayList<Org>();
			for (Org o : store.orgs.values()) {
				if (u != null && o.followers.contains(u.id)) {
					followed.add(o);
				}
			}
			JSONArray list = new JSONArray();
			for (Org o : page(followed, r)) {
				list.put(row(o).put("IsNew", unread(o, u) ? 1 : 0)
						.put("Title", o.notices.isEmpty() ? "" : o.notices.get(o.notices.size() - 1).title));
			}
			return pages(followed, r).put("List", list);
		});
		// The organisations a class follows.
		server.route("Org/GetFollowClassList.ashx", r -> {
			List<Org> followed = new ArrayList<Org>();
			for (Org o : store.orgs.values()) {
				if (o.classFollowers.contains(r.getInt("classID"))) {
					followed.add(o);
				}
			}
			JSONArray list = new JSONArray();
			for (Org o : page(followed, r)) {
				list.put(row(o));
			}
			return pages(followed, r).put("List", list);
		});
		server.route("Org/GetSearchList.ashx", r -> {
			List<Org> found = new ArrayList<Org>();
			for (Org o : store.orgs.values()) {
				if (o.name.contains(r.get("Keyword")) || o.intro.contains(r.get("Keyword"))) {
					found.add(o);
				}
			}
			JSONArray list = new JSONArray();
			for (Org o : page(found, r)) {
				list.put(row(o));
			}
			return pages(found, r).put("List", list);
		});
		// Follow for the user, or (with classID) for a class the user runs.
		server.route("Org/SetFollow.ashx", r -> follow(store, r, true));
		server.route("Org/SetCancelFollow.ashx", r -> follow(store, r, false));
		server.route("Org/SetReadType.ashx", r -> {
			User u = store.user(r);
			Org o = store.orgs.get(r.getInt("orgID"));
			if (u == null || o == null) {
				return StubServer.result(1, "组织不存在");
			}
			for (OrgNotice n : o.notices) {
				n.readers.add(u.id);
			}
			return StubServer.result(0, "");
		});
		server.route("Org/GetNoticeList.ashx", r -> {
			Org o = store.orgs.get(r.getInt("orgID"));
			List<OrgNotice> all = new ArrayList<OrgNotice>();
			for (OrgNotice n : o == null ? new ArrayList<OrgNotice>() : o.notices) {
				all.add(0, n);
			}
			JSONArray list = new JSONArray();
			for (OrgNotice n : page(all, r)) {
				list.put(new JSONObject().put("ArticleID", n.id).put("Title", n.title).put("Content", n.content)
						.put("DetailUrl", r.base + "hybrid/Org/Notice.aspx?id=" + n.id).put("TPicture", "")
						.put("ReadCount", n.readCount).put("CreateTime", n.time));
			}
			return pages(all, r).put("List", list);
		});
		server.route("hybrid/Org/Notice.aspx", r -> {
			for (Org o : store.orgs.values()) {
				for (OrgNotice n : o.notices) {
					if (n.id == r.getInt("id")) {
						n.readCount++;
						return Accounts.page(Notices.esc(n.title), "<p>" + Notices.esc(o.name) + " " + n.time + "</p><p>"
								+ Notices.esc(n.content) + "</p>");
					}
				}
			}
			return Accounts.page("组织通知", "通知不存在");
		});
		server.route("hybrid/TeamExplain.aspx", r -> Accounts.page("关于组织号", "组织号是学校和机构发布通知的账号，关注后可收到它的通知。"));
		server.route("hybrid/GZSchool.aspx", r -> {
			StringBuilder b = new StringBuilder();
			for (Store.School s : store.schools.values()) {
				b.append("<p>").append(Notices.esc(s.name)).append(" ").append(Notices.esc(s.address)).append("</p>");
			}
			return Accounts.page("学校", b.length() == 0 ? "还没有学校" : b.toString());
		});
		// The ID-card photo of an application to set up an organisation.
		server.route("Org/UploadFile.ashx", r -> {
			byte[] file = r.files.get("Org");
			if (store.user(r) == null || file == null) {
				return StubServer.result(1, "上传失败");
			}
			return StubServer.result(0, "").put("FileUrl", r.base + "files/" + store.addFile("image/jpeg", file));
		});
		server.route("Org/SaveInfo.ashx", r -> {
			if (store.user(r) == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (r.get("Name").trim().isEmpty() || r.get("PCardPhoto").isEmpty()) {
				return StubServer.result(1, "请填写完整的申请信息");
			}
			store.orgApplications.add(new String[] { r.get("Name"), r.get("PName"), r.get("PMobile"), r.get("PCard"), r.get("PCardPhoto") });
			return StubServer.result(0, "申请已提交，请等待审核");
		});
	}

	static JSONObject follow(Store store, StubServer.Request r, boolean on) throws Exception {
		User u = store.user(r);
		Org o = store.orgs.get(r.getInt("orgID"));
		if (u == null || o == null) {
			return StubServer.result(1, "组织不存在");
		}
		if (r.params.containsKey("classID")) {
			SchoolClass c = store.classes.get(r.getInt("classID"));
			if (store.popem(c, u) < 1) {
				return StubServer.result(1, "只有班主任和管理员可以为班级关注组织");
			}
			if (on) {
				o.classFollowers.add(c.id);
			} else {
				o.classFollowers.remove(c.id);
			}
		} else if (on) {
			o.followers.add(u.id);
		} else {
			o.followers.remove(u.id);
		}
		return StubServer.result(0, on ? "关注成功" : "取消关注成功");
	}

	static boolean unread(Org o, User u) {
		for (OrgNotice n : o.notices) {
			if (u != null && !n.readers.contains(u.id)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject row(Org o) throws Exception {
		return new JSONObject().put("OrgID", o.id).put("Photo", o.photo).put("Name", o.name).put("Intro", o.intro)
				.put("FollowNum", o.followers.size() + o.classFollowers.size()).put("KeyNum", o.notices.size())
				.put("IsAuth", o.isAuth).put("Type", o.type);
	}

	static <T> List<T> page(List<T> all, StubServer.Request r) {
		int size = Math.max(1, r.getInt("pageSize")), page = Math.max(1, r.getInt("pageID"));
		return all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()));
	}

	static JSONObject pages(List<?> all, StubServer.Request r) throws Exception {
		int size = Math.max(1, r.getInt("pageSize"));
		return new JSONObject().put("Result", 0).put("PageCount", (all.size() + size - 1) / size);
	}
}
