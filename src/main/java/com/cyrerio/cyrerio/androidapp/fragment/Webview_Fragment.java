/*
 * Full-screen web browser fragment with its own navigation bar. initLayout first draws the bar,
 * then configures the WebView, loads the home page and installs the clients. Page-finish events
 * and bar clicks rebuild the bar so the back and forward icons match the WebView history. Back
 * presses walk the history and close the host activity when none is left, while resume and pause
 * are forwarded to the WebView and, below Lollipop, to cookie syncing.
 */
package com.cyrerio.cyrerio.androidapp.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.cyrerio.smmlib.core.SMMLog;
import com.cyrerio.cyrerio.androidapp.R;
import com.cyrerio.cyrerio.androidapp.lib.FullScreenChromeClient;
import com.ssomai.android.scalablelayout.ScalableLayout;

public class Webview_Fragment extends Base_Fragment {
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.webview_progress_wheel)
    ProgressWheel mProgress;
    @BindView(R.id.webview_ll_navibar)
    LinearLayout mLL_Navibar;

    /**
     * Start page, loaded on creation and by the home button.
     */
    String mHomeUrl = "http://www.webapp.example";
    public void log(String message){
        SMMLog.d(getClass().getSimpleName()+"]"+message);
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setRoot(R.layout.webview_fragment, inflater, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initLayout() {
        webview_button();
        webviewloading();
    }

    protected void webviewloading() {
        WebSettings webSettings = mWebView.getSettings();

        // set WebView property
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Built-in zoom enables pinch zoom, and hiding the display controls removes the on-screen
        // zoom buttons.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        // Wide viewport plus overview mode lays a page out at its declared width and zooms out to
        // fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later block mixed content and third-party cookies by default, so both
            // are allowed here; earlier versions need CookieSyncManager created before onResume
            // and onPause call its getInstance.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        } else {
            CookieSyncManager.createInstance(getContext());
        }

        CookieManager.getInstance().setAcceptCookie(true);

        //set ProgressWheel color
        mProgress.setBarColor(0xFFF660AB);

        // load url
        mWebView.loadUrl(mHomeUrl);

        mWebView.setWebViewClient( new WebViewClient(){

            //url load: web pages stay in the view, other schemes open in their app
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay inside the WebView; any other scheme, for example
                // tel:, is handed to a matching app, and true is returned even when none is found
                // so the WebView does not try to load it.
                if (URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    log("no app for url:"+url);
                }
                return true;
            }

            //progress
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null checks cover callbacks that arrive after unbind has cleared the bound
                // views.
                if(mProgress != null && !mProgress.isSpinning()){
                    mProgress.spin();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(mProgress != null && mProgress.isSpinning()){
                    mProgress.stopSpinning();
                }

                // Rebuilding the bar here refreshes the back and forward icons after every load,
                // including reloads started by the refresh button.
                webview_button();
            }

            //logging
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                log("onLoadResource url:"+url);
            }


        } );

        mWebView.setWebChromeClient(new FullScreenChromeClient(getBase_Activity()){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // A request for a new window loads the link under the touch point in this same
                // view instead; returning false means no new window is created.
                WebView.HitTestResult r = view.getHitTestResult();
                view.loadUrl(r.getExtra());
                return false;
            }
        });
    }


    protected void webview_button(){
        // A detached fragment has no context to build views with, which can happen when a page
        // finishes after detachment.
        if(getContext() == null){
            return;
        }

        // Children are placed in a 1242 by 160 unit space scaled to the real width. Example: the
        // home icon spans x 101 to 209, separators sit at 310, 620 and 930, and the back, forward
        // and refresh icons start at 412, 722 and 1032.
        ScalableLayout layout = new ScalableLayout(getContext(), 1242, 160);
        layout.setVisibility(View.VISIBLE);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));

        // The old bar is removed each time so rebuilding never stacks duplicate bars.
        mLL_Navibar.removeAllViews();
        mLL_Navibar.addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));


        ImageView icon_home = layout.addNewImageView(R.drawable.bar_home01, 101, 40, 108, 80);
        icon_home.setEnabled(true);
        icon_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(mHomeUrl);
                webview_button();
            }
        });

        View line_01 = new View(getContext());
        line_01.setBackgroundColor(Color.parseColor("#dddddd"));
        layout.addView(line_01,310,0,2,160);

        ImageView icon_pre = layout.addNewImageView(R.drawable.bar_pre02, 412, 40, 108, 80);
        // bar_pre01 replaces the default bar_pre02 only while the WebView has history to go back
        // to; the forward icon follows the same rule.
        if (mWebView.canGoBack()){
            icon_pre.setImageResource(R.drawable.bar_pre01);
        }
        icon_pre.setEnabled(true);
        icon_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()){
                    mWebView.goBack();
                    webview_button();
                }
            }
        });

        View line_02 = new View(getContext());
        line_02.setBackgroundColor(Color.parseColor("#dddddd"));
        layout.addView(line_02,620,0,2,160);

        ImageView icon_next = layout.addNewImageView(R.drawable.bar_next02, 722, 40, 108, 80);
        if (mWebView.canGoForward()){
            icon_next.setImageResource(R.drawable.bar_next01);
        }
        icon_next.setEnabled(true);
        icon_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoForward()){
                    mWebView.goForward();
                    webview_button();
                }
            }
        });

        View line_03 = new View(getContext());
        line_03.setBackgroundColor(Color.parseColor("#dddddd"));
        layout.addView(line_03,930,0,2,160);

        ImageView icon_refresh = layout.addNewImageView(R.drawable.bar_refresh01, 1032, 40, 108, 80);
        icon_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, so Base_Activity never pops its back stack for this fragment; with
        // no history left the host activity is finished.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            webview_button();
        } else {
            getBase_Activity().finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is paused and resumed with the fragment, and below Lollipop cookie syncing
        // follows the same lifecycle.
        mWebView.onResume();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().startSync();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        if(mWebView != null){
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

}
