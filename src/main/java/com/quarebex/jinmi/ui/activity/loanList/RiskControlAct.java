/*
 * Shows a risk control information screen. onCreate sets the layout and then calls initView.
 * initView looks up the title and the brand, colour, fuel, mileage, purchase, valuation and
 * guaranty text views, sets the title and makes the back arrow finish the activity. Nothing here
 * fills the detail views, so they keep the text their layout gives them.
 */
package com.quarebex.jinmi.ui.activity.loanList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;

/**
 * 风控保障信息
 */
public class RiskControlAct extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Fields bound by id in initView, which must run after setContentView because findViewById
     * returns null before a layout is set.
     */
    private TextView titleText, brandText, brandTypeText, carColorText, fuelText, ccText, runDistanceText, buyTimeText, buyPriceText, evaluatedPriceText, evaluatedCheckText, guarantyStyleText, relatedPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk_control);
        initView();
    }

    @Override
    public void onClick(View view) {

    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.nav_main_title);
        brandText = (TextView) findViewById(R.id.risk_controll_brand);
        brandTypeText = (TextView) findViewById(R.id.risk_controll_brand_type);
        carColorText = (TextView) findViewById(R.id.risk_controll_car_color);
        fuelText = (TextView) findViewById(R.id.risk_controll_fuel);
        ccText = (TextView) findViewById(R.id.risk_controll_cc);
        runDistanceText = (TextView) findViewById(R.id.risk_controll_run_distance);
        buyTimeText = (TextView) findViewById(R.id.risk_controll_buy_time);
        buyPriceText = (TextView) findViewById(R.id.risk_controll_buy_price);
        evaluatedPriceText = (TextView) findViewById(R.id.risk_controll_evaluated_price);
        evaluatedCheckText = (TextView) findViewById(R.id.risk_controll_evaluated_check);
        guarantyStyleText = (TextView) findViewById(R.id.risk_controll_guaranty_style);
        // The nav_main_title view is also used by the other screens in this document, each of
        // which sets its own title text in code.
        titleText.setText("风控保障信息");
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);

        // The back arrow finishes this activity, closing the screen and returning to whichever one
        // started it.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
