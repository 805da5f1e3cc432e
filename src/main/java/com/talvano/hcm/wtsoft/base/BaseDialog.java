package com.talvano.hcm.wtsoft.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen, transparent dialog fragment (shown with Activity.getFragmentManager()). Subclasses
 * build the content in createDialogView; views given to addAnimation play their "in" animation when
 * the dialog shows and their "out" animation before it goes away.
 */
public abstract class BaseDialog extends DialogFragment {

    private final List<View> animTargets = new ArrayList<>();
    private final List<Animation> inAnimations = new ArrayList<>();
    private final List<Animation> outAnimations = new ArrayList<>();
    private boolean dismissing = false;

    public abstract View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        animTargets.clear();
        inAnimations.clear();
        outAnimations.clear();
        dismissing = false;
        return createDialogView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The layout draws its own shade, so the window is clear and covers the whole screen.
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        for (int i = 0; i < animTargets.size(); i++) {
            if (inAnimations.get(i) != null) {
                animTargets.get(i).startAnimation(inAnimations.get(i));
            }
        }
    }

    /**
     * @param target the view to animate
     * @param in     played when the dialog shows (may be null)
     * @param out    played before the dialog is dismissed (may be null)
     */
    public void addAnimation(View target, Animation in, Animation out) {
        if (target == null) {
            return;
        }
        animTargets.add(target);
        inAnimations.add(in);
        outAnimations.add(out);
    }

    /**
     * Plays the "out" animations, then dismisses. State loss is allowed, because the picker
     * dismisses right after starting another activity.
     */
    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        long duration = 0;
        View root = getView();
        for (int i = 0; i < animTargets.size(); i++) {
            Animation out = outAnimations.get(i);
            if (out != null && root != null) {
                out.setFillAfter(true);
                animTargets.get(i).startAnimation(out);
                duration = Math.max(duration, out.getDuration());
            }
        }
        if (duration == 0 || root == null) {
            dismissAllowingStateLoss();
            return;
        }
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, duration);
    }
}
