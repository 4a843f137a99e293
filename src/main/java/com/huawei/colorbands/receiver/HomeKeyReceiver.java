package com.huawei.colorbands.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;

/**
 * Notes when the user leaves the main screen with the Home key, so that the main screen refreshes
 * from the band when it comes back (IS_GO_BACKGROUND, as MainActivity's Back does).
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_HOME_KEY.equals(intent.getStringExtra(SYSTEM_REASON))) {
            SharedPreferencesUtils.setSharedBooleanData(context, SharedPreferencesUtils.IS_GO_BACKGROUND, true);
        }
    }
}
