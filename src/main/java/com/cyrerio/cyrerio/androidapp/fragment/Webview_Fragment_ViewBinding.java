/*
 * ButterKnife binding for Webview_Fragment, created by Base_Fragment's bind call with mRoot as the
 * source. The constructor looks up the WebView, progress wheel and navigation-bar layout in that
 * view and stores them in the fragment's fields, and unbind, called from onDestroyView, nulls
 * them.
 */
package com.cyrerio.cyrerio.androidapp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.cyrerio.cyrerio.androidapp.R;

public class Webview_Fragment_ViewBinding implements Unbinder {
  private Webview_Fragment target;

  @UiThread
  public Webview_Fragment_ViewBinding(Webview_Fragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the quoted field if its id is missing or has
    // another view type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.webview_progress_wheel, "field 'mProgress'", ProgressWheel.class);
    target.mLL_Navibar = Utils.findRequiredViewAsType(source, R.id.webview_ll_navibar, "field 'mLL_Navibar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Webview_Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgress = null;
    target.mLL_Navibar = null;
  }
}
