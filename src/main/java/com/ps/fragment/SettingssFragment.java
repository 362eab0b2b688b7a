/*
 * Settings screen: a switch that toggles the stored language between "0" and "1", rows that open
 * the change-password and terms activities, and a share action that sends an invite link through
 * the system chooser. initialize reads the stored language to set the switch before attaching its
 * listener, then wires each row. A toggle saves the new value at once and schedules one delayed
 * application-level change and activity restart through the shared Handler.
 */
package com.ps.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ps.Utils.SessionManager;
import com.ps.app.MyApplication;
import com.ps.lorry_driver.ChangePasswordActivity;
import com.ps.lorry_driver.R;
import com.ps.lorry_driver.TermsAndConditionsActivity;

public class SettingssFragment extends Fragment {

    private RelativeLayout change_password_view,terms_and_conditions;
    private SessionManager sessionManager;
    private Switch select_language;
    private LinearLayout invite_friend_via_link;
    private MyApplication appEnglis;
    /**
     * One Handler for the fragment's lifetime, so each toggle can cancel the restart queued by the
     * one before.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        initialize(rootView);
        return rootView;
    }

    public void initialize(View rootView) {
        change_password_view = (RelativeLayout) rootView.findViewById(R.id.change_password_view);
        terms_and_conditions = (RelativeLayout) rootView.findViewById(R.id.terms_and_conditions);
        invite_friend_via_link = (LinearLayout) rootView.findViewById(R.id.invite_friend_via_link);
        select_language = (Switch) rootView.findViewById(R.id.select_language);
        sessionManager = new SessionManager(getActivity());



        // A stored "0" shows the switch on with ARABIC, and "1" shows it off with ENGLISH.
        if (sessionManager.isLanguage().equals("0")){
            select_language.setChecked(true);
            select_language.setText("ARABIC");

        }else if (sessionManager.isLanguage().equals("1")){
            select_language.setChecked(false);
            select_language.setText("ENGLISH");

        }else {
            select_language.setChecked(true);
            select_language.setText("ARABIC");
        }

        // Attached after setChecked above, so setting the initial state neither saves a language
        // nor schedules a restart.
        select_language.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Read on every toggle; the delayed Runnable uses whatever this field holds when
                // it runs.
                appEnglis = (MyApplication)getActivity().getApplication();

                if(isChecked){
                    select_language.setText("ARABIC");
                    sessionManager.language("0");
                }else {
                    select_language.setText("ENGLISH");
                    sessionManager.language("1");
                }


                // Two seconds after the last toggle, the application's changeApp runs and the activity,
                // while this screen still shows in it, is recreated so its views are rebuilt under the new setting.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appEnglis.changeApp();
                        if (getActivity() != null) {
                            getActivity().recreate();
                        }
                    }
                }, 2000);
            }
        });


        // Each row opens its screen as a new activity over the current one.
        change_password_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            }
        });

        terms_and_conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), TermsAndConditionsActivity.class));
            }
        });
        invite_friend_via_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any failure while building or starting the share is ignored, so the tap simply
                // does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT,getResources().getString(R.string.app_name));
                    // The shared text is the recommend message followed by a store link built from
                    // this app's package name.
                    String sAux = "\n"+getResources().getString(R.string.recommend_the_application) + "\n\n";
                    sAux = sAux + "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.share_via)));
                } catch(Exception e) {
                }
            }
        });


    }
}
