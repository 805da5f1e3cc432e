/*
 * Toggles dark status-bar icons by reflecting on hidden fields of WindowManager.LayoutParams that
 * exist only on some vendor builds.
 */
package com.talvano.hcm.wtsoft.photopicker.util.statusbar.light;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class FlymeStatusBarLightOperator implements StatusBarLightOperator {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // If either field is missing, getDeclaredField throws, the catch prints the trace,
                // and false is returned so the caller tries the next operator.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag is a static field, hence getInt(null). For example, bit 4 on value 1
                // gives 5 when dark and 1 when not.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isFontColorDark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                // setAttributes is needed for the window to apply the changed flags.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
