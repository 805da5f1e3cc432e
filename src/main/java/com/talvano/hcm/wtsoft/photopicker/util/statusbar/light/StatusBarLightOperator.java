/*
 * Applies a status-bar icon tone to a window and returns whether it took effect.
 */
package com.talvano.hcm.wtsoft.photopicker.util.statusbar.light;

import android.view.Window;

public interface StatusBarLightOperator {
    boolean setStatusBarLightMode(Window window, boolean isFontColorDark);
}
