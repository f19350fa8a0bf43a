/*
 * Holds one entry of a loan list: the loan's summary fields as strings, plus a few ints and a long
 * for timing and layout. Besides loan data, itemType and sectionId tag each object as a plain row,
 * a section header, a nested newbie row or a divider. The class never reads those tags itself, so
 * keeping them consistent with the other fields is up to the code that builds the list. It is
 * Serializable with version id 1L and has an explicit no-arg constructor, which leaves every field
 * null or 0 until a setter runs.
 */
package com.quarebex.jinmi.model;

import java.io.Serializable;

public class LoanModel implements Serializable {
	/**
	 * Fixed at 1L; changing it invalidates instances serialized under the current value.
	 */
	private static final long serialVersionUID = 1L;
	private String lid;//标的ID
	private String title;// 标题
	private String apr;// 年化收益率
	private String deadline;// 存放期限
	/**
	 * Seconds held as text, for example "3600" for one hour; parse it before counting down.
	 */
	private String remaintime;// 剩余的秒数 距开标剩余时间（单位：秒）
	/**
	 * Because this is an int, an unset value reads 0, which is outside the below-zero no-limit
	 * range.
	 */
	private int exptime;//用于判断是否超过标时限制 < 0不限时
	private String amount;// 标的总金额
	private String progress;// 刻度值
	/**
	 * Codes are strings and include negatives, so compare with "9".equals(status) rather than
	 * numerically.
	 */
	private String status;// 状态：1：招标中 2：复审中 7：已满标待放款 8：已满标待放款 9：还款中 10：已完成 -1:初审失败 -2:超时流标 -3:管理员流标 -4:复审不通过
	private String statusname;// 状态名称
	private String is_flow;// 是否流转标
	private String tender_min;// 最小投标金额
	private String remain_unit;// 时间单位
	/**
	 * Stored as a long here, while tender_begindate holds a separate text form; nothing in this
	 * class keeps the two in step.
	 */
	private long tender_begin;// 开标时间
	private String tender_begindate;// 开标时间
	private String only_mobile;// 验证码是否直接发送到手机，1是
	private String days;// 租期
	private String tender_enddate;// 投标结束时间
	private String is_newbie;// 是否新手标，1是
	private String auid;// userid
	private String reward_apr;// 奖励利率
	/**
	 * tender_min and tender_max are both text, so checking a bid against the range means parsing
	 * both, and a null value cannot be parsed.
	 */
	private String tender_max;//最大投资金额
	private String tender_count;//投标记录数
	/**
	 * 奖励面额
	 */
	private String reward_amount;
	/**
	 * 奖励加息卷
	 */
	private String reward_coupon;
	/**
	 * 奖励红包
	 */
	private String reward_redbag;
	
	/**
	 * 服务器时间
	 */
	private int serverTime;
	/**
	 * item类型 1：非新手标item（直接展示）2：section 3：新手标item（嵌套在section中）4：section分割线
	 */
	private int itemType;
	/**
	 * section标识 1：已谢字 2：待开标字样 3：续投标字样
	 */
	private int sectionId;
	private String no_captcha;//不校验验证码 1：是
	
	/**
	 * Sets nothing, so String fields start null and numeric fields start 0.
	 */
	public LoanModel() {}

	/**
	 * An int that reads 0 until setServerTime is called; this class fixes no unit for it.
	 */
	public int getServerTime() {
		return this.serverTime;
	}

