/*
 * Launches Splash_Activity under Robolectric and checks where it leads: to a Sub_Activity with the
 * web screen, or to an update dialog. The remote config stub fetches from the file named by the
 * "remote_config_source" property, which source writes and clear removes after each test, so a
 * test that sets no source sees a failed fetch. That fetch completes on another thread, which is
 * why await pumps the main looper until a condition holds.
 */
package com.cyrerio.cyrerio.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cyrerio.cyrerio.androidapp.activity.Base_Activity;
import com.cyrerio.cyrerio.androidapp.activity.Splash_Activity;
import com.cyrerio.cyrerio.androidapp.activity.Sub_Activity;
import com.cyrerio.cyrerio.androidapp.fragment.Webview_Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Up to 100 rounds of idle plus a 50 ms sleep, about 5 seconds; the final assert fails the
     * test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static void source(String validateVersion) throws Exception {
        File file = File.createTempFile("remote", ".json");
        // The value is JSON written as a quoted string: source of {"required":true} writes
        // {"validate_version":"{\"required\":true}"}.
        Files.writeString(file.toPath(), "{\"validate_version\":" + org.json.JSONObject.quote(validateVersion) + "}");
        System.setProperty("remote_config_source", file.getPath());
    }

    /** Launches the splash and returns the Sub_Activity it opens. */
    static Sub_Activity launch() throws Exception {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        // peek leaves the intent queued so the next line can take it.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // Robolectric does not start the next activity itself, so the test builds it from the
        // splash's intent.
        return Robolectric.buildActivity(Sub_Activity.class, next).setup().get();
    }

    @After
    public void clear() { System.clearProperty("remote_config_source"); }

    @Test
    public void launchOpensWebScreenAndFailedFetchToasts() throws Exception {
        Sub_Activity sub = launch();
        // No source is set, so the stub's fetch fails and this toast is expected.
        assertEquals("Not Connected Internet", ShadowToast.getTextOfLatestToast());
        assertTrue(sub.getSupportFragmentManager().findFragmentById(R.id.a_sub_fl_root) instanceof Webview_Fragment);
        assertEquals("http://www.webapp.example", shadowOf((WebView) sub.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void secondLaunchFinishesLeftActivities() throws Exception {
        Sub_Activity first = launch();
        // A second splash is expected to finish the Sub_Activity left from the first launch.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        assertTrue(first.isFinishing());
    }

    @Test
    public void requiredHigherBuildShowsUpdateDialog() throws Exception {
        // The test treats 115002 as above the app's build and 115000 as not.
        source("{\"build_version\":\"115002\",\"required\":true}");
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.msg_force_update), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.cyrerio.cyrerio.androidapp",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());

        // The source is still set, so the second splash shows the dialog again; the await waits
        // for a dialog other than the first one.
        Splash_Activity again = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != dialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        // The negative button finishes the splash without starting anything.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void notRequiredOrLowerBuildOpensWebScreen() throws Exception {
        source("{\"build_version\":\"115002\",\"required\":false}");
        launch();
        source("{\"build_version\":\"115000\",\"required\":true}");
        launch();
        // Both fetches succeed, so no connection toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingOrMalformedVersionOpensWebScreen() throws Exception {
        // A missing build_version and a non-integer one are both expected to lead on to the web
        // screen.
        source("{\"build\":\"115002\"}");
        launch();
        source("{\"build_version\":\"1.2\",\"required\":true}");
        launch();
    }
}
