/*
 * Wrapper holding the list of LoanModel entries for a listing; the list is stored as given.
 */
package com.quarebex.jinmi.model;

import java.util.List;

/**
 * 理财列表
 */
public class LoanListModel {
	private List<LoanModel> list;

	public List<LoanModel> getList() {
		return list;
	}

	public void setList(List<LoanModel> list) {
		this.list = list;
	}
}
