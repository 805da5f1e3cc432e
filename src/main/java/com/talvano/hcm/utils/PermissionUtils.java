/*
 * Checks a fixed set of eight runtime permissions and asks for every one not yet granted in a
 * single system request. Each permission sits alone in its own one-element array, read at index 0.
 * The outcome arrives in the activity's onRequestPermissionsResult under request code 200; when
 * all are granted, no request is made and no callback follows.
 */
package com.talvano.hcm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * One-element arrays; only element 0 is read, so adding a second permission to an array would
     * have no effect.
     */
    private static final String[] PERMISSION_READ_PHONE_STATE_LIST = {
            Manifest.permission.READ_PHONE_STATE};
    private static final String[] PERMISSION_READ_EXTERNAL_STORAGE_LIST = {
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] PERMISSION_WRITE_EXTERNAL_STORAGE_LIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PERMISSION_MOUNT_UNMOUNT_FILESYSTEMS_LIST = {
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS};
    private static final String[] PERMISSION_ACCESS_COARSE_LOCATION_LIST = {
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PERMISSION_ACCESS_FINE_LOCATION_LIST = {
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] PERMISSION_ACCESS_LOCATION_EXTRA_COMMANDS_LIST = {
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS};
    private static final String[] PERMISSION_CAMERA_LIST = {
            Manifest.permission.CAMERA};


    /**
     * Uses context for the checks and activity to show the request, so both may be the same
     * activity. Missing permissions are collected in check order, from phone state through camera.
     */
    public static void checkSelfPermission(Context context, Activity activity) {
        List<String> permissionList = new ArrayList<>();
        //检查是否获取该权限
        if (ContextCompat.checkSelfPermission(context, PERMISSION_READ_PHONE_STATE_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_READ_PHONE_STATE_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_READ_EXTERNAL_STORAGE_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_READ_EXTERNAL_STORAGE_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_WRITE_EXTERNAL_STORAGE_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_WRITE_EXTERNAL_STORAGE_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_MOUNT_UNMOUNT_FILESYSTEMS_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_MOUNT_UNMOUNT_FILESYSTEMS_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_ACCESS_COARSE_LOCATION_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_ACCESS_COARSE_LOCATION_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_ACCESS_FINE_LOCATION_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_ACCESS_FINE_LOCATION_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_ACCESS_LOCATION_EXTRA_COMMANDS_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_ACCESS_LOCATION_EXTRA_COMMANDS_LIST[0]);
        }
        if (ContextCompat.checkSelfPermission(context, PERMISSION_CAMERA_LIST[0]) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(PERMISSION_CAMERA_LIST[0]);
        }
        if (permissionList.size() > 0) {
            // Copies the list into an array in the same order. For example, if only CAMERA and
            // READ_PHONE_STATE are missing, strings is {READ_PHONE_STATE, CAMERA}.
            String[] strings = new String[permissionList.size()];
            int i = 0;
            for (String permission : permissionList) {
                strings[i] = permission;
                i++;
            }
            //没有权限则申请权限
            ActivityCompat.requestPermissions(activity, strings, 200);
        }
    }
}
