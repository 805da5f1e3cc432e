/*
 * WebView that passes a visible state to WebView's own handling whenever a page from one host is
 * loaded.
 */
package com.talvano.hcm.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class HCMWebView extends WebView {

    public HCMWebView(Context context) {
        super(context);
    }

    public HCMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public HCMWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an empty or null URL the super call is skipped entirely, so WebView sees no visibility
     * change at all until a page is loaded.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // qingxuetang.com 页面始终按可见处理；URL为空时不做处理
        if (!TextUtils.isEmpty(getUrl())) {
            if (getUrl().contains("qingxuetang.com")) {
                super.onWindowVisibilityChanged(View.VISIBLE);
            } else {
                super.onWindowVisibilityChanged(visibility);
            }
        }
    }
}
