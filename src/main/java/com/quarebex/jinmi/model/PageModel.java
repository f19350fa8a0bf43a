/*
 * Paging state returned with list responses. MsgCenterAct treats now equal to total as the last
 * page and requests next to get the following page.
 */
package com.quarebex.jinmi.model;

/**
 * 分页：now 当前页, total 总页, next 下一页
 */
public class PageModel {
	private int now;
	private int total;
	private int next;

	public int getNow() {
		return now;
	}

	public void setNow(int now) {
		this.now = now;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	@Override
	public String toString() {
		return "PageModel [now=" + now + ", total=" + total + ", next=" + next + "]";
	}
}
