/*
 * Shows one loan listing, identified by the "lid" extra, and lets the user open its web pages, run
 * an income calculator or start a bid. onCreate posts the detail request, and onSuccess with flag
 * 0 fills every view from the parsed LoanDetailModel; the same flag-0 request is sent again when a
 * "refresh_details" broadcast arrives or when the countdown for a not-yet-published listing runs
 * out. The bid button first checks the stored "loginState" flag and then asks for bid info under
 * HTTP_BID_INFO, whose response opens BidAct with values copied from loanDetailModel.
 * loanDetailModel stays null until the first detail response, so the handlers that read it check
 * for null first. The receiver and the time listener are registered in onCreate and released in
 * onDestroy.
 */
package com.quarebex.jinmi.ui.activity.loanList;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.model.BidInfoModel;
import com.quarebex.jinmi.model.LoanDetailModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.home.WebViewActivity;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.ui.activity.tender.TenderRecordAct;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 标的详情
 */
@SuppressLint("NewApi")
public class LoanDetailAct extends BaseFragmentActivity implements View.OnClickListener, QuarebexApplication.OnTimeChangeListener {

    /**
     * Built in initData with this activity as its callback target, then reused for the detail,
     * refresh and bid-info requests; the flag passed to doPost comes back in onSuccess, onFail and
     * onNetError.
     */
    private CustomHttpClient httpClient;
    private TextView titleTV;//标题

    private TextView loan_remained_sum;//待成交金额
    private TextView loan_expected_rate;//预期年化率
    private TextView loan_sum;//总金额
    private TextView loan_limit_time;//期限
    private TextView loan_limit_money;//限额
    private ImageView loanTypeIV, calculatorImg;//logo、计算器
    private TextView extra_red_bag_tv;// 加息券
    private TextView begin_daystr_tv;// 设置时间
    private TextView repay_method_name_tv;// 还款方式
    private TextView repay_daystr_tv;// 还款日期
    private TextView reward_intro_tv;// 奖励介绍

    private Button bidBtn;//立即投资
    private TextView sale_over_tv;// 已售罄
    private LinearLayout webInfoLayout;
    private LinearLayout loan_leftsum_layout;//待成交
    private LinearLayout publishLayout, unPublishLayout;//未发布 已发布
    private TextView publicRemainTimeText;//发布剩余时间

    private ProgressBar progressBar;//进度条
    /**
     * Width in pixels of the default display, read once in onCreate before initView, which uses it
     * to set the progress bar's maximum.
     */
    private int screenWidth;//手机屏幕宽度

    /**
     * Read from the intent in initData and sent as the "lid" parameter of every request; it is
     * null if the extra is missing, and gotoProInfo and gotoRiskInfo then do nothing.
     */
    private String lid;//标的id
    private LoanDetailModel loanDetailModel;
    private BidInfoModel bidInfoModel;

