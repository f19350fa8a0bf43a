/*
 * Shows a pull-to-refresh list of events loaded from the server, and opens an event's link in a
 * web view when its row is tapped. onCreate builds the views and sends the first GET, and every
 * pull sends the same GET again. The answer comes back through onSuccess, onFail or onNetError,
 * keyed by HTTP_EVENTS, and each path ends the refresh spinner. A success replaces eventList and
 * the adapter as a whole, and onItemClick then reads that same eventList to find the tapped
 * event's URL.
 */
package com.quarebex.jinmi.ui.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.EventModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.home.WebViewActivity;
import com.quarebex.jinmi.ui.adapter.EventAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.List;

import org.json.JSONObject;

public class ActivesCnterAct extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private ListView activesListView;
	private View noDataView;

	private CustomHttpClient httpClient;
	/**
	 * Request flag passed to doGet and matched in the callbacks to tell the event-list response
	 * apart from any other.
	 */
	private final int HTTP_EVENTS = 0X3d;

	private EventAdapter eventAdapter;
	private List<EventModel> eventList;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_actives_center);
		initView();
		getEvents();
	}

	private void initView() {
		// Created here, before getEvents runs, because every request goes through this client.
		httpClient = new CustomHttpClient(this, this);

		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("活动中心");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView backImg = (ImageView) findViewById(R.id.nav_left_img);
		backImg.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.actives_center_list);
		// Row clicks and the adapter are set on the inner ListView, while refresh events come from
		// the wrapper.
		activesListView = pullToRefreshListView.getRefreshableView();
		noDataView = findViewById(R.id.actives_center_no_data_layout);
		pullToRefreshListView.setOnRefreshListener(this);
		activesListView.setOnItemClickListener(this);
	}

	private void getEvents() {
		// GET with no parameters; the same call serves the first load and every pull-to-refresh.
		httpClient.doGet(HTTP_EVENTS, "/mobile/events/list", null);
	}

	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch (flag) {
		case HTTP_EVENTS:
			// Ends the spinner on success too, so both the first load and a pull leave the list
			// idle.
			pullToRefreshListView.onRefreshComplete();
			// Parses the "data" array of the response into EventModel objects, replacing the
			// previous list rather than appending to it.
			eventList = JSON.parseArray(data.optJSONArray("data").toString(),
					EventModel.class);
			eventAdapter = new EventAdapter(ActivesCnterAct.this, eventList);
			activesListView.setAdapter(eventAdapter);
			// When the parsed list is empty the ListView shows the no-data layout in its place.
			activesListView.setEmptyView(noDataView);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		switch (flag) {
		case HTTP_EVENTS:
			// A failed response only stops the spinner; the list already shown stays as it was.
			pullToRefreshListView.onRefreshComplete();

			break;
		default:
			break;
		}
	}

	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		// Runs for any flag: it stops the spinner and shows the error text as a toast.
		pullToRefreshListView.onRefreshComplete();
		AndroidUtils.Toast(ActivesCnterAct.this, error);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull repeats the full request, and onSuccess then rebuilds the list from the new data.
		getEvents();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is offset by the pull-to-refresh header row
		String url = eventList.get(position - 1).getUrl();
		// Tapping the first event gives position 1, which reads eventList index 0; events without
		// a URL do nothing when tapped.
		if (!Utility.isEmpty(url)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("WEBVIEW_URL", url);
			startActivity(intent);
		}
	}
}
