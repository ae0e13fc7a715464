/*
 * Part of the stand-in for the app's server: classes, their members and schools (Personal/...),
 * and a class's code (Discover/ClassQrCode.ashx).
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.Member;
import com.galnorix.schoolink.server.Store.School;
import com.galnorix.schoolink.server.Store.SchoolClass;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Classes {

	static void register(StubServer server, final Store store) {
		server.route("Personal/ClassListV4.ashx", r -> {
			User u = store.user(r);
			JSONArray list = new JSONArray();
			for (SchoolClass c : u == null ? new ArrayList<SchoolClass>() : store.classesOf(u)) {
				list.put(detail(store, c, u));
			}
			return StubServer.result(0, "").put("List", list);
		});
		server.route("Personal/ClassCreateV4.ashx", r -> {
			User u = store.user(r);
			School s = store.schools.get(r.getInt("SchoolID"));
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (r.get("name").trim().isEmpty() || s == null) {
				return StubServer.result(1, "请填写班级名称并选择学校");
			}
			if (store.classesOf(u).size() >= u.maxClassCount) {
				return StubServer.result(1, "最多只能加入" + u.maxClassCount + "个班级");
			}
			SchoolClass c = store.addClass(r.get("name").trim(), u, r.get("cardname").trim());
			c.schoolId = s.id;
			return StubServer.result(0, "创建成功").put("ClassDetail", detail(store, c, u));
		});
		// Schools of a region, or by name, 10 at a time.
		server.route("Personal/SchoolistV4.ashx", r -> {
			List<School> found = new ArrayList<School>();
			for (School s : store.schools.values()) {
				boolean region = r.get("province").isEmpty() || s.province.equals(Store.region(r.get("province")))
						&& (r.get("city").isEmpty() || s.city.equals(Store.region(r.get("city"))));
				if (region && s.name.contains(r.get("name"))) {
					found.add(s);
				}
			}
			int size = Math.max(1, r.getInt("pageSize")), page = Math.max(1, r.getInt("pageID"));
			JSONArray list = new JSONArray();
			for (School s : found.subList(Math.min((page - 1) * size, found.size()), Math.min(page * size, found.size()))) {
				int classes = 0;
				for (SchoolClass c : store.classes.values()) {
					classes += c.schoolId == s.id ? 1 : 0;
				}
				list.put(new JSONObject().put("SchoolID", s.id).put("ClassCount", classes).put("Name", s.name)
						.put("Address", s.address).put("TLogoUrl", s.logo));
			}
			return new JSONObject().put("Result", 0).put("PageCount", (found.size() + size - 1) / size).put("List", list);
		});
		server.route("Personal/SchoolAdd.ashx", r -> {
			if (store.user(r) == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (r.get("name").trim().isEmpty() || r.get("province").isEmpty()) {
				return StubServer.result(1, "请填写学校名称和地区");
			}
			for (School s : store.schools.values()) {
				if (s.name.equals(r.get("name").trim()) && s.city.equals(Store.region(r.get("city")))) {
					return StubServer.result(1, "这所学校已经存在");
				}
			}
			School s = store.addSchool(r.get("name").trim(), r.get("province"), r.get("city"), r.get("address"));
			return StubServer.result(0, "成功").put("Code", s.id);
		});
		// Class name and school (creator only) and card names (one's own, or a lower member's).
		server.route("Personal/ClassUserSetCardV4.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			Member target = c == null ? null : c.members.get(r.getInt("UserID"));
			if (u == null || target == null || store.popem(c, u) < 0) {
				return StubServer.result(1, "你不在这个班级中");
			}
			if (target.userId != u.id && store.popem(c, u) <= target.popem) {
				return StubServer.result(1, "没有权限修改他的身份");
			}
			boolean classChange = !r.get("ClassName").isEmpty() || r.getInt("SchoolID") != 0 && r.getInt("SchoolID") != c.schoolId;
			if (classChange && c.creatorId != u.id) {
				return StubServer.result(1, "只有创建者可以修改班级信息");
			}
			if (!r.get("ClassName").isEmpty()) {
				c.name = r.get("ClassName");
			}
			if (store.schools.containsKey(r.getInt("SchoolID"))) {
				c.schoolId = r.getInt("SchoolID");
			}
			if (!r.get("CardName").isEmpty()) {
				target.cardName = r.get("CardName");
			}
			return StubServer.result(0, "修改成功");
		});
		server.route("Personal/ClassUserSetPopem.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			Member target = c == null ? null : c.members.get(r.getInt("UserID"));
			if (u == null || target == null || c.creatorId != u.id) {
				return StubServer.result(1, "只有创建者可以设置管理员");
			}
			if (target.popem == 2) {
				return StubServer.result(1, "不能修改创建者");
			}
			target.popem = r.getInt("Popem") == 1 ? 1 : 0;
			return StubServer.result(0, target.popem == 1 ? "已设为管理员" : "已取消管理员");
		});
		server.route("Personal/ClassUserRemove.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			Member target = c == null ? null : c.members.get(r.getInt("UserID"));
			if (u == null || target == null || c.creatorId != u.id || target.userId == u.id) {
				return StubServer.result(1, "只有创建者可以移出成员");
			}
			c.members.remove(target.userId);
			return StubServer.result(0, "已移出班级");
		});
		// The creator hands the class to a member and becomes one of its admins.
		server.route("Personal/ClassTransfer.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("classID"));
			Member target = c == null ? null : c.members.get(r.getInt("userID"));
			if (u == null || c == null || c.creatorId != u.id) {
				return StubServer.result(1, "只有创建者可以转让班级");
			}
			if (target == null || target.userId == u.id) {
				return StubServer.result(1, "请选择班级中的其他成员");
			}
			c.members.get(u.id).popem = 1;
			target.popem = 2;
			c.creatorId = target.userId;
			return StubServer.result(0, "转让成功");
		});
		// Pick-up at the gate: the families of the classes a teacher runs, called or not.
		server.route("Discover/PickUpUserList.ashx", r -> {
			User u = store.user(r);
			JSONArray list = new JSONArray();
			java.util.Set<Integer> called = u == null ? null : store.pickupCalls.get(u.id);
			for (SchoolClass c : u == null ? new ArrayList<SchoolClass>() : store.classesOf(u)) {
				for (Member m : store.popem(c, u) >= 1 ? c.members.values() : new ArrayList<Member>()) {
					if (m.userId != u.id) {
						list.put(new JSONObject().put("UserID", m.userId).put("CardName", store.nameIn(c, store.users.get(m.userId)))
								.put("IsCall", called != null && called.contains(m.userId) ? 1 : 0));
					}
				}
			}
			return StubServer.result(0, "").put("List", list);
		});
		// Call a family to the gate: they get a system message.
		server.route("Discover/PickUpCall.ashx", r -> pickup(store, r, true));
		// The child has been picked up.
		server.route("Discover/PickUpDone.ashx", r -> pickup(store, r, false));
		server.route("Discover/PickUpHistory.ashx", r -> {
			User u = store.user(r);
			JSONArray list = new JSONArray();
			List<String[]> history = u == null ? null : store.pickupHistory.get(u.id);
			for (int i = history == null ? -1 : history.size() - 1; i >= 0; i--) {
				list.put(new JSONObject().put("Time", history.get(i)[0]).put("Remark", history.get(i)[1]));
			}
			return StubServer.result(0, "").put("List", list);
		});
		// The class a code names (the app adds &token=…).
		server.route("Discover/ClassQrCode.ashx", r -> {
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			if (store.user(r) == null || c == null) {
				return StubServer.result(1, c == null ? "班级不存在" : "请先登录");
			}
			User creator = store.users.get(c.creatorId);
			return StubServer.result(0, "").put("ClassDetail", new JSONObject().put("ClassID", c.id).put("Name", c.name)
					.put("CreateUserNick", creator.nick).put("Mobile", creator.mobile).put("TLogoUrl", c.logo));
		});
	}

	static JSONObject pickup(Store store, StubServer.Request r, boolean call) throws Exception {
		User u = store.user(r);
		User family = store.users.get(r.getInt("UserID"));
		SchoolClass shared = null;
		for (SchoolClass c : u == null || family == null ? new ArrayList<SchoolClass>() : store.classesOf(u)) {
			shared = store.popem(c, u) >= 1 && c.members.containsKey(family.id) ? c : shared;
		}
		if (shared == null) {
			return StubServer.result(1, "只能接送自己管理的班级的学生");
		}
		java.util.Set<Integer> called = store.pickupCalls.computeIfAbsent(u.id, k -> new java.util.HashSet<Integer>());
		if (call == called.contains(family.id)) {
			return StubServer.result(1, call ? "已经通知过了" : "还没有通知接孩子");
		}
		String name = store.nameIn(shared, family);
		if (call) {
			called.add(family.id);
			store.addMessage(family, 3, "系统消息", "请到校门口接孩子（" + shared.name + "）").classId = shared.id;
		} else {
			called.remove(family.id);
		}
		store.pickupHistory.computeIfAbsent(u.id, k -> new ArrayList<String[]>())
				.add(new String[] { Store.now(), name + (call ? " 通知接孩子" : " 已接到孩子") });
		return StubServer.result(0, call ? "已通知" + name : name + "已接到孩子");
	}

	/** A class as the class tab and the class home show it to a member. */
	static JSONObject detail(Store store, SchoolClass c, User u) throws Exception {
		User owner = store.users.get(c.creatorId);
		School s = store.schools.get(c.schoolId);
		return new JSONObject().put("ClassID", c.id).put("Popem", store.popem(c, u)).put("UserCount", c.members.size())
				.put("CreateUserID", c.creatorId).put("Name", c.name).put("TLogoUrl", c.logo)
				.put("OwnerName", owner.nick).put("CardName", store.nameIn(c, u)).put("CreateTime", c.createTime)
				.put("SchoolID", c.schoolId).put("IsCreate", c.creatorId == u.id ? 1 : 0)
				.put("SchoolName", s == null ? "" : s.name);
	}
}
