package com.zenvaza.baseadpter.provider;

/**
 * Connection state and raw frames of the band. States: 0 disconnected, 1 connecting, 2 lost and
 * reconnecting, 3 connected, 6 notifications could not be enabled.
 */
public interface IOnDeviceStateListener {

    public void onResponse(byte[] response);

    public void onErrorHappen(int errorCode, String errorMsg);

    public void onDeviceConnectionStateChanged(int status);
}
