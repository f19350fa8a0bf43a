/*
 * Shows the user's investment records in three tabs (invested, repaying, completed), each a
 * pull-to-refresh list inside a ViewFlipper that a RadioGroup switches between. Each tab fetches
 * its data with a POST carrying a page number and a request flag. That flag comes back to
 * onSuccess, onFail or onNetError, which close the matching tab's pull indicator and, on success,
 * either rebuild the list for page 1 or append a later page. The latest parsed model for each tab
 * is kept in a field: while it is null, selecting the tab triggers a first load, and once set, its
 * page info decides what a pull-up requests. Only the invested tab loads in onCreate, and the
 * repaying tab also shows a header of totals filled from its page-1 response.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.myInvestRecord.InvestedModel;
import com.quarebex.jinmi.model.myInvestRecord.InvestedRecordModel;
import com.quarebex.jinmi.model.myInvestRecord.RepayingFundInfoModel;
import com.quarebex.jinmi.model.myInvestRecord.RepayingModel;
import com.quarebex.jinmi.model.myInvestRecord.RepayingRecordModel;
import com.quarebex.jinmi.model.myInvestRecord.ReturnModel;
import com.quarebex.jinmi.model.myInvestRecord.ReturnRecordModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.adapter.InvestedAdapter;
import com.quarebex.jinmi.ui.adapter.RepayingAdapter;
import com.quarebex.jinmi.ui.adapter.ReturnAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyInvestmentAct extends BaseFragmentActivity implements
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ViewFlipper viewFlipper;
	private RadioGroup topRG;
	private PullToRefreshListView investedPullToRefreshListView,
			repayingPullToRefreshListView,
			completedPullToRefreshListView;
	private ListView investedListView, repayingListView, completedListView;
	private CustomHttpClient httpClient;
	/**
	 * Each model field holds the last parsed response for its tab. It is null until the first
	 * success and is replaced by every later page, so getPage() always describes the most recently
	 * loaded page.
	 */
	private InvestedModel investedModel;//已投资
	private RepayingModel repayingModel;//回款中
	private ReturnModel returnModel;//已完结
	private TextView repayAmountText,waitInterestText,waitPriAndInText;
	/**
	 * These lists are the same objects handed to the adapters, so load-more responses append into
	 * them and notifyDataSetChanged picks up the new rows.
	 */
	private List<InvestedRecordModel> investedRecordList;
	private List<RepayingRecordModel> repayingRecordList;
	private List<ReturnRecordModel> returnRecordList;
	/**
	 * Shown by each ListView through setEmptyView when its adapter has no rows.
	 */
	private View noDataView1,noDataView2,noDataView3;
	/**
	 * Inflated here and added only to the repaying list, where it shifts every record row down by
	 * one extra position.
	 */
	private View repayHeaderView;
	private InvestedAdapter investedAdapter;
	private RepayingAdapter repayingAdapter;
	
	
	private ReturnAdapter returnAdapter;
	// 已投资
	private final int HTTP_INVESTED_REFRESH = 0x14b;// p为1， 331
	private final int HTTP_INVESTED_MORE = 0x14c;// p为大于1， 332

	// 回款中
	private final int HTTP_REPAYING_REFRESH = 0x14d;// p为1， 333
	private final int HTTP_REPAYING_MORE = 0x14e;// p为大于1， 334

	// 已完结
	private final int HTTP_COMPLETED_REFRESH = 0x14f;// p为1， 335
	private final int HTTP_COMPLETED_MORE = 0x150;// p为大于1， 336
	/**
	 * Index of the flipper child last shown. It starts at 0 because the invested tab is the one
	 * loaded and displayed first.
	 */
	private int lastTabPos = 0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinvest);
		// The activity is passed twice, and its overridden onSuccess, onFail and onNetError
		// receive the flag given to each doPost call.
		httpClient = new CustomHttpClient(this, this);
		initView();
	}
	/**
	 * Picks the slide direction by comparing the new tab index with the previous one. For example,
	 * going from 0 to 2 uses enter_left_in and exit_right_out, and going from 2 to 1 uses the
	 * right-in and left-out pair. If the index is unchanged, neither branch runs and the
	 * animations set last time stay in place.
	 */
	private void setViewFlipperAnimation(int currentPos) {
		if (currentPos > lastTabPos) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.enter_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.exit_right_out));
		} else if (currentPos < lastTabPos) {
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.enter_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.exit_left_out));
		}
		lastTabPos = currentPos;
	}
	private void initView() {
		((TextView) findViewById(R.id.nav_main_title)).setText("购买记录");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		((ImageView)findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
		// Inflated without a parent, so the layout's root parameters are applied only when the
		// ListView adopts it as a header.
		repayHeaderView = LayoutInflater.from(this).inflate(R.layout.repaying_headview_layout, null);
		 repayAmountText = (TextView)repayHeaderView.findViewById(R.id.my_invest_wait_amount);
		 waitInterestText = (TextView)repayHeaderView.findViewById(R.id.my_invest_wait_interest);
		 waitPriAndInText = (TextView)repayHeaderView.findViewById(R.id.my_invest_wait_principal);
		 noDataView1  = findViewById(R.id.myinvest_invested_record_no_data_layout);
		 noDataView2  = findViewById(R.id.myinvest_repaying_record_no_data_layout);
		 noDataView3  = findViewById(R.id.myinvest_completed_record_no_data_layout);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		topRG = (RadioGroup) findViewById(R.id.myinvest_rg);
		viewFlipper = (ViewFlipper) findViewById(R.id.my_invest_record_list_viewflipper);

		investedPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myinvest_invested_list);
		repayingPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myinvest_repaying_list);
		completedPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.myinvest_completed_list);

		investedListView = investedPullToRefreshListView.getRefreshableView();
		repayingListView = repayingPullToRefreshListView.getRefreshableView();
		completedListView = completedPullToRefreshListView.getRefreshableView();
		
		// The header is added before any adapter is set on this list, which older ListView
		// versions require for addHeaderView to work.
		repayingListView.addHeaderView(repayHeaderView);

		topRG.setOnCheckedChangeListener(this);

		// Ids are assigned to the inner ListViews so that onItemClick, shared by all three lists,
		// can tell them apart. Pull callbacks instead use the outer PullToRefreshListView ids from
		// the layout.
		investedListView.setId(0x1111);
		repayingListView.setId(0x1112);
		completedListView.setId(0x1113);

		// Only the first tab loads eagerly. The other two load lazily from onCheckedChanged.
		getInvestedList(1, HTTP_INVESTED_REFRESH);
		investedPullToRefreshListView.setOnRefreshListener(this);
		repayingPullToRefreshListView.setOnRefreshListener(this);
		completedPullToRefreshListView.setOnRefreshListener(this);

		investedListView.setOnItemClickListener(this);
		repayingListView.setOnItemClickListener(this);
		completedListView.setOnItemClickListener(this);

	}

	/**
	 * The invested request asks for 10 records per page, while the repaying and return requests
	 * send only the page number.
	 */
	private void getInvestedList(int page, int flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", page + "");
		params.put("size", "10");
		httpClient.doPost(flag, "/user/invest/loan", params);
	}

	private void getRepayingList(int page, int flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", page + "");
		httpClient.doPost(flag, "/user/invest/repay", params);
	}

	private void getReturnList(int page, int flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", page + "");
		httpClient.doPost(flag, "/user/invest/return", params);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// All three tabs open the same detail screen, and the "flag" string tells it which record
		// type the serialized "details" object holds.
		Intent intent = new Intent(this,TenderDetailAct.class);
		Bundle bundle = new Bundle();
		switch (parent.getId()) {
		case 0x1111:
			bundle.putString("flag", "invested");
			// The code treats list position 1 as the first invested record, so position 3 maps to
			// index 2.
			bundle.putSerializable("details", investedRecordList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case 0x1112:
			// The repaying list has repayHeaderView as an extra row, so records start at position
			// 2. Clicks at positions 0 and 1 are ignored, and position 2 opens index 0.
			if(position>1){
				bundle.putString("flag", "repaying");
				bundle.putSerializable("details", repayingRecordList.get(position - 2));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 0x1113:
			bundle.putString("flag", "return");
			bundle.putSerializable("details", returnRecordList.get(position - 1));
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.myinvest_invested_btn:
			Logs.v("mickey", "--------------");
			setViewFlipperAnimation(0);
			viewFlipper.setDisplayedChild(0);
			// A tab whose model is still null has never loaded successfully, so selecting it
			// requests page 1. Otherwise the already loaded list is shown unchanged.
			if (investedModel == null) {
				getInvestedList(1, HTTP_INVESTED_REFRESH);
			}
			break;
		case R.id.myinvest_repaying_btn:
			setViewFlipperAnimation(1);
			viewFlipper.setDisplayedChild(1);
			if (repayingModel == null) {
				getRepayingList(1, HTTP_REPAYING_REFRESH);
			}
			break;
		case R.id.myinvest_finished_btn:
			setViewFlipperAnimation(2);
			viewFlipper.setDisplayedChild(2);
			if (returnModel == null) {
				getReturnList(1, HTTP_COMPLETED_REFRESH);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch (flag) {
		case HTTP_INVESTED_REFRESH:
			// The pull indicator is closed first for every flag, whether this was a pull-down, a
			// pull-up or the initial load.
			investedPullToRefreshListView.onRefreshComplete();
			investedModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), InvestedModel.class);
			// A refresh replaces the record list and builds a new adapter around it, discarding
			// any pages appended earlier.
			investedRecordList = investedModel.getList();
			Logs.v("mickey", "investedRecordList="+investedRecordList.toString());
			investedAdapter = new InvestedAdapter(this, investedRecordList);
			investedListView.setEmptyView(noDataView1);
			investedListView.setAdapter(investedAdapter);
			break;
		case HTTP_INVESTED_MORE:
			investedPullToRefreshListView.onRefreshComplete();
			investedModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), InvestedModel.class);
			// Appending needs investedRecordList and investedAdapter from an earlier refresh
			// response, since a MORE request is only sent once a model exists.
			List<InvestedRecordModel> moreList = investedModel.getList();
			investedRecordList.addAll(moreList);
			investedAdapter.notifyDataSetChanged();
			break;
		case HTTP_REPAYING_REFRESH:
			repayingPullToRefreshListView.onRefreshComplete();
			repayingModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), RepayingModel.class);
			repayingRecordList = repayingModel.getList();
			repayingAdapter = new RepayingAdapter(this, repayingRecordList);
			repayingListView.setEmptyView(noDataView2);
			repayingListView.setAdapter(repayingAdapter);
			// The totals header is updated only from page-1 responses. Load-more responses for
			// this tab leave it unchanged.
			notifyRepayingHeader(repayingModel.getCount());
			break;
		case HTTP_REPAYING_MORE:
			repayingPullToRefreshListView.onRefreshComplete();
			repayingModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), RepayingModel.class);
			List<RepayingRecordModel> moreRepayingList = repayingModel.getList();
			repayingRecordList.addAll(moreRepayingList);
			repayingAdapter.notifyDataSetChanged();
			break;
		case HTTP_COMPLETED_REFRESH:
			completedPullToRefreshListView.onRefreshComplete();
			returnModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), ReturnModel.class);
			returnRecordList = returnModel.getList();
			returnAdapter = new ReturnAdapter(this, returnRecordList);
			completedListView.setEmptyView(noDataView3);
			completedListView.setAdapter(returnAdapter);
			break;
		case HTTP_COMPLETED_MORE:
			completedPullToRefreshListView.onRefreshComplete();
			returnModel = JSON.parseObject(data.optJSONObject("data")
					.toString(), ReturnModel.class);
			List<ReturnRecordModel> moreReturnList = returnModel.getList();
			returnRecordList.addAll(moreReturnList);
			returnAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Writes the three remaining amounts (amount, interest and the combined money value) into the
	 * repaying header's text views, each passed through Utility.formatMoney.
	 */
	private void notifyRepayingHeader(RepayingFundInfoModel repayingFundInfo) {
		
		repayAmountText.setText(Utility.formatMoney(repayingFundInfo.getRemain_amount()));
		waitInterestText.setText(Utility.formatMoney(repayingFundInfo.getRemain_interest()));
		waitPriAndInText.setText(Utility.formatMoney(repayingFundInfo.getRemain_money()));
	}

	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		switch (flag) {
		case HTTP_INVESTED_REFRESH:
			investedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_INVESTED_MORE:
			investedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_REPAYING_REFRESH:
			repayingPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_REPAYING_MORE:
			repayingPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_COMPLETED_REFRESH:
			completedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_COMPLETED_MORE:
			completedPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		// The toast is shown for every flag, including ones not listed in the switch.
		AndroidUtils.Toast(this, data.optString("errmsg"));
	}

	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		switch (flag) {
		case HTTP_INVESTED_REFRESH:
			investedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_INVESTED_MORE:
			investedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_REPAYING_REFRESH:
			repayingPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_REPAYING_MORE:
			repayingPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_COMPLETED_REFRESH:
			completedPullToRefreshListView.onRefreshComplete();
			break;
		case HTTP_COMPLETED_MORE:
			completedPullToRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
		AndroidUtils.Toast(this, error);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// getId() here is the outer PullToRefreshListView's layout id, not the 0x111x id given to
		// the inner list. A pull-down always restarts the tab at page 1 with a REFRESH flag.
		switch (refreshView.getId()) {
		case R.id.myinvest_invested_list:
			getInvestedList(1, HTTP_INVESTED_REFRESH);
			break;
		case R.id.myinvest_repaying_list:
			getRepayingList(1, HTTP_REPAYING_REFRESH);
			break;
		case R.id.myinvest_completed_list:
			getReturnList(1, HTTP_COMPLETED_REFRESH);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (refreshView.getId()) {
		case R.id.myinvest_invested_list:
			// Relies on the model from the last successful response for this tab; without one the
			// first page is loaded. When the current page equals the total, no request is sent.
			// The pull is closed after 500 ms through mHandler with a toast instead.
			if (investedModel == null) {
				getInvestedList(1, HTTP_INVESTED_REFRESH);
			} else if (investedModel.getPage().getNow() == investedModel.getPage()
					.getTotal()) {
				Message msg = new Message();
				msg.what = HTTP_INVESTED_MORE;
				msg.obj = "被你看完了";
				mHandler.sendMessageDelayed(msg, 500);
			} else {
				getInvestedList(investedModel.getPage().getNext(),
						HTTP_INVESTED_MORE);
			}
			break;
		// This uses the same paging rule as the invested tab. For example, if the page info
		// reports now 2 and total 3, getNext() is requested with HTTP_REPAYING_MORE. If it reports
		// now 3 and total 3, only the delayed toast and indicator close happen.
		case R.id.myinvest_repaying_list:
			if (repayingModel == null) {
				getRepayingList(1, HTTP_REPAYING_REFRESH);
			} else if (repayingModel.getPage().getNow() == repayingModel.getPage()
					.getTotal()) {
				Message msg = new Message();
				msg.what = HTTP_REPAYING_MORE;
				msg.obj = "被你看完了";
				mHandler.sendMessageDelayed(msg, 500);
			} else {
				getRepayingList(repayingModel.getPage().getNext(),
						HTTP_REPAYING_MORE);
			}
			break;
		// This uses the same paging rule for the completed tab. A MORE response appends into
		// returnRecordList, so the earlier page-1 response must already have built that list.
		case R.id.myinvest_completed_list:
			if (returnModel == null) {
				getReturnList(1, HTTP_COMPLETED_REFRESH);
			} else if (returnModel.getPage().getNow() == returnModel.getPage()
					.getTotal()) {
				Message msg = new Message();
				msg.what = HTTP_COMPLETED_MORE;
				msg.obj = "被你看完了";
				mHandler.sendMessageDelayed(msg, 500);
			} else {
				getReturnList(returnModel.getPage().getNext(),
						HTTP_COMPLETED_MORE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Used only for the "nothing more to load" case. The delayed message lets the pull-up
	 * animation show briefly before onRefreshComplete closes it. The no-argument Handler runs
	 * handleMessage on the looper of the thread that constructs the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The toast is shown before the switch, so any message sent to this handler must carry
			// a String in obj.
			AndroidUtils.Toast(MyInvestmentAct.this, (String)msg.obj);
			switch (msg.what) {
			case HTTP_INVESTED_MORE:
				investedPullToRefreshListView.onRefreshComplete();
				break;
			case HTTP_REPAYING_MORE:
				repayingPullToRefreshListView.onRefreshComplete();
				break;
			case HTTP_COMPLETED_MORE:
				completedPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
}
