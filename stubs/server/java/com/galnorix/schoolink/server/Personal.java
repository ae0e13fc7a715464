/*
 * Part of the stand-in for the app's server: the signed-in user's own settings (Personal/...).
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.User;

class Personal {

	static void register(StubServer server, final Store store) {
		server.route("Personal/ModifyBase.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (r.get("nick").trim().isEmpty()) {
				return StubServer.result(1, "姓名不能为空");
			}
			u.nick = r.get("nick");
			u.sex = r.getInt("sex");
			u.birthdate = r.get("birthdate");
			return Accounts.profileResult(store, u);
		});
		server.route("Personal/ModifyPassword.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (!u.password.equals(r.get("oldpassword"))) {
				return StubServer.result(1, "原密码错误");
			}
			u.password = r.get("password");
			return StubServer.result(0, "密码修改成功");
		});
		// type 0: notify (switch on), 1: do not disturb
		server.route("Personal/SetArticleSwitch.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			u.articleSwitch = r.getInt("type");
			return StubServer.result(0, "设置成功");
		});
		server.route("Personal/SetCommentSwitch.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			u.commentSwitch = r.getInt("type");
			return StubServer.result(0, "设置成功");
		});
			// The smart badge's student number, kept on the account (the profile's StudentNum).
		server.route("Personal/StudentNumBind.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			if (r.get("StudentNum").trim().length() < 16) {
				return StubServer.result(1, "学籍号格式不正确");
			}
			u.studentNum = r.get("StudentNum").trim();
			return StubServer.result(0, "绑定成功");
		});
		server.route("Personal/StudentNumUnBind.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			u.studentNum = "";
			return StubServer.result(0, "解绑成功");
		});
	}
}
