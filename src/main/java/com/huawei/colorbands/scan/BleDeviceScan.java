/*
 * Runs a timed Bluetooth LE scan and reports matching bands to one IScanListener. isBluetoothValid
 * must succeed first, because it is the only place that fetches the adapter that scanDevice and
 * stopScanDevice use. scanDevice starts the platform scan and posts scanRunnable as a timeout.
 * mLeScanCallback filters each result by name and signal strength, and uses the synchronized
 * address set to report each address at most once per scan. A scan ends either by the timeout,
 * which reports no-device or end, or by stopScanDevice, which reports a manual stop followed by
 * end.
 */
package com.huawei.colorbands.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * @Des 扫描工具
 */
public class BleDeviceScan extends DeviceScan {

    private final static String DEVICE_NAME = "AW600";
    private final static String DEVICE_NAME_A1 = "honor band A1";
    private final static String DEFAULT_NAME = "AW600";
    private final static String DEFAULT_NAME_2 = "FD007";
    public static final int SCAN_PERIOD_8Seconds = 8000;
    public static final int SCAN_PERIOD_15Seconds = 15000;
    //信号强度
    private int RSSI = -200;
    private String mac = "";
    private BluetoothAdapter mAdapter;
    // Scan results add to this set on a binder thread while the main thread clears it.
    private Set<String> mDeviceAddress = Collections.synchronizedSet(new HashSet<String>());
    private Context mcContext;
    private boolean isScanning = false;
    /**
     * The timeout handler is created on the constructing thread's looper; the handler passed to
     * the constructor goes only to the superclass.
     */
    private Handler handler = new Handler();
    private IScanListener scanListener;

    public BleDeviceScan(Context context, Handler handler) {
        super(context, handler);
        mcContext = context;
    }

    @SuppressLint("NewApi")
    public boolean isBluetoothValid() {
        // The adapter is fetched only on API level 18 or above and when the LE system feature is
        // present.
        if (Build.VERSION.SDK_INT > 17 && mcContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        } else {
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) mcContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
        if (mAdapter == null) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public void scanDevice(final IScanListener listener, int way) {
        // 介于两档之间的值直接作为毫秒数使用
        int time = way;
        // Example: way 3 gives 8000 ms and way 20 gives 15000 ms.
        if (way <= 8) {
            time = SCAN_PERIOD_8Seconds;
        } else if (way >= 15) {
            time = SCAN_PERIOD_15Seconds;
        }
        // The listener is replaced and RSSI is reset even when the checks below reject the call;
        // the seen addresses are cleared only when a new scan starts.
        this.scanListener = listener;
        // 重置信号强度
        RSSI = -200;

        if (scanListener == null) {
            return;
        }
        // A call made while a scan is running goes no further, so the running scan keeps its
        // original timeout.
        if (isScanning == true) {
            return;
        }
        mDeviceAddress.clear();
        if (handler != null) {
            // Any earlier pending timeout is removed first, so only one timeout is posted per
            // scan.
            handler.removeCallbacks(scanRunnable);
            handler.postDelayed(scanRunnable, time);
        }
        mac = "";

        boolean scanResult = mAdapter.startLeScan(mLeScanCallback);
        if (scanResult) {
            isScanning = true;
            if (scanListener != null) {
                scanListener.OnScanning();
            }
        } else {
            // If the scan fails to start, isScanning is still false, so stopScanDevice skips
            // stopLeScan and only reports a manual stop and end; the posted timeout later finds
            // isScanning false and does nothing.
            stopScanDevice();
        }
    }

    /**
     * 是否在扫描
     */
    public boolean isScan() {
        return isScanning;
    }

    /**
     * 停止扫描操作
     */
    @SuppressLint("NewApi")
    public void stopScanDevice() {
        // Does nothing until scanDevice has been called with a non-null listener. The pending
        // timeout is not removed here; when it fires it sees isScanning false and returns.
        if (scanListener == null) {
            return;
        } else {
            if (isScanning == true) {
                mAdapter.stopLeScan(mLeScanCallback);
            }
            mDeviceAddress.clear();
            isScanning = false;
            scanListener.OnStopScanByHuman();
            scanListener.OnScanEnd();
        }
    }

    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning == false) {
                return;
            }
            mAdapter.stopLeScan(mLeScanCallback);
            isScanning = false;
            // The set still holds the addresses reported during this scan, so an empty set means
            // no matching device was seen before the timeout.
            if (mDeviceAddress.size() == 0) {
                if (scanListener != null) {
                    scanListener.OnScanNoDevice();
                }
            } else if (scanListener != null) {
                scanListener.OnScanEnd();
            }
            mDeviceAddress.clear();
        }
    };

    // 搜索蓝牙设备
    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (rssi > 0) {
                // 异常信号强度
                return;
            }
            String localName = device.getName();
            // When the device name has neither prefix, the name is read from the advertising
            // record instead; if parsing throws, for example on a null record, the device name is
            // kept.
            if (localName == null || (!localName.startsWith(DEVICE_NAME) && !localName.startsWith(DEVICE_NAME_A1))) {
                try {
                    ScannerServiceParser scannerServiceParser = ScannerServiceParser.getInstance();
                    localName = scannerServiceParser.decodeDeviceName(scanRecord);
                } catch (Exception e) {
                }
            }
            if (localName != null && (localName.startsWith(DEVICE_NAME) || localName.startsWith(DEVICE_NAME_A1))) {
                // RSSI is set to -200 by every scanDevice call and is changed nowhere else, so any
                // non-positive rssi above -200 passes, for example -70.
                if (rssi > RSSI) {
                    // 有效的设备名称
                    if (mDeviceAddress.contains(device.getAddress())) {
                        // 重复扫描
                        return;
                    } else {
                        mac = device.getAddress();
                        // The address is recorded before the listener is notified, so later
                        // advertisements from the same device in this scan are dropped above.
                        mDeviceAddress.add(device.getAddress());
                        if (localName == null || localName.equals("")) {
                            localName = DEVICE_NAME;
                        }
                        if (scanListener != null) {
                            scanListener.OnScanNewDevice(device, localName, rssi, scanRecord);
                        }
                    }
                }
            }
        }
    };
}
