/*
 * Holds one static operator that the with(...) overloads hand out, reusing it while a request is
 * pending, and routes the system's permission results back to it through handleResult. The
 * remaining methods are stateless helpers. They check grant status through the package manager,
 * apply the Android 6 version gate, and filter names by membership in PermissionGroup.ALL. The
 * expected order is with, then the builder methods, then request, then handleResult, which fires
 * the callback and clears the operator's state.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionUtil {
    private PermissionUtil(){

    }

    /**
     * Only one operator is tracked at a time. A new with() call replaces it unless a request is
     * pending; in that case the caller gets the pending one back, whatever host was passed.
     */
    private static PermissionOperator operator;
    /**
     * 为activity获取权限操作器
     * @param activity
     */
    public static PermissionOperator with(Activity activity){
        if(operator != null && operator.hasCurrentPermissionsRequest())
            return operator;
        operator = new PermissionOnActivityRequest(activity);
        return operator;
    }

    /**
     * 为fragment获取权限操作器
     * @param fragment
     */
    public static PermissionOperator with(android.app.Fragment fragment){
        if(operator != null && operator.hasCurrentPermissionsRequest())
            return operator;
        operator = new PermissionOnFragmentRequest(fragment);
        return operator;
    }

    /**
     * 为fragment获取权限操作器,v4 fragment
     * @param fragment
     * @return
     */
    public static PermissionOperator with(Fragment fragment){
        if(operator != null && operator.hasCurrentPermissionsRequest())
            return operator;
        operator = new PermissionOnFragmentV4Request(fragment);
        return operator;
    }

    /**
     * 回调结果给调用方
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, with no permissions, or from below Android 6 are
        // ignored. In those cases no callback is sent and the operator stays pending.
        if(PermissionUtil.arrayIsEmpty(permissions) || requestCode != PermissionOperator.PERMISSION_REQUEST_CODE || !PermissionUtil.checkSDKVersion())return;

        List<String> list = new ArrayList<>();
        // Collects the names whose grant result is not GRANTED. For example, [A, B] with [GRANTED,
        // DENIED] gives [B], and all granted gives an empty array rather than null.
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED)list.add(permissions[i]);
        }
        String[] deniedPermissions = list.toArray(new String[list.size()]);
        // operator is null only before the first with() call, because nothing here resets it.
        if(operator != null)operator.sendCallback(deniedPermissions);
    }

    /**
     * 是否具有某个权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean isHavePermission(@NonNull Context context,@NonNull String permission){
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否具有多个权限
     * @param context
     * @param permissions
     * @return
     */
    public static boolean isHavePermissions(@NonNull Context context,@NonNull List<String> permissions){
        return isHavePermissions(context,permissions.toArray(new String[permissions.size()]));
    }

    /**
     * 是否具有多个权限
     * @param context
     * @param permissions
     * @return
     */
    public static boolean isHavePermissions(@NonNull Context context,@NonNull String[] permissions){
        // Stops at the first permission that is not granted; an empty array returns true.
        PackageManager pm = context.getPackageManager();
        for (String permission : permissions) {
            boolean b = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if(!b)return false;
        }
        return true;
    }

    /**
     * 是否不具有某个权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean notHavePermission(@NonNull Context context,@NonNull String permission){
        return !isHavePermission(context,permission);
    }

    /**
     * 是否不具有多个权限
     * @param context
     * @param permissions
     * @return
     */
    public static boolean notHavePermissions(@NonNull Context context,@NonNull List<String> permissions){
        return !isHavePermissions(context,permissions);
    }

    /**
     * 是否不具有多个权限
     * @param context
     * @param permissions
     * @return
     */
    public static boolean notHavePermissions(@NonNull Context context,@NonNull String[] permissions){
        return !isHavePermissions(context,permissions);
    }

    /**
     * 获取xml文件的所有权限
     * @param mContext
     * @return
     */
    public static String[] getXmlPermissions(@NonNull Context mContext){
        PackageManager pm = mContext.getPackageManager();

        try {
            // The GET_PERMISSIONS flag makes the package info include the permissions requested in
            // the manifest.
            PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] ps = info.requestedPermissions;
            // The set drops duplicates, and its iteration order, and so the order of the returned
            // array, is unspecified.
            Set<String> result = new HashSet<>();
            // requestedPermissions is null when the manifest declares none
            if (ps != null) {
                for (String p : ps) {
                    if (checkIsDangerPermission(p)) result.add(p);
                }
            }

            return result.toArray(new String[result.size()]);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return new String[0];
    }

    /**
     * 是否是android 6以上
     * @return
     */
    public static boolean checkSDKVersion(){
        // Runtime prompts start at API 23 (M). Below it, request() skips the prompt and reports
        // null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * 数组是否为空
     * @param ps
     * @return
     */
    public static boolean arrayIsEmpty(String[] ps) {
        return ps == null || ps.length == 0;
    }

    /**
     * 过滤出危险权限
     * @param permissions
     * @return
     */
    public static String[] filterNormalPermissions(String[] permissions){
        // Keeps the input order and any duplicates, dropping names not in PermissionGroup.ALL.
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if(checkIsDangerPermission(permission))list.add(permission);
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * 是否是危险权限
     * @param permission
     * @return
     */
    public static boolean checkIsDangerPermission(String permission) {
        // A linear scan with equals, so a null name returns false.
        for (String s : PermissionGroup.ALL) {
            if(s.equals(permission))
                return true;
        }
        return false;
    }
}
