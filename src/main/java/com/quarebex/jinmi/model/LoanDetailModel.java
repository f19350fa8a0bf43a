/*
 * Holds the full detail of one loan listing as mutable fields, each with a getter and setter,
 * covering rates, amounts, timing, status and reward figures. Most values are strings, so amounts,
 * rates and codes need parsing or string comparison by the caller. Five fields are ints (exptime,
 * tender_begin, waittime, waitpay and show_vouch), and these read 0 rather than null when never
 * set. No method reads another field, so consistency between related values such as need_amount
 * and amount is left to whoever fills the object. Unlike LoanModel, it keeps tender_begin as an
 * int and does not implement Serializable.
 */
package com.quarebex.jinmi.model;

public class LoanDetailModel {
	private String title;//标题
	/**
	 * apr and reward_apr are separate strings. To show a total such as "8" plus "1.5", the caller
	 * must parse and add them, since concatenating them gives "81.5".
	 */
	private String apr;//年化率 如果有额外奖励，表示基本年化率
	private String deadline;//借款期限
	private String amount;//标的金额
	private String is_flow;//是否流转标 1：是
	private String credit;//信用评级
	private String lid;//标的id
	private String uname;//用户名
	private String lno;//标的编号
	private String use_type_name;//借款用途
	private String repay_method_name;//还款方式
	private String description;//借款描述
	private String is_newbie;//是否新手标 1：是
	private String auid;//借款人id
	private String no_captcha;//不校验验证码 1：是
	private String type;//标的类型(credit 信用认证,biao 一般信用标)
	/**
	 * Status codes include negatives and are strings, so match them with "-2".equals(status), not
	 * by comparison to an int. statusname holds the display text separately and is not derived
	 * from status here.
	 */
	private String status;//状态(1：招标中 2：复审中 5：进行中 7：还款中 12：已完成 -1:初审失败 -2:超时流标 -3:管理员流标 -4:复审不通过)
	private String statusname;//状态显示
	private String progress;//进度
	/**
	 * The remaining time is text; for example, "90" must be parsed before a countdown can subtract
	 * from it.
	 */
	private String remaintime;//距开标剩余时间（单位：秒）
	/**
	 * Because this is an int, an unset value reads as 0, which is not below zero and so does not
	 * fall in the no-limit case.
	 */
	private int exptime;//用于判断是否超过标时限制 < 0不限时
	private String remain_unit;//时间单位
	/**
	 * An int flag defaulting to 0, so a detail never given this value reads as having no opening
	 * time set.
	 */
	private int tender_begin;//是否有设置开标时间 1：是 0：否
	private String tender_enddate;//投标结束时间
	private String tender_min;//最小投标金额
	private String only_mobile;//验证码是否直接发送到手机
	private String days;//租期
	/**
	 * waittime and waitpay both read 0 when unset, the same as a real zero wait, so a zero cannot
	 * distinguish a missing value from no wait.
	 */
	private int waittime;//待开标时间
	private int waitpay;//待放款时间
	/**
	 * The only int-typed yes/no flag. It is tested with == 1, while is_flow, is_newbie and
	 * no_captcha are strings and need "1".equals(...).
	 */
	private int show_vouch;//是否显示担保 1：是
	private String reward_apr;//奖励利率
	private String begin_daystr;//计息开始时间描述
	private String repay_daystr;//最早到期时间描述
	/**
	 * The reward figures from here on are independent strings; nothing here sums them or ties them
	 * to reward_intro.
	 */
	private String reward_intro;//奖励介绍
	private String reward_amount;//奖励现金额度
	private String reward_coupon;//奖励加息券额度
	private String reward_redbag;//奖励红包额度
	private String repay_tips;//预计收益说明
	/**
	 * Not computed from amount or progress here; it holds whatever value was set.
	 */
	private String need_amount;//还需金额
	private String bid_interest;//预计收益
	private String reward_tips;//奖励金额说明
	private String reward_url;//标的奖励说明页面
	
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
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getIs_flow() {
		return is_flow;
	}
	public void setIs_flow(String is_flow) {
		this.is_flow = is_flow;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getLid() {
		return lid;
	}
	public void setLid(String lid) {
		this.lid = lid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getLno() {
		return lno;
	}
	public void setLno(String lno) {
		this.lno = lno;
	}
	public String getUse_type_name() {
		return use_type_name;
	}
	public void setUse_type_name(String use_type_name) {
		this.use_type_name = use_type_name;
	}
	public String getRepay_method_name() {
		return repay_method_name;
	}
	public void setRepay_method_name(String repay_method_name) {
		this.repay_method_name = repay_method_name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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
	public String getNo_captcha() {
		return no_captcha;
	}
	public void setNo_captcha(String no_captcha) {
		this.no_captcha = no_captcha;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getRemaintime() {
		return remaintime;
	}
	public void setRemaintime(String remaintime) {
		this.remaintime = remaintime;
	}
	/**
	 * Returns 0 for a detail built without setExptime, so a caller checking for a negative value
	 * sees a limited time.
	 */
	public int getExptime() {
		return exptime;
	}
	public void setExptime(int exptime) {
		this.exptime = exptime;
	}
	public String getRemain_unit() {
		return remain_unit;
	}
	public void setRemain_unit(String remain_unit) {
		this.remain_unit = remain_unit;
	}
	public int getTender_begin() {
		return tender_begin;
	}
	public void setTender_begin(int tender_begin) {
		this.tender_begin = tender_begin;
	}
	public String getTender_enddate() {
		return tender_enddate;
	}
	public void setTender_enddate(String tender_enddate) {
		this.tender_enddate = tender_enddate;
	}
	public String getTender_min() {
		return tender_min;
	}
	public void setTender_min(String tender_min) {
		this.tender_min = tender_min;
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
	public int getWaittime() {
		return waittime;
	}
	public void setWaittime(int waittime) {
		this.waittime = waittime;
	}
	public int getWaitpay() {
		return waitpay;
	}
	public void setWaitpay(int waitpay) {
		this.waitpay = waitpay;
	}
	/**
	 * Returns 0 when never set, which is not the value 1 that turns on the guarantee display.
	 */
	public int getShow_vouch() {
		return show_vouch;
	}
	public void setShow_vouch(int show_vouch) {
		this.show_vouch = show_vouch;
	}
	public String getReward_apr() {
		return reward_apr;
	}
	public void setReward_apr(String reward_apr) {
		this.reward_apr = reward_apr;
	}
	public String getBegin_daystr() {
		return begin_daystr;
	}
	public void setBegin_daystr(String begin_daystr) {
		this.begin_daystr = begin_daystr;
	}
	public String getRepay_daystr() {
		return repay_daystr;
	}
	public void setRepay_daystr(String repay_daystr) {
		this.repay_daystr = repay_daystr;
	}
	public String getReward_intro() {
		return reward_intro;
	}
	public void setReward_intro(String reward_intro) {
		this.reward_intro = reward_intro;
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
	
	public String getRepay_tips() {
		return repay_tips;
	}
	public void setRepay_tips(String repay_tips) {
		this.repay_tips = repay_tips;
	}
	public String getNeed_amount() {
		return need_amount;
	}
	public void setNeed_amount(String need_amount) {
		this.need_amount = need_amount;
	}
	public String getBid_interest() {
		return bid_interest;
	}
	public void setBid_interest(String bid_interest) {
		this.bid_interest = bid_interest;
	}
	public String getReward_tips() {
		return reward_tips;
	}
	public void setReward_tips(String reward_tips) {
		this.reward_tips = reward_tips;
	}
	public String getReward_url() {
		return reward_url;
	}
	public void setReward_url(String reward_url) {
		this.reward_url = reward_url;
	}
	
	@Override
	public String toString() {
		// Lists every field in declaration order. Int fields print as numbers, and unset strings
		// print as "null".
		return "LoanDetailModel [title=" + title + ", apr=" + apr
				+ ", deadline=" + deadline + ", amount=" + amount
				+ ", is_flow=" + is_flow + ", credit=" + credit + ", lid="
				+ lid + ", uname=" + uname + ", lno=" + lno + ", use_type_name="
				+ use_type_name + ", repay_method_name=" + repay_method_name
				+ ", description=" + description + ", is_newbie=" + is_newbie
				+ ", auid=" + auid + ", no_captcha=" + no_captcha + ", type="
				+ type + ", status=" + status + ", statusname=" + statusname
				+ ", progress=" + progress + ", remaintime=" + remaintime
				+ ", exptime=" + exptime + ", remain_unit=" + remain_unit
				+ ", tender_begin=" + tender_begin + ", tender_enddate="
				+ tender_enddate + ", tender_min=" + tender_min
				+ ", only_mobile=" + only_mobile + ", days=" + days
				+ ", waittime=" + waittime + ", waitpay=" + waitpay
				+ ", show_vouch=" + show_vouch + ", reward_apr=" + reward_apr
				+ ", begin_daystr=" + begin_daystr + ", repay_daystr="
				+ repay_daystr + ", reward_intro=" + reward_intro
				+ ", reward_amount=" + reward_amount + ", reward_coupon="
				+ reward_coupon + ", reward_redbag=" + reward_redbag
				+ ", repay_tips=" + repay_tips + ", need_amount=" + need_amount
				+ ", bid_interest=" + bid_interest + ", reward_tips="
				+ reward_tips + ", reward_url=" + reward_url + "]";
	}
	
	
}
