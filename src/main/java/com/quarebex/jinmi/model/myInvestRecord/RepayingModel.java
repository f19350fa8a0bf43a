/*
 * Wraps one page of the repaying-investment view: count holds the RepayingFundInfoModel summary,
 * page holds the PageModel, and list holds the RepayingRecordModel rows. Setters keep the given
 * references, so changes made to the list after setting show through getList.
 */
package com.quarebex.jinmi.model.myInvestRecord;

import com.quarebex.jinmi.model.PageModel;

import java.util.List;

/**投资记录-pagemodel
 */
public class RepayingModel {

	private RepayingFundInfoModel count;// 最上方的 待收信息
	private PageModel page;
	private List<RepayingRecordModel> list; //回款中记录详情

	public RepayingFundInfoModel getCount() {
		return count;
	}

	public void setCount(RepayingFundInfoModel count) {
		this.count = count;
	}

	public PageModel getPage() {
		return page;
	}

	public void setPage(PageModel page) {
		this.page = page;
	}

	public List<RepayingRecordModel> getList() {
		return list;
	}

	public void setList(List<RepayingRecordModel> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		// toString prints count, page and list through their own toString methods.
		return "RepayingModel [count=" + count + ", page=" + page + ", list="
				+ list + "]";
	}

}
