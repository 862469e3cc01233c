/*
 * Turns local broadcasts about saved addresses into JavaScript calls on a map WebView. A "func"
 * extra of ChangeAddress deletes the address of the given type, UpdateAddr passes the type, name
 * and coordinates, and any other value is ignored.
 */
package com.cyvitro.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

/**
 * 接收常用地址页的本地广播，转给主页地图网页
 */
public class LocalReceiver extends BroadcastReceiver {

    private WebView webView;

    public LocalReceiver(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String func = intent.getStringExtra("func");
        // A missing type becomes 0, and missing coordinates become 0.0.
        int type = intent.getIntExtra("type", 0);
        if ("ChangeAddress".equals(func)) {
            webView.loadUrl("javascript:AppToWeb_DeleteAddr(" + type + ")");
        } else if ("UpdateAddr".equals(func)) {
            webView.loadUrl("javascript:AppToWeb_UpdateAddr(" + type + ",'"
                    + intent.getStringExtra("name") + "',"
                    + intent.getDoubleExtra("lat", 0) + ","
                    + intent.getDoubleExtra("lng", 0) + ")");
        }
    }
}
