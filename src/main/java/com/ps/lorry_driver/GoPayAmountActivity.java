/*
 * Tells the driver the admin amount owed and the date it must be paid by. That date is today on a
 * Friday and otherwise the coming Friday. The text is built in initializeView and again in
 * onResume from SessionManager.getAdminAmount(), so a changed amount shows when the driver
 * returns. onResume also closes the screen once that amount is zero. The pay button starts hidden,
 * and each button listener just finishes the activity.
 */
package com.ps.lorry_driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ps.Utils.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GoPayAmountActivity extends AppCompatActivity {

    private LinearLayout back_action, go_pay_action, ok_pay_action;
    private TextView payment_text;
    private SessionManager sessionManager;

    private SimpleDateFormat simpleDateFormat;
    private ProgressDialog pDialog;

    /**
     * Capitalises each word the same way as the mobile-number screen. Empty segments between
     * repeated spaces throw and are skipped by the catch.
     */
    public static String toTitleCase(String givenString) {
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            try {
                sb.append(Character.toUpperCase(arr[i].charAt(0)))
                        .append(arr[i].substring(1)).append(" ");
            } catch (Exception e) {
            }
        }
        return sb.toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Keeps the display on while this screen is in front. A failure to set the flag is
            // ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
        setContentView(R.layout.go_pay_amount_view);
        // Formats dates as a two-digit day, a two-digit month and a four-digit year separated by
        // slashes.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        initializeView();
    }

    public void initializeView(){
        back_action = (LinearLayout)findViewById(R.id.back_action);
        go_pay_action = (LinearLayout)findViewById(R.id.go_pay_action);
        ok_pay_action = (LinearLayout)findViewById(R.id.ok_pay_action);
        // Hidden at start; its listener below still finishes the activity if it is ever shown.
        go_pay_action.setVisibility(View.GONE);
        payment_text = (TextView)findViewById(R.id.payment_text);
        sessionManager = new SessionManager(GoPayAmountActivity.this);
        try{
            int dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            // On a Friday the deadline is today.
            if(dayOfTheWeek==Calendar.FRIDAY) {
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)+" " + sessionManager.getAdminAmount() + " \n" + getResources().getString(R.string.before)+" " + simpleDateFormat.format(new Date()));
            }else{
                // DAY_OF_WEEK values run from Sunday 1 to Saturday 7. On a Tuesday (3) the offset
                // is (6 - 3 + 7) % 7 = 3 days, and on a Saturday (7) it is (6 - 7 + 7) % 7 = 6
                // days. A Friday never reaches this branch, so the offset is always 1 to 6.
                Calendar cal = Calendar.getInstance();
                // The coming Friday, whatever day the locale's week starts on.
                cal.add(Calendar.DAY_OF_MONTH, (Calendar.FRIDAY - dayOfTheWeek + 7) % 7);
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)+" " + sessionManager.getAdminAmount() + " \n" + getResources().getString(R.string.before)+" " + simpleDateFormat.format(cal.getTime()));
            }
        }catch(Exception e){}
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        go_pay_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ok_pay_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        try{
            // Recomputed on each resume, so the amount and deadline match the session and the day
            // at that moment.
            int dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if(dayOfTheWeek==Calendar.FRIDAY) {
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)+" " + sessionManager.getAdminAmount() + " \n" + getResources().getString(R.string.before)+" " + simpleDateFormat.format(new Date()));
            }else{
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DAY_OF_MONTH, (Calendar.FRIDAY - dayOfTheWeek + 7) % 7);
                payment_text.setText(getResources().getString(R.string.you_have_to_pay)+" " + sessionManager.getAdminAmount() + " \n" + getResources().getString(R.string.before)+" " + simpleDateFormat.format(cal.getTime()));
            }
            // Runs after the text is set and inside the same try, so an exception while building
            // the text skips this zero-amount close.
            if(sessionManager.getAdminAmount()==0){
                finish();
            }
        }catch(Exception e){}
    }
}
