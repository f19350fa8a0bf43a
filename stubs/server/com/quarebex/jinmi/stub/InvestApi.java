/*
 * Part of the stand-in for the lending service (see StubServer): the user's investments, their details and contracts.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class InvestApi {
	static final int SIZE = 10;
	static final long DAY = 86400;

	static void register(StubServer s) {
		// Purchases still tendering (the loan not yet full).
		s.route("/user/invest/loan", req -> {
			synchronized (s.lock()) {
				JSONArray rows = new JSONArray();
				for (JSONObject t : tenders(s, req.user(), "tendering")) {
					JSONObject r = row(s, t);
					JSONObject loan = s.find("loans", "id", t.getString("lid"));
					r.put("tender_id", t.getString("id"));
					r.put("amount", loan == null ? "" : loan.getString("amount"));
					r.put("progress", loan == null ? "" : loan.getString("progress"));
					r.put("tender_status", loan == null ? "1" : loan.getString("status"));
					r.put("statusname", "投标中");
					r.put("tender_date", StubServer.date(t.getLongValue("time")));
					r.put("tender_money", StubServer.money(t.getDoubleValue("money")));
					r.put("tender_interest", StubServer.money(t.getDoubleValue("interest")));
					rows.add(r);
				}
				int size = req.get("size").isEmpty() ? SIZE : Integer.parseInt(req.get("size"));
				return StubServer.ok(pageData(req, rows, size));
			}
		});
		// Purchases being repaid, by equal installments (monthly, or one for a loan in days), with the totals to come.
		s.route("/user/invest/repay", req -> {
			synchronized (s.lock()) {
				JSONArray rows = new JSONArray();
				double remainMoney = 0, remainInterest = 0;
				for (JSONObject t : tenders(s, req.user(), "repaying")) {
					int num = installments(t);
					int paid = t.getIntValue("paid");
					double left = (num - paid) / (double) num;
					double money = t.getDoubleValue("money"), interest = t.getDoubleValue("interest");
					JSONObject r = row(s, t);
					r.put("no", String.valueOf(paid + 1));
					r.put("num", String.valueOf(num));
					r.put("repay_date", day(start(t) + (paid + 1) * term(t) / num));
					r.put("now_amount", StubServer.money((money + interest) / num));
					r.put("now_remain", StubServer.money((money + interest) * left));
					r.put("bid_date", day(t.getLongValue("time")));
					r.put("money", StubServer.money(money));
					r.put("cantrans", "0");
					rows.add(r);
					remainMoney += money * left;
					remainInterest += interest * left;
				}
				JSONObject data = pageData(req, rows, SIZE);
				JSONObject count = new JSONObject(true);
				count.put("remain_amount", StubServer.money(remainMoney + remainInterest));
				count.put("remain_interest", StubServer.money(remainInterest));
				count.put("remain_money", StubServer.money(remainMoney));
				data.put("count", count);
				return StubServer.ok(data);
			}
		});
		// Purchases repaid in full.
		s.route("/user/invest/return", req -> {
			synchronized (s.lock()) {
				JSONArray rows = new JSONArray();
				for (JSONObject t : tenders(s, req.user(), "returned")) {
					double money = t.getDoubleValue("money"), interest = t.getDoubleValue("interest");
					JSONObject r = row(s, t);
					r.put("money", StubServer.money(money));
					r.put("end_earn", StubServer.money(interest));
					r.put("return_amount", StubServer.money(money + interest));
					r.put("tender_date", day(t.getLongValue("time")));
					r.put("begin_date", day(start(t)));
					r.put("end_date", day(start(t) + term(t)));
					rows.add(r);
				}
				return StubServer.ok(pageData(req, rows, SIZE));
			}
		});
		s.route("/user/invest/detail", req -> {
			synchronized (s.lock()) {
				JSONObject t = tender(s, req.user(), req.get("tid"));
				JSONObject data = new JSONObject(true);
				data.put("title", t.getString("title"));
				data.put("pay_money", StubServer.money(t.getDoubleValue("money")));
				data.put("contract_url", contractUrl(t));
				return StubServer.ok(data);
			}
		});
		// The contract as a page, for the session that owns the purchase.
		s.route("/user/invest/contract", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				JSONObject t = tender(s, user, req.get("tid"));
				return StubServer.page("借款协议", "出借人：" + user.getString("realname") + "（" + user.getString("uname") + "）<br>"
						+ "借款项目：" + t.getString("title") + "<br>出借金额：" + StubServer.money(t.getDoubleValue("money"))
						+ "元<br>年化利率：" + t.getString("apr") + "%<br>签订日期：" + day(t.getLongValue("time")));
			}
		});
	}

	/** The user's tenders in a state, newest first. */
	static java.util.List<JSONObject> tenders(StubServer s, JSONObject user, String state) {
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (Object o : s.table("tenders")) {
			JSONObject t = (JSONObject) o;
			if (user.getString("id").equals(t.getString("uid")) && state.equals(t.getString("state"))) {
				out.add(t);
			}
		}
		out.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		return out;
	}

	static JSONObject tender(StubServer s, JSONObject user, String tid) {
		JSONObject t = s.find("tenders", "id", tid);
		if (t == null || !user.getString("id").equals(t.getString("uid"))) {
			throw new StubServer.Fail("投资记录不存在");
		}
		return t;
	}

	/** The fields every list row has. */
	static JSONObject row(StubServer s, JSONObject t) {
		JSONObject r = new JSONObject(true);
		JSONObject user = s.find("users", "id", t.getString("uid"));
		r.put("tid", t.getString("id"));
		r.put("lid", t.getString("lid"));
		r.put("title", t.getString("title"));
		r.put("apr", t.getString("apr"));
		r.put("days", t.getString("days"));
		r.put("deadline", t.getString("deadline"));
		r.put("uname", user == null ? "" : user.getString("uname"));
		r.put("contract_url", contractUrl(t));
		return r;
	}

	static JSONObject pageData(StubServer.Req req, JSONArray rows, int size) {
		int p = req.get("p").isEmpty() ? 1 : Integer.parseInt(req.get("p"));
		JSONObject data = new JSONObject(true);
		data.put("page", StubServer.pageOf(p, rows.size(), size));
		data.put("list", StubServer.slice(rows, p, size));
		return data;
	}

	/** "output=pdf&" right after the "?", which the app drops to get the page. */
	static String contractUrl(JSONObject t) {
		return "/user/invest/contract?output=pdf&tid=" + t.getString("id");
	}

	/** Repayment starts when the loan is full ("start", else the purchase time). */
	static long start(JSONObject t) {
		return t.containsKey("start") ? t.getLongValue("start") : t.getLongValue("time");
	}

	/** The loan's term in seconds: its days, or its months of 30 days. */
	static long term(JSONObject t) {
		return "0".equals(t.getString("days")) ? t.getLongValue("deadline") * 30 * DAY : t.getLongValue("days") * DAY;
	}

	static int installments(JSONObject t) {
		return "0".equals(t.getString("days")) ? Math.max(1, t.getIntValue("deadline")) : 1;
	}

	static String day(long seconds) {
		return StubServer.date(seconds).substring(0, 10);
	}
}
