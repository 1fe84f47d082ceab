/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics); records nothing off the machine.
 * Keeps the obfuscated name "c" the app calls.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Start-up configuration handed to {@link MobclickAgent#a(c)}: context, app key and channel.
 */
public class c {

    final Context context;
    final String appkey;
    final String channel;

    public c(Context context, String appkey, String channel) {
        this.context = context;
        this.appkey = appkey;
        this.channel = channel;
    }
}
