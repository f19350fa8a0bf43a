/*
 * Shows a project information screen. onCreate sets the layout and then initView, which looks up
 * the title and four detail text views, sets the title and wires the back arrow. No data is loaded
 * or written into the detail views here, so they show whatever the layout itself holds.
 */
package com.quarebex.jinmi.ui.activity.loanList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.LoanDetailModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;

/**
 * 项目信息
 */
public class ProjectInfoAct extends BaseFragmentActivity implements View.OnClickListener {
    private LoanDetailModel detailModel;
    private TextView titleText, locationText, loanUseText, payBackTypeText, basicInfoText;
    private CustomHttpClient httpClient;
    private String lid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_info);
        initView();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.nav_main_title);
        locationText = (TextView) findViewById(R.id.project_info_location);
        loanUseText = (TextView) findViewById(R.id.project_info_loan_use);
        payBackTypeText = (TextView) findViewById(R.id.project_info_payback_type);
        basicInfoText = (TextView) findViewById(R.id.project_info_borrower_basic_info);
        titleText.setText("项目信息");
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        // The back area is made clickable and its arrow shown; tapping it finishes this activity
        // and returns to the screen that started it.
        leftBtn.setClickable(true);
        ((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
