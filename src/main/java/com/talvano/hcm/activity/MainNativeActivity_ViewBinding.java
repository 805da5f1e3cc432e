/*
 * Butter Knife binding that fills MainNativeActivity's view pager and tab bar from its layout and
 * clears them again. The one-argument constructor searches the window's decor view, and unbind may
 * run only once because a second call finds the target already null and throws.
 */
package com.talvano.hcm.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import com.jpeng.jptabbar.JPTabBar;
import com.talvano.hcm.utils.NoScrollViewPager;

public class MainNativeActivity_ViewBinding implements Unbinder {
  private MainNativeActivity target;

  /**
   * Binds against the whole window, so setContentView must have run before this constructor.
   */
  public MainNativeActivity_ViewBinding(MainNativeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainNativeActivity_ViewBinding(MainNativeActivity target, View source) {
    this.target = target;

    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", NoScrollViewPager.class);
    target.tabbar = Utils.findRequiredViewAsType(source, R.id.tabbar, "field 'tabbar'", JPTabBar.class);
  }

  @Override
  public void unbind() {
    MainNativeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vp = null;
    target.tabbar = null;
  }
}
