package com.huawei.colorbands.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.bluetooth.gattattributes.GattCharacteristic;
import com.zenvaza.bluetooth.gattattributes.GattService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the fitness band, a device these machines lack. It is no part of the app: it lives
 * in Robolectric's Bluetooth shadows and talks the frames of AW600Command's table. It advertises
 * as an "AW600" band to LE scans, offers the band's GATT service when the app connects, reads
 * every packet the app writes and answers from the state its caller gives it (sport minutes, sleep
 * records, battery and charging, firmware version, UV readings). What the app sent (profile,
 * alarms, reminders, find, restore, bind, clock, firmware image) is kept for the caller to read.
 * A firmware image it takes whole and whose sum checks out becomes its firmware: the version in the
 * image's header is the one it reports from then on.
 */
public class StandInBand {
    public static final String NAME = "AW600 stand-in";
    private static final long ADVERT_INTERVAL = 500;

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic rx;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;
    private boolean advertising;
    private final int rssi = -45;

    // What the caller gives the band.
    private final List<long[]> sportMinutes = new ArrayList<long[]>();
    private final List<long[]> sleepRecords = new ArrayList<long[]>();
    private final List<int[]> uvReadings = new ArrayList<int[]>();
    private int battery = 80;
    private boolean charging;
    private String version = "1.0.0";

    // What the app sent.
    private final List<byte[]> frames = new ArrayList<byte[]>();
    private final List<int[]> alarms = new ArrayList<int[]>();
    private final List<String> reminders = new ArrayList<String>();
    private int[] profile;
    private long clock;
    private boolean bound;
    private boolean streaming;
    private boolean uvTesting;
    private int finds;
    private int restores;
    private byte[] upgradeImage;
    private int upgradeReceived;

