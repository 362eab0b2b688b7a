/*
 * Hosts a two-step sign-up in a NonSwipeableViewPager, one fragment per step, and keeps the
 * entered data in public static fields so other classes can read and fill them without a reference
 * to this activity. onCreate clears those fields before the pager is built. Both the back control
 * and system back move from step two to step one. On step one the control closes the screen at
 * once, while system back needs a second press within two seconds.
 */
package com.ps.lorry_driver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ps.fragment.Signup_phase_first;
import com.ps.fragment.Signup_phase_second;
import com.ps.helper.LocaleHelper;

public class SignUp extends AppCompatActivity implements View.OnClickListener {
    /**
     * Page count; getItem only has fragments for positions 0 and 1, so this must stay 2 unless
     * getItem grows.
     */
    private static int NUM_ITEMS = 2;
    private LinearLayout.LayoutParams parms;
    private LinearLayout back_action;
    private TextView title;

    public static TextView txtStep1, txtStep2;
    public static int width = 1080, height = 1920;

    // Declare SIGNUP data
    public static String fname = "", lname = "", email = "", password = "", conpaswored = "",
            phone = "", address = "", country_code = "", vLat = "", vLong = "";

    /**
     * Unlike the fields above, these are not reset in onCreate, so they keep values from an
     * earlier sign-up in the same process.
     */
    public static String company_name, company_email, industry_name;
    public static int page_index = 0;
    public static boolean is_checked = false, is_company_info_checked = false;

    private MyPagerAdapter myPagerAdapter;
    public static NonSwipeableViewPager vpPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        // Static fields outlive the activity, so each new sign-up starts from empty values; vLat
        // and vLong get fixed non-empty defaults instead.
        fname = "";
        lname = "";
        email = "";
        address = "";
        password = "";
        conpaswored = "";
        country_code = "";
        phone = "";
        vLat = "22.7228255";
        vLong = "75.8684003";
        is_checked = false;
        is_company_info_checked = false;
        initialize();
    }

    public void initialize() {
        vpPager = (NonSwipeableViewPager) findViewById(R.id.vpPager);
        back_action = (LinearLayout) findViewById(R.id.back_action);
        title = (TextView) findViewById(R.id.title);

        txtStep1 = (TextView) findViewById(R.id.txtStep1);
        txtStep2 = (TextView) findViewById(R.id.txtStep2);
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(myPagerAdapter);

        back_action.setOnClickListener(this);
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Setting page_index here updates it and the title as soon as a scroll reports a
                // position; onBackPressed and onClick both rely on page_index.
                page_index = position;
                if (page_index == 0) {
                    title.setText(R.string.register);
                } else if (page_index == 1) {
                    title.setText(R.string.register_company_details);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press on step one arms the flag and shows a toast; a second press within 2000
        // ms reaches the default back handling, and otherwise the posted runnable clears the flag.
        if (page_index == 0) {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            // On step two, back returns to step one instead of leaving the screen.
            vpPager.setCurrentItem(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_action:
                if (page_index == 0) {
                    finish();
                } else {
                    vpPager.setCurrentItem(0);
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case 0:
                    // FragmentPagerAdapter calls getItem only when its manager has no fragment yet
                    // for that position, so each step is created once per manager state.
                    fragment = Signup_phase_first.newInstance(0, "Page # 1");
                    break;
                case 1:
                    fragment = Signup_phase_second.newInstance(1, "Page # 2");
                    break;
                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are zero-based, so the first page is "Page 0".
            return "Page " + position;
        }

    }
}
