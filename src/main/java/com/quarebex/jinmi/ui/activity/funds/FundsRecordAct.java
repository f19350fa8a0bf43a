/*
 * A screen that lists the user's fund records page by page and shows their total assets, available
 * balance and principal awaiting collection in a list header. Each load posts a page number to
 * "/user/funds/record" with a flag, and the flag tells the response callbacks whether to replace
 * the list or append to it. The page info from the last response decides whether a pull-up asks
 * for the next page or only shows a toast. A top-right button leads to withdrawal, first through
 * bank-card binding if no card is recorded.
 */
package com.quarebex.jinmi.ui.activity.funds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.PageModel;
import com.quarebex.jinmi.model.fundRecord.FundsModel;
import com.quarebex.jinmi.model.fundRecord.FundsRecordModel;
import com.quarebex.jinmi.model.fundRecord.UserFundInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.drawcash.Drawcash1Act;
import com.quarebex.jinmi.ui.activity.login.BindBankAct;
import com.quarebex.jinmi.ui.activity.myProf.TenderDetailAct;
import com.quarebex.jinmi.ui.adapter.FundsAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase.OnRefreshListener2;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FundsRecordAct extends BaseFragmentActivity implements OnRefreshListener2<ListView>,OnClickListener,OnItemClickListener{
	private PullToRefreshListView pullToRefreshListView;
	private ListView fundsRecordListView;
	private CustomHttpClient httpClient;
	private TextView titleText;
	private TextView drawcashText;//提现
	private TextView totalAmountText;//总资产
	private TextView amountText;//可用余额
	private TextView waitAmountText;//代收本金
	private RelativeLayout rightLayout;//提现
	/**
	 * Request flags, echoed back to onSuccess, onFail and onNetError, where they separate a full
	 * reload (321) from a next-page append (322).
	 */
	private final int HTTP_FUND_RECORD_REFRESH = 321;
	private final int HTTP_FUND_RECORD_MORE = 322;
	/**
	 * The page last requested; reset to 1 on pull-down and advanced from pageModel on pull-up.
	 */
	private int currentPage=1;
	
	private List<FundsRecordModel> fundsList;
	private FundsAdapter fundsAdapter;
	private FundsModel fundsModel;
	/**
	 * Null until the first successful response, which is how onPullUpToRefresh knows whether
	 * paging info exists yet.
	 */
	private PageModel pageModel;
	private UserFundInfoModel userFundInfoModel;
	
	private View headerView;
	private View noDataView;
	private final int BIND_CARD_REQUESTCODE=21;//绑定银行卡
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funds_record);
		httpClient = new CustomHttpClient(this, FundsRecordAct.this);
		initView();
		getFundRecords(currentPage,HTTP_FUND_RECORD_REFRESH);
	}
	/**
	 * The page goes into the "p" parameter as a decimal string, for example 2 becomes "2".
	 */
	private void getFundRecords(int currentPage,int flag){
		HashMap<String , String> params = new HashMap<String, String>();
		params.put("p", currentPage+"");
		httpClient.doPost(flag, "/user/funds/record", params);
	}
	private void initView(){
		titleText = (TextView) findViewById(R.id.nav_main_title);
		rightLayout = (RelativeLayout) findViewById(R.id.nav_right_layout);
		drawcashText = (TextView) findViewById(R.id.nav_right_title);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.funds_record_listview);
		// The header is added to the list in this method, before onSuccess first calls setAdapter;
		// ListView requires that order on older Android versions.
		headerView = LayoutInflater.from(this).inflate(R.layout.funds_record_header, null);
		totalAmountText = (TextView) headerView.findViewById(R.id.funds_record_header_total_assets);
		amountText = (TextView) headerView.findViewById(R.id.funds_record_amount_balance);
		waitAmountText = (TextView) headerView.findViewById(R.id.funds_record_wait_money);
		titleText.setText("资金记录");
		drawcashText.setVisibility(View.VISIBLE);
		drawcashText.setText("提现");
		drawcashText.setTextColor(getResources().getColor(R.color.blue_text_color));
		fundsRecordListView = pullToRefreshListView.getRefreshableView();
		noDataView=findViewById(R.id.funds_record_no_data_layout);
		
		// This header takes a row position in the list, so onItemClick must offset by it.
		fundsRecordListView.addHeaderView(headerView);
		pullToRefreshListView.setOnRefreshListener(this);
		rightLayout.setOnClickListener(this);
		
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView backImg = (ImageView)findViewById(R.id.nav_left_img);
		backImg.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    finish();
            }
		});
		fundsRecordListView.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from the first page, and the REFRESH flag makes onSuccess
		// discard the old list and adapter.
		currentPage=1;
		getFundRecords(currentPage,HTTP_FUND_RECORD_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Without page info no response has succeeded yet, so the current page is requested again
		// as a full refresh instead of an append.
		if(pageModel!=null){
			// If the current page equals the last page, nothing is requested; for example now=3,
			// total=3 only shows the toast, while now=2, total=3 loads page getNext().
			if(pageModel.getNow()==pageModel.getTotal()){
				Message message = new Message();
				message.obj = "被你看完了";
				// The refresh indicator is ended in mHandler's handleMessage after 500 ms, not
				// here.
				mHandler.sendMessageDelayed(message, 500);
			}else{
				currentPage = pageModel.getNext();
				getFundRecords(currentPage,HTTP_FUND_RECORD_MORE);
			}
		}else{
			getFundRecords(currentPage,HTTP_FUND_RECORD_REFRESH);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_right_layout:
			// A stored "auth_bankcard" other than "0" counts as having a card and goes straight to
			// withdrawal. "0" opens card binding with a result request.
			if(!(AndroidUtils.getStringByKey(this, "auth_bankcard")).equals("0")){
                Intent intent = new Intent(this, Drawcash1Act.class);
                    startActivity(intent);
            }else{
                Intent intent = new Intent(this, BindBankAct.class);
                intent.putExtra("flag", "drawcash");
                startActivityForResult(intent, BIND_CARD_REQUESTCODE);
            }
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Withdrawal opens after binding only when the binding screen returns RESULT_OK with this
    	// request code. A cancelled binding leaves the user here.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case BIND_CARD_REQUESTCODE://绑定银行卡
    			Logs.v("mickey", "FundsRecord--onActivityResult----");
    			Intent intent = new Intent(this, Drawcash1Act.class);
                    startActivity(intent);
    			break;
    		default:
    			break;
    		}
    	}
    }

	@Override
	public void onSuccess(int flag, JSONObject result) {
		super.onSuccess(flag, result);
		switch (flag) {
		case HTTP_FUND_RECORD_REFRESH:
			pullToRefreshListView.onRefreshComplete();
			// A refresh replaces the list, page info and adapter wholesale; the empty view shows
			// noDataView when the new list has no rows.
			fundsModel = JSON.parseObject(result.optJSONObject("data").toString(),FundsModel.class);
			Logs.v("mickey", "fundsModel="+fundsModel.toString());
			fundsList = fundsModel.getList();
			Logs.v("mickey", "fundsList==="+fundsList.toString());
			userFundInfoModel = fundsModel.getUser();
			pageModel = fundsModel.getPage();
			fundsAdapter = new FundsAdapter(this, fundsList);
			
			fundsRecordListView.setEmptyView(noDataView);  
			fundsRecordListView.setAdapter(fundsAdapter);
			notifyHeader(userFundInfoModel);
			break;
		case HTTP_FUND_RECORD_MORE:
			pullToRefreshListView.onRefreshComplete();
			FundsModel moreFundsModel = JSON.parseObject(result.optJSONObject("data").toString(),FundsModel.class);
			List<FundsRecordModel> moreFundRecordList = moreFundsModel.getList();
			userFundInfoModel = moreFundsModel.getUser();
			// Storing the new page info here is what lets the next pull-up ask for the page after
			// this one.
			pageModel = moreFundsModel.getPage();
			// Covers an append arriving before any refresh has built the list or adapter.
			if(fundsList==null){
				fundsList = new ArrayList<FundsRecordModel>();
			}
			fundsList.addAll(moreFundRecordList);
			if(fundsAdapter==null){
				fundsAdapter = new FundsAdapter(this, fundsList);
				fundsRecordListView.setAdapter(fundsAdapter);
			}
			fundsAdapter.notifyDataSetChanged();
			notifyHeader(userFundInfoModel);
			break;
		default:
			break;
		}
	}

	/**
	 * All three header amounts come from the most recent response, whether it was a refresh or an
	 * append.
	 */
	private void notifyHeader(UserFundInfoModel userFundInfoModel){
		totalAmountText.setText(Utility.formatMoney(userFundInfoModel.getTotal()));
		amountText.setText(Utility.formatMoney(userFundInfoModel.getAmount()));
		waitAmountText.setText(Utility.formatMoney(userFundInfoModel.getWait_repay()));
	}
	
	@Override
	public void onFail(int flag, JSONObject result) {
		super.onFail(flag, result);
		// Both request flags stop the pull indicator. The server's "errmsg" toast is shown for
		// every flag.
		switch (flag) {
		case HTTP_FUND_RECORD_REFRESH:
			pullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_FUND_RECORD_MORE:
			pullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		AndroidUtils.Toast(this, result.optString("errmsg"));
	}

	@Override
	public void onNetError(int flag, String msg) {
		super.onNetError(flag, msg);
		// Same handling as onFail, except the toast shows the network error text passed in.
		switch (flag) {
		case HTTP_FUND_RECORD_REFRESH:
			pullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_FUND_RECORD_MORE:
			pullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		AndroidUtils.Toast(this, msg);
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage can touch views; msg.obj must
	 * be a String.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AndroidUtils.Toast(FundsRecordAct.this, (String) msg.obj);
			pullToRefreshListView.onRefreshComplete();
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are rows ahead of the records, one of them the header added in
		// initView, so record i sits at position i+2. For example, position 2 maps to fundsList
		// index 0.
		if(position>1){
			// Only records with a non-empty tid other than "0" open a detail screen. Other records
			// ignore the tap.
			if(!Utility.isEmpty(fundsList.get(position-2).getTid())){
				if(!fundsList.get(position-2).getTid().equals("0")){
					Intent intent = new Intent(this, TenderDetailAct.class);
					intent.putExtra("funds", fundsList.get(position-2));
					intent.putExtra("flag", "funds");
					startActivity(intent);
				}
			}
		}
		
	}
}
