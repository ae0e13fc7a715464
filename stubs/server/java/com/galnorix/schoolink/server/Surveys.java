/*
 * Part of the stand-in for the app's server: answering a survey, its results and its report,
 * all computed from the stored answers.
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.Notice;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Registers survey endpoints that each find the notice through survey(), which gives null unless
 * Notices.visible returns a notice carrying a survey, then read or change its answers map, keyed
 * by user id. An answer is kept as sent: one option number from 1 (kind 1), comma-joined numbers
 * (other kinds but 3) or free text (kind 3). A user answers at most once, and answering also adds
 * them to the notice's readers.
 */
class Surveys {

	static void register(StubServer server, final Store store) {
		server.route("Notify/ClassNotifyInquire.ashx", r -> {
			User u = store.user(r);
			Notice n = survey(store, u, r.getInt("articleID"));
			if (n == null) {
				return StubServer.result(1, "问卷不存在或已被删除");
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < n.survey.options.size(); i++) {
				items.put(new JSONObject().put("ItemID", i + 1).put("Text", n.survey.options.get(i)));
			}
			JSONObject question = new JSONObject().put("QuestionID", n.id).put("Type", String.valueOf(n.survey.kind))
					.put("Name", n.survey.question).put("TFileUrl", picture(n, r)).put("Items", items);
			return StubServer.result(0, "").put("Title", n.title).put("Text", n.text)
					.put("IsJoin", n.survey.answers.containsKey(u.id) ? 1 : 0).put("Questions", new JSONArray().put(question));
		});
		// question<QuestionID>: the option number (single), "n,m" (multiple) or the text (free).
		server.route("Notify/ClassNotifyInquireAnswer.ashx", r -> {
			User u = store.user(r);
			Notice n = survey(store, u, r.getInt("articleID"));
			if (n == null) {
				return StubServer.result(1, "问卷不存在或已被删除");
			}
			if (n.survey.answers.containsKey(u.id)) {
				return StubServer.result(1, "你已参与过此问卷调查");
			}
			String answer = r.get("question" + n.id).trim();
			if (answer.isEmpty()) {
				return StubServer.result(1, "第1题没做");
			}
			if (n.survey.kind != 3) {
				List<String> picked = Arrays.asList(answer.split(","));
				if (n.survey.kind == 1 && picked.size() != 1) {
					return StubServer.result(1, "单选题只能选一项");
				}
				for (String p : picked) {
					int i = Integer.parseInt(p.trim());
					if (i < 1 || i > n.survey.options.size()) {
						return StubServer.result(1, "选项不存在");
					}
				}
			}
			n.survey.answers.put(u.id, answer);
			n.readers.add(u.id);
			return StubServer.result(0, "提交成功");
		});
		// The user's own answer, question by question.
		server.route("Notify2/GetNotifyInquire.ashx", r -> {
			User u = store.user(r);
			Notice n = survey(store, u, r.getInt("ArticleID"));
			if (n == null) {
				return StubServer.result(1, "问卷不存在或已被删除");
			}
			String answer = n.survey.answers.containsKey(u.id) ? n.survey.answers.get(u.id) : "";
			List<String> picked = Arrays.asList(answer.split(","));
			JSONArray items = new JSONArray();
			for (int i = 0; i < n.survey.options.size(); i++) {
				items.put(new JSONObject().put("Text", n.survey.options.get(i))
						.put("Checked", n.survey.kind != 3 && picked.contains(String.valueOf(i + 1)) ? 1 : 0));
			}
			return StubServer.result(0, "").put("List", new JSONArray().put(new JSONObject()
					.put("Type", String.valueOf(n.survey.kind)).put("Name", n.survey.question).put("TFileUrl", picture(n, r))
					.put("Answer", n.survey.kind == 3 ? answer : "").put("Items", items)));
		});
		// The report: answers per option and who has answered.
		server.route("hybrid/ReportArticle.aspx", r -> {
			User u = store.user(r);
			Notice n = survey(store, u, r.getInt("articleid"));
			if (n == null) {
				return Accounts.page("阅读报告", "问卷不存在或已被删除");
			}
			Store.SchoolClass c = store.classes.get(n.classId);
			StringBuilder b = new StringBuilder("<p>").append(Notices.esc(n.survey.question)).append("</p>");
			for (int i = 0; i < n.survey.options.size(); i++) {
				int count = 0;
				for (String a : n.survey.answers.values()) {
					count += Arrays.asList(a.split(",")).contains(String.valueOf(i + 1)) ? 1 : 0;
				}
				b.append("<p>").append(Notices.esc(n.survey.options.get(i))).append("：").append(count).append("人</p>");
			}
			b.append("<h4>已回答（").append(n.survey.answers.size()).append("人）</h4>");
			for (Integer id : n.survey.answers.keySet()) {
				b.append("<p>").append(Notices.esc(store.nameIn(c, store.users.get(id))));
				if (n.survey.kind == 3) {
					b.append("：").append(Notices.esc(n.survey.answers.get(id)));
				}
				b.append("</p>");
			}
			b.append("<h4>未回答（").append(n.recipients.size() - 1 - n.survey.answers.size()).append("人）</h4>");
			return Accounts.page("阅读报告", b.toString());
		});
	}

	static Notice survey(Store store, User u, int id) {
		Notice n = Notices.visible(store, u, id);
		return n == null || n.survey == null ? null : n;
	}

	static String picture(Notice n, StubServer.Request r) {
		return n.survey.picture.isEmpty() ? "" : r.base + "files/" + n.survey.picture;
	}
}
