/*
 * ButterKnife view binding for Splash_Activity: the constructor looks up the logo view and assigns
 * it to the activity's field, and unbind clears that field.
 */
package com.cyrerio.cyrerio.androidapp.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyrerio.cyrerio.androidapp.R;

public class Splash_Activity_ViewBinding implements Unbinder {
  private Splash_Activity target;

  @UiThread
  public Splash_Activity_ViewBinding(Splash_Activity target) {
    // With no explicit source, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Splash_Activity_ViewBinding(Splash_Activity target, View source) {
    this.target = target;

    target.mIV_splash_logo = Utils.findRequiredViewAsType(source, R.id.a_splash_iv_logo, "field 'mIV_splash_logo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Splash_Activity target = this.target;
    // A second unbind throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIV_splash_logo = null;
  }
}
