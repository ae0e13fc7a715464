/*
 * Part of the stand-in for the app's server: everything it holds, in memory. Ids are given out in
 * order; times are the server's clock.
 */
package com.galnorix.schoolink.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

	public static class User {
		public int id;
		public String mobile, password, nick;
		public String headerUrl = "", birthdate = "", studentNum = "";
		public int sex, articleSwitch, commentSwitch, score;
		public int maxClassCount = 10;
	}

	/** A code sent by SMS to a mobile, and the sign-up session it belongs to. */
	public static class SmsCode {
		public String code, token;
		public boolean verified;
	}

	public static class Member {
		public int userId, popem; // popem: 0 member, 1 admin, 2 creator
		public String cardName;
	}

	/** A school, found by its region (province and city, without 省/市/区) or name. */
	public static class School {
		public int id;
		public String name, address = "", province, city, logo = "";
	}

	public static class SchoolClass {
		public int id, schoolId, creatorId;
		public String name, logo = "", createTime;
		public final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
	}

	public static class Notice {
		public int id, classId, senderId, type; // type as the list shows it (6 a survey)
		public int isComment = 1; // 1 comments open, 2 closed
		public boolean deleted;
		public String title = "", text = "", turnText = "", forwardedBy = "", time;
		public final Set<Integer> recipients = new LinkedHashSet<Integer>();
		public final Set<Integer> readers = new LinkedHashSet<Integer>();
		public final List<Element> elements = new ArrayList<Element>();
		public final List<Comment> comments = new ArrayList<Comment>();
		/** The newest comment id each user has seen in the comment list. */
		public final Map<Integer, Integer> commentsSeen = new HashMap<Integer, Integer>();
		public Survey survey;
	}

	/** A picture (2), voice note (3) or video (4) of a notice; its bytes are in files. */
	public static class Element {
		public int id, type;
		public String file, thumb = "";
	}

	/** A survey notice (type 6): one question, its kind (1 single, 2 multiple, 3 free) and options. */
	public static class Survey {
		public int kind;
		public String question = "", picture = "";
		public final List<String> options = new ArrayList<String>();
		/** Each answerer's reply: the chosen option numbers (from 1) or the free text. */
		public final Map<Integer, String> answers = new LinkedHashMap<Integer, String>();
	}

	/** A session of the web pages on a computer, confirmed by scanning its code in the app. */
	public static class WebSession {
		public String id;
		public int userId, classId;
	}

	public static class Comment {
		public int id, userId, atCommentId;
		public String content, time;
	}

	/** A stored file as the app uploaded it. */
	public static class StoredFile {
		public String type;
		public byte[] bytes;
	}

	/**
	 * A system message to a user: 1 an invitation (to a class, or an organisation when teamId),
	 * 2 an application to join a class the user runs, 3 a notice, 4 a school message.
	 */
	public static class SystemMessage {
		public int id, userId, type, classId, teamId, relateUserId;
		public int respond, respondValue; // respond 1 once answered; value 1 agree, 2 refuse
		public int score, canShare; // school messages: the score a share earns
		public String caption = "", text = "", time, messageUrl = "", shareUrl = "", shareIcon = "", shareTitle = "";
		public boolean read, shared;
	}

	/** A card of the school-cloud feed (seed data: the feed has no writer in the app). */
	public static class FeedCard {
		public int id, type;
		public String title = "", time = "";
		public final List<String[]> items = new ArrayList<String[]>();
	}

	/** An organisation and its notices (seed data), with who follows it. */
	public static class Org {
		public int id, type, isAuth;
		public String name = "", intro = "", photo = "";
		public final Set<Integer> followers = new LinkedHashSet<Integer>();
		public final Set<Integer> classFollowers = new LinkedHashSet<Integer>();
		public final List<OrgNotice> notices = new ArrayList<OrgNotice>();
	}

	public static class OrgNotice {
		public int id, readCount;
		public String title = "", content = "", time = "";
		public final Set<Integer> readers = new LinkedHashSet<Integer>();
	}

	public String bannerImage = "", bannerUrl = "", bannerTitle = "", bannerText = "";
	public final List<FeedCard> feed = new ArrayList<FeedCard>();
	/** The help centre's topics: title and text. */
	public final List<String[]> help = new ArrayList<String[]>();
	public final Map<Integer, Org> orgs = new LinkedHashMap<Integer, Org>();
	/** Applications to set up an organisation: name, applicant, mobile, ID card number, its photo. */
	public final List<String[]> orgApplications = new ArrayList<String[]>();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	public final Map<Integer, School> schools = new LinkedHashMap<Integer, School>();
	public final Map<Integer, SchoolClass> classes = new LinkedHashMap<Integer, SchoolClass>();
	public final Map<Integer, Notice> notices = new LinkedHashMap<Integer, Notice>();
	public final List<SystemMessage> messages = new ArrayList<SystemMessage>();
	/** Pick-up: the families a teacher has called to the gate, and each teacher's history. */
	public final Map<Integer, Set<Integer>> pickupCalls = new HashMap<Integer, Set<Integer>>();
	public final Map<Integer, List<String[]>> pickupHistory = new HashMap<Integer, List<String[]>>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** Elements uploaded for a notice being written, by id, with the uploader. */
	public final Map<Integer, Element> uploads = new HashMap<Integer, Element>();
	public final Map<Integer, Integer> uploaders = new HashMap<Integer, Integer>();
	public final Map<String, WebSession> webSessions = new HashMap<String, WebSession>();
	private int nextId = 1;

	public int nextId() {
		return nextId++;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public User addUser(String mobile, String password, String nick) {
		User u = new User();
		u.id = nextId();
		u.mobile = mobile;
		u.password = password;
		u.nick = nick;
		users.put(u.id, u);
		return u;
	}

	public School addSchool(String name, String province, String city, String address) {
		School s = new School();
		s.id = nextId();
		s.name = name;
		s.province = region(province);
		s.city = region(city);
		s.address = address;
		schools.put(s.id, s);
		return s;
	}

	/** A region name as compared: one trailing 省, 市 or 区 dropped ("海淀区" is "海淀"). */
	public static String region(String name) {
		return name.matches(".+[省市区]") ? name.substring(0, name.length() - 1) : name;
	}

	public User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The user a request's token belongs to, or null. */
	public User user(StubServer.Request r) {
		Integer id = tokens.get(r.get("token"));
		return id == null ? null : users.get(id);
	}

	public String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u.id);
		return t;
	}

	public SchoolClass addClass(String name, User creator, String cardName) {
		SchoolClass c = new SchoolClass();
		c.id = nextId();
		c.name = name;
		c.creatorId = creator.id;
		c.createTime = now();
		classes.put(c.id, c);
		join(c, creator, cardName, 2);
		return c;
	}

	public Member join(SchoolClass c, User u, String cardName, int popem) {
		Member m = new Member();
		m.userId = u.id;
		m.cardName = cardName;
		m.popem = popem;
		c.members.put(u.id, m);
		return m;
	}

	public List<SchoolClass> classesOf(User u) {
		List<SchoolClass> out = new ArrayList<SchoolClass>();
		for (SchoolClass c : classes.values()) {
			if (c.members.containsKey(u.id)) {
				out.add(c);
			}
		}
		return out;
	}

	/** A notice to a class: to the picked members, or to all members when none is picked. */
	public Notice addNotice(SchoolClass c, User sender, String title, String text, int type, Set<Integer> picked) {
		Notice n = new Notice();
		n.id = nextId();
		n.classId = c.id;
		n.senderId = sender.id;
		n.title = title;
		n.text = text;
		n.type = type;
		n.time = now();
		n.recipients.addAll(picked == null || picked.isEmpty() ? c.members.keySet() : picked);
		n.recipients.add(sender.id);
		n.readers.add(sender.id);
		notices.put(n.id, n);
		return n;
	}

	/** Keeps a file; returns the name it is served under (files/<name>). */
	public String addFile(String type, byte[] bytes) {
		StoredFile f = new StoredFile();
		f.type = type;
		f.bytes = bytes;
		String name = "f" + nextId();
		files.put(name, f);
		return name;
	}

	/** A new web session; its code holds this URL (the app adds &token=…). */
	public String newWebSession(String base) {
		WebSession w = new WebSession();
		w.id = Long.toHexString(new java.util.Random().nextLong());
		webSessions.put(w.id, w);
		return base + "api/Client/WebScan.ashx?Session=" + w.id;
	}

	public Element addElement(Notice n, int type, String file, String thumb) {
		Element e = new Element();
		e.id = nextId();
		e.type = type;
		e.file = file;
		e.thumb = thumb;
		n.elements.add(e);
		return e;
	}

	/** The member's name in the class: the card name, else the nick. */
	public String nameIn(SchoolClass c, User u) {
		Member m = c == null ? null : c.members.get(u.id);
		return m != null && m.cardName != null && !m.cardName.isEmpty() ? m.cardName : u.nick;
	}

	public int popem(SchoolClass c, User u) {
		Member m = c == null ? null : c.members.get(u.id);
		return m == null ? -1 : m.popem;
	}

	/** The notices of a class that a user may see, newest first. */
	public List<Notice> noticesFor(SchoolClass c, User u) {
		List<Notice> out = new ArrayList<Notice>();
		for (Notice n : notices.values()) {
			if (n.classId == c.id && !n.deleted && n.recipients.contains(u.id)) {
				out.add(0, n);
			}
		}
		return out;
	}

	public SystemMessage addMessage(User to, int type, String caption, String text) {
		SystemMessage m = new SystemMessage();
		m.id = nextId();
		m.userId = to.id;
		m.type = type;
		m.caption = caption;
		m.text = text;
		m.time = now();
		messages.add(m);
		return m;
	}

	public List<SystemMessage> messagesOf(User u) {
		List<SystemMessage> out = new ArrayList<SystemMessage>();
		for (SystemMessage m : messages) {
			if (m.userId == u.id) {
				out.add(0, m);
			}
		}
		return out;
	}
}
