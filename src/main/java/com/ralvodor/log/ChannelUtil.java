/*
 * Gives the channel name from the app's manifest meta-data, or the caller's default when that
 * value is missing or empty.
 */
package com.ralvodor.log;

import android.content.Context;
import android.text.TextUtils;

/**
 * The distribution channel, from the meta-data UMENG_CHANNEL.
 */
public class ChannelUtil {

    public static String getChannel(Context context, String defaultChannel) {
        String channel = ServerConfig.getMetaData(context, "UMENG_CHANNEL");
        return TextUtils.isEmpty(channel) ? defaultChannel : channel;
    }
}