	public void setServerTime(int serverTime) {
		this.serverTime = serverTime;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getApr() {
		return apr;
	}

	public void setApr(String apr) {
		this.apr = apr;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getRemaintime() {
		return remaintime;
	}

	public void setRemaintime(String remaintime) {
		this.remaintime = remaintime;
	}

	public int getExptime() {
		return exptime;
	}

	public void setExptime(int exptime) {
		this.exptime = exptime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public String getIs_flow() {
		return is_flow;
	}

	public void setIs_flow(String is_flow) {
		this.is_flow = is_flow;
	}

	public String getTender_min() {
		return tender_min;
	}

	public void setTender_min(String tender_min) {
		this.tender_min = tender_min;
	}

	public String getRemain_unit() {
		return remain_unit;
	}

	public void setRemain_unit(String remain_unit) {
		this.remain_unit = remain_unit;
	}

	public long getTender_begin() {
		return tender_begin;
	}

	public void setTender_begin(long tender_begin) {
		this.tender_begin = tender_begin;
	}

	public String getTender_begindate() {
		return tender_begindate;
	}

	public void setTender_begindate(String tender_begindate) {
		this.tender_begindate = tender_begindate;
	}

	public String getOnly_mobile() {
		return only_mobile;
	}

	public void setOnly_mobile(String only_mobile) {
		this.only_mobile = only_mobile;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getTender_enddate() {
		return tender_enddate;
	}

	public void setTender_enddate(String tender_enddate) {
		this.tender_enddate = tender_enddate;
	}

	public String getIs_newbie() {
		return is_newbie;
	}

	public void setIs_newbie(String is_newbie) {
		this.is_newbie = is_newbie;
	}

	public String getAuid() {
		return auid;
	}

	public void setAuid(String auid) {
		this.auid = auid;
	}

	public String getReward_apr() {
		return reward_apr;
	}

	public void setReward_apr(String reward_apr) {
		this.reward_apr = reward_apr;
	}
	
	public String getTender_max() {
		return tender_max;
	}

	public void setTender_max(String tender_max) {
		this.tender_max = tender_max;
	}
	
	public String getTender_count() {
		return tender_count;
	}

	public void setTender_count(String tender_count) {
		this.tender_count = tender_count;
	}

	/**
	 * Returns 0 when never set, which matches none of the item kinds listed on the field, so an
	 * object built without setItemType has no listed kind.
	 */
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	/**
	 * Likewise 0 when unset, which is none of the listed section marks.
	 */
	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	
	public String getReward_amount() {
		return reward_amount;
	}

	public void setReward_amount(String reward_amount) {
		this.reward_amount = reward_amount;
	}

	public String getReward_coupon() {
		return reward_coupon;
	}

	public void setReward_coupon(String reward_coupon) {
		this.reward_coupon = reward_coupon;
	}

	public String getReward_redbag() {
		return reward_redbag;
	}

	public void setReward_redbag(String reward_redbag) {
		this.reward_redbag = reward_redbag;
	}

	public String getNo_captcha() {
		return no_captcha;
	}

	public void setNo_captcha(String no_captcha) {
		this.no_captcha = no_captcha;
	}

	@Override
	public String toString() {
		// Lists all fields in declaration order, including the layout fields itemType and
		// sectionId alongside the loan data. The long and int values print as numbers, and unset
		// strings print as "null".
		return "LoanModel [lid=" + lid + ", title=" + title + ", apr=" + apr
				+ ", deadline=" + deadline + ", remaintime=" + remaintime
				+ ", exptime=" + exptime + ", amount=" + amount + ", progress="
				+ progress + ", status=" + status + ", statusname="
				+ statusname + ", is_flow=" + is_flow + ", tender_min="
				+ tender_min + ", remain_unit=" + remain_unit
				+ ", tender_begin=" + tender_begin + ", tender_begindate="
				+ tender_begindate + ", only_mobile=" + only_mobile + ", days="
				+ days + ", tender_enddate=" + tender_enddate + ", is_newbie="
				+ is_newbie + ", auid=" + auid + ", reward_apr=" + reward_apr
				+ ", tender_max=" + tender_max + ", tender_count="
				+ tender_count + ", reward_amount=" + reward_amount
				+ ", reward_coupon=" + reward_coupon + ", reward_redbag="
				+ reward_redbag + ", serverTime=" + serverTime + ", itemType="
				+ itemType + ", sectionId=" + sectionId + ", no_captcha="
				+ no_captcha + "]";
	}

	
	
}
