/*
 * Builds the pages of a swipeable pager of recommended loans, one page per LoanModel in the list
 * given to the constructor. instantiateItem inflates a page and fills in the title, yearly rate,
 * term, minimum purchase and an optional reward badge. It then adds the page to the ViewPager and
 * returns the view itself, which isViewFromObject and destroyItem depend on. Tapping a page's
 * progress wheel passes that loan's id to the HomeFragment. Two helpers style only the tail of a
 * string: one recolours it and one shrinks it.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoanModel;
import com.quarebex.jinmi.ui.activity.home.HomeFragment;
import com.quarebex.jinmi.ui.view.progressWheel.ProgressWheel;
import com.quarebex.jinmi.ui.view.roateText.RotateTextView;

import java.util.List;

public class RecommentLoanAdapter extends PagerAdapter{
	private List<LoanModel> loanList;
	private Context context;
	private Typeface typeface=null;
	private HomeFragment homeFragment=null;
	public RecommentLoanAdapter(Context context,List<LoanModel> loanList,HomeFragment homeFragment){
		this.context=context;
		this.loanList=loanList;
		this.homeFragment=homeFragment;
		// The font is loaded once here and reused for the rate text on every page, instead of
		// being loaded again for each page.
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Impact.ttf");
	}
	
	@Override
	public int getCount() {
		// A null list gives an empty pager rather than a crash.
		return loanList==null?0:loanList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view==object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View recommentLoanView=LayoutInflater.from(context).inflate(R.layout.recomment_loan_layout, null);
		ProgressWheel progressWheel=(ProgressWheel)(recommentLoanView.findViewById(R.id.home_bid_page_progress));
		TextView loanTitleText=(TextView)recommentLoanView.findViewById(R.id.home_recomment_loan_title);
		TextView aprText=(TextView)recommentLoanView.findViewById(R.id.home_loan_apr);
		TextView loanLimitText=(TextView)recommentLoanView.findViewById(R.id.home_loan_limit);
		TextView loanMinTenderText=(TextView)recommentLoanView.findViewById(R.id.home_min_tender);
		RotateTextView loanRewardText=(RotateTextView)recommentLoanView.findViewById(R.id.home_bid_page_reward);
		// The position comes from the pager and must be a valid index into the list.
		final LoanModel loanModel=loanList.get(position);
		
		//如果奖励钱数不为0,就显示奖励,否则隐藏
		if (!loanModel.getReward_amount().equals("0")){
			// The reward is a string compared exactly with "0", so only that exact text hides the
			// badge, and a null reward throws.
			loanRewardText.setVisibility(View.VISIBLE);
			loanRewardText.setText(String.format(context.getResources()
					.getString(R.string.home_reward), loanModel.getReward_amount()));
		}
		else{
			loanRewardText.setVisibility(View.GONE);
		}
		loanTitleText.setText(loanModel.getTitle());
		aprText.setTypeface(typeface);
		// A "%" is appended, and setTextRelativeSize shrinks only that last character: an apr of
		// 12.5 shows "12.5" at full size and "%" at half size.
		setTextRelativeSize(aprText, loanModel.getApr()+"%", 0.5f);
		
		//设置进度条的点击事件, 查看借款详情
		progressWheel.setMode(2);
		progressWheel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// loanModel is final and captured here, so each page's listener keeps its own loan
				// id.
				homeFragment.goForwardDetails(loanModel.getLid());
			}
		});
		
		//如果借款天数不等于0, 说明是天标
		if (!loanModel.getDays().equals("0")){					
			// A days value of "0" marks a month-based term. Otherwise the last character "天" is
			// greyed, as in "30天"; in the else branch the two characters "个月" are greyed, as in
			// "6个月".
			addForeColorSpan(loanLimitText, loanModel.getDays()+"天", 1, R.color.gray_text_color);
		}
		else {
			addForeColorSpan(loanLimitText, loanModel.getDeadline()+"个月", 2, R.color.gray_text_color);
		}
		// A num of 2 greys only "起购", so a minimum of 100 shows "100元起购" with "100元" in the
		// default colour.
		addForeColorSpan(loanMinTenderText, loanModel.getTender_min()+"元起购", 2, R.color.gray_text_color);
		((ViewPager)container).addView(recommentLoanView);
		// The same view is added to the container and returned, so destroyItem later removes
		// exactly this object.
		return recommentLoanView;
	}
	//设置部分文字颜色
	private void addForeColorSpan(TextView textView,String content,int num,int textColor){
		SpannableString spanString=new SpannableString(content);
		ForegroundColorSpan span=new ForegroundColorSpan(context.getResources().getColor(textColor));
		// Colours the last num characters of the string. A num larger than the string's length
		// would give a negative start, and setSpan would throw.
		spanString.setSpan(span, content.length()-num, content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}
	//设置部分文字大小
	private void setTextRelativeSize(TextView textView, String content, float scale){
		SpannableString spanString = new SpannableString(content);
		RelativeSizeSpan span = new RelativeSizeSpan(scale);
		// Spans only the final character, which every caller here makes the "%".
		spanString.setSpan(span, content.length() - 1, content.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);	
	}
}
