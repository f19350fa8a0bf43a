/*
 * Part of the stand-in for the lending service (see StubServer): the payment binding: /user/authpay/info and /user/authpay/callback.
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONObject;

class PayApi {
	static void register(StubServer s) {
		s.route("/user/authpay/info", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				String bankcard = req.get("bankcard");
				if (bankcard.isEmpty()) {
					// An unpaid binding order is offered once more, straight to payment; else the details to fill.
					for (Object o : s.table("payorders")) {
						JSONObject order = (JSONObject) o;
						if (user.getString("id").equals(order.getString("uid")) && "bind".equals(order.getString("type"))
								&& !order.getBooleanValue("paid") && !order.getBooleanValue("offered")) {
							order.put("offered", true);
							return StubServer.ok(query(order));
						}
					}
					JSONObject card = s.find("cards", "uid", user.getString("id"));
					JSONObject d = new JSONObject(true);
					d.put("auth_idcard", user.getString("auth_idcard"));
					d.put("realname", user.containsKey("realname") ? user.getString("realname") : "");
					d.put("idcard", user.containsKey("idcard") ? user.getString("idcard") : "");
					d.put("cardno", card == null ? "" : card.getString("card"));
					JSONObject o = new JSONObject(true);
					o.put("return", "2");
					o.put("data", d);
					return o;
				}
				if (!bankcard.matches("\\d{16,19}")) {
					throw new StubServer.Fail("银行卡号格式不正确");
				}
				boolean verified = !"0".equals(user.getString("auth_idcard"));
				String realname = verified ? user.getString("realname") : req.get("realname");
				String idcard = verified ? user.getString("idcard") : req.get("idcard");
				if (realname.isEmpty() || !idcard.matches("\\d{17}[\\dXx]")) {
					throw new StubServer.Fail("请填写正确的姓名和身份证号码");
				}
				// Binding from a bid: the card pays what the balance lacks, then the callback places the bid.
				double money = 0;
				if (!req.get("blid").isEmpty()) {
					money = LoanApi.amount(s, LoanApi.onSale(s, req.get("blid")), req.get("bmoney"));
				}
				JSONObject order = order(s, user, "bind", Math.max(0, money - user.getDoubleValue("balance")));
				order.put("card", bankcard);
				order.put("realname", realname);
				order.put("idcard", idcard);
				if (money > 0) {
					order.put("lid", req.get("blid"));
					order.put("money", money);
				}
				return StubServer.ok(query(order));
			}
		});
		s.route("/user/authpay/callback", req -> {
			synchronized (s.lock()) {
				JSONObject user = req.user();
				if (!"0000".equals(req.get("ret_code")) || !"SUCCESS".equals(req.get("result_pay"))) {
					throw new StubServer.Fail("支付未成功");
				}
				JSONObject order = s.find("payorders", "id", req.get("no_order"));
				if (order == null || !user.getString("id").equals(order.getString("uid")) || order.getBooleanValue("paid")) {
					throw new StubServer.Fail("订单不存在或已处理");
				}
				double topup = order.getDoubleValue("topup");
				if (!StubServer.money(topup).equals(req.get("money_order"))) {
					throw new StubServer.Fail("支付金额与订单不符");
				}
				JSONObject loan = order.containsKey("lid") ? LoanApi.onSale(s, order.getString("lid")) : null;
				order.put("paid", true);
				String msg = "充值成功";
				if (topup > 0) {
					user.put("balance", user.getDoubleValue("balance") + topup);
					s.addFlow(user, "充值", topup, null);
				}
				if ("bind".equals(order.getString("type"))) {
					user.put("realname", order.getString("realname"));
					user.put("idcard", order.getString("idcard"));
					user.put("auth_idcard", "1");
					user.put("auth_bankcard", "1");
					addCard(s, user, order.getString("card"));
					msg = "绑卡成功";
				}
				if (loan != null) {
					LoanApi.bid(s, user, loan, order.getDoubleValue("money"));
					msg = "购买成功";
				}
				JSONObject d = new JSONObject(true);
				d.put("auth_bankcard", user.getString("auth_bankcard"));
				JSONObject o = StubServer.ok(d);
				o.put("msg", msg);
				return o;
			}
		});
	}

	/** Records an unpaid payment order ("payorders"; id is the no_order) of the user; topup is what it pays in. */
	static JSONObject order(StubServer s, JSONObject user, String type, double topup) {
		JSONObject o = new JSONObject(true);
		o.put("id", "JM" + s.now() + s.nextId());
		o.put("uid", user.getString("id"));
		o.put("type", type);
		o.put("topup", topup);
		o.put("time", s.now());
		o.put("paid", false);
		s.table("payorders").add(o);
		return o;
	}

	/** {"query": the order as the payment service takes it}. */
	static JSONObject query(JSONObject order) {
		JSONObject q = new JSONObject(true);
		q.put("oid_partner", "201506180000001");
		q.put("user_id", order.getString("uid"));
		q.put("no_order", order.getString("id"));
		q.put("dt_order", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(order.getLongValue("time") * 1000)));
		q.put("name_goods", "bind".equals(order.getString("type")) ? "绑定银行卡" : "账户充值");
		q.put("money_order", StubServer.money(order.getDoubleValue("topup")));
		if (order.containsKey("card")) {
			q.put("card_no", order.getString("card"));
			q.put("acct_name", order.getString("realname"));
			q.put("id_no", order.getString("idcard"));
		}
		JSONObject d = new JSONObject(true);
		d.put("query", q);
		return d;
	}

	private static void addCard(StubServer s, JSONObject user, String number) {
		for (Object o : s.table("cards")) {
			JSONObject c = (JSONObject) o;
			if (user.getString("id").equals(c.getString("uid")) && number.equals(c.getString("card"))) {
				return;
			}
		}
		String code = "other";
		String[][] bins = { { "622202", "icbc" }, { "622848", "abc" }, { "621661", "boc" }, { "621700", "ccb" }, { "622588", "cmb" } };
		for (String[] bin : bins) {
			if (number.startsWith(bin[0])) {
				code = bin[1];
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("id", s.nextId());
		c.put("uid", user.getString("id"));
		c.put("code", code);
		c.put("card", number);
		c.put("area", "0");
		c.put("city", "0");
		c.put("branch", "");
		s.table("cards").add(c);
	}
}
