/*
 * Collects the login password, an optional old pay password and a new pay password entered twice,
 * then posts them to the pay-password edit endpoint. Every watcher recomputes the modify button's
 * enabled state from all the fields the current layout requires. On click, editPayPwd repeats that
 * required-field check and builds a request with the same four keys in both modes. A link opens
 * FindPayPwAct to recover the pay password. Results arrive in onSuccess, onFail and onNetError,
 * keyed by the request code; success shows msg and closes the screen.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.login.FindPayPwAct;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for changing the payment password. The old pay password field is shown only when the
 * stored "paypwd" flag is "1". That visibility decides which fields the button requires and whether
 * an old pay password is sent.
 */
public class ModifyPayPwdAct extends BaseFragmentActivity implements View.OnClickListener
{
    /** 修改支付密码 */
    private final int HTTP_EDIT_PAY_PWD = 3131;

    /**登录密码*/
    private EditText oldLoginPwdText;
    /** 原支付密码输入框 */
    private EditText oldPayPwdText;
    /** 新支付密码输入框 */
    private EditText newPayPwdText;
    /** 确认新支付密码输入框 */
    private EditText confirmNewPwdText;
    /** 找回支付密码 */
    private TextView findPayPwdText;
    /** 修改支付密码按钮 */
    private Button modifyBtn;

