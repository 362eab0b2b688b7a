// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK), a support-library
// Fragment (declared in layouts as the "map" fragment). Its view is an empty FrameLayout; it owns one
// GoogleMap, created when the fragment is attached. getMapAsync callbacks run on the main looper once
// the map exists, so a call made before attachment is still answered.
// Stand-in addition for tests: getMap() (null until attached).
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null) map = new GoogleMap(context.getApplicationContext());
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) waiting.add(callback);
        else deliver(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }
}
