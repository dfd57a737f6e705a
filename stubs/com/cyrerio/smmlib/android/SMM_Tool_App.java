// Stand-in for the maker's smmlib app helper (not served): keeps the attached activities,
// posts to the main thread and shows toasts.
package com.cyrerio.smmlib.android;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Vector;

public class SMM_Tool_App {
    private static final Vector<Activity> sActivities = new Vector<>();
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void attach(Activity activity) {
        if (!sActivities.contains(activity)) sActivities.add(activity);
    }

    public static void detach(Activity activity) { sActivities.remove(activity); }

    public static Vector<Activity> getAttachedActivity() { return sActivities; }

    public static void post(Runnable runnable) { sHandler.post(runnable); }

    public static void toast(String message) {
        Toast.makeText(ActivityThread.currentApplication(), message, Toast.LENGTH_SHORT).show();
    }
}
