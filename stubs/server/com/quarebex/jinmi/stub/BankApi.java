/*
 * Part of the stand-in for the lending service (see StubServer): the user's bank cards and their branch details.
 * Tables: "cards" {id, uid, code, card (full number), area, city, branch}, "banklist" {id, name}, "needbranch"
 * (bank codes whose cards need province, city and branch) and "branches" {bank, city, branch}; province and
 * city ids are those of the app's province/city data file (a city id starts with its province id).
 */
package com.quarebex.jinmi.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class BankApi {
	static void register(StubServer s) {
		// the user's cards, with the bank list and the banks that need branch details
		s.route("/user/drawcash/bank/info", req -> {
			JSONObject user = req.user();
			synchronized (s.lock()) {
				JSONArray list = new JSONArray();
				for (Object o : s.table("cards")) {
					JSONObject card = (JSONObject) o;
					if (user.getString("id").equals(card.getString("uid"))) {
						JSONObject row = (JSONObject) card.clone();
						row.put("card", mask(card.getString("card")));
						row.remove("uid");
						list.add(row);
					}
				}
				JSONObject data = new JSONObject(true);
				data.put("list", list);
				data.put("needbranch", s.table("needbranch"));
				data.put("banklist", s.table("banklist"));
				return StubServer.ok(data);
			}
		});
		// the branches of a bank in a city; none: no data, so the app lets the user type one
		s.route("/user/drawcash/bank/search", req -> {
			req.user();
			if (req.get("city").isEmpty() || req.get("bank").isEmpty()) {
				throw new StubServer.Fail("请先选择开户城市");
			}
			synchronized (s.lock()) {
				JSONArray branches = new JSONArray();
				for (Object o : s.table("branches")) {
					JSONObject b = (JSONObject) o;
					if (req.get("bank").equals(b.getString("bank")) && req.get("city").equals(b.getString("city"))) {
						JSONObject row = new JSONObject(true);
						row.put("branch", b.getString("branch"));
						branches.add(row);
					}
				}
				return StubServer.ok(branches.isEmpty() ? null : branches);
			}
		});
		// saves a card's bank and branch details
		s.route("/user/drawcash/bank/edit", req -> {
			JSONObject user = req.user();
			synchronized (s.lock()) {
				JSONObject card = s.find("cards", "id", req.get("bankid"));
				if (card == null || !user.getString("id").equals(card.getString("uid"))) {
					throw new StubServer.Fail("银行卡不存在");
				}
				if (s.find("banklist", "id", req.get("code")) == null) {
					throw new StubServer.Fail("请选择开户银行");
				}
				String province = req.get("province"), city = req.get("city"), branch = req.get("bankname").trim();
				if (s.table("needbranch").contains(req.get("code"))) {
					if (province.isEmpty() || city.isEmpty() || branch.isEmpty()) {
						throw new StubServer.Fail("请填写完整的开户行信息");
					}
					if (!city.startsWith(province)) {
						throw new StubServer.Fail("开户城市与省份不符");
					}
				}
				card.put("code", req.get("code"));
				card.put("area", province.isEmpty() ? "0" : province);
				card.put("city", city.isEmpty() ? "0" : city);
				card.put("branch", branch);
				JSONObject answer = StubServer.ok(null);
				answer.put("msg", "银行卡信息修改成功");
				return answer;
			}
		});
	}

	/** A card number as shown: its first 4 and last 4 digits, e.g. 6225 **** **** 5678. */
	static String mask(String card) {
		return card.substring(0, 4) + " **** **** " + card.substring(card.length() - 4);
	}
}
