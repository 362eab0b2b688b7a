package com.ps.lorry_driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ps.DTO.NotificationDTO;
import com.ps.DTO.NotificationTrallaDTO;
import com.ps.Services.LocationNotifyService;
import com.ps.Utils.SessionManager;
import com.ps.fragment.AboutusFragment;
import com.ps.fragment.AccountHistoryFragment;
import com.ps.fragment.HomeFragment;
import com.ps.fragment.HomeTrallaFragment;
import com.ps.fragment.NotificationFragment;
import com.ps.fragment.OrderHistoryFragment;
import com.ps.fragment.PaymentHistoryFragment;
import com.ps.fragment.ReviewRattingFragment;
import com.ps.fragment.SettingssFragment;
import com.ps.fragment.WalletFragment;
import com.ps.helper.LocaleHelper;

/**
 * The screen every flow returns to. It shows the home map (or the running shared trip) and reaches
 * every other screen through its options menu.
 */
public class HomeScreen extends AppCompatActivity {

    public static NotificationDTO notificationDTO;
    public static NotificationTrallaDTO notificationTrallaDTO;
    public static HomeScreen homeScreen;

    private SessionManager sessionManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homeScreen = this;
        sessionManager = new SessionManager(this);
        if (sessionManager.isLogin()) {
            startService(new Intent(this, LocationNotifyService.class));
        }
        if (sessionManager.isOnTrallaRide() && sessionManager.getTrallaRideDetail() != null) {
            notificationTrallaDTO = sessionManager.getTrallaRideDetail();
            showFragment(new HomeTrallaFragment(), false);
        } else {
            showFragment(new HomeFragment(), false);
        }
        if ("show_Dialog".equals(getIntent().getStringExtra("show_Dialog"))) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(getIntent().getStringExtra("message"))
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).addToBackStack(null).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_hotlist:
                showFragment(new NotificationFragment(), true);
                return true;
            case R.id.menu_order_history:
                showFragment(new OrderHistoryFragment(), true);
                return true;
            case R.id.menu_account_history:
                showFragment(new AccountHistoryFragment(), true);
                return true;
            case R.id.menu_payment:
                showFragment(new PaymentHistoryFragment(), true);
                return true;
            case R.id.menu_wallet:
                showFragment(new WalletFragment(), true);
                return true;
            case R.id.menu_reviews:
                showFragment(new ReviewRattingFragment(), true);
                return true;
            case R.id.menu_settings:
                showFragment(new SettingssFragment(), true);
                return true;
            case R.id.menu_about:
                showFragment(new AboutusFragment(), true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (homeScreen == this) {
            homeScreen = null;
        }
        super.onDestroy();
    }
}
