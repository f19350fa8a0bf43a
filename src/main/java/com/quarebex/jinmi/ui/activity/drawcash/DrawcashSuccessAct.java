/*
 * Final withdrawal screen: it shows the amount and remaining balance that the previous step passed
 * as strings, and offers a button that opens the withdrawal record list. The extras are read
 * before initView, because initView writes them into the text views.
 */
package com.quarebex.jinmi.ui.activity.drawcash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarebex.jinmi.R;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;

public class DrawcashSuccessAct extends BaseFragmentActivity implements OnClickListener {

    private TextView drawcashMoneyText, availableMoneyText;
    private Button lookupRecordBtn;
    private String money, balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawcash_success);
        // Both extras arrive already formatted by the previous screen and are displayed as given.
        money = getIntent().getExtras().getString("money");
        balance = getIntent().getExtras().getString("balance");
        initView();

    }

    private void initView() {
        ((TextView) findViewById(R.id.nav_main_title)).setText("提现");
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ((ImageView) findViewById(R.id.nav_left_img)).setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        drawcashMoneyText = (TextView) findViewById(R.id.drawcash_success_drawcash_money);
        availableMoneyText = (TextView) findViewById(R.id.drawcash_success_available_money);
        lookupRecordBtn = (Button) findViewById(R.id.drawcash_success_lookup_record);


        drawcashMoneyText.setText(money);
        availableMoneyText.setText(balance);
        lookupRecordBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drawcash_success_lookup_record:
                // Opens the record list on top of this screen; finish is not called, so this
                // screen stays in the back stack.
                Intent intent = new Intent(this, DrawcashRecordAct.class);
                startActivity(intent);
                break;
        }
    }

}
