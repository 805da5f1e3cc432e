/*
 * Runs the queued request through an AndroidX Fragment. The steps match the platform-fragment
 * version: check with the fragment's context, then prompt through the fragment.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import androidx.fragment.app.Fragment;

public class PermissionOnFragmentV4Request extends PermissionOperator {

    private Fragment fragment;

    PermissionOnFragmentV4Request(Fragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void request() {
        if(mHasCurrentPermissionsRequest)return;
        mHasCurrentPermissionsRequest = true;
        String[] permissions = permissionList.toArray(new String[permissionList.size()]);

        // The prompt is issued only on M or later when a permission is missing. Otherwise null is
        // sent at once, which also clears this operator's state.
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
