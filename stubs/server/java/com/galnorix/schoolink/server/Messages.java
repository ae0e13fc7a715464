/*
 * Part of the stand-in for the app's server: system messages (invitations, applications, their
 * answers, notices, school messages) and applying to join a class, which makes one.
 */
package com.galnorix.schoolink.server;

import com.galnorix.schoolink.server.Store.SchoolClass;
import com.galnorix.schoolink.server.Store.SystemMessage;
import com.galnorix.schoolink.server.Store.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Messages {

	static void register(StubServer server, final Store store) {
		// The user's messages, newest first; listing them reads them.
		server.route("Notify/ClassInvite.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return new JSONObject().put("PageCount", 0).put("List", new JSONArray());
			}
			List<SystemMessage> all = store.messagesOf(u);
			int size = Math.max(1, r.getInt("pageSize")), page = Math.max(1, r.getInt("pageID"));
			JSONArray list = new JSONArray();
			for (SystemMessage m : all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()))) {
				m.read = true;
				User other = store.users.get(m.relateUserId);
				SchoolClass c = store.classes.get(m.classId);
				Store.Org org = store.orgs.get(m.teamId);
				list.put(new JSONObject().put("MessageID", m.id).put("Type", m.type).put("ClassID", m.classId)
						.put("TeamID", m.teamId).put("Name", org != null ? org.name : c != null ? c.name : m.caption)
						.put("Remark", m.text).put("RelateUserID", m.relateUserId)
						.put("RelateUserName", other == null ? "" : other.nick).put("RelateUserMobile", other == null ? "" : other.mobile)
						.put("TRelateUserHeaderUrl", other == null ? "" : other.headerUrl).put("Respond", m.respond)
						.put("RespondValue", m.respondValue).put("Time", m.time).put("MessageUrl", m.messageUrl)
						.put("MessageScore", m.score).put("IsCanShare", m.canShare).put("ShareUrl", m.shareUrl)
						.put("ShareIcon", m.shareIcon).put("ShareTitle", m.shareTitle));
			}
			return new JSONObject().put("Result", 0).put("PageCount", (all.size() + size - 1) / size).put("List", list);
		});
		// Agree (1) or refuse (2): an application makes the applicant a member; an invitation
		// makes the user one, under the card name given. The other side is told the answer. Only
		// these two kinds ask for an answer.
		server.route("Notify/ClassInviteRespond.ashx", r -> {
			User u = store.user(r);
			SystemMessage m = pending(store, u, r.getInt("type"), r.getInt("classid"), r.getInt("relateuserid"), 0);
			if (m != null && m.type != 1 && m.type != 2) {
				return StubServer.result(1, "该消息无需回复");
			}
			SchoolClass c = store.classes.get(r.getInt("classid"));
			if (m == null || c == null) {
				return StubServer.result(1, "消息已处理或已失效");
			}
			boolean agree = r.getInt("respondvalue") == 1;
			User other = store.users.get(m.relateUserId);
			if (m.type == 2) {
				if (store.popem(c, u) < 1) {
					return StubServer.result(1, "只有班主任和管理员可以处理申请");
				}
				if (agree && !c.members.containsKey(other.id)) {
					store.join(c, other, other.nick, 0);
				}
				store.addMessage(other, 3, "系统消息", "你申请加入" + c.name + (agree ? "已通过" : "被拒绝")).classId = c.id;
			} else {
				if (agree && !c.members.containsKey(u.id)) {
					String card = r.get("CardName").trim();
					store.join(c, u, card.isEmpty() ? u.nick : card, 0);
				}
				if (other != null) {
					store.addMessage(other, 3, "系统消息", u.nick + (agree ? "接受" : "拒绝") + "了你加入" + c.name + "的邀请").classId = c.id;
				}
			}
			m.respond = 1;
			m.respondValue = agree ? 1 : 2;
			return StubServer.result(0, agree ? "已同意" : "已拒绝");
		});
		// An organisation's invitation for a class to follow it: flag 1 agree, 2 refuse.
		server.route("Org/SetAuthType.ashx", r -> {
			User u = store.user(r);
			SystemMessage m = pending(store, u, 1, r.getInt("classID"), r.getInt("relateUserID"), r.getInt("orgID"));
			Store.Org org = store.orgs.get(r.getInt("orgID"));
			if (m == null || org == null) {
				return StubServer.result(1, "消息已处理或已失效");
			}
			if (store.popem(store.classes.get(m.classId), u) < 1) {
				return StubServer.result(1, "只有班主任和管理员可以处理组织邀请");
			}
			if (r.getInt("flag") == 1) {
				org.classFollowers.add(m.classId);
			}
			m.respond = 1;
			m.respondValue = r.getInt("flag") == 1 ? 1 : 2;
			return StubServer.result(0, m.respondValue == 1 ? "已同意" : "已拒绝");
		});
		// A school message shared to WeChat Moments earns its score once.
		server.route("Notify/ClassNotifyShareV4.ashx", r -> {
			User u = store.user(r);
			for (SystemMessage m : u == null ? new java.util.ArrayList<SystemMessage>() : store.messagesOf(u)) {
				if (m.id == r.getInt("MessageID") && m.type == 4 && m.canShare == 1) {
					if (m.shared) {
						return StubServer.result(1, "已经分享过了");
					}
					m.shared = true;
					u.score += m.score;
					return StubServer.result(0, "增加积分成功");
				}
			}
			return StubServer.result(1, "消息不存在");
		});
		server.route("Notify/ClassInviteClear.ashx", r -> {
			User u = store.user(r);
			if (u == null) {
				return StubServer.result(1, "登录已失效");
			}
			store.messages.removeAll(store.messagesOf(u));
			return StubServer.result(0, "列表已清空");
		});
		// An application to join a class: a message to its creator.
		server.route("Discover/ClassApply.ashx", r -> {
			User u = store.user(r);
			SchoolClass c = store.classes.get(r.getInt("classid"));
			if (u == null || c == null) {
				return StubServer.result(1, "班级不存在");
			}
			if (c.members.containsKey(u.id)) {
				return StubServer.result(1, "你已经是这个班级的成员");
			}
			User creator = store.users.get(c.creatorId);
			if (pending(store, creator, 2, c.id, u.id, 0) != null) {
				return StubServer.result(1, "已申请，请等待对方确认");
			}
			SystemMessage m = store.addMessage(creator, 2, "申请加入班级", r.get("remark"));
			m.classId = c.id;
			m.relateUserId = u.id;
			return StubServer.result(0, "申请成功");
		});
	}

	/** The user's unanswered message of this kind, about this class and person. */
	static SystemMessage pending(Store store, User u, int type, int classId, int relateUserId, int teamId) {
		for (SystemMessage m : u == null ? new java.util.ArrayList<SystemMessage>() : store.messagesOf(u)) {
			if (m.type == type && m.classId == classId && m.relateUserId == relateUserId && m.teamId == teamId && m.respond == 0) {
				return m;
			}
		}
		return null;
	}
}
