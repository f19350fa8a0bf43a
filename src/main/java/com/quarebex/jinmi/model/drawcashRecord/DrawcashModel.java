/*
 * One page of withdrawal records: the PageModel paging state plus the DrawcashRecordModel entries
 * on that page.
 */
package com.quarebex.jinmi.model.drawcashRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**
 * 提现记录
 */
public class DrawcashModel {
	private PageModel page;
	private List<DrawcashRecordModel> list;

	public PageModel getPage() {
		return page;
	}

	public void setPage(PageModel page) {
		this.page = page;
	}

	public List<DrawcashRecordModel> getList() {
		return list;
	}

	public void setList(List<DrawcashRecordModel> list) {
		this.list = list;
	}
}
