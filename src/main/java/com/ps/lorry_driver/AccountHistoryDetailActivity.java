/*
 * Shows one account-history order on a read-only detail screen, using an AccountHistoryDTO passed
 * in the launching intent. The DTO's status fields decide whether the cancelled or completed label
 * appears, and whether the admin-share and driver-share rows are shown. Date, time, payment type,
 * amounts and order id are then copied into the views. The back icon and the close button both
 * simply finish the activity.
 */
package com.ps.lorry_driver;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ps.DTO.AccountHistoryDTO;
import com.ps.Utils.SessionManager;

public class AccountHistoryDetailActivity extends AppCompatActivity {

    //OurViews
    TextView tv_date, txt_time, order_status, payment, order, pay, total_fare, your_fare;
    Button btn_close;
    ImageView back_icon;
    /**
     * Filled once from the "list_items" extra; every later step in onCreate reads it, so the
     * launching intent must carry an AccountHistoryDTO under that key.
     */
    AccountHistoryDTO historyDTO;
    LinearLayout layout5, layout6;
    private SessionManager sessionManager;
    TextView paytext, pay_colon, your_fare_txt, your_fare_colon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order__show_);

        //initiat the view
        tv_date = (TextView) findViewById(R.id.tv_date);
        txt_time = (TextView) findViewById(R.id.txt_time);
        order_status = (TextView) findViewById(R.id.order_status);
        payment = (TextView) findViewById(R.id.payment);
        total_fare = (TextView) findViewById(R.id.total_fare);
        your_fare = (TextView) findViewById(R.id.your_fare);
        back_icon = (ImageView) findViewById(R.id.back_icon);
        order = (TextView) findViewById(R.id.order);
        pay = (TextView) findViewById(R.id.pay);
        btn_close = (Button) findViewById(R.id.btn_close);
        paytext = (TextView) findViewById(R.id.paytext);
        pay_colon = (TextView) findViewById(R.id.pay_colon);
        your_fare_txt = (TextView) findViewById(R.id.your_fare_txt);
        your_fare_colon = (TextView) findViewById(R.id.your_fare_colon);


        // Session Initialize
        sessionManager = new SessionManager(this);

        if (getIntent() != null) {
            // The cast expects exactly an AccountHistoryDTO; another serializable type under this
            // key makes the cast throw.
            historyDTO = (AccountHistoryDTO) getIntent().getSerializableExtra("list_items");
        }

        //Order Status
        if (historyDTO.getOrder_status().equalsIgnoreCase("1") || historyDTO.getIs_cancelled().equalsIgnoreCase("1")) {
            // Status "1" or a cancel flag of "1" both count as cancelled, and cancelled orders
            // hide the pay and driver-fare rows along with their labels and colons.
            order_status.setText(R.string.cancelled);
            pay.setVisibility(View.GONE);
            paytext.setVisibility(View.GONE);
            pay_colon.setVisibility(View.GONE);
            your_fare_txt.setVisibility(View.GONE);
            your_fare_colon.setVisibility(View.GONE);
            your_fare.setVisibility(View.GONE);
        } else if (historyDTO.getOrder_status().equalsIgnoreCase("5")) {
            // Status "5" shows those rows again; any other status leaves the status text and row
            // visibility as the layout inflated them.
            order_status.setText(R.string.completed);
            pay.setVisibility(View.VISIBLE);
            paytext.setVisibility(View.VISIBLE);
            pay_colon.setVisibility(View.VISIBLE);
            your_fare_txt.setVisibility(View.VISIBLE);
            your_fare_colon.setVisibility(View.VISIBLE);
            your_fare.setVisibility(View.VISIBLE);
        }

        //Date
        tv_date.setText(historyDTO.getOrder_date());
        txt_time.setText(historyDTO.getOrder_time());

        // Both language codes "0" and "1" map "cash" and "card" to the same two resources; any
        // other payment type or language value leaves the payment view's layout text in place.
        if (sessionManager.isLanguage().equals("0")) {

            //Payment

            if (historyDTO.getUser_payment_type().equals("cash")) {
                payment.setText(getResources().getString(R.string.account_his_cah));
            } else if (historyDTO.getUser_payment_type().equals("card")) {
                payment.setText(getResources().getString(R.string.account_his_card));
            }
        } else if (sessionManager.isLanguage().equals("1")) {
            if (historyDTO.getUser_payment_type().equals("cash")) {
                payment.setText(getResources().getString(R.string.account_his_cah));
            } else if (historyDTO.getUser_payment_type().equals("card")) {
                payment.setText(getResources().getString(R.string.account_his_card));
            }
        }
        //Amounts

        total_fare.setText(getResources().getString(R.string.egp) + historyDTO.getTotal_amount());
        // The currency resource is joined directly to the raw amount string, so a driver amount of
        // "250" shows that resource's text followed by "250".
        your_fare.setText(getResources().getString(R.string.egp) + historyDTO.getDriver_amount());
        pay.setText(getResources().getString(R.string.egp) + historyDTO.getAdmin_amount());


        //Order ID
        order.setText(historyDTO.getOrder_id());

        // Back icon and close button behave the same: finishing returns to the previous screen
        // without a result.
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
