/*
 * Holds one page of reward records together with three summary strings and a PageModel. Every
 * field is a plain reference that is set and read through accessors, with no checks or conversion.
 */
package com.quarebex.jinmi.model.rewardRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

public class RewardModel {
	private PageModel page;
	private String money;
	private String total;
	private String oknum;
	private List<RewardRecordModel> list;
	public PageModel getPage() {
		return page;
	}
	public void setPage(PageModel page) {
		this.page = page;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getOknum() {
		return oknum;
	}
	public void setOknum(String oknum) {
		this.oknum = oknum;
	}
	public List<RewardRecordModel> getList() {
		return list;
	}
	public void setList(List<RewardRecordModel> list) {
		this.list = list;
	}
	/**
	 * The list prints through its own toString, so each RewardRecordModel appears as that class
	 * formats itself, and a null field prints as null.
	 */
	@Override
	public String toString() {
		return "RewardModel [page=" + page + ", money=" + money + ", total="
				+ total + ", oknum=" + oknum + ", list=" + list + "]";
	}
}
