/*
 * Message centre with two tabs in a ViewFlipper: unread messages and read (history) messages, each
 * in its own pull-to-refresh list. Each list keeps its last parsed page in unreadModel or
 * readedModel, and its rows in unreadList or readedList, which its MsgAdapter also holds. A null
 * model means the tab must be reloaded. Pulling down fetches page 1 and replaces the adapter;
 * pulling up fetches the model's next page and appends to the same list. Every request returns
 * through onSuccess, onFail or onNetError keyed by the HTTP_* flag, and completeRefresh maps that
 * flag back to the list whose pull state must end.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.context.Constant;
import com.quarebex.jinmi.model.msgRecord.MsgInfoModel;
import com.quarebex.jinmi.model.msgRecord.MsgInfoRecoredModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Message centre: unread and read server messages on two tabs, each paged with "p". Opening an
 * unread message marks it read; the title bar's right button marks them all read.
 */
@SuppressLint("HandlerLeak")
public class MsgCenterAct extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private ViewFlipper viewFlipper;
	/**
	 * The pull-to-refresh wrappers receive the pull callbacks, and the inner ListViews receive
	 * item clicks and adapters; both pairs are compared by identity to decide which tab an event
	 * belongs to.
	 */
	private PullToRefreshListView unreadPullToRefreshListView, readedPullToRefreshListView;
	private ListView unreadListView, readedListView;
	private View noDataView1, noDataView2;
	private CustomHttpClient httpClient;
	/**
	 * Last parsed response per tab. Its PageModel drives paging, and null forces a reload the next
	 * time that tab is selected.
	 */
	private MsgInfoRecoredModel unreadModel, readedModel;
	private List<MsgInfoModel> unreadList, readedList;
	private MsgAdapter unreadAdapter, readedAdapter;
	/**
	 * The unread message whose doread request is in flight; removed from the unread list on success.
	 */
	private MsgInfoModel readingMsg;

	/**
	 * Distinct flags route each reply; completeRefresh reacts only to the four list flags, so the
	 * two read-marking flags never end a pull.
	 */
	private final int HTTP_UNREAD_REFRESH = 0x191;
	private final int HTTP_UNREAD_MORE = 0x192;
	private final int HTTP_READED_REFRESH = 0x193;
	private final int HTTP_READED_MORE = 0x194;
	private final int HTTP_DOREAD = 0x195;
	private final int HTTP_DOREADALL = 0x196;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_center);
		httpClient = new CustomHttpClient(this, this);
		initView();
		// Only the unread tab loads at start; the read tab loads on its first selection because
		// readedModel is still null.
		getMsgList(Constant.URL.UnreadMsgURL, 1, HTTP_UNREAD_REFRESH);
	}

	private void initView() {
		((TextView) findViewById(R.id.nav_main_title)).setText("消息中心");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView rightTitle = (TextView) findViewById(R.id.nav_right_title);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText("全部已读");
		RelativeLayout rightBtn = (RelativeLayout) findViewById(R.id.nav_right_layout);
		rightBtn.setClickable(true);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends no parameters. The reply, handled under HTTP_DOREADALL, reloads the lists.
				httpClient.doPost(HTTP_DOREADALL, Constant.URL.DoReadAllURL, null);
			}
		});

		((RadioGroup) findViewById(R.id.msg_center_rg)).setOnCheckedChangeListener(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.msg_center_viewflipper);
		noDataView1 = findViewById(R.id.msg_center_unread_info_no_data_layout);
		noDataView2 = findViewById(R.id.msg_center_readed_info_no_data_layout);

		unreadPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_center_unread_info_list);
		readedPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_center_readed_info_list);
		unreadListView = unreadPullToRefreshListView.getRefreshableView();
		readedListView = readedPullToRefreshListView.getRefreshableView();
		unreadPullToRefreshListView.setOnRefreshListener(this);
		readedPullToRefreshListView.setOnRefreshListener(this);
		unreadListView.setOnItemClickListener(this);
		readedListView.setOnItemClickListener(this);
	}

	/**
	 * Sends the 1-based page number as the string parameter "p"; refreshes always pass 1.
	 */
	private void getMsgList(String url, int page, int flag) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("p", page + "");
		httpClient.doPost(flag, url, params);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.msg_center_unRead_info_btn:
			viewFlipper.setDisplayedChild(0);
			// Skips the request when a page is already loaded, so switching back to a tab keeps
			// its current list and scroll content.
			if (unreadModel == null) {
				getMsgList(Constant.URL.UnreadMsgURL, 1, HTTP_UNREAD_REFRESH);
			}
			break;
		case R.id.msg_center_readed_info_btn:
			viewFlipper.setDisplayedChild(1);
			// Also null after a message was marked read, so the read tab then reloads.
			if (readedModel == null) {
				getMsgList(Constant.URL.HistoryMsgURL, 1, HTTP_READED_REFRESH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by the pull-to-refresh header row
		if (position < 1) {
			return;
		}
		MsgInfoModel msg;
		// Chooses the list by comparing the clicked AdapterView with the two inner ListViews.
		if (parent == unreadListView) {
			msg = unreadList.get(position - 1);
			readingMsg = msg;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", msg.getId());
			// Only unread messages are reported as read. The message is remembered in readingMsg
			// so the reply can remove it from the unread list.
			httpClient.doPost(HTTP_DOREAD, Constant.URL.DoReadMsgURL, params, false);
		} else {
			msg = readedList.get(position - 1);
		}
		// The dialog opens at once, for both tabs, without waiting for the read-marking reply.
		new AlertDialog.Builder(this).setTitle(msg.getTitle()).setMessage(msg.getContent())
				.setPositiveButton("确定", null).create().show();
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch (flag) {
		case HTTP_UNREAD_REFRESH:
			unreadPullToRefreshListView.onRefreshComplete();
			unreadModel = JSON.parseObject(data.optJSONObject("data").toString(), MsgInfoRecoredModel.class);
			unreadList = unreadModel.getList();
			// A refresh builds a new adapter over the freshly parsed list, replacing the old list
			// and adapter entirely.
			unreadAdapter = new MsgAdapter(this, unreadList);
			// The no-data layout is shown by the ListView whenever the adapter reports zero rows.
			unreadListView.setEmptyView(noDataView1);
			unreadListView.setAdapter(unreadAdapter);
			break;
		case HTTP_UNREAD_MORE:
			unreadPullToRefreshListView.onRefreshComplete();
			unreadModel = JSON.parseObject(data.optJSONObject("data").toString(), MsgInfoRecoredModel.class);
			// Appends the next page to the list the adapter already holds, then notifies it;
			// unreadModel now carries the new page state for the next pull-up.
			unreadList.addAll(unreadModel.getList());
			unreadAdapter.notifyDataSetChanged();
			break;
		case HTTP_READED_REFRESH:
			readedPullToRefreshListView.onRefreshComplete();
			readedModel = JSON.parseObject(data.optJSONObject("data").toString(), MsgInfoRecoredModel.class);
			readedList = readedModel.getList();
			readedAdapter = new MsgAdapter(this, readedList);
			readedListView.setEmptyView(noDataView2);
			readedListView.setAdapter(readedAdapter);
			break;
		case HTTP_READED_MORE:
			readedPullToRefreshListView.onRefreshComplete();
			readedModel = JSON.parseObject(data.optJSONObject("data").toString(), MsgInfoRecoredModel.class);
			readedList.addAll(readedModel.getList());
			readedAdapter.notifyDataSetChanged();
			break;
		case HTTP_DOREAD:
			// Removes by the same object reference taken from unreadList in onItemClick, so the
			// row disappears without a reload.
			unreadList.remove(readingMsg);
			unreadAdapter.notifyDataSetChanged();
			// The read tab's list is now stale, so it reloads the next time that tab is selected.
			readedModel = null;
			break;
		case HTTP_DOREADALL:
			// The unread list reloads from page 1 right away. The read list reloads now only if
			// its tab is showing; otherwise the null model triggers the reload on the next switch.
			readedModel = null;
			getMsgList(Constant.URL.UnreadMsgURL, 1, HTTP_UNREAD_REFRESH);
			if (viewFlipper.getDisplayedChild() == 1) {
				getMsgList(Constant.URL.HistoryMsgURL, 1, HTTP_READED_REFRESH);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		completeRefresh(flag);
		AndroidUtils.Toast(this, data.optString("errmsg"));
	}

	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		completeRefresh(flag);
		AndroidUtils.Toast(this, error);
	}

	/**
	 * Ends the pull animation for the list that matches the flag. Read-marking flags match neither
	 * branch and do nothing.
	 */
	private void completeRefresh(int flag) {
		if (flag == HTTP_UNREAD_REFRESH || flag == HTTP_UNREAD_MORE) {
			unreadPullToRefreshListView.onRefreshComplete();
		} else if (flag == HTTP_READED_REFRESH || flag == HTTP_READED_MORE) {
			readedPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView == unreadPullToRefreshListView) {
			getMsgList(Constant.URL.UnreadMsgURL, 1, HTTP_UNREAD_REFRESH);
		} else {
			getMsgList(Constant.URL.HistoryMsgURL, 1, HTTP_READED_REFRESH);
		}
	}

	/**
	 * Decides between fetching the next page and reporting the end of the list.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		boolean unread = refreshView == unreadPullToRefreshListView;
		MsgInfoRecoredModel model = unread ? unreadModel : readedModel;
		// With now=3 and total=3, or with no page info, the list is at its end and only a toast is
		// scheduled. With now=1, total=3 and next=2, page 2 is requested under the MORE flag.
		if (model == null || model.getPage() == null || model.getPage().getNow() == model.getPage().getTotal()) {
			Message msg = new Message();
			msg.what = unread ? HTTP_UNREAD_MORE : HTTP_READED_MORE;
			msg.obj = "被你看完了";
			// The flag goes in "what" so the delayed handler ends the right list's pull state, and
			// the text goes in "obj" for the toast, 500 ms later.
			mHandler.sendMessageDelayed(msg, 500);
		} else if (unread) {
			getMsgList(Constant.URL.UnreadMsgURL, model.getPage().getNext(), HTTP_UNREAD_MORE);
		} else {
			getMsgList(Constant.URL.HistoryMsgURL, model.getPage().getNext(), HTTP_READED_MORE);
		}
	}

	/**
	 * Runs on the main thread: it shows the end-of-list text, then ends the pull for the list
	 * named by "what".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AndroidUtils.Toast(MsgCenterAct.this, (String) msg.obj);
			completeRefresh(msg.what);
		}
	};

	/**
	 * Rows of system_msg_listitem: title, date and content of one message.
	 */
	private static class MsgAdapter extends BaseAdapter {
		private Context context;
		private List<MsgInfoModel> list;

		MsgAdapter(Context context, List<MsgInfoModel> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the empty view shows instead of a crash.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; the click handler reads rows from the activity's lists by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A fresh row is inflated and its three TextViews cached in a ViewHolder tag; recycled
			// rows reuse the tag and skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.system_msg_listitem, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.system_msg_title);
				viewHolder.date = (TextView) convertView.findViewById(R.id.system_msg_date);
				viewHolder.content = (TextView) convertView.findViewById(R.id.system_msg_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MsgInfoModel msg = list.get(position);
			viewHolder.title.setText(msg.getTitle());
			viewHolder.date.setText(msg.getDatetime());
			viewHolder.content.setText(msg.getContent());
			return convertView;
		}

		static class ViewHolder {
			TextView title;
			TextView date;
			TextView content;
		}
	}
}
