/*
 * Shows an about screen whose icons and link row each open a fixed web page, and whose text field
 * shows the installed app's version name. onCreateView inflates the layout and hands the root to
 * initialize. initialize looks up the views, registers this fragment as the one click listener for
 * all seven of them and fills in the version. onClick then picks the page by the id of the tapped
 * view, so a view only does something if its id has a matching case.
 */
package com.ps.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ps.lorry_driver.R;

/**
 * One listener object serves every clickable view; the view id, not the view instance, selects the
 * action.
 */
public class AboutusFragment extends Fragment implements View.OnClickListener{

    private ImageView imgFacebook,imgTwitter,imgInstagram,imgPinerest,imgLinkdin,imgYoutube;
    private LinearLayout en2l_com;
    TextView version_code;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, since the fragment manager attaches the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.about_us_view, container, false);

        initialize(rootView);

        return rootView;
    }

    /**
     * Must run on a freshly inflated root, because every lookup below reads rootView; an id absent
     * from the layout gives a null view, and setting its listener then throws.
     */
    public void initialize(View rootView){

        imgFacebook = (ImageView)rootView.findViewById(R.id.img_facebook);
        imgTwitter = (ImageView)rootView.findViewById(R.id.img_twitter);
        imgInstagram = (ImageView)rootView.findViewById(R.id.img_instagram);
        imgPinerest = (ImageView)rootView.findViewById(R.id.img_pinerest);
        imgLinkdin = (ImageView)rootView.findViewById(R.id.img_linkdin);
        imgYoutube = (ImageView)rootView.findViewById(R.id.img_youtube);
        en2l_com = (LinearLayout) rootView.findViewById(R.id.en2l_com);

        imgFacebook.setOnClickListener(this);
        imgTwitter.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgPinerest.setOnClickListener(this);
        imgLinkdin.setOnClickListener(this);
        imgYoutube.setOnClickListener(this);
        en2l_com.setOnClickListener(this);

        // The version is read from the package manager for this app's own package name, so it
        // follows the installed build; a versionName of "2.1" shows as "Ver 2.1".
        version_code=(TextView)rootView.findViewById(R.id.version_code);
        String version;
        {
            try {
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
                version_code.setText("Ver " + version);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps on an id with no case fall to default and do nothing.
        switch (v.getId()){
            case R.id.img_facebook:
                // Each case builds an ACTION_VIEW intent for a web address, so the system chooses
                // which installed app opens it.
                Intent intent_facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sampleapp/"));
                startActivity(intent_facebook);
                break;
            case R.id.img_twitter:
                Intent intent_twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sampleapp"));
                startActivity(intent_twitter);
                break;
            case R.id.img_youtube:
                Intent intent_youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/sampleapp"));
                startActivity(intent_youtube);
                break;
            case R.id.img_instagram:
                Intent intent_instagram = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sampleapp/"));
                startActivity(intent_instagram);
                break;
            case R.id.img_linkdin:
                Intent intent_linkdin = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/in/sampleapp/"));
                startActivity(intent_linkdin);
                break;
            case R.id.img_pinerest:
                Intent intent_pinerest = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.pinterest.com/sampleapp/"));
                startActivity(intent_pinerest);
                break;
            case R.id.en2l_com:
                Intent intent_en2l_com = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sampleapp.example/"));
                startActivity(intent_en2l_com);
                break;
            default: break;
        }
    }


}
