/*
 * Butter Knife binding for MineFragment. It takes the fragment's inflated root view and puts the
 * settings rows (change password, clear cache, gesture password, current version), the submit text
 * and the username, version and cache-size labels into the fragment's fields; unbind nulls them.
 * Unlike the activity bindings it has only the two-argument constructor, because a fragment has no
 * window of its own and the caller must pass its view.
 */
package com.talvano.hcm.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvano.hcm.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * source is the fragment's inflated layout; every id below must be in it, or binding throws.
   */
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    target.flChangePassword = Utils.findRequiredViewAsType(source, R.id.fl_change_password, "field 'flChangePassword'", FrameLayout.class);
    target.flClearCache = Utils.findRequiredViewAsType(source, R.id.fl_clear_cache, "field 'flClearCache'", FrameLayout.class);
    target.flChangeGesturePassword = Utils.findRequiredViewAsType(source, R.id.fl_change_gesture_password, "field 'flChangeGesturePassword'", FrameLayout.class);
    target.flCurrentVersion = Utils.findRequiredViewAsType(source, R.id.fl_current_version, "field 'flCurrentVersion'", FrameLayout.class);
    target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    // Unbinding twice throws, so unbind must be called exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flChangePassword = null;
    target.flClearCache = null;
    target.flChangeGesturePassword = null;
    target.flCurrentVersion = null;
    target.tvSubmit = null;
    target.tvUsername = null;
    target.tvVersion = null;
    target.tvCacheSize = null;
  }
}
