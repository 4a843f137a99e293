/*
 * Declares the contract for a manager of one Bluetooth health device: connecting by address or
 * BluetoothDevice object, exposing the live GATT connection and device info, sending raw command
 * bytes with a response callback, and registering listeners for state, synced data, UV data and
 * band-side events. Queries such as battery power and RSSI answer through callbacks instead of
 * return values.
 */
package com.zenvaza.baseadpter.provider;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import com.zenvaza.baseadpter.entity.DeviceInfo;

public interface IHealthManager {

	//发送指令
	public void sendCommand(byte[] cmd, IResponseStateCallback callBack);

	//设置设备状态监听
	public void setOnDeviceStateListener(IOnDeviceStateListener onDeviceStateListener);

	//设置数据监听
	public void setOnSyncDataListener(IOnSyncDatasListener onSyncDatasListener);

	//开始同步数据
	public void startSyncData();

	public void onDestroy(String address);


    //设置uv数据监听
    public void setOnUVDataListener(IOnUVDatasListener listener);

	public int getConnectionState();

	public BluetoothDevice getConnectedDevice();

	public void setOnBandCallPhone(IFindPhoneCallBack callBack);

	public void setOnVersionListener(IBandVersionCallBack callBack);

	public void setOnCameraStatusCallBack(ICameraStatusCallBack callBack);

	public void getDevicePower(IDevicePowerCallBack callBack);

	public void getRssiFromDevice(IRSSICallBack callBack);

	public boolean connect(String address);

	public boolean connect(BluetoothDevice device);

	public boolean disconnect();

	public BluetoothGatt getBluetoothGatt();

	public DeviceInfo getDeviceInfo();
}
