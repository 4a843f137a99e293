package com.zenvaza.bluetooth.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Base of a link to the band: it holds the listener that hears the link's state.
 */
public abstract class ConnectionManager {

    protected ConnectionStateListener mConnectionStateListener;

    public void setConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListener = listener;
    }

    public interface ConnectionStateListener {

        /**
         * The link is up and notifications are on: frames can go both ways.
         */
        void onConnectionEstablished(BluetoothDevice device);

        /**
         * The band's service was found; the listener now turns its notifications on.
         */
        void onNotifycationEnable();

        void onNotificationFailed();

        void onConnectionLost();

        void onConnecting();
    }
}
