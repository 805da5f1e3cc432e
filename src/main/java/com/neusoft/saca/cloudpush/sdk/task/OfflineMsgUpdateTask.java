/*
 * Retries an offline-message update through HTTPPersistentConnection on whatever executor runs
 * this Callable, and returns whether http.offlines eventually reported success.
 */
package com.neusoft.saca.cloudpush.sdk.task;

import com.neusoft.saca.cloudpush.sdk.http.HTTPPersistentConnection;
import com.neusoft.saca.cloudpush.sdk.message.OfflineMessageResp;

import java.util.concurrent.Callable;

/**
 * <p>Title:OfflineMsgUpdateTask</p>
 * <p>Description:更新离线消息，失败时重试</p>
 */
public class OfflineMsgUpdateTask implements Callable<Boolean> {

    private HTTPPersistentConnection http;

    private OfflineMessageResp offlineMsg;


    public OfflineMsgUpdateTask(HTTPPersistentConnection httpPersistentConnection, OfflineMessageResp offlineMessageResp) {
        http = httpPersistentConnection;
        offlineMsg = offlineMessageResp;

    }

    @Override
    public Boolean call() throws Exception {
        boolean updateOffFlag = false;
        int count = 0;
        //失败重试次数3次 重试间隔时间5秒
        while (!updateOffFlag && count < 3) {
            count++;
            updateOffFlag = http.offlines(offlineMsg);
            if (!updateOffFlag) {
                // An interrupt during this sleep throws InterruptedException out of call and ends
                // the retries.
                Thread.sleep(1000 * 5);
            }
        }

        return updateOffFlag;

    }
}
