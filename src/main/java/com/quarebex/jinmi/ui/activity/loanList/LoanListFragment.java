/*
 * Shows the loan groups from the server in a pull-to-refresh list with pinned section headers.
 * onCreate builds an empty model and posts to /loan/grouplist. That model's list is the same
 * loanModels that the adapter and the click handler read. Each pull repeats the same post under
 * the same flag. onSuccess rebuilds loanModels in place from the biding, bidok and repayok groups,
 * putting a header row before each non-empty group. Every result callback ends a running refresh
 * once the view exists, and tapping a loan row opens LoanDetailAct with its lid.
 */
package com.quarebex.jinmi.ui.activity.loanList;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.mobstat.StatService;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoanListModel;
import com.quarebex.jinmi.model.LoanModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragment;
import com.quarebex.jinmi.ui.activity.home.MainActivity;
import com.quarebex.jinmi.ui.adapter.LoanListAdapter;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshBase;
import com.quarebex.jinmi.ui.view.pullToRefresh.PullToRefreshPinnedSectionListView;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoanListFragment extends BaseFragment {
    /**
     * Request flag shared by the first load and every pull-down, so onSuccess treats both answers
     * the same way.
     */
    private static final int FLAG_PUSHDOWN = 0x001;

    private PullToRefreshPinnedSectionListView refreshPinnedSectionListView;
    private LoanListAdapter loanListAdapter;
    private LoanListModel loanListModel;
    private CustomHttpClient httpClient;

    /**
     * Flat list of header and loan rows, held by reference in loanListModel and indexed directly
     * by the click handler, so it is cleared and refilled rather than replaced.
     */
    private List<LoanModel> loanModels;

    private View noDataView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for the statistics service runs only while the host activity reports
        // position 1 as current; onPause tests the same condition to end it.
        if (((MainActivity) getActivity()).getCurrentFragPos() == 1) {
            StatService.onPageStart(getActivity(), "理财列表");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (((MainActivity) getActivity()).getCurrentFragPos() == 1) {
            StatService.onPageEnd(getActivity(), "理财列表");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_loan_list_layout, null);
        initView(view);
        return view;
    }

    private void initData() {
        loanListModel = new LoanListModel();
        loanModels = new ArrayList<LoanModel>();
        loanListModel.setList(loanModels);
        // Passes this fragment to the client as the receiver of request results, which arrive in
        // onSuccess, onFail and onNetError with the flag given to doPost.
        httpClient = new CustomHttpClient(getActivity(), this);
        // The request starts in onCreate, before onCreateView, so its answer may come before the
        // adapter or list view exist.
        httpClient.doPost(FLAG_PUSHDOWN, "/loan/grouplist", null);
    }

    @Override
    public void onSuccess(int flag, JSONObject data) {
        Logs.v("robin", "onSuccess--" + data.toString());
        switch (flag) {
            case FLAG_PUSHDOWN:
                // Cleared first so that a refresh replaces the rows instead of appending a second
                // copy.
                loanModels.clear();
                JSONObject dataObject = data.optJSONObject("data");
                // Example: 2 biding loans, 0 bidok and 1 repayok give [header 0, loan, loan,
                // header 2, loan]; an empty group gets no header row at all.
                List<LoanModel> bidingModels = JSON.parseArray(dataObject.optJSONObject("biding").optJSONArray("list").toString(), LoanModel.class);
                if (bidingModels.size() > 0) {
                    LoanModel sectionModel0 = new LoanModel();
                    // Item type 1 marks a header row and 0 a loan row; the section id ties each
                    // row to its group (0 biding, 1 bidok, 2 repayok).
                    sectionModel0.setItemType(1);
                    sectionModel0.setSectionId(0);
                    loanModels.add(sectionModel0);

                    for (LoanModel loanModel : bidingModels) {
                        loanModel.setSectionId(0);
                        loanModel.setItemType(0);
                    }
                    loanModels.addAll(bidingModels);
                }

                List<LoanModel> bidokModels = JSON.parseArray(dataObject.optJSONObject("bidok").optJSONArray("list").toString(), LoanModel.class);
                if (bidokModels.size() > 0) {
                    LoanModel sectionModel1 = new LoanModel();
                    sectionModel1.setItemType(1);
                    sectionModel1.setSectionId(1);
                    loanModels.add(sectionModel1);
                    for (LoanModel loanModel : bidokModels) {
                        loanModel.setSectionId(1);
                        loanModel.setItemType(0);
                    }
                    loanModels.addAll(bidokModels);
                }

                List<LoanModel> repayokModels = JSON.parseArray(dataObject.optJSONObject("repayok").optJSONArray("list").toString(), LoanModel.class);
                if (repayokModels.size() > 0) {
                    LoanModel sectionModel2 = new LoanModel();
                    sectionModel2.setItemType(1);
                    sectionModel2.setSectionId(2);
                    loanModels.add(sectionModel2);
                    for (LoanModel loanModel : repayokModels) {
                        loanModel.setSectionId(2);
                        loanModel.setItemType(0);
                    }
                    loanModels.addAll(repayokModels);
                }
                // The model already holds this same list from initData, so this sets it again
                // rather than swapping in new data.
                loanListModel.setList(loanModels);
                // An answer that comes before onCreateView stays in the model, which the adapter
                // made there shows.
                if (loanListAdapter != null) {
                    loanListAdapter.refreshList(loanListModel);
                }
                break;
        }
        // The view is null before onCreateView; otherwise the pull-to-refresh indicator is stopped
        // whatever the flag was.
        if (refreshPinnedSectionListView != null) {
            refreshPinnedSectionListView.onRefreshComplete();
        }
    }

    @Override
    public void onFail(int flag, JSONObject data) {
        if (refreshPinnedSectionListView != null) {
            refreshPinnedSectionListView.onRefreshComplete();
        }
    }

    @Override
    public void onNetError(int flag, String error) {
        // getActivity returns null once the fragment is detached, and the toast is skipped in that
        // case.
        if (getActivity() != null) {
            AndroidUtils.Toast(getActivity(), error);
        }
        if (refreshPinnedSectionListView != null) {
            refreshPinnedSectionListView.onRefreshComplete();
        }
    }

    private void initView(View view) {
        TextView titleText = (TextView) view.findViewById(R.id.nav_main_title);
        titleText.setText(R.string.main_loan_list);
        refreshPinnedSectionListView = (PullToRefreshPinnedSectionListView) view.findViewById(R.id.loan_list);
        // The adapter gets the model built in initData, so rows loaded before the view existed
        // show at once.
        loanListAdapter = new LoanListAdapter(getActivity(), loanListModel);
        noDataView = view.findViewById(R.id.loan_record_no_data_layout);
        // The no-data layout appears when the adapter has no rows, for example when all three
        // groups come back empty.
        refreshPinnedSectionListView.setEmptyView(noDataView);
        refreshPinnedSectionListView.setAdapter(loanListAdapter);
        refreshPinnedSectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same flag and path as the first load, so the answer goes through the same
                // rebuild in onSuccess.
                httpClient.doPost(FLAG_PUSHDOWN, "/loan/grouplist", null);
            }
        });

        // Positions are offset by one; section headers (item type 1) are not clickable
        refreshPinnedSectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long id) {
                // Example: a tap at position 3 reads loanModels index 2, while position 0 maps to
                // no entry and is ignored.
                if (position > 0) {
                    LoanModel loanModel = loanModels.get(position - 1);
                    if (loanModel.getItemType() != 1) {
                        Intent intent = new Intent(getActivity(), LoanDetailAct.class);
                        // The row's lid is passed under the extra key "lid".
                        intent.putExtra("lid", loanModels.get(position - 1).getLid());
                        startActivity(intent);
                    }
                }
            }
        });
    }
}
