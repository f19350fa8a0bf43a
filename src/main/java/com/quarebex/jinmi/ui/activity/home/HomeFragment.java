/*
 * Runs the home tab: a banner pager that advances by itself, one recommended loan shown in a
 * second pager, and a buy button whose label and enabled state follow that loan's status. When the
 * fragment resumes with the host's current tab at 0, and on each pull-to-refresh, it posts the
 * banner and hot-list requests through CustomHttpClient. The answers come back to onSuccess,
 * onFail or onNetError, keyed by the HTTP_ constants. A logged-in tap on buy posts a bid-info
 * request, and its answer opens BidAct with the bid info and fields of the loan at
 * currentLoanIndex. A single-thread scheduler ticks every 3 seconds and hands each tick to a
 * Handler, which turns the banner page.
 */
package com.quarebex.jinmi.ui.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.BannerModel;
import com.quarebex.jinmi.model.BidInfoModel;
import com.quarebex.jinmi.model.LoanModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragment;
import com.quarebex.jinmi.ui.activity.loanList.BidAct;
import com.quarebex.jinmi.ui.activity.loanList.LoanDetailAct;
import com.quarebex.jinmi.ui.activity.login.RegistAct;
import com.quarebex.jinmi.ui.adapter.HomeBannerAdapter;
import com.quarebex.jinmi.ui.adapter.RecommentLoanAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshScrollView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener<ScrollView>
{

	private PullToRefreshScrollView pullToRefreshScrollView;

	private ViewPager bannerViewPager;
	private HomeBannerAdapter bannerAdapter;
	private List<BannerModel> bannerList;
	private ScheduledExecutorService scheduledExecutorService;

	private LinearLayout indicatorLayout;
	private ViewPager recommentViewPager;
	private LinearLayout webInfoLayout;
	private Button buyBtn;

	private RecommentLoanAdapter recommentLoanAdapter;
	private List<LoanModel> recommentLoanList;
	private CustomHttpClient httpClient;
	/**
	 * Request tags passed to doPost and matched by the switch in each callback.
	 */
	private static final int HTTP_BANNER = 11;
	private static final int HTTP_RECOMMENT_LOAN = 12;
	private static final int HTTP_BID_INFO = 13;
	private BidInfoModel bidInfoModel;
	/**
	 * Picks the loan used by the buy button, the detail screen and the bid-info answer;
	 * recommentLoanList holds at most one loan, at index 0.
	 */
	private int currentLoanIndex;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_home_layout, null);
		initView(contentView);
		return contentView;
	}

	/**
	 * The dialog is cancelable and centred, and its WebView has JavaScript enabled. Its window is
	 * 80% of the display width wide and as tall as the display width: a 1080-pixel-wide display
	 * gives 864 by 1080.
	 */
	private void showEventsDialog(String url)
	{
		View eventsView = LayoutInflater.from(getActivity()).inflate(R.layout.events_dialog_layout, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.PswDialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setContentView(eventsView);
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的80%
		// Height comes from the display width, not its height, so the box keeps a 0.8:1 shape on
		// any screen.
		lp.height = d.getWidth();

		dialogWindow.setAttributes(lp);
		dialog.setCancelable(true);
		dialog.show();

		WebView eventsWebView = (WebView) eventsView.findViewById(R.id.events_webview);
		ImageView closeEventBtn = (ImageView) eventsView.findViewById(R.id.events_dissmiss_btn);
		Button eventsBtn = (Button) eventsView.findViewById(R.id.events_btn);
		WebSettings eventsViewSettings = eventsWebView.getSettings();
		eventsViewSettings.setJavaScriptEnabled(true);
		eventsViewSettings.setPluginState(WebSettings.PluginState.ON);
		// An empty url loads the fixed portal page instead.
		if (!url.equals(""))
		{
			Logs.v("mickey", "url=" + url);
			eventsWebView.loadUrl(url);
		}
		else
		{
			eventsWebView.loadUrl("https://portal.example/");
		}
	}

	/**
	 * Creates httpClient with this fragment as the callback, so onResume, onRefresh and the buy
	 * button can only post requests after this has run.
	 */
	private void initView(View contentView)
	{
		httpClient = new CustomHttpClient(getActivity(), this);
		TextView title = (TextView) contentView.findViewById(R.id.nav_main_title);
		title.setText("金米理财");
		RelativeLayout noticeLayout = (RelativeLayout) contentView.findViewById(R.id.nav_right_layout);
		TextView noticeBtn = (TextView) contentView.findViewById(R.id.nav_right_title);
		noticeBtn.setVisibility(View.VISIBLE);
		noticeBtn.setText("公告");
		noticeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("flag", "notice");
				// The notice page address is the stored "base_url" value plus a fixed path.
				intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/notice");
				startActivity(intent);
			}
		});

		pullToRefreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.home_pull_to_refresh);
		bannerViewPager = (ViewPager) contentView.findViewById(R.id.home_banner_viewpager);
		indicatorLayout = (LinearLayout) contentView.findViewById(R.id.home_banner_indicator_layout);
		recommentViewPager = (ViewPager) contentView.findViewById(R.id.home_recomment_loan_viewpager);
		webInfoLayout = (LinearLayout) contentView.findViewById(R.id.home_web_info_layout);
		webInfoLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("WEBVIEW_URL", AndroidUtils.getStringByKey(getActivity(), "base_url") + "/mobile/pages/risk");
				startActivity(intent);
			}
		});
		buyBtn = (Button) contentView.findViewById(R.id.home_buy);
		buyBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Before the hot list has arrived, or when it came back empty, a tap does nothing.
				if (recommentLoanList != null && recommentLoanList.size() != 0)
				{
					// The stored loginState flag decides between a bid-info request and the
					// registration screen, which is opened with flag "bid".
					if (AndroidUtils.getBooleanByKey(getActivity(), "loginState"))
					{
						String lid = recommentLoanList.get(currentLoanIndex).getLid();
						getBidInfo(lid);
					}
					else
					{
						Intent intent = new Intent(getActivity(), RegistAct.class);
						intent.putExtra("flag", "bid");
						startActivity(intent);
					}
				}
			}
		});
		pullToRefreshScrollView.setOnRefreshListener(this);
		bannerViewPager.setOnPageChangeListener(this);
		// The banner timer starts here, and onDestroy stops it.
		bannerAutoChange();
	}

	private void getBidInfo(String lid)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lid", lid);
		httpClient.doPost(HTTP_BID_INFO, "/loan/bidinfo", params);
	}

	public void goForwardDetails(String lid)
	{
		Intent intent = new Intent(getActivity(), LoanDetailAct.class);
		// The extra is taken from the loan at currentLoanIndex.
		intent.putExtra("lid", recommentLoanList.get(currentLoanIndex).getLid());
		startActivity(intent);
	}

	private void bannerAutoChange()
	{
		// Each call builds a new scheduler and replaces the field; the first tick comes after an
		// initial 3-second delay.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔3秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new VpCircleTask(), 3, 3, TimeUnit.SECONDS);
	}

	/**
	 * Runs on the scheduler thread and only posts an empty message, so the ViewPager is changed by
	 * the Handler rather than from this thread.
	 */
	private class VpCircleTask implements Runnable
	{
		@Override
		public void run()
		{
			bannerHandler.obtainMessage().sendToTarget();
		}
	}

	// 使用Handler切换viewPager的页面
	private Handler bannerHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Moves forward one page; onPageSelected then redraws the dots.
			bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		Logs.v("mickey", "is mainActivity:" + ((MainActivity) getActivity()).getCurrentFragPos());
		// MainActivity.onTabchecked calls onResume directly on a fragment that is already added.
		// This check means the requests go out only while the home tab is the selected one. The
		// cast requires the host to be MainActivity.
		if (((MainActivity) getActivity()).getCurrentFragPos() == 0)
		{
			StatService.onPageStart(getActivity(), "首页");
			getBanner();
			getRecommentLoanList();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (((MainActivity) getActivity()).getCurrentFragPos() == 0)
			StatService.onPageEnd(getActivity(), "首页");
	}

	private void getBanner()
	{
		httpClient.doPost(HTTP_BANNER, "/mobile/banner", null);
	}

	private void getRecommentLoanList()
	{
		httpClient.doPost(HTTP_RECOMMENT_LOAN, "/loan/hotlist", null);
	}

	@Override
	public void onSuccess(int flag, JSONObject data)
	{
		Logs.v("mickey", "onSuccess--" + data.toString());
		// An answer that comes after the fragment has left its activity is dropped.
		if (getActivity() == null)
			return;
		switch (flag)
		{
		case HTTP_BANNER:
			pullToRefreshScrollView.onRefreshComplete();
			// The "data" array of the answer becomes the banner list, and a new adapter is built
			// from it.
			bannerList = JSON.parseArray(data.optJSONArray("data").toString(), BannerModel.class);
			bannerAdapter = new HomeBannerAdapter(bannerList, getActivity());
			bannerViewPager.setAdapter(bannerAdapter);

			// Starting at size × 100 puts the pager on a multiple of the banner count. With 3
			// banners it starts at 300, and 300 % 3 = 0 selects the first dot.
			bannerViewPager.setCurrentItem(bannerList.size() * 100);
			// The guard keeps an empty list from a modulo by zero; the index passed is then always
			// 0.
			if (bannerList.size() != 0)
				AndroidUtils.addNavigation(getActivity(), indicatorLayout, (bannerList.size() * 100) % bannerList.size(), bannerList.size(),
						R.drawable.gray_dot, R.drawable.red_dot);
			break;
		case HTTP_RECOMMENT_LOAN:
			pullToRefreshScrollView.onRefreshComplete();
			// Only the first loan of data.list is kept, and its status sets the buy button.
			List<LoanModel> dataList = JSON.parseArray(data.optJSONObject("data").optJSONArray("list").toString(), LoanModel.class);
			// The list is replaced on every answer, even an empty one, so the buy button's guard
			// sees the latest result.
			recommentLoanList = new ArrayList<LoanModel>();
			if (dataList != null && dataList.size() != 0)
			{
				recommentLoanList.add(dataList.get(0));
				notifyBuyBtnStatus(dataList.get(0).getStatus());
			}
			recommentLoanAdapter = new RecommentLoanAdapter(getActivity(), recommentLoanList,this);
			recommentViewPager.setAdapter(recommentLoanAdapter);
			break;
		case HTTP_BID_INFO:
			// The bid info comes from the answer; apr, lid, minimum tender and captcha flag come
			// from the selected loan.
			bidInfoModel = JSON.parseObject(data.optJSONObject("data").toString(), BidInfoModel.class);
			Intent intent = new Intent(getActivity(), BidAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("flag", "home");
			bundle.putString("apr", recommentLoanList.get(currentLoanIndex).getApr());
			bundle.putString("lid", recommentLoanList.get(currentLoanIndex).getLid());
			bundle.putString("tender_min", recommentLoanList.get(currentLoanIndex).getTender_min());
			bundle.putString("no_captcha", recommentLoanList.get(currentLoanIndex).getNo_captcha());
			bundle.putSerializable("bidInfo", bidInfoModel);
			// A days value other than "0" is shown in days, for example "30" gives "30天".
			// Otherwise the deadline is shown in months, for example deadline "6" gives "6个月".
			if (!recommentLoanList.get(currentLoanIndex).getDays().equals("0"))
				bundle.putString("deadline", recommentLoanList.get(currentLoanIndex).getDays() + "天");
			else
				bundle.putString("deadline", recommentLoanList.get(currentLoanIndex).getDeadline() + "个月");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes 41, 11, 32, 51, 56 and 55 show "sold out", 35 shows "pending sale", and all of these
	 * disable the button. Code 21 shows "buy now" and enables it. Any other code leaves the
	 * previous label and state.
	 */
	private void notifyBuyBtnStatus(String status)
	{
		if ("41".equals(status))
		{
			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		else if ("11".equals(status))
		{

			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		else if ("32".equals(status))
		{
			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		else if ("51".equals(status))
		{
			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		else if ("56".equals(status))
		{
			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		else if ("55".equals(status))
		{
			buyBtn.setText("已售罄");
			buyBtn.setEnabled(false);
		}
		// This second chain is separate from the first. Its codes do not overlap with the first
		// chain's, so at most one branch changes the button.
		if (status.equals("35"))
		{
			buyBtn.setText("待发售");
			buyBtn.setEnabled(false);
		}
		else if (status.equals("21"))
		{
			buyBtn.setText("立即抢购");
			buyBtn.setEnabled(true);
		}
	}

	/**
	 * A failed banner or list request only stops the refresh spinner. A failed bid-info request
	 * shows the server's "errmsg" when the fragment is still attached.
	 */
	@Override
	public void onFail(int flag, JSONObject data)
	{
		switch (flag)
		{
		case HTTP_BANNER:
			pullToRefreshScrollView.onRefreshComplete();
			break;
		case HTTP_RECOMMENT_LOAN:
			pullToRefreshScrollView.onRefreshComplete();
			break;
		case HTTP_BID_INFO:
			if(getActivity() != null)
			AndroidUtils.Toast(getActivity(), data.optString("errmsg"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetError(int flag, String error)
	{
		// The spinner is stopped for every flag, including a bid-info request that no refresh
		// started.
		pullToRefreshScrollView.onRefreshComplete();
		if(getActivity() != null)
		AndroidUtils.Toast(getActivity(), error);

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Redraws the dots with the position reduced modulo the banner count: with 5 banners, position
	 * 502 lights dot 2.
	 */
	@Override
	public void onPageSelected(int position)
	{
        if(getActivity() !=null && bannerList.size()!=0)
		AndroidUtils.addNavigation(getActivity(), indicatorLayout, position % bannerList.size(), bannerList.size(), R.drawable.gray_dot,
				R.drawable.red_dot);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Shutdown stops further ticks, so no more messages reach the Handler.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}

	/**
	 * Sends the same two requests as onResume; each answer, success or failure, ends the refresh.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
	{
		getBanner();
		getRecommentLoanList();

	}
}
