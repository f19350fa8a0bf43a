/*
 * Holds the string constants shared across the app: keys for SharedPreferences entries and intent
 * extras, action names for app-wide broadcasts, payment result words, and the server address table
 * in the nested URL class. Most URL entries are relative paths that start with a slash and are
 * meant to be joined to a base address. BaseURL, PublicURL, ConfigURL, GetTimeURL and MsgSubURL
 * are complete addresses instead. QuarebexApplication opens the preferences file named here and
 * reads and stores MSG_SUB_URL and PUSH_SETTING through AndroidUtils.
 */
package com.quarebex.jinmi.context;

/**
 * Every member is a static final String set from a literal, so each one is a compile-time constant
 * that Java copies into the classes that use it; after changing a value, those classes must be
 * recompiled.
 */
public final class Constant {

	public static final String SHARE_TEXT = "share_text";
	public static final String PSW_KEY = "lock_key";// 手势密码标识
	public static final String PSW_STATUS = "psw_status";// 手势密码打开关闭存储标识
	/**
	 * QuarebexApplication.onCreate reads this key through the literal "push_setting", so a rename
	 * must change that literal as well.
	 */
	public static final String PUSH_SETTING = "push_setting";// 推送设置是否打开存储标识
	/**
	 * Preference keys whose value matches the name in lower case; code that reads these entries
	 * looks them up by this exact string.
	 */
	public static final String NOTIFICATION_NUM = "notification_num";
	public static final String STARTBANNER_IMG = "startbanner_img";
	public static final String STARTBANNER_URL = "startbanner_url";
	public static final String LOGIN_STATE = "loginState";
	public static final String PAYPWD = "paypwd";
	/**
	 * The stored key is "lid", not "loan_id", so a text search for the key must use "lid".
	 */
	public static final String LOAN_ID = "lid";
	/**
	 * These action names are paired between the code that sends a broadcast and the code that
	 * receives it. If the value changes on only one side, the broadcast is never delivered and no
	 * error is raised.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "login_success";
	public static final String ACTION_LOGIN_OUT = "login_out";// 注销的全局广播
	public static final String ACTION_REFRESH_LOAN_DETAIL = "refresh_details";// 刷新标详情选项
	public static final String ACTION_EDIT_LOGIN_PWD = "edit_login_pwd";// 修改登录密码的全局广播
	public static final String ACTION_REG_SUCCESS = "reg_success";
	public static final String ACTION_BID_SUCCESS_CHANGE_TO_LOANLIST = "change_to_tab_loan_list";
	public static final String ACTION_BID_SUCCESS_DESTORY_DETAILS = "destory_loan_details";
	/**
	 * The reward amount and rate are written into this literal, so a change to the offer means
	 * editing the text here.
	 */
	public static final String SHARE_TEXT_CONTENT = "注册理财即送10元现金，邀请好友还有额外奖励，金米理财12%高收益让你乐享不停！";


	/**
	 * The four payment outcomes are distinct upper-case words, so one equals test is enough to
	 * tell which outcome a status string holds.
	 */
	public static final String RESULT_PAY_SUCCESS = "SUCCESS";
	public static final String RESULT_PAY_PROCESSING = "PROCESSING";
	public static final String RESULT_PAY_FAILURE = "FAILURE";
	public static final String RESULT_PAY_REFUND = "REFUND";

	public static final String CLIENT = "client";

	public static final String QUESTION = "question";

	/* FINISH_ACTION表示支付成功 */
	public static final String FINISH_ACTION = "finish";

	/* RET_CODE_SUCCESS表示认证和绑卡成功 */
	public static final String RET_CODE_SUCCESS = "0000";

	/* RET_CODE_PROCESS表示充值处理中 */
	public static final String RET_CODE_PROCESS = "2008";

	/* 引导页版本标示 */
	public static final String GUIDE_VERSION = "guide_version";

	public static final String AUTH_BANKCARD = "auth_bankcard";

	public static final String AUTH_IDCARD = "auth_idcard";

	/* SHAREDPREFERENCES_NAME表示自定义的SharedPreferences文件名 */
	public static final String SHAREDPREFERENCES_NAME = "quarebex";

	public static final String UNAME = "uname";

	public static final String UID = "uid";

	public static final String AUTO_PWD = "auto_pwd";

	public static final String SESSION_KEY = "session_key";

	public static final String ACCOUNT = "account";

	public static final String BASE_URL = "base_url";

	public static final String PUBLIC_URL = "public_url";

	/**
	 * QuarebexApplication.onCreate reads this key through the literal "msg_sub_url", so both must
	 * change together.
	 */
	public static final String MSG_SUB_URL = "msg_sub_url";
	
