/*
 * Declares the scanning contract that BleDeviceScan implements: a validity check, a start call
 * that takes a listener and a duration code, and a stop call, with results pushed back through
 * IScanListener callbacks.
 */
package com.huawei.colorbands.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public abstract class DeviceScan {

    /**
     * Package-private, and it ignores both arguments, so subclasses keep their own references.
     */
    DeviceScan( Context context, Handler handler) {
    }

    /**
     * 蓝牙是否有效
     */
    public abstract boolean isBluetoothValid();

    /**
     * 扫描设备
     */
    public abstract void scanDevice(DeviceScan.IScanListener listener, int way);

    /**
     * 停止扫描
     */
    public abstract void stopScanDevice();

    /**
     * BleDeviceScan ends each scan with OnScanEnd or OnScanNoDevice; a manual stop sends
     * OnStopScanByHuman before OnScanEnd.
     */
    public interface IScanListener {
        /**
         * 启动扫描，正在扫描...
         */
        void OnScanning();

        /**
         * 扫描到一个设备
         */
        void OnScanNewDevice(BluetoothDevice device, String mDeviceName, int rssi,
                                    byte[] scanRecord);

        /**
         * 结束回调
         */
        void OnScanEnd();

        /**
         * 扫描到无设备
         */
        void OnScanNoDevice();

        /**
         * 手动停止
         */
        void OnStopScanByHuman();

    }

}
