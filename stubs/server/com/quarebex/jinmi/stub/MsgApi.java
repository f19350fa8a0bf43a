/*
 * Part of the stand-in for the lending service (see StubServer): the user's messages and the push stream on port 8808.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Messages are the "messages" records that StubServer.addMessage makes (uid null: everyone's). The push
 * stream `/sub?cname=NAME` serves the channel NAME, "public" or a user id: it gets everyone's messages and,
 * for a user id, that user's. Each GET is held until a message of the channel is due and is answered with
 * that one message as a JSON line, or with a "noop" line after {@link #noopMillis}. The client appends no
 * sequence number, so the channel keeps its own: a message is due for every request held when it comes
 * and, when none was held, for the next request.
 */
public class MsgApi {
	/** How long a /sub request is held with nothing due before it gets a noop line (under the client's 60 s read timeout). */
	public static volatile long noopMillis = 50000;
	private static final int PAGE_SIZE = 10;
	/** Per channel, how many records of "messages" it has been sent (from its first request on). */
	private static final Map<String, Integer> sent = new HashMap<String, Integer>();
	private static int held;
	private static int requests;
	private static int hangUps;

	static void register(StubServer s) {
		s.route("/sub", req -> sub(s, req.get("cname")));
		s.route("/user/msg/unread", req -> list(s, req, false));
		s.route("/user/msg/history", req -> list(s, req, true));
		s.route("/user/msg/doread", req -> {
			String uid = req.user().getString("id");
			synchronized (s.lock()) {
				JSONObject m = s.find("messages", "id", req.get("id"));
				if (m == null || !isFor(m, uid)) {
					throw new StubServer.Fail("消息不存在");
				}
				markRead(m, uid);
			}
			return StubServer.ok(null);
		});
		s.route("/user/msg/doreadall", req -> {
			String uid = req.user().getString("id");
			synchronized (s.lock()) {
				for (Object o : s.table("messages")) {
					if (isFor((JSONObject) o, uid)) {
						markRead((JSONObject) o, uid);
					}
				}
			}
			return StubServer.ok(null);
		});
	}

	/** The number of /sub requests being held now. */
	public static int held() {
		synchronized (StubServer.get().lock()) {
			return held;
		}
	}

	/** The number of /sub requests so far. */
	public static int requests() {
		synchronized (StubServer.get().lock()) {
			return requests;
		}
	}

	/** Ends every held /sub request without a line, as a push server going down would; returns how many. */
	public static int hangUp() {
		synchronized (StubServer.get().lock()) {
			hangUps++;
			StubServer.get().lock().notifyAll();
			return held;
		}
	}

	private static String sub(StubServer s, String channel) throws InterruptedException {
		JSONArray messages = s.table("messages");
		synchronized (s.lock()) {
			requests++;
			if (!sent.containsKey(channel)) {
				sent.put(channel, messages.size());
			}
			int from = sent.get(channel);
			long end = System.currentTimeMillis() + noopMillis;
			int hangUp = hangUps;
			held++;
			try {
				while (true) {
					for (int i = from; i < messages.size(); i++) {
						JSONObject m = messages.getJSONObject(i);
						if (m.getString("uid") == null || m.getString("uid").equals(channel)) {
							sent.put(channel, Math.max(i + 1, sent.get(channel)));
							JSONObject line = new JSONObject(true);
							for (String field : new String[] { "id", "type", "title", "content", "lid" }) {
								line.put(field, m.get(field));
							}
							return line.toJSONString() + "\n";
						}
					}
					from = messages.size();
					long left = end - System.currentTimeMillis();
					if (hangUp != hangUps) {
						return "";
					}
					if (left <= 0) {
						return "{\"type\":\"noop\"}\n";
					}
					s.lock().wait(left);
				}
			} finally {
				held--;
			}
		}
	}

	/** A page ("p", from 1) of the user's read or unread messages, newest first. */
	private static JSONObject list(StubServer s, StubServer.Req req, boolean read) {
		String uid = req.user().getString("id");
		int p = Math.max(1, req.get("p").isEmpty() ? 1 : Integer.parseInt(req.get("p")));
		JSONArray rows = new JSONArray();
		synchronized (s.lock()) {
			JSONArray messages = s.table("messages");
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject m = messages.getJSONObject(i);
				if (isFor(m, uid) && isRead(m, uid) == read) {
					JSONObject row = new JSONObject(true);
					row.put("id", m.getString("id"));
					row.put("title", m.getString("title"));
					row.put("content", m.getString("content"));
					row.put("datetime", StubServer.date(m.getLongValue("time")));
					rows.add(row);
				}
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("page", StubServer.pageOf(p, rows.size(), PAGE_SIZE));
		data.put("list", StubServer.slice(rows, p, PAGE_SIZE));
		return StubServer.ok(data);
	}

	private static boolean isFor(JSONObject m, String uid) {
		return m.getString("uid") == null || uid.equals(m.getString("uid"));
	}

	/** An everyone's message is read per user ("readers"), the user's own by "read". */
	private static boolean isRead(JSONObject m, String uid) {
		return m.getString("uid") == null ? m.getJSONArray("readers") != null && m.getJSONArray("readers").contains(uid)
				: m.getBooleanValue("read");
	}

	private static void markRead(JSONObject m, String uid) {
		if (m.getString("uid") != null) {
			m.put("read", true);
		} else if (!isRead(m, uid)) {
			if (m.getJSONArray("readers") == null) {
				m.put("readers", new JSONArray());
			}
			m.getJSONArray("readers").add(uid);
		}
	}
}
