/*
 * Part of the stand-in for the app's server: accounts and sign-in (Client/...).
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.User;

import org.json.JSONObject;

class Accounts {

	static void register(StubServer server, final Store store) {
		server.route("Client/login.ashx", r -> {
			User u = store.byMobile(r.get("mobile"));
			if (u == null) {
				return StubServer.result(1, "该手机号尚未注册").put("Token", r.get("token"));
			}
			if (!u.password.equals(r.get("password"))) {
				return StubServer.result(1, "密码错误").put("Token", r.get("token"));
			}
			return StubServer.result(0, "登录成功").put("Token", store.newToken(u)).put("Code", u.id)
					.put("Profile", profile(store, u));
		});
	}

	/** The profile the app stores after signing in. */
	static JSONObject profile(Store store, User u) throws Exception {
		return new JSONObject().put("UserID", u.id).put("Mobile", u.mobile).put("Nick", u.nick)
				.put("Sex", u.sex).put("Birthdate", u.birthdate).put("THeaderUrl", u.headerUrl)
				.put("ClassCount", store.classesOf(u).size()).put("MaxClassCount", u.maxClassCount)
				.put("ArticleSwitch", u.articleSwitch).put("CommentSwitch", u.commentSwitch)
				.put("StudentNum", u.studentNum);
	}
}
