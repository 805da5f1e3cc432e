/*
 * Fills the four view fields of a home menu row holder by looking up their ids in the row view,
 * and clears them again on unbind. Each lookup passes the field's name, which appears in the error
 * when a required view is missing or has another type. The same binding object can be unbound only
 * once.
 */
package com.talvano.hcm.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import com.talvano.hcm.view.ResizableImageView;

public class MainHomeFragment$HomeMenuAdapter$HomeViewHolder_ViewBinding implements Unbinder {
  private MainHomeFragment.HomeMenuAdapter.HomeViewHolder target;

  public MainHomeFragment$HomeMenuAdapter$HomeViewHolder_ViewBinding(MainHomeFragment.HomeMenuAdapter.HomeViewHolder target,
      View source) {
    this.target = target;

    target.ivLeftIcon = Utils.findRequiredViewAsType(source, R.id.iv_left_icon, "field 'ivLeftIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.flItem = Utils.findRequiredViewAsType(source, R.id.fl_item, "field 'flItem'", FrameLayout.class);
    target.ivItem = Utils.findRequiredViewAsType(source, R.id.iv_item_home, "field 'ivItem'", ResizableImageView.class);
  }

  @Override
  public void unbind() {
    MainHomeFragment.HomeMenuAdapter.HomeViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind fails here instead of
    // clearing an unrelated holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLeftIcon = null;
    target.tvTitle = null;
    target.flItem = null;
    target.ivItem = null;
  }
}
