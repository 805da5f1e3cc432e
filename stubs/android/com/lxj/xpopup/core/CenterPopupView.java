// Small stand-in for XPopup (com.lxj.xpopup), written from this app's calls; not the library's code.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A popup whose content, the layout getImplLayoutId() names, sits in the middle of the screen.
 * The layout is inflated into this view before onCreate() runs, so subclasses can look up its
 * views there with findViewById.
 */
public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    /** The layout resource of the popup's content. */
    protected int getImplLayoutId() {
        return 0;
    }

    @Override
    protected void initPopupContent() {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            return;
        }
        View content = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
        params.gravity = Gravity.CENTER;
        if (params.width == LayoutParams.MATCH_PARENT) {
            int margin = (int) (24 * getResources().getDisplayMetrics().density);
            params.leftMargin = Math.max(params.leftMargin, margin);
            params.rightMargin = Math.max(params.rightMargin, margin);
        }
        addView(content, params);
    }
}
