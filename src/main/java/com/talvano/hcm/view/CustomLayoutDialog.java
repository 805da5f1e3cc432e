/*
 * Wraps a prebuilt view in a themed Dialog and exposes window tweaks; each helper changes the
 * dialog's Window and does nothing when there is none.
 */
package com.talvano.hcm.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A Dialog showing a given layout, with helpers to place it (gravity, full width) and animate it.
 */
public class CustomLayoutDialog extends Dialog {

    private final View layoutView;

    public CustomLayoutDialog(Context context, int themeResId, View layoutView) {
        super(context, themeResId);
        this.layoutView = layoutView;
        // Set in the constructor, so the view is attached before any helper or show call;
        // getLayoutView returns this same instance for finding children.
        setContentView(layoutView);
    }

    public View getLayoutView() {
        return layoutView;
    }

    public void setWindowAnimations(int animationStyle) {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(animationStyle);
        }
    }

    public void setDialogGravity(int gravity) {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
    }

    public void setDialogWidthMATCH_PARENT() {
        Window window = getWindow();
        if (window != null) {
            // Reads the current attributes and writes them back, so only the width changes and
            // gravity, height and the rest keep their values.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }
}
