/*
 * Holds five string values about a user's cash withdrawal (amount, okdraw, nofeedraw, feedraw,
 * nodraw) through plain getters and setters. Nothing is parsed or checked, so any null or odd text
 * that is set is returned as is.
 */
package com.quarebex.jinmi.model;

public class UserDrawcashAmountModel {
	
	private String amount;
	private String okdraw;
	private String nofeedraw;
	private String feedraw;
	private String nodraw;// 否，0；是 ，1.
	
	
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getOkdraw() {
		return okdraw;
	}
	public void setOkdraw(String okdraw) {
		this.okdraw = okdraw;
	}
	public String getNofeedraw() {
		return nofeedraw;
	}
	public void setNofeedraw(String nofeedraw) {
		this.nofeedraw = nofeedraw;
	}
	public String getFeedraw() {
		return feedraw;
	}
	public void setFeedraw(String feedraw) {
		this.feedraw = feedraw;
	}
	public String getNodraw() {
		return nodraw;
	}
	public void setNodraw(String nodraw) {
		this.nodraw = nodraw;
	}

	@Override
	public String toString() {
		// toString lists all five fields in declaration order, and a field that was never set
		// prints as the text null.
		return "UserDrawcashAmountModel [amount=" + amount + ", okdraw="
				+ okdraw + ", nofeedraw=" + nofeedraw + ", feedraw=" + feedraw
				+ ", nodraw=" + nodraw + "]";
	}

	
	
	
}
