/*
 * Runs the queued permission request through an Activity. The system is asked only on Android 6 or
 * later, and only when some listed permission is missing. Otherwise null is reported at once.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import android.app.Activity;

public class PermissionOnActivityRequest extends PermissionOperator {

    private Activity activity;

    PermissionOnActivityRequest(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void request() {
        // A second request() while one is pending is ignored.
        if(mHasCurrentPermissionsRequest)return;
        mHasCurrentPermissionsRequest = true;
        String[] permissions = permissionList.toArray(new String[permissionList.size()]);
        // Without a prompt, sendCallback(null) also destroys this operator. After a prompt, the
        // callback comes from PermissionUtil.handleResult.
        if(PermissionUtil.checkSDKVersion() && PermissionUtil.notHavePermissions(activity,permissions)){
            activity.requestPermissions(permissions,PERMISSION_REQUEST_CODE);
        }else{
            sendCallback(null);
        }
    }

    @Override
    void destroy() {
        activity = null;
        super.destroy();
    }
}
