/*
 * Collects permission names through chained builder calls, holds an optional callback and a
 * pending flag, and leaves the actual prompting to a subclass's request(). Once request() sets the
 * flag, callback(), appoint() and the group shortcuts return this unchanged. The list stays frozen
 * until sendCallback delivers the result and destroy() resets every field. Callers therefore
 * configure first and call request() last.
 */
package com.talvano.hcm.wtsoft.photopicker.util.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public abstract class PermissionOperator {

    protected ArrayList<String> permissionList;
    private Context mContext;
    protected PermissionCallback permissionCallback;
    /**
     * PermissionUtil.handleResult compares against this code to pick out the results that belong
     * to these requests.
     */
    static final int PERMISSION_REQUEST_CODE = 38689;
    /**
     * Subclasses set this flag in request(), and only destroy() clears it.
     */
    protected boolean mHasCurrentPermissionsRequest;

    protected PermissionOperator(Context context) {
        this.mContext = context;
        this.permissionList = new ArrayList<>();
    }

    /**
     * This leaves permissionList null, so the instance is spent. PermissionUtil.with creates a
     * fresh operator once no request is pending.
     */
    void destroy(){
        mContext = null;
        if(permissionList != null){
            permissionList.clear();
            permissionList = null;
        }

        permissionCallback = null;
        mHasCurrentPermissionsRequest = false;
    }

    public boolean hasCurrentPermissionsRequest() {
        return mHasCurrentPermissionsRequest;
    }

    public abstract void request();

    /**
     * The result is delivered first and destroy() runs afterwards. That clears the pending flag,
     * so the next with() call gets a new operator.
     */
    void sendCallback(String[] deniedPermissions){
        if(permissionCallback != null){
            permissionCallback.callback(deniedPermissions);
        }

        destroy();
    }

    public PermissionOperator callback(PermissionCallback permissionCallback){
        if(mHasCurrentPermissionsRequest)return this;
        this.permissionCallback = permissionCallback;
        return this;
    }

    /**
     * With filter true, only names found in PermissionGroup.ALL are kept. Duplicates are not
     * removed; for example, calling camera() twice adds the CAMERA names twice.
     */
    public PermissionOperator appoint(boolean filter, String... permissions){
        if(mHasCurrentPermissionsRequest)return this;
        String[] requestPermissions = permissions;
        if(filter)requestPermissions = PermissionUtil.filterNormalPermissions(requestPermissions);
        Collections.addAll(permissionList,requestPermissions);
        return this;
    }

    /**
     * getXmlPermissions already keeps only PermissionGroup.ALL members, so the extra filtering
     * here changes nothing.
     */
    public PermissionOperator xml(){
        return appoint(true,PermissionUtil.getXmlPermissions(mContext));
    }

    public PermissionOperator all(){
        return appoint(false,PermissionGroup.ALL);
    }

    public PermissionOperator calendar(){
        return appoint(false,PermissionGroup.CALENDAR);
    }

    public PermissionOperator camera(){
        return appoint(false,PermissionGroup.CAMERA);
    }

    public PermissionOperator contacts(){
        return appoint(false,PermissionGroup.CONTACTS);
    }

    public PermissionOperator location(){
        return appoint(false,PermissionGroup.LOCATION);
    }

    public PermissionOperator microphone(){
        return appoint(false,PermissionGroup.MICROPHONE);
    }

    public PermissionOperator phone(){
        return appoint(false,PermissionGroup.PHONE);
    }

    public PermissionOperator sensors(){
        return appoint(false,PermissionGroup.SENSORS);
    }

    public PermissionOperator sms(){
        return appoint(false,PermissionGroup.SMS);
    }

    public PermissionOperator storage(){
        return appoint(false,PermissionGroup.STORAGE);
    }

}
