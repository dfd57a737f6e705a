/*
 * Checks the web screen by calling its WebView callbacks directly through Robolectric's shadow
 * WebView. Each test uses a fresh Sub_Activity that hosts a Webview_Fragment passed in the intent.
 * bar and icon read the navigation bar, whose children at 0, 2, 4 and 6 the tests use as home,
 * back, forward and reload. page builds a two-entry history and replays a page load so the
 * fragment refreshes the bar.
 */
package com.cyrerio.cyrerio.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cyrerio.cyrerio.androidapp.activity.Base_Activity;
import com.cyrerio.cyrerio.androidapp.activity.Sub_Activity;
import com.cyrerio.cyrerio.androidapp.fragment.Webview_Fragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own activity and web
     * view.
     */
    Sub_Activity activity = Robolectric.buildActivity(Sub_Activity.class,
            new Intent(RuntimeEnvironment.getApplication(), Sub_Activity.class)
                    .putExtra(Base_Activity.FRAGMENT_INTENT_TAG, new Webview_Fragment())).setup().get();
    WebView web = activity.findViewById(R.id.webview);

    ViewGroup bar() { return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.webview_ll_navibar)).getChildAt(0); }

    int icon(int index) {
        View view = bar().getChildAt(index);
        // The resource id the icon's drawable was created from, compared with R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Opens the home page, then a link, with the client's callbacks. */
    void page(String url) {
        // History becomes home then url, giving one back entry and no forward entry.
        shadowOf(web).pushEntryToHistory("http://www.webapp.example");
        web.loadUrl(url);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void linksAndNewWindowsStayInView() {
        // false lets the WebView load the link itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.example"));
        // onCreateWindow is expected to load the anchor URL from the hit test in this same view.
        shadowOf(web).setHitTestResult(shadowOf(web).createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example"));
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null);
        assertEquals("http://b.example", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void progressSpinsWhilePageLoads() {
        ProgressWheel wheel = activity.findViewById(R.id.webview_progress_wheel);
        // Stopped first so the next assert shows that onPageStarted is what started it.
        wheel.stopSpinning();
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://a.example", null);
        assertTrue(wheel.isSpinning());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://a.example");
        assertFalse(wheel.isSpinning());
    }

    @Test
    public void navigationBarFollowsHistory() {
        // Before any page there is no back entry. Icon 2 shows bar_pre02 and turns to bar_pre01
        // once a back entry exists, while forward turns from bar_next02 to bar_next01 after going
        // back.
        assertEquals(R.drawable.bar_pre02, icon(2));
        page("http://a.example");
        assertEquals(R.drawable.bar_pre01, icon(2));
        assertEquals(R.drawable.bar_next02, icon(4));
        bar().getChildAt(2).performClick();
        assertEquals("http://www.webapp.example", web.getUrl());
        assertEquals(R.drawable.bar_next01, icon(4));
        bar().getChildAt(4).performClick();
        assertEquals("http://a.example", web.getUrl());
        bar().getChildAt(0).performClick();
        assertEquals("http://www.webapp.example", shadowOf(web).getLastLoadedUrl());
        // Counted before the click so the check does not depend on earlier reloads.
        int reloads = shadowOf(web).getReloadInvocations();
        bar().getChildAt(6).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackThenFinishes() {
        page("http://a.example");
        // The first back goes back in history; the second, with no back entry left, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("http://www.webapp.example", web.getUrl());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullScreenViewShownAndHidden() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View video = new View(activity);
        // An array so the lambda can set it.
        boolean[] hidden = {false};
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        // The view is added to the window's decor view, not to the fragment's layout.
        assertSame(decor, video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }
}
