/*
 * Second step of a withdrawal: it shows the amount, fees and remaining balance passed in from the
 * previous screen, then collects the trade password and, when the server asks for one, an SMS code
 * before posting the withdrawal. onCreate must read the intent extras before updateUI, because
 * updateUI formats them. The replies to both requests on the shared CustomHttpClient come back
 * through onSuccess, onFail and onNetError, which tell them apart by request flag. Asking for an
 * SMS code starts a one-second Timer whose ticks are passed to timerHandler on the main thread to
 * count down on the button. A successful withdrawal opens the success screen.
 */
package com.quarebex.jinmi.ui.activity.drawcash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.DefBankModel;
import com.quarebex.jinmi.model.drawcashRecord.ApplyInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.login.FindPayPwAct;
import com.quarebex.jinmi.ui.view.switchbtn.UISwitchButton;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Drawcash2Act extends BaseFragmentActivity implements OnClickListener {
    /**
     * Seconds left in the SMS countdown; the timer task reads and then decrements it on each tick,
     * and timerHandler resets it to 60 when a tick carries 0.
     */
    private int smsCodeTime = 60;
    /**
     * Count of SMS code requests made on this screen, sent by getSmsCode as the retry parameter.
     */
    private int retry = 0;
    private TextView titleText, drawcashMoneyText, feeText, serviceFeeText, takeServiceFeeText, balanceText, forgetDealPwdText;
    private EditText dealPwdEdit, authcodeText;
    private Button commitBtn, getAuthCodeBtn;
    private Timer timer;
    private TimerTask timerTask;
    private CustomHttpClient httpClient;
    /**
     * Request flags passed to doPost and handed back to the callbacks, which switch on them to
     * tell the SMS reply from the withdrawal reply.
     */
    private final int HTTP_DRAWCASH_SMS = 31121;
    private final int HTTP_DRAWCASH = 31122;
    private UISwitchButton useScoreCB;
    private TextView scoreInfoText;
    private LinearLayout authcodeLayout;
    private DefBankModel defBankModel;
    private String method;

    private String money;
    private ApplyInfoModel applyInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawcash2);
        httpClient = new CustomHttpClient(this, this);
        initView();

        // All four extras are required: updateUI reads applyInfoModel and parses money as a
        // BigDecimal straight away.
        defBankModel = (DefBankModel) getIntent().getExtras().getSerializable("defBankinfo");
        applyInfoModel = (ApplyInfoModel) getIntent().getExtras().getSerializable("applyinfo");
        method = getIntent().getExtras().getString("method");
        money = getIntent().getExtras().getString("money");

        updateUI();
    }

    private void updateUI() {
        drawcashMoneyText.setText(Utility.formatMoney(money));
        feeText.setText(Utility.formatMoney(applyInfoModel.getFee()));
        serviceFeeText.setText(Utility.formatMoney(applyInfoModel.getSfee()));
        takeServiceFeeText.setText(Utility.formatMoney(applyInfoModel.getFeedraw()));
        // Remaining balance is the account amount minus the requested money, computed exactly with
        // BigDecimal; for example amount "1000.00" minus money "200" gives "800.00" before
        // formatting.
        balanceText.setText(Utility.formatMoney(new BigDecimal(applyInfoModel.getAmount()).subtract(new BigDecimal(money)).toString()));

        // Only needsmscode == 1 shows the code field and any other value hides it; onClick later
        // reads this visibility to decide whether a code is required.
        if (applyInfoModel.getNeedsmscode() == 1) {
            authcodeLayout.setVisibility(View.VISIBLE);
        } else {
            authcodeLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.nav_main_title);
        drawcashMoneyText = (TextView) findViewById(R.id.drawcash2_drawcash_money);
        feeText = (TextView) findViewById(R.id.drawcash2_drawcash_fee);
        serviceFeeText = (TextView) findViewById(R.id.drawcash2_service_fee);
        takeServiceFeeText = (TextView) findViewById(R.id.drawcash2_take_service_fee);
        balanceText = (TextView) findViewById(R.id.drawcash2_balance);
        commitBtn = (Button) findViewById(R.id.drawcash2_commit);
        dealPwdEdit = (EditText) findViewById(R.id.drawcash2_deal_pwd);
        forgetDealPwdText = (TextView) findViewById(R.id.drawcash2_forget_deal_pwd);
        authcodeText = (EditText) findViewById(R.id.drawcash2_authcode);
        getAuthCodeBtn = (Button) findViewById(R.id.drawcash2_get_sms_btn);
        authcodeLayout = (LinearLayout) findViewById(R.id.drawcash2_authcode_layout);

        titleText.setText("提现");
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        forgetDealPwdText.setOnClickListener(this);
        getAuthCodeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);

        // onTextChanged enables the commit button when the new text is non-empty and disables it
        // when the field is emptied.
        dealPwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    commitBtn.setEnabled(true);
                } else {
                    commitBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0) {
                    commitBtn.setEnabled(true);
                } else {
                    commitBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawcash2_forget_deal_pwd:
                Intent intent = new Intent(this, FindPayPwAct.class);
                startActivity(intent);
                break;
            case R.id.drawcash2_get_sms_btn:
                // retry is bumped before the request, so the first press sends 1, the second 2,
                // and so on.
                retry++;
                smsAuthCode();
                break;
            case R.id.drawcash2_commit:
                // The code field's visibility, set once in updateUI, decides which fields must be
                // filled and which drawcashApply variant runs.
                if (authcodeLayout.getVisibility() == View.VISIBLE) {
                    // Both the password and the code must be non-empty; otherwise a toast ("all
                    // fields are required") is shown and nothing is sent.
                    if (Utility.isEmpty(dealPwdEdit.getText().toString()) || Utility.isEmpty(authcodeText.getText().toString())) {
                        AndroidUtils.Toast(this, "所有信息不能为空");
                        return;
                    }
                    // The analytics event is recorded before the request, so it counts withdrawal
                    // attempts rather than successful withdrawals.
                    StatService.onEvent(this, "drawcash", "提现");
                    drawcashApply(true);
                } else {
                    if (Utility.isEmpty(dealPwdEdit.getText().toString())) {
                        AndroidUtils.Toast(this, "请输入交易密码");
                        return;
                    }
                    StatService.onEvent(this, "drawcash", "提现");
                    drawcashApply(false);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int flag, JSONObject data) {
        super.onSuccess(flag, data);
        switch (flag) {
            case HTTP_DRAWCASH_SMS:
                // A successful SMS request only shows the server's msg; the countdown already
                // started when the button was pressed.
                AndroidUtils.Toast(this, data.optString("msg"));
                break;
            case HTTP_DRAWCASH:
                AndroidUtils.Toast(this, data.optString("msg"));
                // The success screen gets the already formatted amount and balance strings from
                // the text views rather than the raw values, and shows them unchanged.
                Intent intent = new Intent(this, DrawcashSuccessAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("money", drawcashMoneyText.getText().toString());
                bundle.putString("balance", balanceText.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onFail(int flag, JSONObject data) {
        super.onFail(flag, data);
        // A failure of either request shows the server's errmsg; the SMS countdown keeps running
        // either way.
        AndroidUtils.Toast(this, data.optString("errmsg"));
    }

    @Override
    public void onNetError(int flag, String error) {
        super.onNetError(flag, error);
        AndroidUtils.Toast(this, error);
    }

    /**
     * 提交提现
     * method (提现类型)
     * bankid (提现账户ID)
     * money (金额)
     * paypwd (交易密码)
     * smscode (手机验证码)
     *
     * @param needSmsCode 是否提交手机验证码
     */
    private void drawcashApply(boolean needSmsCode) {
        // Builds the form for /user/drawcash/apply from the intent's method and money plus the
        // default bank's id; smscode is added only when the code field was shown.
        String payPwd = dealPwdEdit.getText().toString();
        String smscode = authcodeText.getText().toString();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", method);
        params.put("money", money);
        params.put("paypwd", payPwd);
        params.put("bankid", defBankModel.getId());
        if (needSmsCode) {
            params.put("smscode", smscode);
        }
        httpClient.doPost(HTTP_DRAWCASH, "/user/drawcash/apply", params);
    }

    private void smsAuthCode() {
        timer = new Timer();

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's thread, so the value is posted to timerHandler instead
                // of touching the button here; arg1 takes the value before the decrement, so the
                // ticks carry 60, 59, down to 0.
                Message message = new Message();
                message.what = 1;
                message.arg1 = smsCodeTime--;
                timerHandler.sendMessage(message);
            }
        };

        // The task runs at once and then every 1000 ms; the button stays disabled so no new
        // request can be made until a tick carrying 0 arrives, about 60 seconds later.
        timer.schedule(timerTask, 0, 1000);
        getAuthCodeBtn.setClickable(false);
        getAuthCodeBtn.setEnabled(false);

        getSmsCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown ticks when the screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int currentTime = msg.arg1;
                    // Positive counts show "Ns后重试" (retry after N seconds); at 0 the timer stops,
                    // the count resets to 60, and the button is re-enabled with its original
                    // label.
                    if (currentTime > 0) {
                        getAuthCodeBtn.setText(currentTime + "s后重试");
                    } else if (currentTime == 0) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        smsCodeTime = 60;

                        getAuthCodeBtn.setEnabled(true);
                        getAuthCodeBtn.setClickable(true);
                        getAuthCodeBtn.setText("获取验证码");
                    }
                    break;
            }
        }
    };

    /**
     * 发送短信验证码
     * type(类型:drawcash=提现)
     * retry(重试次数,从1开始)
     */
    private void getSmsCode() {
        // type is fixed to drawcash, and the withdrawal money is sent along with the retry count.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "drawcash");
        params.put("retry", retry + "");
        params.put("money", money);

        httpClient.doPost(HTTP_DRAWCASH_SMS, "/send/smscode", params);
    }
}
