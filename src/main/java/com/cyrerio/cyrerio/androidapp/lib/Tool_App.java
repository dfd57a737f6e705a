/*
 * Finishes and detaches every attached activity except keep, which is matched by reference.
 */
package com.cyrerio.cyrerio.androidapp.lib;

import android.app.Activity;

import com.cyrerio.smmlib.android.SMM_Tool_App;

import java.util.ArrayList;

public class Tool_App extends SMM_Tool_App {
    public static void removeAllActivity(Activity keep) {
        // Iterates a copy because detach removes from the same list.
        for (Activity activity : new ArrayList<>(getAttachedActivity())) {
            if (activity != keep) {
                activity.finish();
                detach(activity);
            }
        }
    }
}
