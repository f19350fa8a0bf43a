/*
 * Serializable data holder for the default bank card: card record id, bank code, bank name and
 * card number, all strings stored as given.
 */
package com.quarebex.jinmi.model;

import java.io.Serializable;

/**
 * 默认银行卡
 */
public class DefBankModel implements Serializable {
	/**
	 * Fixed serial version; changing it breaks deserialization of instances written with the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	private String id;// 银行卡id
	private String code;// 银行代码
	private String bank;// 银行名称
	private String card;// 卡号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	@Override
	public String toString() {
		// Prints id, code, bank and card in that order; unset fields print as null.
		return "DefBankModel [id=" + id + ", code=" + code + ", bank=" + bank + ", card=" + card + "]";
	}
}
