/*
 * Pairs a PageModel with one page of ReturnRecordModel rows for repaid investments. Both
 * references are stored as given.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**已回款
 */
public class ReturnModel {
	private PageModel page;
	private List<ReturnRecordModel> list;

	public PageModel getPage() {
		return page;
	}

	public void setPage(PageModel page) {
		this.page = page;
	}

	public List<ReturnRecordModel> getList() {
		return list;
	}

	public void setList(List<ReturnRecordModel> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// toString relies on the toString of the page and of each row.
		return "ReturnModel [page=" + page + ", list=" + list + "]";
	}
}
