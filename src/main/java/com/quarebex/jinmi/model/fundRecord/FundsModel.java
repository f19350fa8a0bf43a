/*
 * Groups one page of fund records: a PageModel, the user's fund summary as a UserFundInfoModel,
 * and the list of FundsRecordModel entries. Each setter keeps the reference it is given without
 * copying, so later changes to a list passed in show through getList.
 */
package com.quarebex.jinmi.model.fundRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**
 * 资金记录
 */
public class FundsModel {

	private PageModel page;
	private UserFundInfoModel user;
	private List<FundsRecordModel> list; //资金记录详情

	public PageModel getPage() {
		return page;
	}

	public void setPage(PageModel page) {
		this.page = page;
	}

	public List<FundsRecordModel> getList() {
		return list;
	}

	public void setList(List<FundsRecordModel> list) {
		this.list = list;
	}

	public UserFundInfoModel getUser() {
		return user;
	}

	public void setUser(UserFundInfoModel user) {
		this.user = user;
	}

	@Override
	public String toString() {
		// toString delegates to the page, list and user objects, printing null for any that are
		// unset.
		return "FundsModel [page=" + page + ", list=" + list + ", user="
				+ user + "]";
	}

}
