/*
 * Turns every connectivity broadcast into a NetworkStateEvent on the default EventBus. The event
 * carries true when DeviceUtil reports a usable network and false otherwise, and the matching
 * state is logged first.
 */
package com.ralvodor.busattence.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.busattence.event.NetworkStateEvent;
import com.ralvodor.busattence.util.DeviceUtil;
import com.ralvodor.log.LogUtil;

import de.greenrobot.event.EventBus;

public class NetWorkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceUtil.isNetworkAvailable(context)) {
            LogUtil.info("已连接到网络...");
            EventBus.getDefault().post(new NetworkStateEvent(true));
        } else {
            LogUtil.info("网络不可用...");
            EventBus.getDefault().post(new NetworkStateEvent(false));
        }
    }
}
