/*
 * Confirmation screen after mobile verification with two exits: back closes only this screen,
 * while close also finishes the VerifyMobileNoActivity instance held in its static field, when one
 * is set. attachBaseContext routes the base context through LocaleHelper.onAttach, so resource
 * lookups here use the context it returns.
 */
package com.ps.lorry_driver;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ps.helper.LocaleHelper;

public class RightVerifyCodeActivity extends AppCompatActivity {

    private LinearLayout back_action,close_action;
    private TextView mobile_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.right_verify_code);
        initializeView();
    }

    public void initializeView() {
        back_action = (LinearLayout) findViewById(R.id.back_action);
        close_action = (LinearLayout) findViewById(R.id.close_action);
        mobile_no =(TextView) findViewById(R.id.mobile_no);


        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        close_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check covers the case where that screen was never stored or has already
                // been cleared.
                if (VerifyMobileNoActivity.verifyMobileNoActivity != null)
                    VerifyMobileNoActivity.verifyMobileNoActivity.finish();
                finish();
            }
        });

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


}
