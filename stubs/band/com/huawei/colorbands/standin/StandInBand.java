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
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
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
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            appCallback.onConnectionStateChange(bluetoothGatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            appCallback.onServicesDiscovered(bluetoothGatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            appCallback.onDescriptorWrite(bluetoothGatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            appCallback.onCharacteristicWrite(bluetoothGatt, characteristic, status);
            receive(packet);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int value, int status) {
            appCallback.onReadRemoteRssi(bluetoothGatt, value, status);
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

    private static byte[] sportFrame(byte type, long[] minute) {
        byte[] frame = timed(type, minute[0], 7);
        frame[5] = (byte) minute[1];
        frame[6] = (byte) (minute[2] >> 8);
        frame[7] = (byte) minute[2];
        frame[8] = (byte) (minute[3] >> 8);
        frame[9] = (byte) minute[3];
        frame[10] = (byte) (minute[4] >> 8);
        frame[11] = (byte) minute[4];
        return frame;
    }

    private static byte[] sleepFrame(byte type, long[] record) {
        byte[] frame = timed(type, record[0], 1);
        frame[5] = (byte) record[1];
        return frame;
    }

    private void sendPower() {
        send(new byte[]{(byte) 0xB2, (byte) battery, (byte) (charging ? 1 : 0)});
    }

    private void receive(byte[] packet) {
        frames.add(packet);
        int head = packet[0] & 0xff;
        if (head <= 0x17 || head == 0xff) {
            alarms.clear();
            for (int i = 0; i + 2 < packet.length; i += 3) {
                alarms.add(new int[]{packet[i] & 0xff, packet[i + 1] & 0xff, packet[i + 2] & 0xff});
            }
            return;
        }
        switch (head) {
            case 0x21:
                if (packet.length >= 8 && packet[3] == 1) {
                    profile = new int[]{packet[4], packet[5], packet[6] & 0xff, packet[7] & 0xff};
                }
                break;
            case 0x42:
                streaming = packet.length > 1 && packet[1] == 1;
                break;
            case 0xB1:
                if (packet.length >= 5) {
                    clock = ((packet[1] & 0xffL) << 24) | ((packet[2] & 0xffL) << 16) | ((packet[3] & 0xffL) << 8) | (packet[4] & 0xffL);
                }
                sendPower();
                byte[] versionBytes = version.getBytes(Charset.forName("US-ASCII"));
                byte[] frame = new byte[versionBytes.length + 1];
                frame[0] = (byte) 0xB3;
                System.arraycopy(versionBytes, 0, frame, 1, versionBytes.length);
                send(frame);
                break;
            case 0xB2:
                sendPower();
                break;
            case 0xB5:
                bound = true;
                break;
            case 0xC1:
                for (long[] minute : sportMinutes) {
                    send(sportFrame((byte) 0xC2, minute));
                }
                for (long[] record : sleepRecords) {
                    send(sleepFrame((byte) 0xC3, record));
                }
                int count = sportMinutes.size() + sleepRecords.size();
                send(new byte[]{(byte) 0xC4, (byte) (count >> 8), (byte) count});
                sportMinutes.clear();
                sleepRecords.clear();
                break;
            case 0x31:
                uvTesting = packet.length > 1 && packet[1] == 1;
                if (uvTesting) {
                    for (int[] reading : uvReadings) {
                        send(new byte[]{0x32, (byte) reading[0], (byte) (reading[1] >> 8), (byte) reading[1], (byte) (reading[2] >> 8), (byte) reading[2]});
                    }
                }
                break;
            case 0x51:
                reminders.add(packet.length > 1 && packet[1] == 1 ? "call" : "call end");
                break;
            case 0x52:
                reminders.add("message");
                break;
            case 0x61:
                finds++;
                break;
            case 0xA0:
                upgradeImage = new byte[(int) (((packet[1] & 0xffL) << 24) | ((packet[2] & 0xff) << 16) | ((packet[3] & 0xff) << 8) | (packet[4] & 0xff))];
                upgradeReceived = 0;
                send(new byte[]{(byte) 0xA0, 0x00});
                break;
            case 0xA1: {
                int from = (((packet[1] & 0xff) << 8) | (packet[2] & 0xff)) * 16;
                System.arraycopy(packet, 3, upgradeImage, from, packet.length - 3);
                upgradeReceived += packet.length - 3;
                send(new byte[]{(byte) 0xA1, packet[1], packet[2]});
                break;
            }
            case 0xA2:
                upgradeEnd(((packet[1] & 0xff) << 8) | (packet[2] & 0xff));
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
            byte[] versionBytes = version.getBytes(ascii);
            byte[] frame = new byte[versionBytes.length + 2];
            frame[0] = (byte) 0xA2;
            System.arraycopy(versionBytes, 0, frame, 2, versionBytes.length);
            send(frame);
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
