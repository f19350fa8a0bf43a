/*
 * Withdrawal step one: on creation it posts the info request, and a successful reply stores the
 * parsed model and fills the default-card views and the available amount. Typing an amount enables
 * the next-step button. Pressing it posts the amount to the apply-info endpoint, or resends the
 * info request if no model has arrived yet. A successful apply-info reply starts Drawcash2Act with
 * the apply info, method "0", the typed amount and the default card. The flag passed with each
 * post picks the branch in onSuccess; failures and network errors are shown as toasts.
 */
package com.quarebex.jinmi.ui.activity.drawcash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.DrawcashInfoModel;
import com.quarebex.jinmi.model.drawcashRecord.ApplyInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提现：显示默认银行卡并输入提现金额
 */
public class Drawcash1Act extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Request flags echoed back to the response callbacks to tell the two requests apart; the two
	 * values must stay distinct.
	 */
	private final int HTTP_DRAWCASH_INFO = 3111;
	private final int HTTP_DRAWCASH_APPLY_INFO = 3112;

	private CustomHttpClient httpClient;

	private TextView titleText, drawcashRecordText, bankNameText, cardNumText,
			enableDrawcashMoneyText, maxDrawcashMoney;

	private EditText drawcashMoneyEdit;

	private ImageView bankLogo;

	private LinearLayout bindBankLayout;

	private Button nextStepBtn;

	private RelativeLayout rightLayout;

	/**
	 * Null until the info request succeeds; the max button and the next-step button both check it
	 * before use.
	 */
	private DrawcashInfoModel drawcashInfoModel;

	/**
	 * Set from the apply-info response and handed to the next screen as a Serializable extra.
	 */
	private ApplyInfoModel applyInfoModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawcash1);

		// The activity is both the context and the response listener, so replies arrive in the
		// onSuccess, onFail and onNetError overrides below.
		httpClient = new CustomHttpClient(this, this);

		// Views are looked up before the request is sent, so the response handler finds them
		// assigned.
		initView();
		getDrawcashInfo();

	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.nav_main_title);
		rightLayout = (RelativeLayout) findViewById(R.id.nav_right_layout);
		drawcashRecordText = (TextView) findViewById(R.id.nav_right_title);

		bindBankLayout = (LinearLayout) findViewById(R.id.drawcash1_bind_bank_layout);

		bankLogo = (ImageView) findViewById(R.id.drawcash1_bank_logo);

		cardNumText = (TextView) findViewById(R.id.drawcash1_bank_card_num);

		bankNameText = (TextView) findViewById(R.id.drawcash1_bank_name);

		enableDrawcashMoneyText = (TextView) findViewById(R.id.drawcash1_drawcash_enable_money);

		drawcashMoneyEdit = (EditText) findViewById(R.id.drawcash1_drawcash_money);

		maxDrawcashMoney = (TextView) findViewById(R.id.drawcash1_max);

		nextStepBtn = (Button) findViewById(R.id.drawcash1_next_step_btn);

		titleText.setText("提现");

		drawcashRecordText.setVisibility(View.VISIBLE);
		drawcashRecordText.setText("提现记录");
		drawcashRecordText.setTextColor(getResources().getColor(
				R.color.blue_text_color));
		rightLayout.setOnClickListener(this);
		maxDrawcashMoney.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
		backImg.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The button is enabled whenever the field holds any text, even a lone dot or space, and
		// disabled when it is empty.
		drawcashMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0) {
					nextStepBtn.setEnabled(true);
				} else {
					nextStepBtn.setEnabled(false);
				}

			}

			// Checks the text as it was before the edit, so on its own it lags one change behind;
			// onTextChanged runs next with the new text and settles the state.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.length() > 0) {
					nextStepBtn.setEnabled(true);
				} else {
					nextStepBtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void getDrawcashInfo() {
		// Sends no parameters; the reply comes back to onSuccess under HTTP_DRAWCASH_INFO, where
		// it is parsed and shown.
		httpClient.doPost(HTTP_DRAWCASH_INFO, "/user/drawcash/info", null);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 全部提现
		case R.id.drawcash1_max:
			// Fills the field with the user's withdrawable amount; the press does nothing until
			// the info reply has been parsed.
			if (drawcashInfoModel != null) {
				drawcashMoneyEdit.setText(drawcashInfoModel.getUser()
						.getOkdraw());
			}
			break;
		// 下一步
		case R.id.drawcash1_next_step_btn:
			// The next step needs the default card from the info request, which is sent again
			// until it has loaded.
			if (drawcashInfoModel == null) {
				getDrawcashInfo();
				break;
			}
			getDrawcashApplyInfo();
			break;
		// Opens the withdrawal record list from the title bar's right-hand item.
		case R.id.nav_right_layout:
			intent = new Intent(this, DrawcashRecordAct.class);
			startActivity(intent);
			break;
		}
	}

	private void getDrawcashApplyInfo() {
		// Only emptiness is checked here, through Utility.isEmpty; any other text is sent
		// unchanged as the "money" field.
		String money = drawcashMoneyEdit.getText().toString();

		if (!Utility.isEmpty(money)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("money", money);
			httpClient.doPost(HTTP_DRAWCASH_APPLY_INFO,
					"/user/drawcash/applyinfo", map);
		} else {
			AndroidUtils.Toast(this, "提现金额不能为空");
		}
	}

	@Override
	public void onSuccess(int flag, JSONObject response) {
		super.onSuccess(flag, response);
		switch (flag) {
		case HTTP_DRAWCASH_INFO:
			// The payload sits under "data"; it is turned back into a string so fastjson can map
			// it onto the model.
			drawcashInfoModel = JSON.parseObject(response.optJSONObject("data")
					.toString(), DrawcashInfoModel.class);
			notifyUI(drawcashInfoModel);
			break;

		case HTTP_DRAWCASH_APPLY_INFO:
			applyInfoModel = JSON.parseObject(response.optJSONObject("data")
					.toString(), ApplyInfoModel.class);
			// drawcashInfoModel is non-null here because onClick sends the apply request only
			// after the info reply has loaded.
			Intent intent = new Intent(this, Drawcash2Act.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("applyinfo", applyInfoModel);
			bundle.putString("method", "0");
			// The amount is read from the field again when the reply arrives, not kept from when
			// the request was sent.
			bundle.putString("money", drawcashMoneyEdit.getText().toString());
			bundle.putSerializable("defBankinfo", drawcashInfoModel.getDefbank());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}
	
	private void notifyUI(DrawcashInfoModel drawcashInfo) {
		// The bank code is used as a drawable name in com.quarebex.jinmi; getIdentifier returns 0
		// when none matches, which leaves no background.
		int logoId = this.getResources().getIdentifier(
				drawcashInfo.getDefbank().getCode(), "drawable",
				"com.quarebex.jinmi");
		bankLogo.setBackgroundResource(logoId);
		bankNameText.setText(drawcashInfo.getDefbank().getBank());
		cardNumText.setText(drawcashInfo.getDefbank().getCard());
		// Shows the withdrawable amount through Utility.formatMoney, while the max button copies
		// the raw value into the field.
		enableDrawcashMoneyText.setText(Utility.formatMoney(drawcashInfo
				.getUser().getOkdraw()));
	}

	@Override
	public void onFail(int flag, JSONObject response) {
		super.onFail(flag, response);
		// Shows the server's errmsg for either request; the flag is not consulted.
		AndroidUtils.Toast(this, response.optString("errmsg"));
	}

	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		// Network errors from either request are shown as the given error text.
		AndroidUtils.Toast(this, error);
	}
}
