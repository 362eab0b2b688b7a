/*
 * Shows the splash layout for about two seconds on a background thread, then opens HomeScreen when
 * the session reports a login and LoginActivity otherwise. The thread counts time in 100 ms sleeps
 * until waited reaches _splashTime or _active turns false.
 */
package com.ps.lorry_driver;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ps.Utils.SessionManager;

public class SplashActivity extends AppCompatActivity{

    protected boolean _active = true;
    protected int _splashTime = 2000;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initializeView();
    }

    public void initializeView(){
        sessionManager = new SessionManager(this);
        startSplash();
    }

    public void startSplash() {
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                int waited = 100;
                try {
                    // waited starts at 100, so with _splashTime at 2000 the loop sleeps 19 times,
                    // about 1900 ms; if _active is false the loop ends at the next check.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }

                } catch (InterruptedException e) {
                    if(sessionManager.isLogin()) {
                        startActivity(new Intent(SplashActivity.this,HomeScreen.class));
                        finish();
                        return;
                    }
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    finish();
                    return;
                } catch (Throwable e) {
                    if(sessionManager.isLogin()) {
                        startActivity(new Intent(SplashActivity.this,HomeScreen.class));
                    }else {
                        startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    }
                    throw e;
                }
                // Normal path after the wait: route by login state, then close the splash so back
                // does not return to it.
                if(sessionManager.isLogin()) {
                    startActivity(new Intent(SplashActivity.this,HomeScreen.class));
                }else {
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                }
                finish();
            }
        };
        splashTread.start();
    }
}
