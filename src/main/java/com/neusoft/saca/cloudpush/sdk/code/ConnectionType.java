package com.neusoft.saca.cloudpush.sdk.code;

/**
 * 连接结果的种类，由 ConnectionListener.onSuccessful 报告
 */
public enum ConnectionType {
    /** 注册成功 */
    LOGIN,
    /** 密钥更新成功 */
    PASSWORD,
    /** 与接入节点连接成功 */
    CONNECTION,
    /** 重新连接成功 */
    RECONNECTION,
    /** 解除注册成功 */
    UNREGISTER
}
