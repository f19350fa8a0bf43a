/*
 * Fetches the signed-in user's account summary and shows it on a tab of MainActivity: balances,
 * name or an unverified notice, phone, avatar and a five-bar trend. The fragment is both the
 * caller and the callback target of CustomHttpClient. onResume posts the request, and the answer
 * comes back through onSuccess, which parses it into the accountInfoModel field and hands it to
 * notifyUi. notifyUi stores a few strings under keys, fills the views and finally runs showTrends.
 * onClick opens related screens and passes the last loaded model to the info settings screen when
 * one exists.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.QuarebexApplication;
import com.quarebex.jinmi.model.AccountInfoModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragment;
import com.quarebex.jinmi.ui.activity.funds.FundsRecordAct;
import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.view.roundImg.RoundedImageView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyProfFragment extends BaseFragment implements
		View.OnClickListener {
	
	private DisplayImageOptions options;
	private CustomHttpClient httpClient;
	/**
	 * Tag passed to doPost and matched in onSuccess and onFail, so only this request's answer is
	 * handled there.
	 */
	private final int HTTP_MY_INFO = 31;
	public final int BIND_CARD_REQUESTCODE = 21;
	private RoundedImageView avatarImg;
	private TextView userNameText,phoneText;
	private TextView totalEarnInterestText,amountText,totalAmountText,waitAmountText,yesterDayEarnInterestText;	
	private LinearLayout dayMovementLayout;
	/**
	 * Holds the last successfully parsed answer; it stays null until the first onSuccess.
	 */
	private AccountInfoModel accountInfoModel;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passing this as the listener routes every answer to onSuccess, onFail or onNetError
		// below.
		httpClient = new CustomHttpClient(getActivity(), this);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.frag_my_prof_layout, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes and starts page tracking only when tab position 2 is current and the stored
		// login flag is true; the cast throws if the host is not a MainActivity.
		if (((MainActivity)getActivity()).getCurrentFragPos()==2 && AndroidUtils.getBooleanByKey(getActivity(),"loginState")) {
			getUserInfo();
			StatService.onPageStart(getActivity(),"我的资产");
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Uses the same test as onResume, so a page end is only logged under the conditions that
		// log a start.
		if (((MainActivity)getActivity()).getCurrentFragPos()==2 && AndroidUtils.getBooleanByKey(getActivity(),"loginState")) {
			StatService.onPageEnd(getActivity(),"我的资产");
		}
	}

	// Animates the bars of the last five trend values, scaled to the largest one
	private void showTrends(List<Float> trendList) {
		
		// A null list or one with fewer than five values leaves the bars unchanged.
		if (trendList!=null && trendList.size()>=5) {
			// The pixel size of 50dp is the value given to the largest entry.
			int maxHeight = Utility.dip2px(getActivity(), 50);
			
			List<Float> trends = new ArrayList<Float>();
			// Copies the last five entries; for seven values that is indexes 2 through 6.
			for (int i=trendList.size()-5;i<trendList.size();i++) {
				trends.add(trendList.get(i));
			}
			
			float maxValue = getMaxFromList(trends);
			final List<Float> viewHeights = new ArrayList<Float>();
			Logs.v("mickey","maxValue="+maxValue+"--is equals:"+(maxValue==0));
			// With a largest value of 0 the method returns before scaling, so the division below
			// never has a zero divisor.
			if (maxValue==0) {
				return ;
			}
			
			for(Float f:trends){
				// Scales each value against the largest; if 50dp is 100px, values 2,4,8,4,0 give
				// 25,50,100,50 and 0. The result is later applied as the bar's scaleY.
				float h = f*maxHeight/maxValue;
				Logs.v("mickey","h="+h);
				// A zero result is replaced by the pixel size of 1dp, so zero entries still get a
				// nonzero value.
				if (h==0) {
					float mindip = Utility.dip2px(getActivity(), 1);
					viewHeights.add(mindip);
				}else {
					viewHeights.add(h);
				}
			}
			// Reads viewHeights by child index, so the layout must hold at most five children; a
			// sixth would run past the end of the list.
			for (int i=0;i<dayMovementLayout.getChildCount();i++) {
				// The single value is the end point of the animation. setTarget has no effect on a
				// plain ValueAnimator, so the update listener below is what moves the view.
				final ValueAnimator valueAnimator = ValueAnimator.ofFloat(viewHeights.get(i));
				final View view = dayMovementLayout.getChildAt(i);
				valueAnimator.setTarget(view);
				valueAnimator.setDuration(500).start();
				valueAnimator.setInterpolator(new LinearInterpolator());
				valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// Each frame applies the current animated value as the bar's vertical
						// scale.
						float value = (Float) valueAnimator.getAnimatedValue();
                        view.setScaleY(value);
					}
					
				});
			}		
		}
	}

	/**
	 * Starts from element 0 and keeps the larger of each pair, so an empty list throws. It is only
	 * called with the five copied entries.
	 */
	private float getMaxFromList(List<Float> trendList) {
		float max = trendList.get(0);
		for (int i = 0; i < trendList.size(); i++) {
			if (max < trendList.get(i) ) {
				max = trendList.get(i);
			}
		}
		return max;
	}
	
	private void getUserInfo() {
		// Posts with no parameters; the answer returns tagged HTTP_MY_INFO.
		httpClient.doPost(HTTP_MY_INFO, "/user/getinfo", null);
	}
	
	@Override
	public void onSuccess(int flag, JSONObject jsonObject) {
		super.onSuccess(flag, jsonObject);
		switch (flag) {
		case HTTP_MY_INFO:
			// An answer that comes after the fragment has left its activity is dropped.
			if (getActivity() == null)
				break;
			// Maps the "data" object with fastjson and keeps it in the field for onClick. An
			// answer without "data" makes optJSONObject return null, and toString then throws.
			accountInfoModel = JSON.parseObject(jsonObject.optJSONObject("data").toString(),AccountInfoModel.class);
			notifyUi(accountInfoModel);
			break;
		default:
			break;
		}
	}
	
	private void notifyUi(AccountInfoModel accountInfo) {
		
		// These four strings are read from the field while the views use the parameter; both are
		// the same object when the call comes from onSuccess.
		AndroidUtils.saveStringByKey(getActivity(), "paypwd", accountInfoModel.getPaypwd());
		AndroidUtils.saveStringByKey(getActivity(), "question", accountInfoModel.getQuestion());
		AndroidUtils.saveStringByKey(getActivity(), "auth_idcard", accountInfoModel.getAuth_idcard());
		AndroidUtils.saveStringByKey(getActivity(), "auth_bankcard", accountInfoModel.getAuth_bankcard());		
		// Hands the message subscription URL to the application singleton.
		QuarebexApplication.getInstance().setPushServiceURL(accountInfoModel.getMsg_sub_url());
		
		totalEarnInterestText.setText(Utility.formatMoney(accountInfo.getEarn_interest()));//累计利息			
		totalAmountText.setText(Utility.formatMoney(accountInfo.getTotal_amount()));//总资产
		waitAmountText.setText(Utility.formatMoney(accountInfo.getWait_return_amount()));// 待收「利息」
		amountText.setText(Utility.formatMoney(accountInfo.getAmount()));//余额			
		
		// Any auth_idcard other than "0" shows the real name in dark2, and "0" shows the
		// unverified text in red; a null value throws here.
		if (!accountInfo.getAuth_idcard().equals("0")) {
			userNameText.setText(accountInfo.getRealname());	
			userNameText.setTextColor(getActivity().getResources().getColor(R.color.dark2));
		} else {
			userNameText.setText("未实名认证");	
			userNameText.setTextColor(getActivity().getResources().getColor(R.color.text_red));
		}
		
		phoneText.setText(accountInfo.getUmobile());
		yesterDayEarnInterestText.setText(Utility.formatMoney(accountInfo.getYesterday_earn()));
		
		// The avatar is requested only when a non-empty "base_url" is stored; otherwise the view
		// keeps its current image.
		if (!Utility.isEmpty(AndroidUtils.getStringByKey(getActivity(), "base_url"))) {
			ImageLoader.getInstance().displayImage(Utility.getImageUrl(getActivity(), accountInfo.getAvatar_url()), avatarImg, options);
		}	
		// Runs last, after every text field has been set.
		showTrends(accountInfo.getNearn_trends());
	}

	@Override
	public void onFail(int flag, JSONObject jsonObject) {
		super.onFail(flag, jsonObject);
		switch (flag) {
		case HTTP_MY_INFO:
			// The error text is shown only while the fragment is still attached.
			if (getActivity() != null)
				AndroidUtils.Toast(getActivity(), jsonObject.optString("errmsg"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onNetError(int flag, String msg) {
		super.onNetError(flag, msg);
		// Any flag lands here; the message is shown only while the fragment is still attached.
		if (getActivity()!=null) {
			AndroidUtils.Toast(getActivity(),msg);
		}
	}
	
	private void initView(View view) {
		// Caches avatars in memory and on disk and shows the default avatar while loading, for an
		// empty URI and on failure. Power-of-two downsampling and RGB_565, at 2 bytes per pixel,
		// keep bitmaps small.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageOnFail(R.drawable.avatar_default)
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnLoading(R.drawable.avatar_default)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	    TextView titleTV = (TextView) view.findViewById(R.id.nav_main_title);
	    titleTV.setText(R.string.main_my_prof);
	    titleTV.setTextColor(getResources().getColor(R.color.white));
	    view.findViewById(R.id.nav_view_bg).setBackgroundResource(R.color.nav_bg_blue);
		
		RelativeLayout fundsLayout = (RelativeLayout)view.findViewById(R.id.myinfo_assets_info_layout);
		RelativeLayout myInfo = (RelativeLayout) view.findViewById(R.id.user_info_layout);
		RelativeLayout myInvest = (RelativeLayout) view.findViewById(R.id.my_invest_layout);
		// All three rows route to onClick, which tells them apart by view id.
		myInfo.setOnClickListener(this);
		myInvest.setOnClickListener(this);
		fundsLayout.setOnClickListener(this);
		
		// showTrends animates the children of this layout.
		dayMovementLayout = (LinearLayout)view.findViewById(R.id.day_movement_layout);
				
		yesterDayEarnInterestText = (TextView)view.findViewById(R.id.myinfo_income);//yesterday_earn昨日利息
		totalEarnInterestText  = (TextView)view.findViewById(R.id.myinfo_income_all);//累计利息		
		amountText = (TextView)view.findViewById(R.id.myinfo_assets_left);//余额		
		totalAmountText = (TextView)view.findViewById(R.id.myinfo_assets_all);//总资产		
		waitAmountText = (TextView)view.findViewById(R.id.myinfo_assets_wait_income);// 待收「利息」
		userNameText = (TextView)view.findViewById(R.id.myinfo_user_name);
		phoneText = (TextView)view.findViewById(R.id.myinfo_user_phone);
		avatarImg = (RoundedImageView) view.findViewById(R.id.myinfo_usr_avatar);
	}
	
	// 配置 点击事件
	@Override
	public void onClick(View v) {
		// The funds row also swaps in a slide animation after its screen starts.
		switch (v.getId()) {  
			case R.id.myinfo_assets_info_layout:
				Intent fundsIntent = new Intent(getActivity(),FundsRecordAct.class);
				startActivity(fundsIntent);
				getActivity().overridePendingTransition(R.anim.enter_right_in, R.anim.exit_left_out);
				break;
			case R.id.user_info_layout:
				Intent infoIntent = new Intent(getActivity(),MyInfoSettingAct.class);
				// Before the first successful load the field is null, and the settings screen
				// starts without the "accountInfo" extra.
				if (accountInfoModel!=null) {
					infoIntent.putExtra("accountInfo", accountInfoModel);
				}
				
				startActivity(infoIntent);	
				break;
			case R.id.my_invest_layout:
				Intent investIntent = new Intent(getActivity(),MyInvestmentAct.class);
				startActivity(investIntent);
				break;
		}
	}
}
