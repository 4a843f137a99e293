/*
 * Every GATT callback re-posts its work to a main-looper handler and first checks that its gatt is
 * still mBluetoothGatt, so events from a closed connection are dropped. The link state lives in
 * XwConnection's static state, which sendMessage, disconnect and readRssiValue read back. The
 * expected order is connect or connectWithMac, then onNotifycationEnable from service discovery,
 * then enableNordicTxNotification, whose successful descriptor write sets STATE_CONNECTED. Only
 * after that step does sendMessage accept frames. Writes are serialized by mWriting: one
 * characteristic write is outstanding until onCharacteristicWrite clears the flag and runs the
 * write pump again.
 */
package com.zenvaza.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.bluetooth.gattattributes.GattCharacteristic;
import com.zenvaza.bluetooth.gattattributes.GattService;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The GATT client of the band. Connect, discover the band's service, turn notifications of
 * BLUETOOTH_RX on (the link counts as connected once the descriptor is written), then write the
 * queued frames to BLUETOOTH_TX one 20-byte packet at a time. Notifications go to the handler of
 * enableNordicTxNotification as what 3 with CVALUE, SERVUUID and CHARUUID. A link lost without
 * disconnect() is reconnected up to MAX_RECONNECT times unless preventReconnect() was called.
 * GATT callbacks arrive on a binder thread; everything is handed to the main looper.
 */
public class BleconnectionManager extends ConnectionManager {
    private static final String TAG = "BleconnectionManager";
    public static final int MSG_NOTIFICATION = 3;
    private static final int PACKET_SIZE = 20;
    private static final int MAX_RECONNECT = 3;
    /**
     * Milliseconds between a lost link and the next connectGatt attempt.
     */
    private static final long RECONNECT_DELAY = 3000;

    private final Context mContext;
    /**
     * Callback work, the write pump and reconnect attempts all run on this main-looper handler, so
     * most fields are touched on one thread; mRequestQueue and mWriting also take the queue's lock
     * because sendMessage and clearRequestQueue run on the caller's thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Packets waiting to be written, in send order, each at most PACKET_SIZE bytes.
     */
    private final LinkedList<byte[]> mRequestQueue = new LinkedList<byte[]>();
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private Handler mNotifyHandler;
    private IRSSICallBack mRssiCallBack;
    /**
     * True while a write waits for onCharacteristicWrite; the pump starts no other write
     * meanwhile.
     */
    private boolean mWriting = false;
    /**
     * Set by disconnect(false, ...) to stop reconnecting; cleared by each connectGatt.
     */
    private boolean mUserDisconnect = false;
    /**
     * Set by preventReconnect and cleared only by connect.
     */
    private boolean mReconnectPrevented = false;
    /**
     * Reconnects since the last public connect or successful descriptor write; with MAX_RECONNECT
     * 3, the fourth loss in a row is reported as disconnected.
     */
    private int mReconnectCount = 0;

    public BleconnectionManager(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the Bluetooth system service is unavailable; every caller treats that as a
        // failure.
        return manager == null ? null : manager.getAdapter();
    }

    public boolean connect(BluetoothDevice device) {
        // Only the public entry resets the count and the prevention flag; mReconnectRunnable calls
        // connectGatt directly, so its count keeps growing.
        mReconnectCount = 0;
        mReconnectPrevented = false;
        return connectGatt(device);
    }

    public boolean connectWithMac(String mac) {
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress accepts only the upper-case colon form, so a lower-case address
        // returns false here.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        return connect(adapter.getRemoteDevice(mac));
    }

