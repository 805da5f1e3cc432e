/*
 * Tries the three status-bar operators in a fixed order on an Activity's or Dialog's window,
 * stopping at the first that reports success. The two reflection-based operators come first, and
 * the standard flag path comes last. Below M the standard path returns false, so on older devices
 * success depends on a reflection path working.
 */
package com.talvano.hcm.wtsoft.photopicker.util.statusbar.light;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

public class StatusBarLightUtil {

    /**
     * 修改状态栏字体颜色模式
     * @param activity
     * @param isDarkFont 是否把状态栏字体及图标颜色设置为深色
     * @return 是否修改成功
     */
    public static boolean setStatusBarIsLight(Activity activity, boolean isDarkFont) {
        boolean result = false;

        // Below KitKat nothing is tried and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //检测是否是MIUI
            StatusBarLightOperator operator = new MIUIStatusBarLightOperator();
            result = operator.setStatusBarLightMode(activity.getWindow(),isDarkFont);
            if(result)return true;

            //检测是否是MEIZU
            operator = new FlymeStatusBarLightOperator();
            result = operator.setStatusBarLightMode(activity.getWindow(),isDarkFont);
            if(result)return true;

            operator = new AndroidMStatusBarLightOperator();
            result = operator.setStatusBarLightMode(activity.getWindow(),isDarkFont);
            if(result)return true;
        }
        return result;
    }

    /**
     * 修改状态栏字体颜色模式
     * @param dialog
     * @param isDarkFont 是否把状态栏字体及图标颜色设置为深色
     * @return 是否修改成功
     */
    public static boolean setStatusBarIsLight(Dialog dialog, boolean isDarkFont) {
        boolean result = false;

        // The same chain as the Activity overload, run on the dialog's own window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //检测是否是MIUI
            StatusBarLightOperator operator = new MIUIStatusBarLightOperator();
            result = operator.setStatusBarLightMode(dialog.getWindow(),isDarkFont);
            if(result)return true;

            //检测是否是MEIZU
            operator = new FlymeStatusBarLightOperator();
            result = operator.setStatusBarLightMode(dialog.getWindow(),isDarkFont);
            if(result)return true;

            operator = new AndroidMStatusBarLightOperator();
            result = operator.setStatusBarLightMode(dialog.getWindow(),isDarkFont);
            if(result)return true;
        }
        return result;
    }
}
