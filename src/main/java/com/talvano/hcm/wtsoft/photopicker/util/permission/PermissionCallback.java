/*
 * Carries the outcome of a permission request: the denied permissions, or null when no system
 * prompt was needed.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

public interface PermissionCallback {
    void callback(String[] deniedPermissions);
}
