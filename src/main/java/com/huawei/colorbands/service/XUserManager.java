/*
 * Holds the selected device id, which defaults to the AW600 constant 10000; the factory and
 * BandService compare against that constant.
 */
package com.huawei.colorbands.service;

/**
 * 统一用户管理
 */

public class XUserManager {
    public static final int AW600 = 10000;
    private static int mDeviceId = AW600;
    private static XUserManager instance = null;

    private XUserManager() {
    }

    /**
     * The instance is created lazily without synchronization, but the id is static, so every
     * instance reads and writes the same value.
     */
    public static XUserManager getInstance() {
        if (instance == null) {
            instance = new XUserManager();
        }
        return instance;
    }

    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }

    public int getDeviceId() {
        return mDeviceId;
    }
}
