/*
 * Backs a pinned-section list of loan products in which each entry is either a section header
 * (item type 1) or a loan row (any other type). Headers use their own layout and are reported to
 * the list view as pinned. Loan rows show the rate, title, term, minimum amount, a status image,
 * optional countdown and reward tags, and a progress bar. refreshList replaces the data wholesale
 * and then asks the list to redraw.
 */
package com.quarebex.jinmi.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoanListModel;
import com.quarebex.jinmi.model.LoanModel;
import com.quarebex.jinmi.ui.view.PinnedSectionListView;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

/**
 * @ClassName: LoanListAdapter
 */
public class LoanListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter,SectionIndexer {

	private LayoutInflater inflater;
	private List<LoanModel> models;
	/**
	 * Header titles, indexed by a model's section id, so every section id must be 0, 1 or 2.
	 */
	private String[] mSectionLetters = { "正在热销", "募集完成", "还款完成" };
	

	public LoanListAdapter(Context context,LoanListModel models) {
		this.inflater = LayoutInflater.from(context);
		this.models = models.getList();
	}

	/**
	 * Swaps in the wrapper's list and notifies observers, so the list view re-reads the count and
	 * rebinds the visible rows.
	 */
	public void refreshList(LoanListModel models){
		this.models = models.getList();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int i) {
		return models.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The model is read before inflating because its item type decides which layout to
		// inflate.
		final LoanModel loanModel = (LoanModel) getItem(position);

		if (convertView == null) {
			holder = new ViewHolder();
			// Only the holder fields for the chosen layout are filled; the fields for the other
			// layout stay null.
			switch (loanModel.getItemType()) {
			case 1:
				convertView = inflater.inflate(R.layout.layout_stickeylist_head_view, null);
				holder.headText = (TextView) convertView.findViewById(R.id.stickey_list_head_text);
				break;
			default:
				convertView = inflater.inflate(R.layout.adapter_loan_list, null);
				holder.loan_type_tag = (ImageView) convertView.findViewById(R.id.loan_type_tag);
				holder.loan_right_time_tag= (TextView) convertView.findViewById(R.id.loan_right_time_tag);
				holder.loan_right_redbag_tag = (TextView) convertView.findViewById(R.id.loan_right_redbag_tag);
				holder.loan_expected_income_rate = (TextView) convertView.findViewById(R.id.loan_expected_income_rate);
				holder.loan_name = (TextView) convertView.findViewById(R.id.loan_name);
				holder.loan_limit_time = (TextView) convertView.findViewById(R.id.loan_limit_time);
				holder.loan_limit_money = (TextView) convertView.findViewById(R.id.loan_limit_money);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loan_list_progress);
				break;
			}
			convertView.setTag(holder);
		} else {
			// A recycled view always comes from a row of the same view type, because
			// getItemViewType reports the item type, so this holder has the fields this row needs.
			holder = (ViewHolder) convertView.getTag();
		}
		
