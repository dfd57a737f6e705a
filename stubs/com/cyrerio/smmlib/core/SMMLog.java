// Stand-in for the maker's smmlib logger (not served): writes to the Android log.
package com.cyrerio.smmlib.core;

import android.util.Log;

public class SMMLog {
    private static final String TAG = "SMMLog";

    public static void d(String message) { Log.d(TAG, message); }

    public static void e(String message) { Log.e(TAG, message); }

    public static void e(Throwable error) { Log.e(TAG, String.valueOf(error), error); }
}
