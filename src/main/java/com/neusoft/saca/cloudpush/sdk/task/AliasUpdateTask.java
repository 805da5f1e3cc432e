package com.neusoft.saca.cloudpush.sdk.task;

import com.neusoft.saca.cloudpush.sdk.http.HTTPPersistentConnection;
import com.neusoft.saca.cloudpush.sdk.message.AliasMessage;

import java.util.concurrent.Callable;

/**
 * <p>Title:AliasUpdateTask</p>
 * <p>Description:设置别名，返回服务器是否接受</p>
 */
public class AliasUpdateTask implements Callable<Boolean> {

    private HTTPPersistentConnection http;

    private AliasMessage aliasMessage;

    public AliasUpdateTask(HTTPPersistentConnection httpPersistentConnection, AliasMessage aliasMessage) {
        http = httpPersistentConnection;
        this.aliasMessage = aliasMessage;
    }

    @Override
    public Boolean call() throws Exception {
        return http.alias(aliasMessage);
    }
}
