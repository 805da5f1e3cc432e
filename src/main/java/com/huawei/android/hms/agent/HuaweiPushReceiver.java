/*
 * Receives Huawei push callbacks: a new token initializes the cloud push SDK and is saved in the
 * "yunPush" preferences under "huaweitoken". Each push message raises a stored badge count by one,
 * then refreshes the launcher badge. Both methods open a store with
 * SharedPreferencesUtils.getInstance, write through the editor from getSharePreferencesEditor and
 * commit synchronously.
 */
package com.huawei.android.hms.agent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talvano.hcm.shortcutbadger.ShortcutBadger;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.huawei.hms.support.api.push.PushReceiver;
import com.neusoft.saca.cloudpush.sdk.SacaCloudPush;

public class HuaweiPushReceiver extends PushReceiver {
    //获取华为Push返回的token，并用该token初始化云推送，同时保存token
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        SacaCloudPush.init(context, token);
        // getInstance comes before getSharePreferencesEditor, which names no store, and onPushMsg
        // keeps the same order.
        SharedPreferencesUtils.getInstance(context,"yunPush",21);
        SharedPreferences.Editor sharePreferencesEditor = SharedPreferencesUtils.getSharePreferencesEditor();
        sharePreferencesEditor.putString("huaweitoken", token);
        sharePreferencesEditor.commit();
    }

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        //角标数加1并刷新；返回false,展示华为Push默认消息样式
        try {
            // The count is stored as a string and starts from "0". If it is not a number,
            // parsing throws and the catch leaves the stored count unchanged.
            String badgeNumber = String.valueOf(Integer.parseInt(SharedPreferencesUtils.getInstance(context,"badgeNumber",22).getString("badgeNumber","0")) + 1);
            SharedPreferences.Editor sharePreferencesEditor = SharedPreferencesUtils.getSharePreferencesEditor();
            // For example, a stored "4" is written back as "5".
            sharePreferencesEditor.putString("badgeNumber",badgeNumber);
            sharePreferencesEditor.commit();
            ShortcutBadger.refreshCount(context,1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
