/*
 * Lazily creates one shared instance that hands out the scanner and health-manager
 * implementations. Both factory methods read the stored device id, but each branch of the check
 * builds the same class.
 */
package com.huawei.colorbands.service;

import android.content.Context;
import android.os.Handler;

import com.zenvaza.baseadpter.provider.IHealthManager;
import com.zenvaza.bluetooth.service.AW600HealthManager;
import com.huawei.colorbands.scan.BleDeviceScan;
import com.huawei.colorbands.scan.DeviceScan;

/**
 * Describe：手表与AW600手表切换模块
 */

public class BandAdpterManager {


    private BandAdpterManager() {

    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation happen exactly once.
     */
    private static class BandAdapterManagerHolder {
        private static final BandAdpterManager INSTANCE = new BandAdpterManager();
    }

    public static BandAdpterManager getInstance() {
        return BandAdapterManagerHolder.INSTANCE;
    }

    /**
     * Returns a new object on every call; nothing is cached.
     */
    public DeviceScan creatDeviceScan(Context context, Handler handler) {
        int deviceId = XUserManager.getInstance().getDeviceId();
        return deviceId != XUserManager.AW600 ? new BleDeviceScan(context, handler) : new BleDeviceScan(context, handler);
    }

    public IHealthManager creatHealthManager(Context context) {
        int deviceId = XUserManager.getInstance().getDeviceId();
        return deviceId != XUserManager.AW600 ? new AW600HealthManager(context) : new AW600HealthManager(context);

    }
}