    /**
     * The phone side that Robolectric leaves off: Bluetooth LE present and on, location on.
     */
    public static void phoneBluetoothOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public StandInBand(String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(NAME);
        service = new BluetoothGattService(GattService.BLUETOOTH_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = new BluetoothGattCharacteristic(GattCharacteristic.BLUETOOTH_RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(GattCharacteristic.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(GattCharacteristic.BLUETOOTH_TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    // ---- advertising ----

    /**
     * From now on every running LE scan hears the band, twice a second.
     */
    public StandInBand advertise() {
        if (!advertising) {
            advertising = true;
            handler.post(advert);
        }
        return this;
    }

    public void stopAdvertising() {
        advertising = false;
        handler.removeCallbacks(advert);
    }

    private final Runnable advert = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            byte[] record = scanRecord();
            for (BluetoothAdapter.LeScanCallback callback
                    : new ArrayList<BluetoothAdapter.LeScanCallback>(
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, rssi, record);
            }
            handler.postDelayed(this, ADVERT_INTERVAL);
        }
    };

    /**
     * Flags, complete local name "AW600", the service's 128-bit UUID.
     */
    private byte[] scanRecord() {
        byte[] name = "AW600".getBytes(Charset.forName("US-ASCII"));
        byte[] record = new byte[3 + 2 + name.length + 18];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (name.length + 1);
        record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, name.length);
        i += name.length;
        record[i++] = 17;
        record[i++] = 0x07;
        long lsb = GattService.BLUETOOTH_SERVICE.getLeastSignificantBits();
        long msb = GattService.BLUETOOTH_SERVICE.getMostSignificantBits();
        for (int k = 0; k < 8; k++) {
            record[i++] = (byte) (lsb >> (8 * k));
        }
        for (int k = 0; k < 8; k++) {
            record[i++] = (byte) (msb >> (8 * k));
        }
        return record;
    }

    // ---- the link ----

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        notifying = false;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(rx);
        shadow.setGattCallback(new BandSide(app));
        handler.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    /**
     * The band drops the link, as when it leaves the phone's range.
     */
    public void dropLink() {
        if (gatt != null) {
            notifying = false;
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    public boolean isConnected() {
        return gatt != null && notifying && shadowOf(gatt).isConnected();
    }

    /**
     * Sits between the shadow GATT and the app's callback to see what the app writes.
     */
    private class BandSide extends BluetoothGattCallback {
        private final BluetoothGattCallback appCallback;

        BandSide(BluetoothGattCallback appCallback) {
            this.appCallback = appCallback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            receive(packet);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
            appCallback.onReadRemoteRssi(g, value, status);
        }
    }

    private void send(final byte[] frame) {
        handler.post(() -> {
            if (isConnected()) {
                rx.setValue(frame);
                app.onCharacteristicChanged(gatt, rx, frame);
            }
        });
    }

    private static byte[] timed(byte type, long time, int extra) {
        byte[] frame = new byte[5 + extra];
        frame[0] = type;
        frame[1] = (byte) (time >> 24);
        frame[2] = (byte) (time >> 16);
        frame[3] = (byte) (time >> 8);
        frame[4] = (byte) time;
        return frame;
    }

    private static byte[] sportFrame(byte type, long[] m) {
        byte[] f = timed(type, m[0], 7);
        f[5] = (byte) m[1];
        f[6] = (byte) (m[2] >> 8);
        f[7] = (byte) m[2];
        f[8] = (byte) (m[3] >> 8);
        f[9] = (byte) m[3];
        f[10] = (byte) (m[4] >> 8);
        f[11] = (byte) m[4];
        return f;
    }

    private static byte[] sleepFrame(byte type, long[] s) {
        byte[] f = timed(type, s[0], 1);
        f[5] = (byte) s[1];
        return f;
    }

    private void sendPower() {
        send(new byte[]{(byte) 0xB2, (byte) battery, (byte) (charging ? 1 : 0)});
    }

    private void receive(byte[] p) {
        frames.add(p);
        int head = p[0] & 0xff;
        if (head <= 0x17 || head == 0xff) {
            alarms.clear();
            for (int i = 0; i + 2 < p.length; i += 3) {
                alarms.add(new int[]{p[i] & 0xff, p[i + 1] & 0xff, p[i + 2] & 0xff});
            }
            return;
        }
        switch (head) {
            case 0x21:
                if (p.length >= 8 && p[3] == 1) {
                    profile = new int[]{p[4], p[5], p[6] & 0xff, p[7] & 0xff};
                }
                break;
            case 0x42:
                streaming = p.length > 1 && p[1] == 1;
                break;
            case 0xB1:
                if (p.length >= 5) {
                    clock = ((p[1] & 0xffL) << 24) | ((p[2] & 0xffL) << 16) | ((p[3] & 0xffL) << 8) | (p[4] & 0xffL);
                }
                sendPower();
                byte[] v = version.getBytes(Charset.forName("US-ASCII"));
                byte[] f = new byte[v.length + 1];
                f[0] = (byte) 0xB3;
                System.arraycopy(v, 0, f, 1, v.length);
                send(f);
                break;
            case 0xB2:
                sendPower();
                break;
            case 0xB5:
                bound = true;
                break;
            case 0xC1:
                for (long[] m : sportMinutes) {
                    send(sportFrame((byte) 0xC2, m));
                }
                for (long[] s : sleepRecords) {
                    send(sleepFrame((byte) 0xC3, s));
                }
                int count = sportMinutes.size() + sleepRecords.size();
                send(new byte[]{(byte) 0xC4, (byte) (count >> 8), (byte) count});
                sportMinutes.clear();
                sleepRecords.clear();
                break;
            case 0x31:
                uvTesting = p.length > 1 && p[1] == 1;
                if (uvTesting) {
                    for (int[] r : uvReadings) {
                        send(new byte[]{0x32, (byte) r[0], (byte) (r[1] >> 8), (byte) r[1], (byte) (r[2] >> 8), (byte) r[2]});
                    }
                }
                break;
            case 0x51:
                reminders.add(p.length > 1 && p[1] == 1 ? "call" : "call end");
                break;
            case 0x52:
                reminders.add("message");
                break;
            case 0x61:
                finds++;
                break;
            case 0xA0:
                upgradeImage = new byte[(int) (((p[1] & 0xffL) << 24) | ((p[2] & 0xff) << 16) | ((p[3] & 0xff) << 8) | (p[4] & 0xff))];
                upgradeReceived = 0;
                send(new byte[]{(byte) 0xA0, 0x00});
                break;
            case 0xA1: {
                int from = (((p[1] & 0xff) << 8) | (p[2] & 0xff)) * 16;
                System.arraycopy(p, 3, upgradeImage, from, p.length - 3);
                upgradeReceived += p.length - 3;
                send(new byte[]{(byte) 0xA1, p[1], p[2]});
                break;
            }
            case 0xA2:
                upgradeEnd(((p[1] & 0xff) << 8) | (p[2] & 0xff));
                break;
            case 0x62:
                restores++;
                sportMinutes.clear();
                sleepRecords.clear();
                alarms.clear();
                bound = false;
                // A band back at its factory settings drops the link.
                handler.post(this::dropLink);
                break;
            default:
                break;
        }
    }

    /**
     * Runs the image when it came whole with the right sum and a "BIMG" header; answers A2 00 and
     * the new version, else A2 01.
     */
    private void upgradeEnd(int sum) {
        int mine = 0;
        for (byte b : upgradeImage) {
            mine += b & 0xff;
        }
        Charset ascii = Charset.forName("US-ASCII");
        if (upgradeReceived == upgradeImage.length && (mine & 0xffff) == sum && upgradeImage.length >= 16
                && "BIMG".equals(new String(upgradeImage, 0, 4, ascii))) {
            version = new String(upgradeImage, 4, 8, ascii).trim();
            byte[] v = version.getBytes(ascii);
            byte[] f = new byte[v.length + 2];
            f[0] = (byte) 0xA2;
            System.arraycopy(v, 0, f, 2, v.length);
            send(f);
        } else {
            send(new byte[]{(byte) 0xA2, 0x01});
        }
    }

    // ---- state the caller gives ----

    /**
     * A stored sport minute: type 1 slow walk, 2 fast walk, 3 climbing, 4 slow run, 5 fast run,
     * 6 riding; kcal in tenths.
     */
    public void addSportMinute(long timeSecond, int type, int steps, int meters, int kcalTenths) {
        sportMinutes.add(new long[]{timeSecond, type, steps, meters, kcalTenths});
    }

    /**
     * A stored sleep record: type 0x0B light, 0x0C deep, 0x0D get-up, 0x0E added.
     */
    public void addSleepRecord(long timeSecond, int type) {
        sleepRecords.add(new long[]{timeSecond, type});
    }

    /**
     * The minute running now; sent at once while the app has real-time records on.
     */
    public void liveSportMinute(long timeSecond, int type, int steps, int meters, int kcalTenths) {
        if (streaming) {
            send(sportFrame((byte) 0xD2, new long[]{timeSecond, type, steps, meters, kcalTenths}));
        }
    }

    /**
     * A change of charging is told to a connected app at once, as the band does.
     */
    public void setPower(int percent, boolean charging) {
        boolean changed = this.charging != charging;
        this.battery = percent;
        this.charging = charging;
        if (changed) {
            sendPower();
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * A reading sent each time the app starts a UV test: level and the raw values A and B.
     */
    public void addUVReading(int level, int rawA, int rawB) {
        uvReadings.add(new int[]{level, rawA, rawB});
    }

    // ---- what the app sent ----

    public List<byte[]> getFrames() {
        return frames;
    }

    /**
     * {age, sex, height, weight} of the last profile, or null.
     */
    public int[] getProfile() {
        return profile;
    }

    /**
     * {hour, minute, day mask} per alarm of the last alarm frame (FF FF FF = off).
     */
    public List<int[]> getAlarms() {
        return alarms;
    }

    /**
     * "call", "call end" and "message", in order.
     */
    public List<String> getReminders() {
        return reminders;
    }

    public long getClock() {
        return clock;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean isUVTesting() {
        return uvTesting;
    }

    public int getFindCount() {
        return finds;
    }

    /**
     * The firmware image as the band put it together, or null.
     */
    public byte[] getUpgradeImage() {
        return upgradeImage;
    }

    public int getRestoreCount() {
        return restores;
    }
}
