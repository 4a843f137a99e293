/*
 * Finds a nearby band over Bluetooth, picks the one with the strongest signal, then connects to it
 * and binds it. onCreate and the scan and retry buttons pass through the same gate: location
 * service first, then Bluetooth enabled, then the runtime location permission. Only when all three
 * pass does showScanningLayout post SCAN_START. Scan callbacks and the bound service's connection
 * listener never touch views directly; they post BluetoothStatus codes to baseHandler.
 * baseHandler(Message) is therefore the single place that edits the device list, the persisted
 * failure counter and which of the four layouts is visible. A connection that still holds after a
 * short delay marks the band as bound in shared preferences and closes this screen together with
 * ConnectGuideActivity.
 */
package com.huawei.colorbands.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.LockUtils;
import com.huawei.colorbands.ActManger;
import com.huawei.colorbands.R;
import com.huawei.colorbands.scan.DeviceScan;
import com.huawei.colorbands.service.BandAdpterManager;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.utils.BluetoothUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 扫描页面，连接绑定在此页面
 *
 */
public class ScanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ScanActivity";
    private DeviceScan deviceScan;

    private TextView title;


    /**
     * Devices seen in the current scan. Cleared when a scan starts, appended on SCANNEWDEVICE and
     * sorted by rssi on SCANEND.
     */
    private List<BlueDevice> devices = new ArrayList<BlueDevice>();

    private BluetoothDevice mdevice;
    private int mrssi;
    private String deviceName;

    private ImageView ble_scanning_img;
    Dialog dialog;
    /**
     * Request code for the system enable-Bluetooth prompt. onActivityResult tells it apart from
     * code 0, which openGPS uses for the location settings screen.
     */
    private static final int BLUETOOTH_ENABLE_REQUEST = 2;
    boolean isInDeviceLayout = false;
    /**
     * Taken from the launching intent. When it equals "MainActivity", cancelling or binding only
     * finishes this screen instead of starting MainActivity again.
     */
    private String from = null;
    /**
     * Consecutive scan or connect failures, persisted under SCAN_AND_NO_CONNECT_COUNT so the count
     * carries over between launches. Reaching 3 offers to turn Bluetooth off, and CONNECTED resets
     * it to 0.
     */
    private int connectFailedCount = 0;
    /**
     * Permission required before scanning. requestPermission asks only for the entries of this
     * array that are not yet granted.
     */
    private final String[] PERMISSION = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    // 待连接的蓝牙设备
    private BlueDevice connectDevice;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scan);

        // Without extras, from stays null and is handled like any caller other than MainActivity.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }

        // The scanner is given baseHandler. Several handlers below recreate it the same way if the
        // field is null.
        deviceScan = BandAdpterManager.getInstance().creatDeviceScan(this, baseHandler);
        if (!deviceScan.isBluetoothValid()) { // 设备不支持蓝牙
            CustomeToast.createToastConfig().showToast(
                    this, getString(R.string.test_ble_not_supported));
            // The return keeps initView and the checks below from running on a finishing activity.
            finish();
            return;
        }

        initView();

        // Unmet steps end in a dialog or a system screen. Their results re-enter this same chain
        // through onActivityResult, so the scan starts only once every step is met.
        if (!isGpsOPen(this)) {
            // 定位服务未开启时要提示
            openGpsDialog();
        } else {
            if (BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                requestPermission(PERMISSION);
            } else {
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, BLUETOOTH_ENABLE_REQUEST);
            }
        }

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restores the persisted failure count, so failures from earlier visits count toward the
        // limit of 3.
        connectFailedCount =
                SharedPreferencesUtils.getSharedIntData(this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
    }

    /**
     * Requests only the permissions still missing, using request code 1, and leaves the outcome to
     * onRequestPermissionsResult. If nothing is missing it scans at once. It rechecks location and
     * Bluetooth first because it is also reached from the retry button and from activity results.
     */
    private void requestPermission(String[] permissions) {
        List<String> rps = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this,
                    permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                rps.add(permissions[i]);
            }
        }
        if (!rps.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    rps.toArray(new String[rps.size()]), 1);
        } else {
            if (isGpsOPen(this) && BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                showScanningLayout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 1 is handled. An empty grantResults, such as from an interrupted
        // request, is ignored.
        if (1 == requestCode && null != grantResults && 0 < grantResults.length) {
            for (int i = 0; i < grantResults.length; i++) {
                // One denied entry is enough to leave the current layout unchanged with no scan
                // started.
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    return;
                }
            }

            // All granted: the same recheck as in requestPermission runs before scanning starts.
            if (isGpsOPen(this) && BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                showScanningLayout();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceBindSuccess(ComponentName className, IBinder service) {
        super.onServiceBindSuccess(className, service);
        // Until the bind succeeds, bandService is null and tapping the device row shows the
        // connect-failed layout instead of connecting.
        this.bandService = (BandService.BandServiceBinder) service;
        // Registers the listener that turns connection state changes into CONNECT_START, CONNECTED
        // or CONNECT_LOST messages for baseHandler(Message).
        this.bandService.setOnDeviceStateListener(onDeviceStateCallback);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        title = (TextView) this.findViewById(R.id.scan_title_note);
        // These five buttons are dispatched by id in onClick. title and ble_scanning_img are kept
        // in fields because each layout method updates them.
        this.findViewById(R.id.scanning_cancel_scan_btn).setOnClickListener(this);
        this.findViewById(R.id.scanning_cancel_btn).setOnClickListener(this);
        this.findViewById(R.id.scanning_failed_reconnect_btn).setOnClickListener(this);
        this.findViewById(R.id.scanning_device_mac).setOnClickListener(this);
        this.findViewById(R.id.start_scan_reconnect_btn).setOnClickListener(this);

        ble_scanning_img = (ImageView) this.findViewById(R.id.ble_scanning_img);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.scanning_cancel_scan_btn: { // 扫描中，取消扫描
                if (deviceScan == null) {
                    deviceScan = BandAdpterManager.getInstance()
                            .creatDeviceScan(this, baseHandler);
                }
                // Only the scan is stopped in this branch; no layout is changed here.
                deviceScan.stopScanDevice();

                break;
            }
            case R.id.scanning_cancel_btn: { // 取消扫描，取消连接
                // If not opened from MainActivity, cancelling clears the bind flag and the stored
                // MAC, then opens MainActivity with isBand set to false. Exceptions there are only
                // printed. Both paths then close ConnectGuideActivity and this screen.
                if (from == null || !from.equals("MainActivity")) {
                    try {
                        SharedPreferencesUtils.setSharedBooleanData(this,
                                SharedPreferencesUtils.IS_BIND_BAND, false);
                        // 重新绑定设备时，mac清除
                        SharedPreferencesUtils
                                .setSharedStringData(this, SharedPreferencesUtils.MAC, "");
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("isBand", false);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ActManger.getInstance().finishAct(ConnectGuideActivity.class);
                finish();
                break;
            }
            case R.id.scanning_failed_reconnect_btn: { // 扫描/连接失败，重试
                if (!isGpsOPen(this)) {
                    // 定位服务未开启时要提示
                    openGpsDialog();
                } else {
                    if (BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                        // Clears the previous choice so a tap on the device row cannot reuse a
                        // device from an earlier scan before the next SCANEND picks one.
                        connectDevice = null;
                        requestPermission(PERMISSION);
                    } else {
                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler, BLUETOOTH_ENABLE_REQUEST);
                    }
                }
                break;
            }
            case R.id.scanning_device_mac: { // 连接试试看
                // Connecting needs a bound service, a non-empty scan result and a device chosen at
                // SCANEND. If any is missing, the connect-failed layout is shown instead.
                if (bandService == null || devices == null
                        || devices.size() <= 0 || connectDevice == null) {
                    showConnectFailedLayout();
                } else {
                    // Progress is reported later through onDeviceStateCallback. If connect returns
                    // false, the service is told to disconnect.
                    boolean isConnect = bandService.connect(connectDevice.mDevice);
                    if (!isConnect) {
                        bandService.disconnect();
                    }
                }

                break;
            }
            case R.id.start_scan_reconnect_btn: { // 扫描
                if (!isGpsOPen(this)) {
                    // 定位服务未开启时要提示
                    openGpsDialog();
                } else {
                    // Same gate as onCreate, but unlike the retry button it keeps the device
                    // chosen earlier in connectDevice.
                    if (BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                        requestPermission(PERMISSION);
                    } else {
                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler, BLUETOOTH_ENABLE_REQUEST);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void baseHandler(Message msg) {
        super.baseHandler(msg);
        // A code that matches no constant maps to UNKNOWN and falls through to default.
        final BluetoothStatus what = BluetoothStatus.fromWhat(msg.what);
        switch (what) {
            case SCAN_START: {// 开始扫描
                // Resets the per-scan state so results from a previous scan cannot leak into this
                // one.
                deviceName = null;
                mrssi = 0;
                mdevice = null;
                devices.clear();
                if (deviceScan == null) {
                    deviceScan = BandAdpterManager.getInstance()
                            .creatDeviceScan(this, baseHandler);
                }
                // Each listener callback only posts a message, so the device list and views are
                // changed solely by the cases of this method. The value 8 * 1000 = 8000 is passed
                // together with the listener.
                deviceScan.scanDevice(new DeviceScan.IScanListener() {
                    @Override
                    public void OnScanNoDevice() {
                        baseHandler.obtainMessage(
                                BluetoothStatus.SCANNODEVICE.getMessage()).sendToTarget();
                    }

                    @Override
                    public void OnScanNewDevice(BluetoothDevice device, String name, int rssi,
                                                byte[] scanRecord) {

                        // A callback without a device is dropped before any message is built.
                        if (device == null) {
                            return;
                        }

                        BlueDevice newDevice = new BlueDevice();
                        newDevice.mDevice = device;
                        newDevice.name = name;
                        newDevice.mac = device.getAddress();
                        newDevice.rssi = rssi;
                        newDevice.scanRecord = scanRecord;

                        // The device is added to devices later, by the SCANNEWDEVICE case, not
                        // here.
                        baseHandler.obtainMessage(
                                BluetoothStatus.SCANNEWDEVICE.getMessage(), newDevice)
                                .sendToTarget();


                        // A reading above -50, for example -45, stops the scan at once. A device
                        // at -60 lets the scan continue.
                        if (rssi > -50) {
                            deviceScan.stopScanDevice();
                        }
                    }

                    @Override
                    public void OnScanning() {
                    }

                    @Override
                    public void OnScanEnd() {
                        baseHandler.obtainMessage(
                                BluetoothStatus.SCANEND.getMessage()
                        ).sendToTarget();
                    }

                    @Override
                    public void OnStopScanByHuman() {

                    }
                }, 8 * 1000);
                break;
            }
            case SCANNEWDEVICE: {
                BlueDevice mBlueDevice = (BlueDevice) msg.obj;
                devices.add(mBlueDevice);
                break;
            }
            case SCANNODEVICE: {
                // The stored count is reread before incrementing so it agrees with what
                // CONNECT_LOST wrote. Example: stored 2 becomes 3, the scan-failed layout shows,
                // and the disable-Bluetooth dialog follows.
                connectFailedCount = SharedPreferencesUtils.getSharedIntData(
                        ScanActivity.this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                connectFailedCount++;
                SharedPreferencesUtils.setSharedIntData(
                        ScanActivity.this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                        connectFailedCount);
                showScanFailedLayout();
                if (connectFailedCount >= 3) {
                    noteToDisableBluetoothDialog();
                }
                break;
            }
            case SCANEND: {
                // An empty result here shows the scan-failed layout but, unlike SCANNODEVICE, does
                // not add to the failure count.
                if (devices != null && devices.size() > 0) {


                    // 对扫描到的设备根据信号强度排序
                    Collections.sort(devices, new Comparator<BlueDevice>() {

                        @Override
                        public int compare(ScanActivity.BlueDevice lhs,
                                           ScanActivity.BlueDevice rhs) {
                            // Sorts ascending by rssi. For -70, -55 and -62 the order becomes -70,
                            // -62, -55, so the last element (-55) is the strongest.
                            if (lhs.rssi > rhs.rssi) {
                                return 1;
                            } else if (lhs.rssi < rhs.rssi) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    });

                    TextView deviceMac = (TextView) this
                            .findViewById(R.id.scanning_device_mac);
                    // 最后一个设备信号值最强
                    connectDevice = devices.get(devices.size() - 1);
                    String mac = connectDevice.mac;
                    String desc = getString(R.string.scan_scanning_device_mac);
                    try {
                        // For an address like "00:11:22:AA:BB:CC", substring(12) gives "BB:CC", so
                        // only the last two bytes are appended to the label. A null address or one
                        // shorter than 12 characters throws, and the caught exception leaves the
                        // plain label text.
                        desc = desc.trim() + " " + mac.substring(12);
                    } catch (Exception e) {
                    }
                    deviceMac.setText(desc);

                    // The user confirms by tapping scanning_device_mac, which triggers the connect
                    // branch of onClick.
                    showConnectChoseLayout();
                } else {
                    showScanFailedLayout();
                }
                break;
            }
            case CONNECT_START: {// 开始连接
                AW600CustomeDialog.getInstance().showToastDialog(ScanActivity.this,
                        getString(R.string.connecting), true);
                break;
            }
            case CONNECTED: { // 连接成功
                // Success resets the counter both in memory and in preferences, so later failures
                // start again from 0.
                connectFailedCount = 0;
                SharedPreferencesUtils.setSharedIntData(ScanActivity.this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT, 0);
                //第一次同步
                if (bandService != null) {
                    // Sends a one-byte command through the service and sets the two LockUtils
                    // flags. This runs only while the service is bound.
                    bandService.sendCommand(new byte[]{(byte) 0xb5}, null);
                    LockUtils.setFirstTimeSyn(false);
                    LockUtils.setIsSaveHistoryDone(true);
                }
                AW600CustomeDialog.getInstance().showToastDialog(ScanActivity.this,
                        getString(R.string.connect_successfule), false);
                // After 2500 ms the connection state is read again. Only if it is still
                // STATE_CONNECTED is the band marked bound and the screen closed. Otherwise the
                // stored MAC is cleared and the connect-failed layout is shown.
                baseHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {// 连接成功后，延时确认连接状态
                        if (bandService != null &&
                                bandService.getConnectionState() == XwConnection.STATE_CONNECTED) {
                            // 绑定流程即提示用户结束，更改绑定状态
                            SharedPreferencesUtils.setSharedBooleanData(ScanActivity.this,
                                    SharedPreferencesUtils.IS_BIND_BAND, true);

                            if (from == null || !from.equals("MainActivity")) {
                                startActivity(new Intent(ScanActivity.this, MainActivity.class));
                            }

                            // 关闭连接引导页面
                            ActManger.getInstance().finishAct(ConnectGuideActivity.class);
                            finish();
                        } else {
                            try {
                                SharedPreferencesUtils.setSharedStringData(ScanActivity.this,
                                        SharedPreferencesUtils.MAC, "");
                                showConnectFailedLayout();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 2500);
                break;
            }
            case CONNECT_LOST: {// 连接丢失
                // Same read, increment and write as SCANNODEVICE. Example: stored 2 becomes 3, so
                // the disable-Bluetooth dialog is offered after the connect-failed layout.
                connectFailedCount = SharedPreferencesUtils.getSharedIntData(ScanActivity.this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT);
                connectFailedCount++;

                SharedPreferencesUtils.setSharedIntData(ScanActivity.this,
                        SharedPreferencesUtils.SCAN_AND_NO_CONNECT_COUNT,
                        connectFailedCount);

                //断开连接关闭 手环编号dialog。
                AW600CustomeDialog.getInstance().closeToastDialog();
                showConnectFailedLayout();

                if (connectFailedCount >= 3) {
                    noteToDisableBluetoothDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared toast dialog, which may still be showing the connecting or connected
        // text when this screen goes away.
        super.onDestroy();
        //退出的时候，关闭连接 手环编号dialog。
        AW600CustomeDialog.getInstance().closeToastDialog();
    }

    @Override
    public void onBackPressed() {
        // Stops any running scan before the default back handling finishes the activity.
        if (deviceScan != null) {
            deviceScan.stopScanDevice();
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK continues to the permission step. A cancelled prompt leaves the current layout
        // as it is.
        if (requestCode == BLUETOOTH_ENABLE_REQUEST) {
            switch (resultCode) {
                case android.app.Activity.RESULT_OK: //开启蓝牙
                {
                    requestPermission(PERMISSION);
                    break;
                }
                case android.app.Activity.RESULT_CANCELED: {
                    // 取消
                    break;
                }
                default:
                    break;
            }
        } else if (requestCode == 0) {
            {
                // Code 0 comes from openGPS. The settings screen's result code is not used; the
                // location state is checked again instead, and if it is still off nothing further
                // happens.
                if (isGpsOPen(this)) {
                    if (BluetoothUtils.isBluetoothEnable(ScanActivity.this)) {
                        requestPermission(PERMISSION);
                    } else {
                        Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enabler, BLUETOOTH_ENABLE_REQUEST);
                    }
                }
            }
        }
    }

    /**
     * Shows only the scanning layout with its cancel button and starts the spinner. It then posts
     * SCAN_START, which is the single point where a scan begins, so every path that should scan
     * ends up here.
     */
    private void showScanningLayout() {
        devices.clear();
        title.setText(getString(R.string.scan_scanning));

        this.findViewById(R.id.scan_scanning_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scanning_cancel_btn).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.GONE);
        this.findViewById(R.id.start_scan_reconnect_btn).setVisibility(View.GONE);
        startRotateAnimation(ble_scanning_img);
        baseHandler.obtainMessage(BluetoothStatus.SCAN_START.getMessage())
                .sendToTarget();

        isInDeviceLayout = false;
    }

    /**
     * Scan-failed state: the spinner stops and only the cancel and retry buttons stay visible.
     */
    private void showScanFailedLayout() {
        title.setText(getString(R.string.scan_scannfailed));
        stopRotateAnimation(ble_scanning_img);

        this.findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_scan_failed_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.start_scan_reconnect_btn).setVisibility(View.GONE);

        isInDeviceLayout = false;
    }

    /**
     * Connect-failed state: same buttons as the scan-failed state, but with the connect-failed
     * layout and title.
     */
    private void showConnectFailedLayout() {
        title.setText(getString(R.string.connect_failed));
        stopRotateAnimation(ble_scanning_img);

        this.findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_failed_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_chose_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.start_scan_reconnect_btn).setVisibility(View.GONE);

        isInDeviceLayout = false;
    }

    /**
     * Shows the scanned device row, whose label was set at SCANEND, together with the cancel and
     * retry buttons.
     */
    private void showConnectChoseLayout() {
        title.setText(getString(R.string.scan_connect_note));
        stopRotateAnimation(ble_scanning_img);

        this.findViewById(R.id.scan_scanning_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_scan_failed_layout).setVisibility(View.GONE);
        this.findViewById(R.id.scan_connect_chose_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scanning_cancel_scan_btn).setVisibility(View.GONE);
        this.findViewById(R.id.scanning_cancel_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.scanning_failed_reconnect_btn).setVisibility(View.VISIBLE);
        this.findViewById(R.id.start_scan_reconnect_btn).setVisibility(View.GONE);

        isInDeviceLayout = true;
    }

    /**
     * 扫描到的蓝牙设备
     */
    class BlueDevice {
        /**
         * Filled in OnScanNewDevice. mac comes from device.getAddress(), and rssi is the sort key
         * used at SCANEND.
         */
        BluetoothDevice mDevice;
        String name;
        String mac;
        int rssi;
        byte[] scanRecord;
    }

    /**
     * 蓝牙消息类型
     *
     */
    public enum BluetoothStatus {

        /**
         * 开始扫描
         */
        SCAN_START(1),
        /**
         * 扫描中
         */
        SCANNING(2),
        /**
         * 扫描到一个设备
         */
        SCANNEWDEVICE(3),
        /**
         * 扫描结束
         */
        SCANEND(4),
        /**
         * 没有扫描到设备
         */
        SCANNODEVICE(5),
        /**
         * 开始连接设备
         */
        CONNECT_START(6),
        /**
         * 已经连接上设备
         */
        CONNECTED(7),
        /**
         * 连接丢失
         */
        CONNECT_LOST(8),
        /**
         * 未知
         */
        UNKNOWN(10086);
        /**
         * The value used as Message.what. Codes must stay distinct, because fromWhat returns the
         * first match.
         */
        int mcode;

        BluetoothStatus(int code) {
            this.mcode = code;
        }

        /**
         * Linear search over values(). Any code without a matching constant returns UNKNOWN.
         */
        public static BluetoothStatus fromWhat(int what) {
            BluetoothStatus[] types = BluetoothStatus.values();
            for (BluetoothStatus type : types) {
                if (type.mcode == what) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public int getMessage() {
            return mcode;
        }
    }

    /**
     * Offers to turn Bluetooth off after repeated failures. The dialog field holds the last
     * instance, so a call made while it is still showing returns without opening a second one.
     */
    private void noteToDisableBluetoothDialog() {

        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.fragment_left_dialog, null);

        dialog = new AlertDialog.Builder(ScanActivity.this).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) layout.findViewById(R.id.dialog_title)).setText(getString(R.string.act_map_track_real_dialog_title));
        ((TextView) layout.findViewById(R.id.dialog_context)).setText(getString(R.string.bluetooth_many_times_connect_failed));
        Button ok = (Button) layout.findViewById(R.id.dialog_ok);
        ok.setText(getString(R.string.bluetooth_close_btn));
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    BluetoothAdapter mBluetoothAdapter =
                            BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter != null) {
                        // Failures to disable the adapter are swallowed, and the dialog is
                        // dismissed either way.
                        mBluetoothAdapter.disable();
                    }
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        Button cancel = (Button) layout.findViewById(R.id.dialog_cancel);
        // The cancel button is hidden, which leaves the OK button as the only visible button.
        cancel.setVisibility(View.GONE);
        cancel.setText(getString(R.string.wechat_goback));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    private void startRotateAnimation(View view) {
        // Rotates from 0 to 360 degrees around the view's centre, since both pivots are 0.5
        // relative to the view itself.
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setDuration(1000);
        // At 1000 ms per turn with Integer.MAX_VALUE repeats, the spinner keeps turning until
        // stopRotateAnimation clears it.
        mRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDetachWallpaper(true);
        view.startAnimation(mRotateAnimation);
    }

    private void stopRotateAnimation(View view) {
        view.clearAnimation();
    }

    private boolean isGpsOPen(Context ctx) {
        // 6.0以下不检查定位服务
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        LocationManager locationManager
                = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    public void openGPS() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 is what onActivityResult matches to recheck location when the user
        // returns.
        startActivityForResult(intent, 0);
    }

    /**
     * Builds a new bottom-aligned dialog with a transparent background on each call. OK opens the
     * location settings and closes the dialog; cancel only closes it.
     */
    private void openGpsDialog() {

        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_gps_notify, null);
        layout.setGravity(Gravity.BOTTOM);

        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);

        View cancel = layout.findViewById(R.id.gps_notify_cancel_bt);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View ok = layout.findViewById(R.id.gps_notify_ok_bt);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGPS();
                dialog.dismiss();
            }
        });
    }

    /**
     * Maps connecting, connected, and lost or disconnected states to messages. Any other status is
     * ignored.
     */
    IOnDeviceStateListener onDeviceStateCallback = new IOnDeviceStateListener() {

        @Override
        public void onErrorHappen(int errorCode, String errorMsg) {

        }

        @Override
        public void onDeviceConnectionStateChanged(int status) {
            if (status == XwConnection.STATE_CONNECTING) {// 开始连接
                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECT_START.getMessage());
            } else if (status == XwConnection.STATE_CONNECTED) {// 连接成功
                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECTED.getMessage());
            } else if (status == XwConnection.STATE_LOST
                    || status == XwConnection.STATE_DISCONNECTED) {// 连接断开
                // Any scan still running is stopped before CONNECT_LOST is posted.
                if (deviceScan == null) {
                    deviceScan = BandAdpterManager.getInstance()
                            .creatDeviceScan(ScanActivity.this,
                                    baseHandler);
                }
                deviceScan.stopScanDevice();

                baseHandler.sendEmptyMessage(BluetoothStatus.CONNECT_LOST.getMessage());
            }
        }

        @Override
        public void onResponse(byte[] response) {
        }
    };

}
