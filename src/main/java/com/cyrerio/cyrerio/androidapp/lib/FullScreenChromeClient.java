/*
 * Shows a web page's full-screen view over the whole activity window by adding it to the decor
 * view at full size, and removes it on hide. mCustomView and mCallback hold the one view shown and
 * its callback; a show request while one is already up is refused through the new callback.
 */
package com.cyrerio.cyrerio.androidapp.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullScreenChromeClient extends WebChromeClient {
    private final Activity mActivity;
    private View mCustomView;
    private CustomViewCallback mCallback;

    public FullScreenChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCallback = callback;
        ((FrameLayout) mActivity.getWindow().getDecorView()).addView(view,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) return;
        ((FrameLayout) mActivity.getWindow().getDecorView()).removeView(mCustomView);
        mCustomView = null;
        // The callback is told only after removal, then cleared so a repeated hide does nothing.
        if (mCallback != null) mCallback.onCustomViewHidden();
        mCallback = null;
    }
}
