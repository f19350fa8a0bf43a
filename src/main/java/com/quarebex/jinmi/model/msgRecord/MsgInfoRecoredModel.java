/*
 * Pairs a PageModel with one page of MsgInfoModel entries for a message list. Both are kept and
 * returned as the same references.
 */
package com.quarebex.jinmi.model.msgRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**
 * 信息记录
 */
public class MsgInfoRecoredModel {

	private PageModel page;
	private List<MsgInfoModel> list;
	
	public PageModel getPage() {
		return page;
	}
	public void setPage(PageModel page) {
		this.page = page;
	}
	public List<MsgInfoModel> getList() {
		return list;
	}
	public void setList(List<MsgInfoModel> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		// toString relies on the toString of the page and of each list element.
		return "MsgInfoRecoredModel [page=" + page + ", list=" + list + "]";
	}

	
}
