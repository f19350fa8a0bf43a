/*
 * Lists the user's bank cards, reloading them by a POST at creation, on every pull-to-refresh, and
 * when the edit screen returns RESULT_OK. The activity is both the caller and the callback target
 * of CustomHttpClient. onSuccess ends the pull indicator, parses data.list into cards and
 * data.needbranch into strings, stores the raw data.banklist JSON under "bank_list" and installs a
 * new adapter. gotoEditBank opens AddBankCardInfoAct for one card and waits for its result.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.BankInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.adapter.MybankListAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MybankAct extends BaseFragmentActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * Tag passed to doPost and matched in onSuccess to pick out the card list answer.
	 */
	private final int HTTP_BANK_CARD = 34;//我的银行卡
	/**
	 * Request code for the edit screen, matched in onActivityResult.
	 */
	private final int EDIT_BANK_REQUEST = 10;//编辑银行卡
	private CustomHttpClient httpClient;
	private List<BankInfoModel> bankList;
	/**
	 * Strings from the answer's needbranch array, handed to the adapter together with the cards.
	 */
	private List<String> needbranch;
	private MybankListAdapter mybankListAdapter;
	private PullToRefreshListView pullToRefreshListView; 
	private ListView bankCardListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybank);
		httpClient = new CustomHttpClient(this, this);
		initView();	
		// Loads once at creation, so the list fills without a pull.
		getBankCard();	
	}
	
	private void initView() {
		
		TextView mainTitle = (TextView) findViewById(R.id.nav_main_title);
		mainTitle.setText("我的银行卡");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView leftBtnImg = (ImageView) findViewById(R.id.nav_left_img);
		leftBtnImg.setVisibility(View.VISIBLE);
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myinvest_list);
		// The adapter goes on this inner ListView, while the wrapper handles the pull gesture.
		bankCardListView = pullToRefreshListView.getRefreshableView();
		
		pullToRefreshListView.setOnRefreshListener(this);
	}
	
	/**
	 * Public so code holding this activity can open the edit screen. The card travels in a Bundle
	 * under "bankInfo", which requires BankInfoModel to be Serializable.
	 */
	public void gotoEditBank(BankInfoModel bankInfoModel) {
		Intent intent = new Intent(MybankAct.this,AddBankCardInfoAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bankInfo", bankInfoModel);
		intent.putExtras(bundle);
		startActivityForResult(intent, EDIT_BANK_REQUEST);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled edit leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EDIT_BANK_REQUEST:
				getBankCard();
				break;

			default:
				break;
			}
		}
	}
	
	private void getBankCard() {
		HashMap<String, String> params = new HashMap<String, String>();
		httpClient.doPost(HTTP_BANK_CARD, "/user/drawcash/bank/info", params);
	}
	
	@Override
	public void onSuccess(int flag, JSONObject jsonObject) {
		super.onSuccess(flag, jsonObject);
		switch (flag) {
		case HTTP_BANK_CARD:
			// Ends the pull indicator before parsing, so it is dismissed even if a parse step
			// below throws.
			pullToRefreshListView.onRefreshComplete();
			// A missing data object or list array makes toString throw on null.
			bankList = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("list").toString(),BankInfoModel.class);
			Logs.v("mickey", "bankList＝"+bankList.toString());
			needbranch = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("needbranch").toString(),String.class);
			Logs.v("mickey", "needbranch="+needbranch.toString());
			for (int i = 0; i < needbranch.size(); i++) {
				Logs.v("mickey", "needbranch.get(i):"+needbranch.get(i));
			}
			// The raw banklist array is saved as text under "bank_list", separate from the card
			// list parsed above.
			String bankListStr = jsonObject.optJSONObject("data").optJSONArray("banklist").toString();
			Logs.v("mickey", "bankListStr＝"+bankListStr);
			AndroidUtils.saveStringByKey(MybankAct.this, "bank_list", bankListStr);
			// A new adapter is built for each answer, so the list shows only the latest cards.
			mybankListAdapter = new MybankListAdapter(MybankAct.this, bankList,needbranch);
			bankCardListView.setAdapter(mybankListAdapter);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFail(int flag, JSONObject jsonObject) {
		super.onFail(flag, jsonObject);
		// For any flag, ends the pull indicator and shows the server's errmsg.
		pullToRefreshListView.onRefreshComplete();
		AndroidUtils.Toast(this, jsonObject.optString("errmsg"));
	}
	
	@Override
	public void onNetError(int flag, String msg) {
		super.onNetError(flag, msg);
		pullToRefreshListView.onRefreshComplete();
		AndroidUtils.Toast(this, msg);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull repeats the same fetch used at creation.
		getBankCard();
	}

}
