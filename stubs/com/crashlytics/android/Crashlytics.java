// Stand-in for Crashlytics (not served): writes the message to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String message) { Log.i("Crashlytics", message); }
}
