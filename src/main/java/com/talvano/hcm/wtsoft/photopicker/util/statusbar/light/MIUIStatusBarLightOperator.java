/*
 * Toggles dark status-bar icons through a vendor window class reached by reflection, and is used
 * only below Android 6.
 */
package com.talvano.hcm.wtsoft.photopicker.util.statusbar.light;

import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MIUIStatusBarLightOperator implements StatusBarLightOperator {
    @Override
    public boolean setStatusBarLightMode(Window window, boolean isFontColorDark) {
        // From M on this returns false at once, leaving the standard flag path to
        // AndroidMStatusBarLightOperator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)return false;

        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the argument passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and a mask. The mask selects darkModeFlag, and the
                // value either sets that bit or, when 0, clears it.
                if(isFontColorDark){
                    setExtraFlags.invoke(window,darkModeFlag,darkModeFlag);
                }else{
                    setExtraFlags.invoke(window,0,darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
