/*
 * One page of invested records: the PageModel paging state together with the InvestedRecordModel
 * entries for that page.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**
 * 已投资
 */
public class InvestedModel {
	private PageModel page;
	private List<InvestedRecordModel> list;

	public PageModel getPage() {
		return page;
	}

	public void setPage(PageModel page) {
		this.page = page;
	}

	public List<InvestedRecordModel> getList() {
		return list;
	}

	public void setList(List<InvestedRecordModel> list) {
		this.list = list;
	}
}
