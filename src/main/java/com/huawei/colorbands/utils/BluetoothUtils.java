/*
 * Reports whether the device has a Bluetooth adapter that is currently switched on. A missing
 * service, a missing adapter or any exception all give false.
 */
package com.huawei.colorbands.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * 判断蓝牙是否可用
 */

public class BluetoothUtils {
    public static boolean isBluetoothEnable(Context context) {
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context
                    .BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            // getAdapter returns null when the device has no Bluetooth hardware.
            if (bluetoothAdapter == null) {
                return false;
            }
            if (bluetoothAdapter.isEnabled()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return  false;
        }
    }
}
