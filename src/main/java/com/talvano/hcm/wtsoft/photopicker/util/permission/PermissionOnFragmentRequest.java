/*
 * Runs the queued request through a platform Fragment. The grant check uses the fragment's
 * context, and the prompt is issued by the fragment, so the fragment receives the result.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import android.app.Fragment;

public class PermissionOnFragmentRequest extends PermissionOperator {

    private Fragment fragment;

    PermissionOnFragmentRequest(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void request() {
        if(mHasCurrentPermissionsRequest)return;
        mHasCurrentPermissionsRequest = true;
        String[] permissions = permissionList.toArray(new String[permissionList.size()]);
        // If the SDK is below M or everything is already granted, null is reported and the
        // operator is destroyed. Otherwise the callback waits for PermissionUtil.handleResult.
        if(PermissionUtil.checkSDKVersion() && PermissionUtil.notHavePermissions(fragment.getContext(),permissions)){
            fragment.requestPermissions(permissions,PERMISSION_REQUEST_CODE);
        }else{
            sendCallback(null);
        }
    }

    @Override
    void destroy() {
        fragment = null;
        super.destroy();
    }
}
