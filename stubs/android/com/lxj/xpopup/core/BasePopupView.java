// Small stand-in for XPopup (com.lxj.xpopup), written from this app's calls; not the library's code.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A popup laid over the whole window of the Activity its context is, on a dim background.
 * show() adds it to the Activity's decor view (creating the content on the first show and
 * calling onCreate()), dismiss() removes it again. It takes every touch, so the screen below
 * cannot be used while it shows.
 */
public class BasePopupView extends FrameLayout {

    private static final int DIM_COLOR = Color.argb(0x7F, 0, 0, 0);

    private boolean dismissOnTouchOutside = true;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(DIM_COLOR);
        setClickable(true);
        setFocusable(true);
    }

    public void setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    /** Builds the popup's content; subclasses add their views here. Called once, on the first show. */
    protected void initPopupContent() {
    }

    /** Called once after the content has been built, before the popup first shows. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bringToFront();
        return this;
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the content does not take land here: close on a tap outside every child.
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouchOutside
                && !isOnChild(event.getX(), event.getY())) {
            dismiss();
        }
        return true;
    }

    private boolean isOnChild(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
