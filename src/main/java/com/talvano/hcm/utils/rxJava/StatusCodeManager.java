/*
 * Decides whether an HTTP status code counts as acceptable. The listed 1xx and 2xx codes and any
 * unlisted code return true, and the listed 4xx and 5xx codes return false. Every listed failing
 * code except 402 is also passed to showError with a short Chinese label.
 */
package com.talvano.hcm.utils.rxJava;

import android.app.Activity;

public class StatusCodeManager {
    public static Boolean checkResponseCode(Activity activity, Integer code) {
        // Switching on the Integer unboxes it, so a null code throws NullPointerException.
        switch (code) {
//            成功类: 1xx 信息，服务器收到请求，需要请求者继续执行操作
//            2xx 成功，操作被成功接收并处理
//            3xx 重定向，需要进一步的操作以完成请求
//            4xx 客户端错误，请求包含语法错误或无法完成请求
//            5xx 服务器错误，服务器在处理请求的过程中发生了错误
//            100 继续 100-continue 客户必须继续发出请求
            case 100:
                return true;
            case 101:
                return true;
            case 200:
                return true;
            case 201:
                return true;
            case 203:
                return true;
            case 204:
                return true;
            case 205:
                return true;
            case 206:
                return true;
            case 400:
                showError(activity, code, "错误请求");
                return false;
            case 401:
                showError(activity, code, "未授权");
                return false;
            // 402 is the one listed failing code that returns false without calling showError.
            case 402:
                return false;
            case 403:
                showError(activity, code, "禁止");
                return false;
            case 404:
                showError(activity, code, "未找到");
                return false;
            case 405:
                showError(activity, code, "方法禁用");
                return false;
            case 406:
                showError(activity, code, "不接受");
                return false;
            case 407:
                showError(activity, code, "需要代理授权");
                return false;
            case 408:
                showError(activity, code, "请求超时");
                return false;
            case 409:
                showError(activity, code, "冲突");
                return false;
            case 410:
                showError(activity, code, "已删除");
                return false;
            case 411:
                showError(activity, code, "需要有效长度");
                return false;
            case 412:
                showError(activity, code, "未满足前提条件");
                return false;
            case 413:
                showError(activity, code, "请求实体过大");
                return false;
            case 414:
                showError(activity, code, "请求的 URI 过长");
                return false;
            case 415:
                showError(activity, code, "不支持的媒体类型");
                return false;
            case 416:
                showError(activity, code, "请求范围不符合要求");
                return false;
            case 417:
                showError(activity, code, "未满足期望值");
                return false;
            case 500:
                showError(activity, code, "服务器内部错误");
                return false;
            case 501:
                showError(activity, code, "尚未实施");
                return false;
            case 502:
                showError(activity, code, "错误网关");
                return false;
            case 503:
                showError(activity, code, "服务不可用");
                return false;
            case 504:
                showError(activity, code, "网关超时");
                return false;
            case 505:
                showError(activity, code, "HTTP 版本不受支持");
                return false;
            // Unlisted codes reach this branch and count as success, for example 202, a 3xx
            // redirect such as 302, 418, or 599.
            default:
                return true;
        }

    }

    private static void showError(Activity activity, Integer code, String msg) {
        // Codes 400 to 499 are client errors, such as 404, and codes of 500 and above are server
        // errors, such as 503.
        if (code >= 400 && code < 500) {
            return;
        }
        if (code >= 500) {
            return;
        }
    }

}
