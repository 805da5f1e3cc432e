/*
 * Enumerates push message kinds, each carrying the integer code used in messages; value() gives
 * the code and valueOf(int) maps a code back. Codes do not follow declaration order (CONFIRM is 4,
 * USERDEF is 3), so ordinal() cannot stand in for the code.
 */
package com.neusoft.saca.cloudpush.sdk.message;

/**
 * 消息类型枚举
 */
public enum MessageType {
    /**
     * 通知
     */
    NOTIFICATION(1),
    /**
     * 命令
     */
    COMMAND(2),
    /**
     * 确认
     */
    CONFIRM(4),

    /**
     * 用户自定义消息
     */
    USERDEF(3),
    
    /**
     * 网页链接
     */
    WEBLINK(65),
    /**
     * 图片
     */
    IMAGE(66),
    /**
     * 音频
     */
    AUDIO(67),
    /**
     * 视频
     */
    VIDEO(68),
    /**
     * 文件
     */
    FILE(69),
    /**
     * 位置
     */
    LOCATION(70),
    /**
     * 文本
     */
    TXT(71);

    private int value = 0;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * 根据具体值返回枚举
     * 
     * @param value value
     * @return MessageType
     */
    public static MessageType valueOf(int value) {
        // Maps by numeric code; the enum's built-in valueOf(String) still maps by constant name.
        switch (value) {
            case 1:
                return NOTIFICATION;
            case 2:
                return COMMAND;
            case 3:
                return USERDEF;
            case 4:
                return CONFIRM;
            case 65:
                return WEBLINK;
            case 66:
                return IMAGE;
            case 67:
                return AUDIO;
            case 68:
                return VIDEO;
            case 69:
                return FILE;
            case 70:
                return LOCATION;
            case 71:
                return TXT;
            default:
                // Any unknown code, for example 0 or 5, yields NOTIFICATION rather than an error,
                // so callers cannot tell an unknown code from a real notification.
                return NOTIFICATION;
        }
    }

    /**
     * 取得枚举值
     * 
     * @return the value
     */
    public int value() {
        return this.value;
    }

}