	/**
	 * Unlike the other keys, this value is upper case and matches the constant name exactly.
	 */
	public static final String WEBVIEW_URL = "WEBVIEW_URL";
	

	public static final String BANK_LIST = "bank_list";

	/* PSW_SHAREDPREFERENCES_NAME表示自定义的SharedPreferences文件名 */
	public static final String PSW_SHAREDPREFERENCES_NAME = "lock";

	/**
	 * An inner class, but it holds only compile-time constants, so its fields are read as
	 * Constant.URL.X and no Constant instance is needed.
	 */
	public class URL {

		public static final String BaseURL = "https://app.lending.example";

		/**
		 * PublicURL is BaseURL followed by "/public". If the host changes, both must be edited
		 * together to stay aligned.
		 */
		public static final String PublicURL = "https://app.lending.example/public";

		public static final String ConfigURL = "https://www.lending.example/mobile/config/jinmi";

		/**
		 * From here on, entries without a scheme are paths that only work after a base address is
		 * put in front of them.
		 */
		public static final String InvestRewardURL = "/user/invite/list";

		public static final String CaptchaURL = "/get/captcha";

		public static final String LoanBidinfoURL = "/loan/bidinfo";

		public static final String LoanBidURL = "/loan/bid";

		public static final String HistoryMsgURL = "/user/msg/history";

		public static final String UnreadMsgURL = "/user/msg/unread";

		public static final String DoReadMsgURL = "/user/msg/doread";

		public static final String DoReadAllURL = "/user/msg/doreadall";

		public static final String UserInfoURL = "/user/info";

		public static final String UserAvatarURL = "/user/avatar";

		public static final String MyRewardURL = "/mobile/pages/rewards";

		public static final String SendSMSURL = "/send/smscode";

		public static final String GetPwdURL = "/user/getpwd";

		/**
		 * This is an absolute URL. QuarebexApplication passes it straight to HttpManager.get without
		 * a base.
		 */
		public static final String GetTimeURL = "https://www.lending.example/get/time";

		/**
		 * Unlike most entries in this class, the names of this group carry no "URL" suffix, but
		 * they are relative paths all the same.
		 */
		public static final String LoanDetail = "/loan/detail";

		public static final String LoanList = "/loan/grouplist";

		public static final String BidRecordList = "/loan/tender_list";

		public static final String SessionKeyURL = "/user/session_key";

		public static final String PasswordEditPayURL = "/user/password/edit/pay";

		public static final String PasswordEditLoginURL = "/user/password/edit/login";

		public static final String DrawCashInfoURL = "/user/drawcash/info";

		public static final String DrawCashRecordURL = "/user/drawcash/record";

		public static final String DrawCashApplyInfoURL = "/user/drawcash/applyinfo";

		public static final String DrawCashApplyURL = "/user/drawcash/apply";

		public static final String MyInvestTenderingURL = "/user/invest/loan";

		public static final String MyInvestRepayURL = "/user/invest/repay";

		public static final String MyInvestReturnURL = "/user/invest/return";

		public static final String InvestDetailURL = "/user/invest/detail";

		public static final String CheckMobileURL = "/user/check";

		public static final String RegURL = "/user/reg";

		public static final String GetInfoURL = "/user/getinfo";
		public static final String LogoutURL = "/user/logout";

		public static final String AuthPayInfoURL = "/user/authpay/info";

		public static final String CallbackURL = "/user/authpay/callback";

		public static final String DrawCashBankInfoURL = "/user/drawcash/bank/info";

		public static final String DrawCashBankSearchURL = "/user/drawcash/bank/search";

		public static final String DrawCashBankEditURL = "/user/drawcash/bank/edit";

		public static final String AuthURL = "/user/auth";

		public static final String LoanSafeURL = "/mobile/pages/loansafe";

		public static final String LoanInfoURL = "/mobile/pages/loan";

		public static final String RiskURL = "/mobile/pages/risk";

		public static final String AboutUsURL = "/mobile/pages/about";

		public static final String HelpCenterURL = "/mobile/pages/help";

		public static final String AgreementURL = "/mobile/pages/agreement";

		public static final String VersionURL = "/mobile/version";

		public static final String FeedbackURL = "/mobile/feedback";

		public static final String InvitationsURL = "/mobile/pages/invitations";

		public static final String FundsRecordURL = "/user/funds/record";

		public static final String NoticeURL = "/mobile/pages/notice";

		public static final String EventsURL = "/mobile/events/list";

		public static final String LoanHotlistURL = "/loan/hotlist";

		public static final String HOME_BANNER = "/mobile/banner";

		public static final String MsgSubURL = "http://notify.lending.example:8808/sub?cname=public";
	}

}
