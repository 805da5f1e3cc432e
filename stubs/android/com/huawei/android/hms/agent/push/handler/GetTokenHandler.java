// Small stand-in for the Huawei HMSAgent kit (GetTokenHandler), written from this app's calls; not the library's code.
package com.huawei.android.hms.agent.push.handler;

/**
 * Told the outcome of a token request; the token itself reaches the app's PushReceiver.
 */
public interface GetTokenHandler {

    /**
     * @param rtnCode 0 on success, else an error code (see HMSAgent)
     */
    void onResult(int rtnCode);
}
