/*
 * Application-wide state: a static handle to the single instance, a count of resumed activities
 * that tells whether any screen is showing, and one Volley queue, built on first use, whose HTTP
 * stack passes every URL through pointAtBackend before connecting. changeApp copies a
 * locale-adjusted configuration onto the application's resources.
 */
package com.ps.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ps.Constants.Constants;
import com.ps.helper.LocaleHelper;

public class MyApplication extends Application {

    /** Base URL that stands in for the backend and Google's web services, e.g. http://127.0.0.1:8089/ */
    public static final String BACKEND_PROPERTY = "lorry.backend";

    /**
     * Set in onCreate; before that getInstance returns null and isActivityVisible reports false.
     */
    private static MyApplication mInstance;
    /**
     * Goes up on each resume and down on each pause; when one activity hands over to another, the
     * old one pauses before the new one resumes, so the count briefly reads 0.
     */
    private int visibleActivities;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { visibleActivities++; }
            public void onActivityPaused(Activity activity) { visibleActivities--; }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static boolean isActivityVisible() {
        return mInstance != null && mInstance.visibleActivities > 0;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Built on the first request, so every later request shares this queue and its URL
        // rewriter.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Runs as each request is performed, not when it is queued.
                    return pointAtBackend(originalUrl);
                }
            }));
        }
        mRequestQueue.add(req);
    }

    /** Sends the backend's and Google's addresses to the one that the setting names, when it is set. */
    static String pointAtBackend(String url) {
        // Read on every call, so setting or clearing the property changes routing without
        // rebuilding the queue.
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null) {
            return url;
        }
        for (String host : new String[]{Constants.MAIN_URL, "https://maps.googleapis.com/"}) {
            Uri uri = Uri.parse(host);
            String origin = uri.getScheme() + "://" + uri.getAuthority() + "/";
            if (url.startsWith(origin)) {
                // The remaining path and query are appended straight to the setting, so its
                // trailing slash supplies the separator: a setting S ending in / turns that URL
                // into S followed by maps/api/x.
                return backend + url.substring(origin.length());
            }
        }
        // URLs on any other host pass through unchanged.
        return url;
    }

    /** Applies the language kept in the session to the application's resources. */
    public void changeApp() {
        Configuration config = LocaleHelper.onAttach(this).getResources().getConfiguration();
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