    /** HTTP client */
    private CustomHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pwd);
        // Created before initView so it is ready before any click can reach editPayPwd.
        httpClient = new CustomHttpClient(this, this);
        initView();
    }

    private void initView()
    {
        //标题
        TextView title = (TextView) findViewById(R.id.nav_main_title);
        title.setText("修改支付密码");
        RelativeLayout backMain = (RelativeLayout) findViewById(R.id.nav_left_layout);
        backMain.setClickable(true);
        ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
        backImg.setVisibility(View.VISIBLE);
        backMain.setOnClickListener(this);

        oldLoginPwdText = (EditText) findViewById(R.id.modify_pay_pwd_login_pwd);
        oldPayPwdText = (EditText) findViewById(R.id.modify_pay_pwd_old_pay_pwd);
        newPayPwdText = (EditText) findViewById(R.id.modify_pay_pwd_new_pay_pwd);
        confirmNewPwdText = (EditText) findViewById(R.id.modify_pay_pwd_confirm_new_pay_pwd);
        modifyBtn = (Button) findViewById(R.id.modify_pay_pwd_modify_btn);
        findPayPwdText = (TextView) findViewById(R.id.modify_pay_pwd_find_pay_pwd);

        // The stored flag is read only once, here. Because of "1".equals, a null or any other
        // value hides the field, and the visibility set here is the mode that every later check
        // reads.
        if("1".equals(AndroidUtils.getStringByKey(this, "paypwd")))
        {
            oldPayPwdText.setVisibility(View.VISIBLE);
        }
        else
        {
            // GONE removes the field from the layout; the watchers and editPayPwd then leave the
            // old pay password out of their required fields.
            oldPayPwdText.setVisibility(View.GONE);
        }
        modifyBtn.setOnClickListener(this);
        // The recovery link shares the same onClick dispatcher as the back area and the modify
        // button.
        findPayPwdText.setOnClickListener(this);

        //对登录密码进行监听： 控制确认按钮
        oldLoginPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Visibility picks the rule. Visible: login, old pay, new and confirm must all be
                // non-empty. Hidden: only login, new and confirm. For example, with the flag "1"
                // and login "a", new "b", confirm "b" but old pay empty, the button stays
                // disabled.
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // s is the login text before the edit; onTextChanged runs next with the new text,
                // so the final state follows the edited value.
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //对原支付密码进行监听： 控制确认按钮
        oldPayPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This watcher does not branch on visibility. It always requires its own text plus
                // the login, new and confirm fields, which matches the visible mode, the only one
                // in which the field appears.
                if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                {
                    modifyBtn.setEnabled(true);
                }
                else
                {
                    modifyBtn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                {
                    modifyBtn.setEnabled(true);
                }
                else
                {
                    modifyBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //对新支付密码进行监听：控制确认按钮
        newPayPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // s is the new pay password here, so the remaining required fields are old pay
                // (only when visible), login and confirm.
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(confirmNewPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //对确认新支付密码进行监听：控制确认按钮
        confirmNewPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                // s is the confirmation here; the other required fields are old pay (only when
                // visible), login and new.
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                if(oldPayPwdText.getVisibility() == View.VISIBLE)
                {
                    // Pre-edit text again; the onTextChanged call that follows settles the button
                    // state.
                    if(s.length() > 0 && !Utility.isEmpty(oldPayPwdText.getText().toString()) && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
                else
                {
                    if(s.length() > 0 && !Utility.isEmpty(oldLoginPwdText.getText().toString()) && !Utility.isEmpty(newPayPwdText.getText().toString()))
                    {
                        modifyBtn.setEnabled(true);
                    }
                    else
                    {
                        modifyBtn.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // A single dispatcher handles all three clickable views by id; any other id is ignored.
        switch(v.getId())
        {
            case R.id.nav_left_layout:
                finish();
                break;

            // 修改支付密码
            case R.id.modify_pay_pwd_modify_btn:
                editPayPwd();
                break;

            //找回支付密码
            case R.id.modify_pay_pwd_find_pay_pwd:
                // Starts the recovery screen without finishing this one, so going back returns to
                // this form.
                Intent intent = new Intent(ModifyPayPwdAct.this, FindPayPwAct.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void editPayPwd()
    {
        //登录密码
        String originalPwd = oldLoginPwdText.getText().toString();
        // Read even when the field is hidden; it is used only in the visible branch below.
        String originalPayPwd = oldPayPwdText.getText().toString();
        String newPwd = newPayPwdText.getText().toString();
        String confirmPwd = confirmNewPwdText.getText().toString();
        // Uses the same visibility test as the watchers, so the click-time check demands exactly
        // the fields that enabled the button.
        if(oldPayPwdText.getVisibility() == View.VISIBLE)
        {
            // All four must be non-empty; any empty field shows a toast and returns before a
            // request is built.
            if(Utility.isEmpty(originalPwd) || Utility.isEmpty(originalPayPwd) || Utility.isEmpty(newPwd) || Utility.isEmpty(confirmPwd))
            {
                AndroidUtils.Toast(this, "所有信息都不能为空！");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            // The login password and the old pay password are sent under different keys:
            // login_password and password.
            params.put("login_password", originalPwd);
            params.put("password", originalPayPwd);
            params.put("newpassword", newPwd);
            params.put("newpassword2", confirmPwd);

            httpClient.doPost(HTTP_EDIT_PAY_PWD, "/user/password/edit/pay", params);
        }
        else
        {
            // In hidden mode only three fields are checked, matching the watchers' three-field
            // rule.
            if(Utility.isEmpty(originalPwd) || Utility.isEmpty(newPwd) || Utility.isEmpty(confirmPwd))
            {
                AndroidUtils.Toast(this, "所有信息不能为空！");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("login_password", originalPwd);
            // The password key is still included, with an empty value, so the request carries the
            // same four keys in both modes.
            params.put("password", "");
            params.put("newpassword", newPwd);
            // New and confirm are sent as typed; this screen does not compare them locally before
            // posting.
            params.put("newpassword2", confirmPwd);
            httpClient.doPost(HTTP_EDIT_PAY_PWD, "/user/password/edit/pay", params);
        }

    }

    @Override
    public void onSuccess(int flag, JSONObject data)
    {
        super.onSuccess(flag, data);

        switch(flag)
        {
            case HTTP_EDIT_PAY_PWD:
                // A missing "msg" gives an empty toast, but the screen still closes; no broadcast
                // is sent from this screen.
                AndroidUtils.Toast(this, data.optString("msg"));
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFail(int flag, JSONObject data)
    {
        super.onFail(flag, data);
        // Only failures of the pay-password request show "errmsg"; other flags do nothing beyond
        // the base handling.
        switch(flag)
        {
            case HTTP_EDIT_PAY_PWD:
                AndroidUtils.Toast(this, data.optString("errmsg"));
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetError(int flag, String error)
    {
        super.onNetError(flag, error);
        // Any network error is shown as given, whatever its flag, and the form stays open.
        AndroidUtils.Toast(this, error);
    }

}
