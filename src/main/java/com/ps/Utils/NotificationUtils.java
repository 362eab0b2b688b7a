/*
 * Static helpers for reacting to a push while the app may not be on screen: isAppIsInBackground
 * scans the running processes, and the start methods open MapActivity, TrallaActivity or
 * HomeScreen in a new task, the first two marked with a FROM extra of "BACKGROUND".
 */
package com.ps.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ps.lorry_driver.HomeScreen;
import com.ps.lorry_driver.MapActivity;
import com.ps.lorry_driver.TrallaActivity;

import java.util.List;

public class NotificationUtils {

    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A missing process list counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process at foreground importance whose package list names this app makes
                // the result false; any lower importance, such as visible or service, still counts
                // as background.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** Opens the ride request, as the notification of a new request does. */
    public static void startActivityFromBackground(Context context, String message) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("NEW_ORDER", "NEW_ORDER");
        intent.putExtra("FROM", "BACKGROUND");
        // A null message, or one without this exact phrase, leaves the 30MIN extra out, so
        // MapActivity gets only the NEW_ORDER and FROM extras.
        if (message != null && message.contains("scheduled ride after 30 min")) {
            intent.putExtra("30MIN", "30MIN_NOTI");
        }
        // NEW_TASK lets a context that is not an activity, such as a service, start the screen;
        // CLEAR_TOP closes any activities above an existing MapActivity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** Opens the shared-truck trip, as the notification of a trip does. */
    public static void startActivityFromBackgroundTrallaCase(Context context) {
        Intent intent = new Intent(context, TrallaActivity.class);
        intent.putExtra("FROM", "BACKGROUND");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike the other two, this one adds no extras.
     */
    public static void startHomeScreenFromForeground(Context context) {
        Intent intent = new Intent(context, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
