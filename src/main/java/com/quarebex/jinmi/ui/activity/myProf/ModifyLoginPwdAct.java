/*
 * Lets the user change the login password by entering the old password, the new one and a
 * confirmation. A watcher on each field enables the modify button only while all three are
 * non-empty. A click runs modifyLoginPwd, which checks the values locally and then posts them
 * under request code 3121. Results are handled in onSuccess, onFail and onNetError: success shows
 * the server's msg, closes the screen and broadcasts "edit_login_pwd", while a failure only shows
 * a toast and leaves the screen open.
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
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyLoginPwdAct extends BaseFragmentActivity implements View.OnClickListener
{

    /** HTTP 修改登录密码 */
    private final int HTTP_MODIFY_LOGIN_PWD = 3121;


    /** 旧密码输入框 */
    private EditText oldPwdText;
    /** 新密码输入框 */
    private EditText newPwdText;
    /** 确认新密码 */
    private EditText confirmPwdText;
    /** 修改按钮 */
    private Button modifyBtn;

    /** HTTP客户端 */
    private CustomHttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_login_pwd);
        // Created before initView, so the client already exists when the modify button can first
        // call modifyLoginPwd; this activity is passed as both arguments.
        httpClient = new CustomHttpClient(this, this);

        initView();
    }

    /** 初始化页面 */
    private void initView()
    {
        //标题
        TextView title = (TextView) findViewById(R.id.nav_main_title);
        title.setText("修改登录密码");
        RelativeLayout backMain = (RelativeLayout) findViewById(R.id.nav_left_layout);
        // The back area is made clickable and routed to onClick, where its id closes the screen.
        backMain.setClickable(true);
        ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
        backImg.setVisibility(View.VISIBLE);
        backMain.setOnClickListener(this);

        oldPwdText = (EditText) findViewById(R.id.modify_login_pwd_old_pwd);
        newPwdText = (EditText) findViewById(R.id.modify_login_pwd_new_pwd);
        confirmPwdText = (EditText) findViewById(R.id.modify_login_pwd_confirm_new_pwd);
        modifyBtn = (Button) findViewById(R.id.modify_login_pwd_modify_btn);

        modifyBtn.setOnClickListener(this);

        //对旧密码输入框进行监听： 修改按钮 是否可以点击
        oldPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Here s is the old-password text after the edit, so this call sets the button's
                // final state; the other two fields are read live at this moment.
                if(s.length() > 0 && !Utility.isEmpty(newPwdText.getText().toString()) && !Utility.isEmpty(confirmPwdText.getText().toString()))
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
                // Here s is the text before the edit. Deleting the last character of "a" first
                // enables the button (s is "a") and then onTextChanged disables it (s is ""), so
                // the state ends up following the new text.
                if(s.length() > 0 && !Utility.isEmpty(newPwdText.getText().toString()) && !Utility.isEmpty(confirmPwdText.getText().toString()))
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
        //对新密码输入框进行监听： 修改按钮 是否可以点击
        newPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same rule seen from the new-password field: s is its new text, and the old and
                // confirm fields must also be non-empty.
                if(s.length() > 0 && !Utility.isEmpty(oldPwdText.getText().toString()) && !Utility.isEmpty(confirmPwdText.getText().toString()))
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
                if(s.length() > 0 && !Utility.isEmpty(oldPwdText.getText().toString()) && !Utility.isEmpty(confirmPwdText.getText().toString()))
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
        //对确认新密码输入框进行监听： 修改按钮 是否可以点击
        confirmPwdText.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same rule seen from the confirm field; the button is enabled only when all three
                // fields hold at least one character.
                if(s.length() > 0 && !Utility.isEmpty(oldPwdText.getText().toString()) && !Utility.isEmpty(newPwdText.getText().toString()))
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
                if(s.length() > 0 && !Utility.isEmpty(oldPwdText.getText().toString()) && !Utility.isEmpty(newPwdText.getText().toString()))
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
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view id, because this activity is the click listener for both the back
        // area and the modify button.
        switch(v.getId())
        {
            case R.id.nav_left_layout:
                finish();
                break;

            //修改登录密码
            case R.id.modify_login_pwd_modify_btn:
                modifyLoginPwd();
                break;

            default:
                break;
        }
    }

    /** 修改登录密码 */
    private void modifyLoginPwd()
    {
        String oldPwd = oldPwdText.getText().toString();
        String newLoginPwd = newPwdText.getText().toString();
        String confirmPwd = confirmPwdText.getText().toString();

        // The empty check comes first, so the mismatch toast can appear only when all three are
        // filled; either failure returns before any request is built.
        if(Utility.isEmpty(oldPwd) || Utility.isEmpty(newLoginPwd) || Utility.isEmpty(confirmPwd))
        {
            AndroidUtils.Toast(this, "所有信息不能为空");
            return;
        }
        else if(!newLoginPwd.equals(confirmPwd))
        {
            AndroidUtils.Toast(this, "两次输入的新密码不一致！");
            return;
        }

        // The confirmation is sent too, as newpassword2, even though it has already matched
        // newpassword locally.
        Map<String, String> params = new HashMap<String, String>();
        params.put("password", oldPwd);
        params.put("newpassword", newLoginPwd);
        params.put("newpassword2", confirmPwd);

        httpClient.doPost(HTTP_MODIFY_LOGIN_PWD, "/user/password/edit/login", params);
    }

    @Override
    public void onSuccess(int flag, JSONObject data)
    {
        super.onSuccess(flag, data);

        switch(flag)
        {
            case HTTP_MODIFY_LOGIN_PWD:
                // optString yields an empty string when "msg" is absent, so the toast may be
                // blank; finish still runs.
                AndroidUtils.Toast(this, data.optString("msg"));
                finish();
                // finish only schedules the activity to close, so this broadcast is still sent
                // from the same context right after it.
                sendBroadcast(new Intent("edit_login_pwd"));
                break;

            default:
                break;
        }
    }

    @Override
    public void onFail(int flag, JSONObject data)
    {
        // No switch on flag here, so any failure reported to this activity shows the server's
        // "errmsg" text.
        super.onFail(flag, data);

        AndroidUtils.Toast(this, data.optString("errmsg"));
    }

    @Override
    public void onNetError(int flag, String error)
    {
        super.onNetError(flag, error);

        // The network error text is shown as given and the screen stays open for a retry.
        AndroidUtils.Toast(this, error);
    }

}
