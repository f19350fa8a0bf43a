/*
 * Part of the stand-in for the lending service (see StubServer): the funds record and withdrawals.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class FundsApi {
	/** From this amount on, a withdrawal needs an SMS code. */
	static final double SMS_FROM = 1000;

	static void register(StubServer s) {
		s.route("/user/funds/record", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				JSONArray rows = new JSONArray();
				for (JSONObject f : mine(s, "flows", user)) {
					JSONObject r = new JSONObject(true);
					r.put("type", f.getString("type"));
					r.put("amount", StubServer.money(f.getDoubleValue("balance")));
					r.put("money", StubServer.money(f.getDoubleValue("money")));
					r.put("datetime", StubServer.date(f.getLongValue("time")));
					r.put("tid", f.getString("tid"));
					rows.add(r);
				}
				double balance = user.getDoubleValue("balance"), waiting = waiting(s, user);
				JSONObject u = new JSONObject(true);
				u.put("total", StubServer.money(balance + waiting));
				u.put("amount", StubServer.money(balance));
				u.put("wait_repay", StubServer.money(waiting));
				JSONObject data = InvestApi.pageData(req, rows, InvestApi.SIZE);
				data.put("user", u);
				return StubServer.ok(data);
			}
		});
		s.route("/user/drawcash/info", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				JSONObject card = defaultCard(s, user);
				String balance = StubServer.money(user.getDoubleValue("balance"));
				JSONObject u = new JSONObject(true);
				u.put("amount", balance);
				u.put("okdraw", balance);
				u.put("nodraw", "0");
				JSONObject bank = new JSONObject(true);
				bank.put("id", card.getString("id"));
				bank.put("code", card.getString("code"));
				JSONObject name = s.find("banklist", "id", card.getString("code"));
				bank.put("bank", name == null ? card.getString("code") : name.getString("name"));
				bank.put("card", BankApi.mask(card.getString("card")));
				JSONObject data = new JSONObject(true);
				data.put("user", u);
				data.put("defbank", bank);
				return StubServer.ok(data);
			}
		});
		s.route("/user/drawcash/applyinfo", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				double money = amount(req.get("money"), user);
				double fee = fee(money);
				JSONObject data = new JSONObject(true);
				data.put("amount", StubServer.money(user.getDoubleValue("balance")));
				data.put("fee", StubServer.money(fee));
				data.put("sfee", "0.00");
				data.put("feedraw", StubServer.money(money));
				data.put("realmoney", StubServer.money(money - fee));
				data.put("usescore", 0);
				data.put("avlscore", "0");
				data.put("needsmscode", money >= SMS_FROM ? 1 : 0);
				return StubServer.ok(data);
			}
		});
		s.route("/user/drawcash/apply", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				if (!user.getString("paypwd").equals(req.get("paypwd"))) {
					throw new StubServer.Fail("交易密码错误");
				}
				double money = amount(req.get("money"), user);
				String mobile = user.getString("mobile");
				if (money >= SMS_FROM && (req.get("smscode").isEmpty() || !req.get("smscode").equals(s.sms.get(mobile)))) {
					throw new StubServer.Fail("短信验证码错误");
				}
				JSONObject card = s.find("cards", "id", req.get("bankid"));
				if (card == null || !user.getString("id").equals(card.getString("uid"))) {
					throw new StubServer.Fail("请选择提现银行卡");
				}
				s.sms.remove(mobile);
				user.put("balance", Math.round((user.getDoubleValue("balance") - money) * 100) / 100.0);
				JSONObject w = new JSONObject(true);
				w.put("id", s.nextId());
				w.put("uid", user.getString("id"));
				w.put("money", money);
				w.put("fee", fee(money));
				w.put("method", req.get("method"));
				w.put("bankid", card.getString("id"));
				w.put("status", "审核中");
				w.put("time", s.now());
				s.table("withdrawals").add(w);
				s.addFlow(user, "提现", -money, null);
				JSONObject o = StubServer.ok(null);
				o.put("msg", "提现申请已提交，请等待审核");
				return o;
			}
		});
		s.route("/user/drawcash/record", req -> {
			synchronized (s.lock()) {
				JSONArray rows = new JSONArray();
				for (JSONObject w : mine(s, "withdrawals", req.user())) {
					JSONObject r = new JSONObject(true);
					r.put("status", w.getString("status"));
					r.put("money", StubServer.money(w.getDoubleValue("money")));
					r.put("method", "0".equals(w.getString("method")) ? "普通提现" : w.getString("method"));
					r.put("datetime", StubServer.date(w.getLongValue("time")));
					rows.add(r);
				}
				return StubServer.ok(InvestApi.pageData(req, rows, InvestApi.SIZE));
			}
		});
	}

	/** The user's records of a table, newest first. */
	static java.util.List<JSONObject> mine(StubServer s, String table, JSONObject user) {
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		for (Object o : s.table(table)) {
			if (user.getString("id").equals(((JSONObject) o).getString("uid"))) {
				out.add(0, (JSONObject) o);
			}
		}
		out.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		return out;
	}

	/** What the user's purchases still bring back: those tendering in full, those repaying what is left. */
	static double waiting(StubServer s, JSONObject user) {
		double sum = 0;
		for (JSONObject t : InvestApi.tenders(s, user, "tendering")) {
			sum += t.getDoubleValue("money") + t.getDoubleValue("interest");
		}
		for (JSONObject t : InvestApi.tenders(s, user, "repaying")) {
			int num = InvestApi.installments(t);
			sum += (t.getDoubleValue("money") + t.getDoubleValue("interest")) * (num - t.getIntValue("paid")) / num;
		}
		return sum;
	}

	/** The amount asked for, within what can be withdrawn (the balance). */
	static double amount(String text, JSONObject user) {
		double money;
		try {
			money = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new StubServer.Fail("请输入正确的提现金额");
		}
		if (money <= 0) {
			throw new StubServer.Fail("请输入正确的提现金额");
		}
		if (money > user.getDoubleValue("balance")) {
			throw new StubServer.Fail("提现金额不能大于可提现金额");
		}
		return money;
	}

	/** 0.1% of the amount, at least 1.00. */
	static double fee(double money) {
		return Math.max(1, Math.round(money * 0.1) / 100.0);
	}

	static JSONObject defaultCard(StubServer s, JSONObject user) {
		JSONObject card = s.find("cards", "uid", user.getString("id"));
		if (card == null) {
			throw new StubServer.Fail("请先绑定银行卡");
		}
		return card;
	}
}
