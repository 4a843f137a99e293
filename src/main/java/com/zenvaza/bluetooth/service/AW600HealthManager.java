/*
 * Implements IHealthManager by forwarding link calls to the AW600Service singleton, listener
 * setters to the HandleMessage singleton, and commands to AW600Command's static senders. Most
 * calls go through service(), which fetches the current AW600Service and hands it the remembered
 * device-state listener whenever the instance has changed. Connection state is read straight from
 * XwConnection. Both disconnect and onDestroy call preventReconnect before ending the link.
 */
package com.zenvaza.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.entity.DeviceInfo;
import com.zenvaza.baseadpter.provider.IBandVersionCallBack;
import com.zenvaza.baseadpter.provider.ICameraStatusCallBack;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IFindPhoneCallBack;
import com.zenvaza.baseadpter.provider.IHealthManager;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.baseadpter.provider.IResponseStateCallback;
import com.zenvaza.bluetooth.command.AW600Command;

/**
 * The band's health manager over AW600Service (the link) and HandleMessage (the frames and their
 * listeners).
 */
public class AW600HealthManager implements IHealthManager {

    private final Context mContext;
    private AW600Service mService;
    /**
     * Remembered so a new service instance can be given it again.
     */
    private IOnDeviceStateListener mOnDeviceStateListener;

    public AW600HealthManager(Context context) {
        mContext = context;
        mService = AW600Service.getInstance(context);
    }

    /**
     * The service after onDestroy is a new one; it gets the state listener again.
     */
    private AW600Service service() {
        AW600Service service = AW600Service.getInstance(mContext);
        if (service != mService) {
            mService = service;
            service.setIHealthDeviceCallback(mOnDeviceStateListener);
        }
        return service;
    }

    @Override
    public void sendCommand(byte[] cmd, IResponseStateCallback callBack) {
        // service() is called here only for its side effect of getting or refreshing the service
        // before the command goes out.
        service();
        AW600Command.sendCommand(cmd);
    }

    @Override
    public void setOnDeviceStateListener(IOnDeviceStateListener onDeviceStateListener) {
        mOnDeviceStateListener = onDeviceStateListener;
        service().setIHealthDeviceCallback(onDeviceStateListener);
    }

    @Override
    public void setOnSyncDataListener(IOnSyncDatasListener onSyncDatasListener) {
        HandleMessage.getInstance(mContext).setOnSyncDatasListener(onSyncDatasListener);
    }

    @Override
    public void startSyncData() {
        service();
        HandleMessage.getInstance(mContext).startSyncData();
    }

    @Override
    public void onDestroy(String reason) {
        // Does not go through service(), so nothing is re-registered; when getServiceReference
        // returns null nothing happens.
        AW600Service service = AW600Service.getServiceReference();
        if (service != null) {
            service.preventReconnect();
            service.onDestroy(reason);
        }
    }

    @Override
    public void setOnUVDataListener(IOnUVDatasListener listener) {
        HandleMessage.getInstance(mContext).setOnUVDatasListener(listener);
    }

    @Override
    public int getConnectionState() {
        return XwConnection.getConnectionState();
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        // A device is returned only while XwConnection reports the link connected.
        return XwConnection.isConnected() ? service().getBluetoothDivice() : null;
    }

    @Override
    public void setOnBandCallPhone(IFindPhoneCallBack callBack) {
        HandleMessage.getInstance(mContext).setFindPhoneCallBack(callBack);
    }

    @Override
    public void setOnVersionListener(IBandVersionCallBack callBack) {
        HandleMessage.getInstance(mContext).setBandVersionCallBack(callBack);
    }

    @Override
    public void setOnCameraStatusCallBack(ICameraStatusCallBack callBack) {
        HandleMessage.getInstance(mContext).setCameraStatusCallBack(callBack);
    }

    /**
     * The callback stays set: it hears this answer and every later power frame.
     */
    @Override
    public void getDevicePower(IDevicePowerCallBack callBack) {
        HandleMessage.getInstance(mContext).setDevicePowerCallBack(callBack);
        // A null callback clears the stored one and sends no request.
        if (callBack != null) {
            service();
            AW600Command.sendGetPowerMessage();
        }
    }

    @Override
    public void getRssiFromDevice(IRSSICallBack callBack) {
        service().getIRssiFromDevice(callBack);
    }

    @Override
    public boolean connect(String address) {
        return service().Connect(address);
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        return service().Connect(device);
    }

    @Override
    public boolean disconnect() {
        AW600Service service = service();
        // Called before disconnect so the ended link is not brought back.
        service.preventReconnect();
        return service.disconnect();
    }

    @Override
    public BluetoothGatt getBluetoothGatt() {
        return service().getBluetoothGatt();
    }

    /**
     * The band reports nothing that DeviceInfo holds.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        return null;
    }
}
