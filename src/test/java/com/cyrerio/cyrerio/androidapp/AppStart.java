/*
 * Follows the app's screens from launch, starting with the launcher intent: each activity is built
 * from the intent that started it, and the images and web view URL it shows are printed. The main
 * looper is then run in 50 ms rounds until the activity starts another, finishes, or about 5
 * seconds pass. A new intent leads to the next screen, and toasts are printed as they appear. An
 * alert dialog ends the run after its message and button labels are printed; print walks the view
 * tree depth-first.
 */
package com.cyrerio.cyrerio.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): Robolectric is the app's host. Launches the manifest's launcher activity,
 * lets its main looper run and prints what a user sees at each step. Not part of the surefire run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent must name an explicit component; asSubclass throws if that class is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName());
            print(activity.getWindow().getDecorView());
            // Cleared so the wait below ends only on an intent started by this screen, and the
            // outer loop stops when none comes.
            intent = null;
            // At most 100 rounds of 50 ms, so about 5 seconds of real time per screen.
            for (int i = 0; i < 100 && intent == null && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                intent = shadowOf(activity).getNextStartedActivity();
                if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                // Reset so one toast is not printed again on the next round.
                ShadowToast.reset();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    System.out.println("dialog: " + shadowOf(dialog).getMessage() + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                            + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
                    // Returns from the whole test, so neither button is pressed.
                    return;
                }
            }
        }
    }

    /** Prints the images and the web view's URL that the screen shows. */
    private static void print(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            System.out.println("image: " + view.getResources().getResourceEntryName(shadowOf(image).getCreatedFromResId()));
        } else if (view instanceof WebView) {
            System.out.println("web view: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
