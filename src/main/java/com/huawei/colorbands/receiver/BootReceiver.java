/*
 * Starts BandService in response to any non-null broadcast intent, whatever its action; nothing
 * else in the intent is read.
 */
package com.huawei.colorbands.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.colorbands.service.BandService;

/**
 * 开机自启动
 */

public class BootReceiver extends BroadcastReceiver {

    private final String TAG = BootReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            // Calling startService on a service that is already running only delivers another
            // onStartCommand call to it.
            context.startService(new Intent(context, BandService.class));
        }
    }
}