    /**
     * Request flag for the bid-info call, kept apart from flag 0, which every detail load and
     * reload uses, so onSuccess can tell the two responses apart.
     */
    private final int HTTP_BID_INFO = 211;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_detail_info);
        screenWidth = getScreenWidth();
        // The listener is set before the detail request is sent, but changeTime does nothing until
        // loanDetailModel has been parsed.
        QuarebexApplication.getInstance().setOnTimeChangeListener(this);
        initData();
        initView();
        // Registered once, as onDestroy unregisters it once.
        registerReceiver();
    }

    /**
     * @方法名称: registerReceiver
     * @功能描述: 注册广播
     */
    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_details");
        intentFilter.addAction("destory_loan_details");
        // Both actions share one receiver, and onReceive tells them apart by the action string.
        registerReceiver(refreshReceiver,intentFilter);
    }

    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * @方法名称: initData
     * @功能描述: 初始化数据
     * @输入参数: void
     */
    private void initData() {
        lid = getIntent().getStringExtra("lid");
        httpClient = new CustomHttpClient(this, this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lid", lid);
        // Flag 0 sends the response to the detail branch of onSuccess.
        httpClient.doPost(0, "/loan/detail", params);
    }

    @Override
    public void onSuccess(int flag, JSONObject data) {
        switch (flag) {
            case 0:
                // Both branches assume the response has a "data" object, because its toString is
                // called without a null check.
                JSONObject dataModel = data.optJSONObject("data");
                loanDetailModel = JSON.parseObject(dataModel.toString(), LoanDetailModel.class);
                /*---------------获取标的详情数据------------------*/
                titleTV.setText(loanDetailModel.getTitle());//标题
                loan_expected_rate.setText(loanDetailModel.getApr());//预期年化率
                loan_sum.setText(Utility.formatMoney(loanDetailModel.getAmount()));//总额

                // A days value of "0" makes the term show in months from deadline instead of in
                // days. For example, days "0" with deadline "3" shows "3个月", and days "30" shows
                // "30天". The same choice is made again for BidAct and in the calculator dialog.
                if(!loanDetailModel.getDays().equals("0")){
                    loan_limit_time.setText(loanDetailModel.getDays() + "天");//期限
                }else{
                    loan_limit_time.setText(loanDetailModel.getDeadline() + "个月");
                }

                // Overwrites the text set a few lines up, so the shown total carries the " 元"
                // suffix.
                loan_sum.setText(Utility.formatMoney(loanDetailModel.getAmount()) + " 元");
                // The server's progress is a percentage string, so dividing by 100 turns it into
                // the 0–1 fraction that progressAnimationPlay expects. For example, "40" becomes
                // 0.4.
                progressAnimationPlay(Float.parseFloat(loanDetailModel.getProgress()) / 100);//进度条

                loan_limit_money.setText(loanDetailModel.getTender_min() + "元");//限额

                // 设置时间
                begin_daystr_tv.setText(loanDetailModel.getBegin_daystr());
                // 还款方式
                repay_method_name_tv.setText(loanDetailModel.getRepay_method_name());
                // 还款日期
                repay_daystr_tv.setText(loanDetailModel.getRepay_daystr());
                // 奖励介绍
                if(Utility.isEmpty(loanDetailModel.getReward_intro())){
                    reward_intro_tv.setVisibility(View.GONE);
                }else {
                    reward_intro_tv.setVisibility(View.VISIBLE);
                    reward_intro_tv.setText(loanDetailModel.getReward_intro());
                }

                if(!Utility.isEmpty(loanDetailModel.getReward_tips())){
                    extra_red_bag_tv.setVisibility(View.VISIBLE);
                    extra_red_bag_tv.setText(loanDetailModel.getReward_tips());
                }else {
                    extra_red_bag_tv.setVisibility(View.GONE);
                }

                // The status string selects the tag image, the button state and which layout is
                // visible; a status that matches none of these lists leaves the tag image as it
                // was.
                String status = loanDetailModel.getStatus();
                if ("35".equals(status)) {
                    loanTypeIV.setImageResource(R.drawable.wait_public_tag);
                } else if ("21".equals(status)) {
                    loanTypeIV.setImageResource(R.drawable.sale_ing_tag);
                } else if ("41".equals(status) || "11".equals(status) || "32".equals(status)
                        || "51".equals(status) || "56".equals(status) || "55".equals(status)) {
                    loanTypeIV.setImageResource(R.drawable.sale_over_tag);
                }
                // Called before the layout switch below, which depends only on whether the status
                // is "35".
                notifyBuyBtnStatus(status);//通知买入按钮状态
                if ("35".equals(status)) {//未发布
                    unPublishLayout.setVisibility(View.GONE);
                    publishLayout.setVisibility(View.VISIBLE);
                } else {
                    unPublishLayout.setVisibility(View.VISIBLE);
                    publishLayout.setVisibility(View.GONE);

                    //如果没有待成交金额，不显示
                    if (Utility.isEmpty(loanDetailModel.getNeed_amount()) || loanDetailModel.getNeed_amount().equals("0")){
                        loan_leftsum_layout.setVisibility(View.GONE);
                        sale_over_tv.setVisibility(View.VISIBLE);
                    }else {
                        loan_leftsum_layout.setVisibility(View.VISIBLE);
                        loan_remained_sum.setText(Utility.formatMoney(loanDetailModel.getNeed_amount()) + " 元");
                    }
                }

                //如果没有获取服务器时间，获取之
                Logs.v("mickey", "getServerTime=" + QuarebexApplication.getInstance().getServerTime());
                // A server time of 0 means the application has none yet, so it is requested here;
                // changeTime relies on that value to compute the countdown.
                if (QuarebexApplication.getInstance().getServerTime() == 0){
                    QuarebexApplication.getInstance().getServerTimeHttp();
                }

                break;

            case HTTP_BID_INFO://获取投标信息
                // bidInfoModel is kept in a field and passed to BidAct as a Serializable; no
                // screen opens if the detail has not loaded yet.
                bidInfoModel = JSON.parseObject(data.optJSONObject("data").toString(), BidInfoModel.class);
                if (loanDetailModel != null){
                    Intent intent = new Intent(this, BidAct.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("apr", loanDetailModel.getApr());
                    bundle.putString("lid", loanDetailModel.getLid());
                    bundle.putString("tender_min", loanDetailModel.getTender_min());
                    bundle.putString("no_captcha", loanDetailModel.getNo_captcha());//是否免验证
                    bundle.putSerializable("bidInfo", bidInfoModel);

                    if(!loanDetailModel.getDays().equals("0")){
                        bundle.putString("deadline", loanDetailModel.getDays() + "天");
                    }else{
                        bundle.putString("deadline", loanDetailModel.getDeadline() + "个月");
                    }

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * @方法名称: notifyBuyBtnStatus
     * @功能描述: 通知买入button显示状况
     * @返回类型: void
     */
    private void notifyBuyBtnStatus(String status) {
        // Each of these six statuses shows the sold-out text with the button disabled. "35" shows
        // the not-yet-on-sale text and "21" enables buying; any other status leaves the button's
        // text and enabled state unchanged.
        if ("41".equals(status) || "11".equals(status)
                || "32".equals(status) || "51".equals(status)
                || "56".equals(status) || "55".equals(status)) {
            bidBtn.setText("已售罄");
            bidBtn.setEnabled(false);
        }
        if (status.equals("35")) {
            bidBtn.setText("待发售");
            bidBtn.setEnabled(false);
        } else if (status.equals("21")) {
            bidBtn.setText("立即抢购");
            bidBtn.setEnabled(true);
        }
    }


    @Override
    public void onFail(int flag, JSONObject data) {
        // Any flag, whether a detail load or a bid-info call, only shows the server's "errmsg"
        // text; no view or field is changed.
        AndroidUtils.Toast(this, data.optString("errmsg"));
    }

    @Override
    public void onNetError(int flag, String error) {
        AndroidUtils.Toast(this, error);
    }

    /**
     * @方法名称: initView
     * @功能描述: 初始化控件
     * @输入参数: void
     */
    private void initView() {
        // 标题栏
        titleTV = (TextView) findViewById(R.id.nav_main_title);
        // Replaced by the listing's own title once the detail response arrives, because titleTV is
        // reused for it.
        titleTV.setText("项目详情");

        // 左侧按钮
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ImageView btnImg = (ImageView) findViewById(R.id.nav_left_img);
        btnImg.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loanTypeIV = (ImageView) findViewById(R.id.loandetail_type_tag);
        extra_red_bag_tv = (TextView) findViewById(R.id.extra_red_bag_tv);
        begin_daystr_tv = (TextView) findViewById(R.id.begin_daystr_tv);
        repay_method_name_tv = (TextView) findViewById(R.id.repay_method_name_tv);
        repay_daystr_tv = (TextView) findViewById(R.id.repay_daystr_tv);
        reward_intro_tv = (TextView) findViewById(R.id.reward_intro_tv);
        loan_remained_sum = (TextView) findViewById(R.id.loan_remained_sum);
        loan_expected_rate = (TextView) findViewById(R.id.loan_expected_rate);
        loan_sum = (TextView) findViewById(R.id.loan_sum);
        loan_limit_time = (TextView) findViewById(R.id.loan_limit_time);
        loan_limit_money = (TextView) findViewById(R.id.loan_limit_money);
        sale_over_tv = (TextView) findViewById(R.id.sale_over_tv);
        webInfoLayout = (LinearLayout) findViewById(R.id.loan_detail_web_info_layout);
        calculatorImg = (ImageView) findViewById(R.id.loan_detail_calculator);

        loan_leftsum_layout = (LinearLayout) findViewById(R.id.loan_leftsum_layout);
        publishLayout = (LinearLayout) findViewById(R.id.loan_detail_publish_layout);
        unPublishLayout = (LinearLayout) findViewById(R.id.loan_detail_unpublish_layout);
        publicRemainTimeText = (TextView) findViewById(R.id.loan_detail_publish_remian_time);
        progressBar = (ProgressBar) findViewById(R.id.loan_detail_progress);
        // The maximum is the screen width minus a 30dp margin on each side, so progress values are
        // in pixels. For example, a 1080-pixel width at density 3 gives 1080 - 90 × 2 = 900.
        progressBar.setMax(screenWidth - Utility.dip2px(this, 30) * 2);

        bidBtn = (Button) findViewById(R.id.loan_detail_bid_btn);

        // All five views share this activity's onClick, which switches on the view id.
        bidBtn.setOnClickListener(this);
        webInfoLayout.setOnClickListener(this);
        calculatorImg.setOnClickListener(this);
        extra_red_bag_tv.setOnClickListener(this);
        reward_intro_tv.setOnClickListener(this);
    }

    /**
     * @param process 进度比例
     * @方法名称: progressAnimationPlay
     * @功能描述: 进度动画
     */
    private void progressAnimationPlay(float process) {
        // Scales the fraction to the same pixel range that initView set as the bar's maximum. For
        // example, 0.4 × 900 gives 360, so the bar is animated to the 40% mark.
        float pro = (screenWidth - Utility.dip2px(this, 30) * 2) * process;
        ValueAnimator animator = ValueAnimator.ofFloat(pro);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // The animated float is cut to an int because ProgressBar accepts only whole
                // progress values.
                progressBar.setProgress((int) progress);
            }
        });
        animator.setDuration(1000).start();
    }

    /**
     * @方法名称: gotoProInfo
     * @功能描述: 项目信息
     * @输入参数: @param view
     */
    public void gotoProInfo(View view) {
        if (!Utility.isEmpty(lid)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The page address is the "base_url" string plus a fixed path and the listing id taken
            // from the intent.
            intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(this, "base_url") + "/mobile/pages/loan" + "/" + lid);
            startActivity(intent);
        }
    }

    /**
     * @方法名称: gotoRiskInfo
     * @功能描述: 风控信息
     * @输入参数: @param view
     */
    public void gotoRiskInfo(View view) {
        if (!Utility.isEmpty(lid)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(this, "base_url") + "/mobile/pages/loansafe" + "/" + lid);
            startActivity(intent);
        }
    }

    /**
     * @方法名称: gotoLoanRecord
     * @功能描述: 投标记录
     * @输入参数: @param view
     */
    public void gotoLoanRecord(View view) {
        // Only the intent object is built before the null check; nothing is started when the check
        // returns.
        Intent intent = new Intent(this, TenderRecordAct.class);
        // Needs loanDetailModel loaded, unlike the other navigation methods, which use lid from
        // the intent, so taps are ignored until the detail has loaded.
        if (loanDetailModel == null)
            return;
        intent.putExtra("lid", loanDetailModel.getLid());
        startActivity(intent);
    }

    /**
     * @方法名称: getBidInfo
     * @功能描述: 获取投标信息
     * @输入参数: void
     */
    private void getBidInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lid", lid);
        // The reply comes back to onSuccess under HTTP_BID_INFO, and only that branch opens the
        // bid screen.
        httpClient.doPost(HTTP_BID_INFO, "/loan/bidinfo", params);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.loan_detail_calculator://跳转至收益计算
                // The dialog reads bid_interest, apr and the term from loanDetailModel, so it is
                // not shown before the detail has loaded.
                if (loanDetailModel != null){
                    showIncomeDialog();
                }
                break;

            case R.id.loan_detail_bid_btn://投标
                // Logged-in users go on to the bid-info request; others are sent to RegistAct with
                // flag "bid".
                if (AndroidUtils.getBooleanByKey(LoanDetailAct.this, "loginState")) {
                    getBidInfo();
                }else{
                    Intent intent = new Intent(this, RegistAct.class);
                    intent.putExtra("flag", "bid");
                    startActivity(intent);
                }
                break;

            case R.id.loan_detail_web_info_layout:// 保障措施

                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(this, "base_url") + "/mobile/pages/risk");
                startActivity(intent);
                break;

            // The coupon text and the reward introduction both open the same reward page.
            case R.id.extra_red_bag_tv://加息券

                goForwardReward();
                break;

            case R.id.reward_intro_tv://奖励介绍

                goForwardReward();
                break;

        }
    }

    // 跳转至奖励方式
    private void goForwardReward(){
        // Needs both the loaded model and a non-empty reward_url. The url is a path appended to
        // "base_url", so it is logged and opened in the same form.
        if (loanDetailModel != null && !Utility.isEmpty(loanDetailModel.getReward_url())){

            Intent intent = new Intent(this, WebViewActivity.class);
            Logs.v("mickey","url=" +  AndroidUtils.getStringByKey(this, "base_url") + loanDetailModel.getReward_url());
            intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(this, "base_url") + loanDetailModel.getReward_url());
            startActivity(intent);
        }
    }

    /**
     * @方法名称: showIncomeDialog
     * @功能描述: 显示收益
     * @输入参数: void
     */
    private void showIncomeDialog(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.calculator_income_layout, null);
        final Dialog dialog = new Dialog(this, R.style.PswDialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setContentView(contentView);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        // The dialog is 90% of the display width, with a height that wraps its content. For
        // example, a 1080-pixel display gives a 972-pixel dialog.
        lp.width = (int) (d.getWidth() * 0.90); // 宽度为屏幕宽度的0.9
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.show();

        final EditText tenderMoney = (EditText) contentView.findViewById(R.id.calculator_income_tender_money);
        final TextView apr = (TextView) contentView.findViewById(R.id.calculator_income_apr);
        final TextView deadline = (TextView) contentView.findViewById(R.id.calculator_income_deadline);
        final TextView totalIncome = (TextView) contentView.findViewById(R.id.calculator_income_total);
        Button calculatorBtn = (Button) contentView.findViewById(R.id.calculator_income_calculator_btn);

        // 计算逻辑
        final BigDecimal bidInterest = new BigDecimal(loanDetailModel.getBid_interest());
        // Income is bid_interest × amount ÷ 100, with 10000 as the default amount. For example, a
        // bid_interest of 1.50 gives 1.50 × 10000 = 15000.00, and ÷ 100 gives 150.00. divide rounds
        // with ROUND_CEILING and keeps the scale of the product.
        BigDecimal totalIncomeBD = bidInterest.multiply(new BigDecimal(10000)).divide(new BigDecimal(100), BigDecimal.ROUND_CEILING);
        // The dialog first shows the income for the default amount of 10000, before the user types
        // any amount.
        totalIncome.setText(Utility.formatMoney(totalIncomeBD.toString()) + "元");
        apr.setText("收益率：" + loanDetailModel.getApr() + "%");

        if(!loanDetailModel.getDays().equals("0")){
            deadline.setText("期限：" +loanDetailModel.getDays() + "天");
        }else{
            deadline.setText("期限：" + loanDetailModel.getDeadline() + "个月");
        }

        calculatorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed amount replaces 10000 in the same formula. For example, with
                // bid_interest 1.50 and an input of 5000, the result is 7500.00 ÷ 100 = 75.00. An
                // empty field falls back to the 10000 default.
                if (!Utility.isEmpty(tenderMoney.getText().toString())){
                    BigDecimal totalIncomeBD = bidInterest.multiply(new BigDecimal(tenderMoney.getText().toString())).divide(new BigDecimal(100), BigDecimal.ROUND_CEILING);
                    totalIncome.setText(Utility.formatMoney(totalIncomeBD.toString()) + "元");
                }else{
                    BigDecimal totalIncomeBD = bidInterest.multiply(new BigDecimal(10000)).divide(new BigDecimal(100), BigDecimal.ROUND_CEILING);
                    totalIncome.setText(Utility.formatMoney(totalIncomeBD.toString()) + "元");
                }
            }
        });
    }

    /**
     *  刷新借款详情数据
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A refresh sends the same flag-0 detail request, so onSuccess rebuilds every view,
            // status and button from the new data.
            if (action.equals("refresh_details")) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("lid", lid);
                httpClient.doPost(0, "/loan/detail", params);
            } else if (action.equals("destory_loan_details")) {
                // Closes this screen when another part of the app broadcasts
                // "destory_loan_details".
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so it is not called after this activity is
        // destroyed.
        unregisterReceiver(refreshReceiver);
        // Clearing the listener stops changeTime from running against this finished activity.
        QuarebexApplication.getInstance().setOnTimeChangeListener(null);
    }

    @Override
    public void changeTime(int serverTime) {
        Logs.v("mickey", "serverTime=" + serverTime);
        //当标的状态是待发售时，刷新状态和标题栏时间
        if (loanDetailModel != null && loanDetailModel.getStatus().equals("35")){
            // For example, a tender_begin of 1000 and a serverTime of 940 give 60 remaining, so
            // the countdown text is redrawn. Once a reload returns a status other than "35", later
            // ticks do nothing.
            int remainTime = loanDetailModel.getTender_begin() - serverTime;
            // The detail is reloaded on each tick once the remaining time is zero or less, so a
            // skipped tick still opens the sale. Every other tick redraws the countdown text.
            if (remainTime <= 0){//刷新状态和标题栏时间
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("lid", lid);
                httpClient.doPost(0, "/loan/detail", params);
            }else{
                addForeColorSpan(publicRemainTimeText, Utility.formatBidRemainTime2(serverTime, loanDetailModel.getTender_begin()), R.color.gray_text_color);
            }
        }
    }

    private void addForeColorSpan(TextView textView, String content, int textColor) {
        // The spans use fixed character positions, [2,4), [6,7) and the last character, so content
        // must be at least seven characters long or setSpan throws.
        SpannableString spanString = new SpannableString(content);
        //时间高亮
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(textColor)), content.length() - 1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
    }
}
