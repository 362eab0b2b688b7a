/*
 * Builds a context carrying the session's language, which activities pass to attachBaseContext so
 * their resources load in it.
 */
package com.ps.helper;

import android.content.Context;
import android.content.res.Configuration;

import com.ps.Utils.SessionManager;

import java.util.Locale;

public class LocaleHelper {

    /** The context in the language kept by SessionManager: "1" English, otherwise Arabic. */
    public static Context onAttach(Context context) {
        String language = "1".equals(new SessionManager(context).isLanguage()) ? "en" : "ar";
        // Copies the configuration so only the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return context.createConfigurationContext(config);
    }
}
