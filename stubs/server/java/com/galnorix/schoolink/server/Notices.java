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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class Notices {

	static void register(StubServer server, final Store store) {
		registerList(server, store);
		registerComments(server, store);
		server.route("Notify2/GetBanner.ashx", r -> {
			if (store.user(r) == null) {
				return StubServer.result(3, "登录已失效，请重新登录");
			}
			return StubServer.result(0, "").put("BannerImage", r.base + store.bannerImage)
					.put("BannerUrl", r.base + store.bannerUrl).put("BannerTitle", store.bannerTitle);
		});
		server.route(store.bannerUrl, r -> Accounts.page(esc(store.bannerTitle), esc(store.bannerText)));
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

	/** A notice as a class list shows it to a user. */
	static JSONObject row(Store store, Notice n, User u, String base) throws Exception {
		SchoolClass c = store.classes.get(n.classId);
		User sender = store.users.get(n.senderId);
		int seen = n.commentsSeen.containsKey(u.id) ? n.commentsSeen.get(u.id) : 0;
		int badge = 0;
		for (Store.Comment cm : n.comments) {
			badge += cm.id > seen && cm.userId != u.id ? 1 : 0;
		}
		JSONObject o = new JSONObject().put("ArticleID", n.id).put("TeamID", 0)
				.put("Sender", n.forwardedBy.isEmpty() ? store.nameIn(c, sender) : n.forwardedBy + " 转发")
				.put("TSenderHeader", sender.headerUrl).put("Title", n.title).put("Text", n.text)
				.put("TurnText", n.turnText).put("CommentCount", n.comments.size()).put("BadgeCommentCount", badge)
				.put("ReadStat", readStat(n)).put("IsRead", isRead(n, u))
				.put("CanDelete", mayDelete(store, n, u) ? 1 : 0).put("Time", n.time).put("Type", n.type)
				.put("IsComment", n.isComment).put("ElementsCount", n.elements.size())
				.put("IsSender", n.senderId == u.id ? 1 : 0);
		if (n.type != 6) {
			JSONArray els = new JSONArray();
			for (Store.Element e : n.elements) {
				// a picture's thumbnail is a file too; a voice note's is its length in seconds
				els.put(new JSONObject().put("ElementID", e.id).put("Type", e.type).put("FileUrl", base + "files/" + e.file)
						.put("TThumbUrl", e.type == 2 ? base + "files/" + e.thumb : e.thumb));
			}
			o.put("Elements", els);
		}
		return o;
	}

	/** 1 once read; a survey counts as read once answered (its row then opens the results). */
	static int isRead(Notice n, User u) {
		return (n.survey == null ? n.readers.contains(u.id) : n.survey.answers.containsKey(u.id)) ? 1 : 0;
	}

	static String readStat(Notice n) {
		return "未读" + (n.recipients.size() - n.readers.size());
	}

	/** The sender, or an admin or the creator of the class. */
	static boolean mayDelete(Store store, Notice n, User u) {
		return n.senderId == u.id || store.popem(store.classes.get(n.classId), u) >= 1;
	}

	/** The notice with this id that the user may see, or null. */
	static Notice visible(Store store, User u, int id) {
		Notice n = store.notices.get(id);
		return u == null || n == null || n.deleted || !n.recipients.contains(u.id) ? null : n;
	}

	static void registerList(StubServer server, final Store store) {
		// type 1: newer than the anchor (all newest when it is 0); type 2: older than it.
		server.route("Notify2/GetMyClassList.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("classID"));
			if (u == null || c == null || !c.members.containsKey(u.id)) {
				return StubServer.result(1, "你不在这个班级中");
			}
			int anchor = r.getInt("articleID"), size = Math.max(1, r.getInt("pageSize"));
			List<Notice> pick = new ArrayList<Notice>();
			for (Notice n : store.noticesFor(c, u)) {
				if (r.getInt("type") == 2 ? n.id < anchor : n.id > anchor) {
					pick.add(n);
				}
			}
			if (pick.isEmpty()) {
				return StubServer.result(2, "没有更多通知了").put("PageCount", 0);
			}
			JSONArray list = new JSONArray();
			for (Notice n : pick.subList(0, Math.min(size, pick.size()))) {
				list.put(row(store, n, u, r.base));
			}
			return StubServer.result(0, "").put("List", list).put("PageCount", (pick.size() + size - 1) / size);
		});
		// Counts and read state of the listed notices; State 2 when one is gone.
		server.route("Notify2/GetMyClassPList.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			JSONArray list = new JSONArray();
			for (String id : r.get("StrArticleID").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				Notice n = store.notices.get(Integer.parseInt(id.trim()));
				if (n == null || n.deleted || !n.recipients.contains(u.id)) {
					list.put(new JSONObject().put("ArticleID", Integer.parseInt(id.trim())).put("CommentCount", 0)
							.put("BadgeCommentCount", 0).put("ReadStat", "").put("IsRead", 0).put("State", 2));
				} else {
					JSONObject o = row(store, n, u, r.base);
					list.put(new JSONObject().put("ArticleID", n.id).put("CommentCount", o.get("CommentCount"))
							.put("BadgeCommentCount", o.get("BadgeCommentCount")).put("ReadStat", o.get("ReadStat"))
							.put("IsRead", o.get("IsRead")).put("State", 1));
				}
			}
			return StubServer.result(0, "").put("List", list);
		});
		server.route("Notify/ClassNotifyReadV4.ashx", r -> {
			Notice n = visible(store, store.user(r), r.getInt("articleID"));
			if (n == null) {
				return StubServer.result(1, "通知不存在或已被删除");
			}
			n.readers.add(store.user(r).id);
			return StubServer.result(0, "");
		});
		server.route("Notify/ClassNotifyDelete.ashx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("articleID"));
			if (n == null) {
				return StubServer.result(1, "通知不存在或已被删除");
			}
			if (!mayDelete(store, n, u)) {
				return StubServer.result(1, "只有发送者和班级管理员可以删除");
			}
			n.deleted = true;
			return StubServer.result(0, "删除成功");
		});
		// Who has read a notice and who has not.
		server.route("Notify/ClassNotifyReadListV4.ashx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("ArticleID"));
			if (n == null) {
				return StubServer.result(1, "通知不存在或已被删除");
			}
			SchoolClass c = store.classes.get(n.classId);
			JSONArray read = new JSONArray(), unread = new JSONArray();
			for (int id : n.recipients) {
				User m = store.users.get(id);
				(n.readers.contains(id) ? read : unread).put(new JSONObject().put("UserID", id)
						.put("CardName", store.nameIn(c, m)).put("THeaderUrl", m.headerUrl));
			}
			return StubServer.result(0, "").put("ReadStat", readStat(n)).put("ReadList", read).put("UnReadList", unread);
		});
		// The notice page: rendered from the stored notice, and read by whoever opens it.
		server.route("hybrid/ArticleDetailV41/ArticleNormal.aspx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("ArticleID"));
			if (n == null) {
				return Accounts.page("通知", "通知不存在或已被删除");
			}
			n.readers.add(u.id);
			StringBuilder b = new StringBuilder("<p>").append(esc(n.text)).append("</p>");
			for (Store.Element e : n.elements) {
				String src = r.base + "files/" + e.file + new String[] { "", "", ".jpg", ".mp3", ".mp4" }[e.type];
				String name = "附件" + e.id;
				if (e.type == 2) {
					b.append("<img src=\"").append(src).append("\" width=\"100%\"/>");
				}
				b.append("<p><a href=\"javascript:wst.WebDownloadFile('").append(src).append("','").append(name)
						.append("')\">").append(name).append("</a></p>");
			}
			return Accounts.page(esc(n.title.isEmpty() ? store.classes.get(n.classId).name + "的通知" : n.title), b.toString());
		});
		// What a push about a class needs to open its notices.
		server.route("Notify/ClassNotifyPushParametV4.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("ClassID"));
			if (u == null || c == null || !c.members.containsKey(u.id)) {
				return StubServer.result(1, "你不在这个班级中");
			}
			return StubServer.result(0, "").put("ClassID", c.id).put("ClassName", c.name).put("Popem", store.popem(c, u));
		});
		// The classes a user may send to (creator or admin), but the one named.
		server.route("Personal/ClassCanPost.ashx", r -> {
			User u = store.user(r);
			JSONArray list = new JSONArray();
			for (SchoolClass c : u == null ? new ArrayList<SchoolClass>() : store.classesOf(u)) {
				if (c.id != r.getInt("classid") && store.popem(c, u) >= 1) {
					list.put(new JSONObject().put("ClassID", c.id).put("Name", c.name));
				}
			}
			return StubServer.result(0, "").put("List", list);
		});
		// A forward: the notice again in the target class, with the forwarder's comment.
		server.route("Notify/ClassNotifyForwardV4.ashx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("ArticleID"));
			SchoolClass to = store.classes.get(r.getInt("ClassID"));
			if (n == null || to == null || store.popem(to, u) < 1) {
				return StubServer.result(1, "不能转发到这个班级");
			}
			Notice f = store.addNotice(to, store.users.get(n.senderId), n.title, n.text, n.type, null);
			f.recipients.add(u.id);
			f.readers.clear();
			f.readers.add(u.id);
			f.forwardedBy = store.nameIn(to, u);
			f.turnText = r.get("Content");
			f.elements.addAll(n.elements);
			return StubServer.result(0, "转发成功");
		});
		server.route("Notify/EasyZyxy.ashx", r -> {
			int size = Math.max(1, r.getInt("pageSize")), page = Math.max(1, r.getInt("pageID"));
			List<Store.FeedCard> cards = new ArrayList<Store.FeedCard>(store.feed);
			Collections.reverse(cards);
			JSONArray list = new JSONArray();
			for (Store.FeedCard card : cards.subList(Math.min((page - 1) * size, cards.size()), Math.min(page * size, cards.size()))) {
				JSONArray items = new JSONArray();
				for (String[] item : card.items) {
					items.put(new JSONObject().put("Title", item[0]).put("Content", item[1]));
				}
				list.put(new JSONObject().put("Title", card.title).put("Type", card.type)
						.put("Url", r.base + "hybrid/Educloud/Card.aspx?id=" + card.id).put("List", items));
			}
			return StubServer.result(0, "").put("PageCount", (cards.size() + size - 1) / size).put("List", list);
		});
		server.route("hybrid/Educloud/Card.aspx", r -> {
			for (Store.FeedCard card : store.feed) {
				if (card.id == r.getInt("id")) {
					StringBuilder b = new StringBuilder();
					for (String[] item : card.items) {
						b.append("<p>").append(esc(item[0])).append(" ").append(esc(item[1])).append("</p>");
					}
					return Accounts.page(esc(card.title), b.toString());
				}
			}
			return Accounts.page("智云校园", "没有这张卡片");
		});
		server.route("hybrid/Educloud/My.aspx", r -> Accounts.page("我的资源", "账号 " + esc(r.get("bxtid")) + " 的资源"));
		server.route("hybrid/Educloud/App.aspx", r -> {
			StringBuilder b = new StringBuilder();
			for (Store.FeedCard card : store.feed) {
				b.append("<p>").append(esc(card.title)).append("</p>");
			}
			return Accounts.page("资源应用", b.toString());
		});
	}

	static void registerComments(StubServer server, final Store store) {
		server.route("Notify/ClassNotifyCommentListV4.ashx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("ArticleID"));
			if (n == null) {
				return StubServer.result(1, "通知不存在或已被删除").put("PageCount", 0).put("List", new JSONArray());
			}
			SchoolClass c = store.classes.get(n.classId);
			List<Store.Comment> all = new ArrayList<Store.Comment>(n.comments);
			Collections.reverse(all);
			if (!all.isEmpty()) {
				n.commentsSeen.put(u.id, all.get(0).id);
			}
			int size = Math.max(1, r.getInt("pageSize")), page = Math.max(1, r.getInt("pageID"));
			JSONArray list = new JSONArray();
			for (Store.Comment cm : all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()))) {
				User w = store.users.get(cm.userId);
				Store.Comment at = null;
				for (Store.Comment o : n.comments) {
					at = o.id == cm.atCommentId ? o : at;
				}
				User atUser = at == null ? null : store.users.get(at.userId);
				list.put(new JSONObject().put("CommentID", cm.id).put("UserNick", store.nameIn(c, w))
						.put("TUserHeaderUrl", w.headerUrl).put("IsMe", w.id == u.id ? 1 : 0)
						.put("AtUserID", atUser == null ? 0 : atUser.id)
						.put("AtUserNick", atUser == null ? "" : store.nameIn(c, atUser))
						.put("AtContent", at == null ? "" : at.content).put("IsAtMe", atUser != null && atUser.id == u.id ? 1 : 0)
						.put("CanReply", w.id == u.id ? 0 : 1).put("CanDelete", w.id == u.id ? 1 : 0)
						.put("CreateTime", cm.time).put("Content", cm.content));
			}
			return StubServer.result(0, "").put("PageCount", (all.size() + size - 1) / size).put("List", list);
		});
		// A new comment (CommentID 0) or a reply to one.
		server.route("Notify/ClassNotifyCommentReplyV4.ashx", r -> {
			User u = store.user(r);
			Notice n = visible(store, u, r.getInt("ArticleID"));
			if (n == null || n.isComment == 2) {
				return StubServer.result(1, "该通知不能评论");
			}
			if (r.get("Content").trim().isEmpty()) {
				return StubServer.result(1, "评论内容不能为空");
			}
			Store.Comment cm = new Store.Comment();
			cm.id = store.nextId();
			cm.userId = u.id;
			cm.atCommentId = r.getInt("CommentID");
			cm.content = r.get("Content");
			cm.time = Store.now();
			n.comments.add(cm);
			return StubServer.result(0, "评论成功");
		});
		server.route("Notify/ClassNotifyCommentDeleteV4.ashx", r -> {
			User u = store.user(r);
			for (Notice n : store.notices.values()) {
				for (Store.Comment cm : n.comments) {
					if (cm.id == r.getInt("commentID")) {
						if (u == null || cm.userId != u.id) {
							return StubServer.result(1, "只能删除自己的评论");
						}
						n.comments.remove(cm);
						return StubServer.result(0, "删除成功");
					}
				}
			}
			return StubServer.result(1, "评论不存在");
		});
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