    private boolean connectGatt(BluetoothDevice device) {
        BluetoothAdapter adapter = getAdapter();
        if (device == null || adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // Cancels a pending reconnect so it cannot replace this connection later.
        mHandler.removeCallbacks(mReconnectRunnable);
        // Closing and nulling the previous gatt makes its late callbacks fail the gatt !=
        // mBluetoothGatt checks.
        closeGatt();
        mUserDisconnect = false;
        mBluetoothDevice = device;
        XwConnection.setConnectionState(XwConnection.STATE_CONNECTING);
        if (mConnectionStateListener != null) {
            mConnectionStateListener.onConnecting();
        }
        // autoConnect false asks for a direct connection; its events go to mGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        // On a null result the state goes back to disconnected and false is returned; the listener
        // has already heard onConnecting.
        if (mBluetoothGatt == null) {
            XwConnection.setConnectionState(XwConnection.STATE_DISCONNECTED);
            return false;
        }
        return true;
    }

    /**
     * reconnect true lets the lost link be reconnected; false ends it for good.
     */
    public boolean disconnect(boolean reconnect, String reason) {
        // For example disconnect(true, ...) leaves mUserDisconnect false, so onLinkDown may still
        // schedule a reconnect if the count allows.
        mUserDisconnect = !reconnect;
        mHandler.removeCallbacks(mReconnectRunnable);
        // Cleared first so no queued packet is written after this call.
        clearRequestQueue();
        if (mBluetoothGatt == null) {
            return false;
        }
        mBluetoothGatt.disconnect();
        // When connected, the disconnected callback closes the GATT and tells the listener.
        if (XwConnection.getConnectionState() != XwConnection.STATE_CONNECTED) {
            // When the link is not fully up, onLinkDown runs at once; passing mBluetoothGatt
            // itself passes its identity check.
            onLinkDown(mBluetoothGatt);
        }
        return true;
    }

    public void preventReconnect() {
        mReconnectPrevented = true;
        mHandler.removeCallbacks(mReconnectRunnable);
    }

    public void onDestroy(String reason) {
        // Called first so the onLinkDown reached through disconnect cannot schedule a reconnect.
        preventReconnect();
        disconnect(false, reason);
        // Covers the connected case, where disconnect leaves closing to a callback; once closed
        // and nulled, that callback fails the identity check.
        closeGatt();
        // Drops any posted callback work and any pending write pump.
        mHandler.removeCallbacksAndMessages(null);
        XwConnection.setConnectionState(XwConnection.STATE_DISCONNECTED);
    }

    public void clearRequestQueue() {
        synchronized (mRequestQueue) {
            mRequestQueue.clear();
            // Resetting mWriting lets the next sendMessage start writing even if a write's
            // callback never arrives.
            mWriting = false;
        }
    }

    /**
     * Queues the frame in packets of 20 bytes; false when the link is not up.
     */
    public boolean sendMessage(byte[] msg) {
        // STATE_CONNECTED is set only in onDescriptorWrite, so frames are refused until
        // notifications are on.
        if (msg == null || mBluetoothGatt == null
                || XwConnection.getConnectionState() != XwConnection.STATE_CONNECTED) {
            return false;
        }
        synchronized (mRequestQueue) {
            // A 45-byte frame becomes packets of 20, 20 and 5 bytes; an empty frame adds nothing
            // but still returns true.
            for (int i = 0; i < msg.length; i += PACKET_SIZE) {
                mRequestQueue.add(Arrays.copyOfRange(msg, i, Math.min(msg.length, i + PACKET_SIZE)));
            }
        }
        // Posted so writing always starts on the main looper.
        mHandler.post(mWriteRunnable);
        return true;
    }

    public void readRssiValue(IRSSICallBack callBack) {
        // Stored even when not connected; it answers the next successful read in onReadRemoteRssi.
        mRssiCallBack = callBack;
        if (mBluetoothGatt != null && XwConnection.isConnected()) {
            mBluetoothGatt.readRemoteRssi();
        }
    }

    /**
     * Turns notifications of BLUETOOTH_RX on; they will go to handler.
     */
    public void enableNordicTxNotification(Handler handler) {
        // Stored before the checks, so the handler stays set even when enabling fails.
        mNotifyHandler = handler;
        BluetoothGattCharacteristic rx = getCharacteristic(GattCharacteristic.BLUETOOTH_RX);
        // setCharacteristicNotification only changes local routing; the descriptor write below is
        // what asks the band to notify.
        if (rx == null || !mBluetoothGatt.setCharacteristicNotification(rx, true)) {
            onNotificationFailed();
            return;
        }
        BluetoothGattDescriptor descriptor = rx.getDescriptor(GattCharacteristic.CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            onNotificationFailed();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // An accepted write finishes in onDescriptorWrite.
        if (!mBluetoothGatt.writeDescriptor(descriptor)) {
            onNotificationFailed();
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(java.util.UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        // Only the band's service is searched; a characteristic elsewhere gives null.
        BluetoothGattService service = mBluetoothGatt.getService(GattService.BLUETOOTH_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void onNotificationFailed() {
        // The gatt is not closed here; the link stays open in this state.
        XwConnection.setConnectionState(XwConnection.STATE_NOTIFICATION_FAILED);
        if (mConnectionStateListener != null) {
            mConnectionStateListener.onNotificationFailed();
        }
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * The link is down: reconnect when it was lost, else report it disconnected.
     */
    private void onLinkDown(BluetoothGatt gatt) {
        // Ignores a gatt already replaced, such as one closed by connectGatt.
        if (gatt != mBluetoothGatt) {
            return;
        }
        closeGatt();
        // Packets queued for the old link are discarded.
        clearRequestQueue();
        BluetoothAdapter adapter = getAdapter();
        // With a count of 3 after three losses in a row without a successful descriptor write, the
        // next loss takes the else branch.
        if (!mUserDisconnect && !mReconnectPrevented && mBluetoothDevice != null
                && mReconnectCount < MAX_RECONNECT && adapter != null && adapter.isEnabled()) {
            mReconnectCount++;
            XwConnection.setConnectionState(XwConnection.STATE_LOST);
            mHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY);
        } else {
            XwConnection.setConnectionState(XwConnection.STATE_DISCONNECTED);
        }
        // Called in both branches; the listener tells a pending retry (STATE_LOST) from the end
        // (STATE_DISCONNECTED) by reading XwConnection.
        if (mConnectionStateListener != null) {
            mConnectionStateListener.onConnectionLost();
        }
    }

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Flags are rechecked when the delay ends, not only when the retry was posted.
            if (!mUserDisconnect && !mReconnectPrevented && mBluetoothDevice != null) {
                // A failed attempt (adapter off or null gatt) ends the retries with a final
                // onConnectionLost.
                if (!connectGatt(mBluetoothDevice)) {
                    XwConnection.setConnectionState(XwConnection.STATE_DISCONNECTED);
                    if (mConnectionStateListener != null) {
                        mConnectionStateListener.onConnectionLost();
                    }
                }
            }
        }
    };

    private final Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            // Looked up once per pump run, before taking the lock.
            BluetoothGattCharacteristic tx = getCharacteristic(GattCharacteristic.BLUETOOTH_TX);
            synchronized (mRequestQueue) {
                // Stops when a write is accepted (mWriting true) or the queue is empty.
                while (!mWriting && !mRequestQueue.isEmpty()) {
                    byte[] packet = mRequestQueue.poll();
                    // Without the TX characteristic, for example after the link is down, the whole
                    // queue is discarded.
                    if (tx == null) {
                        mRequestQueue.clear();
                        return;
                    }
                    tx.setValue(packet);
                    // WRITE_TYPE_DEFAULT asks for a response, so an onCharacteristicWrite follows
                    // each accepted packet and drives the pump.
                    tx.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    // A packet the stack refuses is dropped; the next one is tried.
                    mWriting = mBluetoothGatt.writeCharacteristic(tx);
                }
            }
        }
    };

    private void deliverNotification(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Read once so a concurrent change of mNotifyHandler cannot split the null check from the
        // send.
        Handler handler = mNotifyHandler;
        if (handler == null || value == null) {
            return;
        }
        Message msg = handler.obtainMessage(MSG_NOTIFICATION);
        Bundle data = new Bundle();
        data.putByteArray("CVALUE", value);
        data.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
        data.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
        msg.setData(data);
        msg.sendToTarget();
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            // Each callback re-posts to the main looper so its work never runs alongside the
            // handler's other work.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        // Success continues in onServicesDiscovered.
                        if (!gatt.discoverServices()) {
                            onNotificationFailed();
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        onLinkDown(gatt);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS
                            && getCharacteristic(GattCharacteristic.BLUETOOTH_RX) != null
                            && getCharacteristic(GattCharacteristic.BLUETOOTH_TX) != null) {
                        if (mConnectionStateListener != null) {
                            // The listener is expected to answer by calling
                            // enableNordicTxNotification.
                            mConnectionStateListener.onNotifycationEnable();
                        }
                    } else {
                        onNotificationFailed();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mBluetoothGatt
                            || !GattCharacteristic.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        onNotificationFailed();
                        return;
                    }
                    // Reset on success so a later loss again gets up to MAX_RECONNECT attempts.
                    mReconnectCount = 0;
                    XwConnection.setConnectionState(XwConnection.STATE_CONNECTED);
                    if (mConnectionStateListener != null) {
                        mConnectionStateListener.onConnectionEstablished(gatt.getDevice());
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mRequestQueue) {
                        // The status is not checked: the next packet goes whatever the outcome of
                        // this one.
                        mWriting = false;
                    }
                    mWriteRunnable.run();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
            // Cloned before posting, so the delivered bytes are those of this notification.
            final byte[] copy = value == null ? null : value.clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverNotification(characteristic, copy);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            // Only systems before Android 13 call this form.
            final byte[] copy = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverNotification(characteristic, copy);
                }
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed read makes no call; the callback stays set for the next read.
                    if (status == BluetoothGatt.GATT_SUCCESS && mRssiCallBack != null) {
                        mRssiCallBack.onRSSIReceived(rssi);
                    }
                }
            });
        }
    };
}
