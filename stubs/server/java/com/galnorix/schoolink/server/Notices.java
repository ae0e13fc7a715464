/*
 * Part of the stand-in for the app's server: the notice tab (Notify2/...) and class notices.
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.Notice;
import com.galnorix.schoolink.server.Store.SchoolClass;
import com.galnorix.schoolink.server.Store.SystemMessage;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Notices {

	static void register(StubServer server, final Store store) {
		server.route("Notify2/GetBanner.ashx", r -> {
			if (store.user(r) == null) {
				return StubServer.result(3, "登录已失效，请重新登录");
			}
			return StubServer.result(0, "").put("BannerImage", store.bannerImage)
					.put("BannerUrl", store.bannerUrl).put("BannerTitle", store.bannerTitle);
		});
		server.route("Notify2/GetZyxy.ashx", r -> {
			User u = store.user(r);
			JSONObject json = StubServer.result(u == null ? 1 : 2, u == null ? "登录已失效" : "")
					.put("EducloudMyUrl", r.base + "hybrid/Educloud/My.aspx")
					.put("EducloudAppUrl", r.base + "hybrid/Educloud/App.aspx");
			int newer = 0;
			for (Store.FeedCard card : store.feed) {
				if (card.id > r.getInt("zyID")) {
					newer++;
				}
			}
			if (u == null || newer == 0) {
				return json;
			}
			Store.FeedCard last = store.feed.get(store.feed.size() - 1);
			return json.put("Result", 0).put("Caption", "智云校园").put("NotifyCount", newer)
					.put("Summary", last.title).put("Time", last.time).put("ZYID", last.id);
		});
		server.route("Notify2/GetSystem.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			List<SystemMessage> list = store.messagesOf(u);
			if (list.isEmpty() || list.get(0).time.compareTo(r.get("createTime")) <= 0) {
				return StubServer.result(2, "");
			}
			int unread = 0;
			for (SystemMessage m : list) {
				unread += m.read ? 0 : 1;
			}
			return StubServer.result(0, "").put("Caption", "系统消息").put("NotifyCount", unread)
					.put("Summary", list.get(0).text).put("Time", list.get(0).time)
					.put("CreateTime", list.get(0).time);
		});
		server.route("Notify2/GetMyClass.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			JSONArray list = new JSONArray();
			for (SchoolClass c : store.classesOf(u)) {
				List<Notice> ns = store.noticesFor(c, u);
				int unread = 0;
				for (Notice n : ns) {
					unread += n.readers.contains(u.id) ? 0 : 1;
				}
				list.put(new JSONObject().put("ClassID", c.id).put("Caption", c.name).put("TLogoUrl", c.logo)
						.put("Popem", c.members.get(u.id).popem).put("NotifyCount", unread)
						.put("Summary", ns.isEmpty() ? "" : ns.get(0).title.isEmpty() ? ns.get(0).text : ns.get(0).title)
						.put("Time", ns.isEmpty() ? c.createTime : ns.get(0).time));
			}
			return StubServer.result(0, "").put("List", list);
		});
	}
}
