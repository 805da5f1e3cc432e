/*
 * Sets the status-bar icon tone through the standard light-status-bar UI flag, which exists from
 * Android 6.
 */
package com.talvano.hcm.wtsoft.photopicker.util.statusbar.light;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AndroidMStatusBarLightOperator implements StatusBarLightOperator {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        // Below M this returns false so the caller can try another way. setSystemUiVisibility
        // replaces every visibility flag, so both branches drop any others set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(isFontColorDark){
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(0);
            }
            return true;
        }
        return false;
    }
}
