/*
 * Shows an expandable list of groups with a back control, and expanding a different group
 * collapses the last one expanded. initializeView builds an ExpandableListAdapter from
 * ExpListItems and attaches it before wiring the listeners. getFormattedCommonDate turns a
 * millisecond timestamp into a short label relative to the current day.
 */
package com.ps.lorry_driver;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ps.DTO.Group;
import com.ps.adapter.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class PaymetDetailMore extends AppCompatActivity {
    private ExpandableListAdapter ExpAdapter;
    private ArrayList<Group> ExpListItems;
    private ExpandableListView ExpandList;
    LinearLayout back_action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
        setContentView(R.layout.payment_detail_more);
        initializeView();
    }

    public void initializeView() {
        ExpandList = (ExpandableListView) findViewById(R.id.lvExp);
        back_action = (LinearLayout) findViewById(R.id.back_action);
        ExpAdapter = new ExpandableListAdapter(PaymetDetailMore.this, ExpListItems);
        ExpandList.setAdapter(ExpAdapter);
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keep only one group expanded at a time
        ExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group; -1 means none has been expanded yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Re-expanding the same group skips the collapse, so only a different group closes
                // the previous one.
                if (groupPosition != previousGroup)
                    ExpandList.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
    }

    /**
     * Picks a label by comparing the timestamp with now in the device calendar. Same year, month
     * and day gives the today string plus the time, so 9:05 PM today becomes that string followed
     * by 9:05 PM. Same month and one day earlier gives the yesterday string plus the time.
     * Anything else uses weekday, month, day and time, because both remaining branches format
     * alike.
     */
    public String getFormattedCommonDate(long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        String timeFormatString = "h:mm aa";
        String dateTimeFormatString = "EEE, MMM d, h:mm aa";
        boolean sameMonth = now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)
                && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH);
        if (sameMonth && now.get(Calendar.DATE) == smsTime.get(Calendar.DATE)) {

            return getString(R.string.today) + " " + DateFormat.format(
                    timeFormatString, smsTime);

        } else if (sameMonth && now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1) {
            return getString(R.string.yesterday) + " " + DateFormat.format(
                    timeFormatString, smsTime);

        } else if (now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH)) {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();

        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString();
        }

    }
}
