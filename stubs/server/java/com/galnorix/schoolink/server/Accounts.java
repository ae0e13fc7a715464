/*
 * Part of the stand-in for the app's server: accounts and sign-in (Client/...).
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.User;

import org.json.JSONObject;

import java.util.Random;

class Accounts {

	static void register(StubServer server, final Store store) {
		// Registration: a code by SMS, checked, then the account is made.
		server.route("Client/registermobile.ashx", r -> {
			if (store.byMobile(r.get("mobile")) != null) {
				return StubServer.result(1, "该手机号已注册，请直接登录").put("Token", r.get("token")).put("Code", 0);
			}
			String token = sendCode(store, r.get("mobile"));
			return StubServer.result(0, "验证码已发送").put("Token", token).put("Code", 0);
		});
		server.route("Client/RegisterMobileResend.ashx", r -> {
			Store.SmsCode sms = store.smsCodes.get(r.get("mobile"));
			if (sms == null) {
				return StubServer.result(1, "请先获取验证码");
			}
			sendCode(store, r.get("mobile"));
			return StubServer.result(0, "验证码已重新发送");
		});
		server.route("Client/RegisterVerity.ashx", r -> checkCode(store, r));
		server.route("Client/RegisterDone.ashx", r -> {
			Store.SmsCode sms = store.smsCodes.get(r.get("mobile"));
			if (sms == null || !sms.verified || store.byMobile(r.get("mobile")) != null) {
				return StubServer.result(1, "请先验证手机号");
			}
			if (r.get("password").length() < 6) {
				return StubServer.result(1, "密码不能小于6个字符");
			}
			User u = store.addUser(r.get("mobile"), r.get("password"), r.get("nick"));
			store.smsCodes.remove(u.mobile);
			store.tokens.put(sms.token, u.id);
			return StubServer.result(0, "注册成功").put("Profile", profile(store, u));
		});
		// A forgotten password: a code by SMS, checked, then the new password.
		server.route("Client/ForgetMobile.ashx", r -> {
			if (store.byMobile(r.get("mobile")) == null) {
				return StubServer.result(1, "该手机号尚未注册").put("Token", r.get("token"));
			}
			return StubServer.result(0, "验证码已发送").put("Token", sendCode(store, r.get("mobile")));
		});
		server.route("Client/ForgetDone.ashx", r -> checkCode(store, r));
		server.route("Client/ForgetReset.ashx", r -> {
			Store.SmsCode sms = store.smsCodes.get(r.get("mobile"));
			User u = store.byMobile(r.get("mobile"));
			if (u == null || sms == null || !sms.verified || !sms.code.equals(r.get("Code"))) {
				return StubServer.result(1, "验证码错误");
			}
			if (r.get("password").length() < 6) {
				return StubServer.result(1, "密码不能小于6个字符");
			}
			u.password = r.get("password");
			store.smsCodes.remove(u.mobile);
			return StubServer.result(0, "密码已重置，请登录");
		});
		// The agreement and the service terms, opened from registration and applications.
		server.route("hybrid/Agreement.aspx", r -> page("用户协议", "注册即表示您同意按本协议使用校联通知的服务。"));
		server.route("hybrid/Talk.aspx", r -> page("服务条款", "申请组织须提供真实的身份信息。"));
		// The help centre: the index links each topic to its page.
		server.route("hybrid/Help/Index.aspx", r -> {
			StringBuilder links = new StringBuilder();
			for (int i = 0; i < store.help.size(); i++) {
				links.append("<a href=\"Topic.aspx?id=").append(i).append("\">").append(Notices.esc(store.help.get(i)[0])).append("</a><br>");
			}
			return page("帮助中心", links.toString());
		});
		server.route("hybrid/Help/Topic.aspx", r -> {
			int id = r.getInt("id");
			return id >= 0 && id < store.help.size() ? page(Notices.esc(store.help.get(id)[0]), Notices.esc(store.help.get(id)[1])) : page("帮助中心", "没有这个帮助");
		});
		server.route("Client/Logout.ashx", r -> {
			store.tokens.remove(r.get("token"));
			return StubServer.result(0, "已退出");
		});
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

	/**
	 * Stands in for the SMS gateway, which is not rebuilt: a new 6-digit code for the mobile, kept
	 * and logged. Returns the token of this sign-up session.
	 */
	static String sendCode(Store store, String mobile) {
		Store.SmsCode sms = store.smsCodes.get(mobile);
		if (sms == null) {
			sms = new Store.SmsCode();
			sms.token = Long.toHexString(new Random().nextLong());
			store.smsCodes.put(mobile, sms);
		}
		sms.code = String.format("%06d", new Random().nextInt(1000000));
		sms.verified = false;
		System.out.println("[SMS] to " + mobile + ": 您的验证码是" + sms.code);
		return sms.token;
	}

	static JSONObject checkCode(Store store, StubServer.Request r) throws Exception {
		Store.SmsCode sms = store.smsCodes.get(r.get("mobile"));
		if (sms == null || !sms.code.equals(r.get("code"))) {
			return StubServer.result(1, "验证码错误");
		}
		sms.verified = true;
		return StubServer.result(0, "验证成功");
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + body + "</p></body></html>";
	}

	static JSONObject profileResult(Store store, User u) throws Exception {
		return StubServer.result(0, "修改成功").put("Profile", profile(store, u));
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
