/*
 * Paged list of past withdrawals with pull-to-refresh. The first load in onCreate and every
 * pull-down fetch page 1 with the refresh flag and install a new adapter. A pull-up fetches the
 * next page with the more flag and appends it to the current list, or shows a "nothing more" toast
 * when no further page is known. Replies from the shared CustomHttpClient return through
 * onSuccess, onFail and onNetError, which switch on those flags, and each path releases the pull
 * indicator.
 */
package com.quarebex.jinmi.ui.activity.drawcash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.drawcashRecord.DrawcashModel;
import com.quarebex.jinmi.model.drawcashRecord.DrawcashRecordModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.adapter.DrawcashAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase.OnRefreshListener2;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshListView;
import com.quarebex.jinmi.utils.AndroidUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawcashRecordAct extends BaseFragmentActivity implements OnRefreshListener2<ListView>, OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private ListView drawcashRecordListView;
    private TextView titleText;
    private DrawcashAdapter drawcashAdapter;
    private CustomHttpClient httpClient;
    /**
     * Request flags that tell a reload reply from an append reply when the reply arrives.
     */
    private final int HTTP_DRAWCASH_REFRESH = 3211;
    private final int HTTP_DRAWCASH_MORE = 3212;
    private DrawcashModel drawcashModel;
    /**
     * The record list given to the adapter; HTTP_DRAWCASH_MORE replies append to it, so a refresh
     * must have succeeded first.
     */
    private List<DrawcashRecordModel> drawcashRecordList;
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawcash_record);
        httpClient = new CustomHttpClient(this, this);
        initView();

        getDrawcashList(1, HTTP_DRAWCASH_REFRESH);
    }

    private void initView() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.drawcash_record_listview);
        titleText = (TextView) findViewById(R.id.nav_main_title);
        titleText.setText("提现记录");
        drawcashRecordListView = pullToRefreshListView.getRefreshableView();
        noDataView = findViewById(R.id.drawcash_record_no_data_layout);
        pullToRefreshListView.setOnRefreshListener(this);

        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提现历史记录
     * 翻页 （p=页数）
     * （page.total 总页）(page.now 当前页)(page.next 下一页)
     *
     * @param page 页数
     * @param flag 请求标识
     */
    private void getDrawcashList(int page, int flag) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The refresh path always asks for page 1; later pages come from page.next.
        params.put("p", page + "");
        httpClient.doPost(flag, "/user/drawcash/record", params);
    }

    @Override
    public void onSuccess(int flag, JSONObject data) {
        super.onSuccess(flag, data);
        switch (flag) {
            case HTTP_DRAWCASH_REFRESH:
                pullToRefreshListView.onRefreshComplete();
                // The server's page field can be an object with paging data or an array; the
                // object form is parsed into drawcashModel with its page, while the array form
                // builds a model from list alone without setting page, which onPullUpToRefresh
                // checks.
                if (data.optJSONObject("data").opt("page") instanceof JSONObject) {

                    drawcashModel = JSON.parseObject(data.optJSONObject("data").toString(), DrawcashModel.class);
                    drawcashRecordList = drawcashModel.getList();
                    drawcashAdapter = new DrawcashAdapter(this, drawcashRecordList);
                    // A refresh replaces the adapter instead of clearing the old list, and
                    // ListView shows noDataView whenever that adapter is empty.
                    drawcashRecordListView.setEmptyView(noDataView);
                    drawcashRecordListView.setAdapter(drawcashAdapter);
                } else if (data.optJSONObject("data").opt("page") instanceof JSONArray) {
                    drawcashModel = new DrawcashModel();
                    drawcashModel.setList(JSON.parseArray(data.optJSONObject("data").optJSONArray("list").toString(), DrawcashRecordModel.class));
                    drawcashRecordList = drawcashModel.getList();
                    drawcashAdapter = new DrawcashAdapter(this, drawcashRecordList);
                    drawcashRecordListView.setEmptyView(noDataView);
                    drawcashRecordListView.setAdapter(drawcashAdapter);
                }

                break;
            case HTTP_DRAWCASH_MORE:
                pullToRefreshListView.onRefreshComplete();

                // The reply is parsed as an object without checking the type of page, and its
                // records are appended; drawcashModel is replaced, so its page now describes the
                // latest page fetched.
                drawcashModel = JSON.parseObject(data.optJSONObject("data").toString(), DrawcashModel.class);
                List<DrawcashRecordModel> moreList = drawcashModel.getList();
                drawcashRecordList.addAll(moreList);
                drawcashAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onFail(int flag, JSONObject data) {
        super.onFail(flag, data);
        switch (flag) {
            case HTTP_DRAWCASH_REFRESH:
                pullToRefreshListView.onRefreshComplete();
                break;
            case HTTP_DRAWCASH_MORE:
                pullToRefreshListView.onRefreshComplete();
                break;
        }
        // For either flag the pull indicator is released before the server's errmsg is shown.
        AndroidUtils.Toast(this, data.optString("errmsg"));
    }

    @Override
    public void onNetError(int flag, String error) {
        super.onNetError(flag, error);
        switch (flag) {
            case HTTP_DRAWCASH_REFRESH:
                pullToRefreshListView.onRefreshComplete();
                break;
            case HTTP_DRAWCASH_MORE:
                pullToRefreshListView.onRefreshComplete();
                break;
        }
        AndroidUtils.Toast(this, error);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        getDrawcashList(1, HTTP_DRAWCASH_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // No model, no page info, or now equal to total means there is no further page; for
        // example, now 3 of total 3 shows "被你看完了" (you've seen it all) after 500 ms instead of
        // making a request, and otherwise page.next is requested.
        if (drawcashModel == null || drawcashModel.getPage() == null
                || drawcashModel.getPage().getNow() == drawcashModel.getPage().getTotal()) {
            Message msg = new Message();
            msg.obj = "被你看完了";
            mHandler.sendMessageDelayed(msg, 500);
        } else {
            getDrawcashList(drawcashModel.getPage().getNext(), HTTP_DRAWCASH_MORE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        // Shows the message text and releases the pull indicator, which the last-page path would
        // otherwise leave spinning, since no request and so no callback follows.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AndroidUtils.Toast(DrawcashRecordAct.this, (String) msg.obj);
            pullToRefreshListView.onRefreshComplete();
        }
    };

    @Override
    public void onClick(View v) {
    }
}