		switch (loanModel.getItemType()) {
		case 1:
			// A header with section id 1, for example, shows "募集完成".
			holder.headText.setText(mSectionLetters[models.get(position).getSectionId()]);
			break;
			
		default:
			holder.loan_limit_money.setText(loanModel.getTender_min());
			holder.loan_expected_income_rate.setText(loanModel.getApr());
			holder.loan_name.setText(loanModel.getTitle());
			// A day count other than "0" shows the term in days; otherwise the deadline is shown
			// in months.
			if (!loanModel.getDays().equals("0")) {
				holder.loan_limit_time.setText(loanModel.getDays() + "天");
			}else {
				holder.loan_limit_time.setText(loanModel.getDeadline() + "个月");
			}
			holder.loan_limit_money.setText(loanModel.getTender_min());
			
			String status = loanModel.getStatus();
			
			// Status "35" shows the countdown tag only when a tender begin time is present,
			// formatted by the shared time helper. It also shows the reward tag, zero progress and
			// the waiting image.
			if ("35".equals(status)) {
				String beginTime = loanModel.getTender_begindate();
				if (!TextUtils.isEmpty(beginTime)) {
					holder.loan_right_time_tag.setVisibility(View.VISIBLE);
					holder.loan_right_time_tag.setText(Utility.getMessageTime(beginTime));
				}else {
					holder.loan_right_time_tag.setVisibility(View.GONE);
				}
				
				// Only one reward is shown. Amount, coupon and red bag are checked in that order,
				// and the first value not equal to "0" is used: with amount "0" and coupon "20",
				// the tag reads "送20元".
				if (!loanModel.getReward_amount().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_amount()+"元");
				}else if (!loanModel.getReward_coupon().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_coupon()+"元");
				}else if (!loanModel.getReward_redbag().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_redbag()+"元");
				}else {
					holder.loan_right_redbag_tag.setVisibility(View.GONE);
				}
				holder.progressBar.setProgress(0);
				holder.loan_type_tag.setImageResource(R.drawable.wait_public_tag);
				
			}else if ("21".equals(status)) {
				holder.loan_right_time_tag.setVisibility(View.GONE);
				
				if (!loanModel.getReward_amount().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_amount()+"元");
				}else if (!loanModel.getReward_coupon().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_coupon()+"元");
				}else if (!loanModel.getReward_redbag().equals("0")) {
					holder.loan_right_redbag_tag.setVisibility(View.VISIBLE);
					holder.loan_right_redbag_tag.setText("送"+loanModel.getReward_redbag()+"元");
				}else {
					holder.loan_right_redbag_tag.setVisibility(View.GONE);
				}
				
				// Only rows in section 0 show real progress, parsed from the model's progress
				// string as an int; rows in other sections show an empty bar.
				if (loanModel.getSectionId()==0) {
					holder.progressBar.setProgress(Integer.valueOf(loanModel.getProgress()));
				}else{
					holder.progressBar.setProgress(0);
				}
				holder.loan_type_tag.setImageResource(R.drawable.sale_ing_tag);
				
			}else if ("41".equals(status)||"11".equals(status)||"32".equals(status)) {
				// Statuses "41", "11" and "32" hide both tags, show a full bar in section 0, and
				// use the finished image.
				holder.loan_right_time_tag.setVisibility(View.GONE);
				holder.loan_right_redbag_tag.setVisibility(View.GONE);
				
				if (loanModel.getSectionId()==0) {
					holder.progressBar.setProgress(100);
				}else{
					holder.progressBar.setProgress(0);
				}
				holder.loan_type_tag.setImageResource(R.drawable.sale_over_tag);
				
			}else if ("51".equals(status)||"56".equals(status)||"55".equals(status)) {
				// Statuses "51", "56" and "55" get the same tags, bar and image as the branch
				// above.
				holder.loan_right_time_tag.setVisibility(View.GONE);
				holder.loan_right_redbag_tag.setVisibility(View.GONE);
				
				if (loanModel.getSectionId()==0) {
					holder.progressBar.setProgress(100);
				}else{
					holder.progressBar.setProgress(0);
				}
				holder.loan_type_tag.setImageResource(R.drawable.sale_over_tag);
				
			}
			break;
		}
		

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to return a value from 0 to this count minus one, so
		// item types must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The item type doubles as the view type, so headers and loan rows are recycled
		// separately.
		return models.get(position).getItemType();
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 1) are reported as pinned to the pinned-section list view.
		return viewType == 1;
	}
		

	private static class ViewHolder {
		ImageView loan_type_tag; //内容类型
		TextView loan_right_time_tag; //剩余时间标签
		TextView loan_right_redbag_tag; //红包标签
		TextView loan_expected_income_rate; //年利率
		TextView loan_name;  //标名称
		TextView loan_limit_time;  //时间期限
		TextView loan_limit_money;  //使用金额
		ProgressBar progressBar;
		TextView headText;
	}

	@Override
	public Object[] getSections() {
		// The header titles double as the index sections.
		return mSectionLetters;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Every section maps to position 0, and every position maps to section 0, so index lookups
		// always resolve to the top of the list and the first section.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
