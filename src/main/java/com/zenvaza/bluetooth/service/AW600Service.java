/*
 * Wraps a BLE connection manager in a lazily created singleton that passes connect, disconnect,
 * send and RSSI calls through to it and reports connection state changes to one registered
 * listener. When a connection is established, it resets the sync flags, stores an encrypted form
 * of the device address, and sends a band-info request, a fixed command and any saved alarm. Once
 * notifications are enabled, a handler passes bytes from the RX characteristic to HandleMessage.
 * onDestroy releases the manager and clears the singleton, so the next getInstance call builds a
 * new one.
 */
package com.zenvaza.bluetooth.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IRSSICallBack;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;
import com.zenvaza.bluetooth.command.AW600Command;
import com.zenvaza.bluetooth.connection.BleconnectionManager;
import com.zenvaza.bluetooth.connection.ConnectionManager;
import com.zenvaza.bluetooth.gattattributes.GattCharacteristic;
import com.zenvaza.bluetooth.gattattributes.GattService;
import com.zenvaza.bluetooth.utils.CommUtil;
import com.zenvaza.bluetooth.utils.LockUtils;

public class AW600Service implements ConnectionManager.ConnectionStateListener {
	private static final String TAG = "VB10Service";

	private BleconnectionManager mConnectionManager;

	private static AW600Service mInstance = null;

	public Context mContext;

	private IOnDeviceStateListener mIOnDeviceStateListener;

	/**
	 * Registers itself with the manager so that connection callbacks reach this class, and
	 * prepares the HandleMessage singleton with the same context.
	 */
	private AW600Service(Context context) {
		this.mContext = context;
		mConnectionManager = new BleconnectionManager(context);
		mConnectionManager.setConnectionStateListener(this);
		HandleMessage.getInstance(mContext);
	}

	/**
	 * Returns null if no instance exists yet and context is null; once an instance exists, the
	 * context argument of later calls is ignored.
	 */
	public static AW600Service getInstance(Context context) {
		if (mInstance == null) {
			synchronized (AW600Service.class) {
				if (mInstance == null && context != null) {
					mInstance = new AW600Service(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Never creates an instance, so it returns null before the first getInstance call and after
	 * onDestroy.
	 */
	public static AW600Service getServiceReference() {
		return mInstance;
	}

	public void clearRequestQueue() {
		mConnectionManager.clearRequestQueue();
	}

	public BluetoothGatt getBluetoothGatt() {
		if (mConnectionManager != null) {
			return mConnectionManager.getBluetoothGatt();
		}
		return null;
	}

	public boolean Connect(BluetoothDevice device) {
		if (mConnectionManager == null) {
			return false;
		}
		return mConnectionManager.connect(device);
	}

	public boolean Connect(String macAddress) {
		if (mConnectionManager == null) {
			return false;
		}
		return mConnectionManager.connectWithMac(macAddress);
	}

	public boolean disconnect() {
		if (mConnectionManager != null) {
			return mConnectionManager.disconnect(false, getClass() + " disconnect()");
		}
		return false;
	}

	public void teardownConnection() {
		if (mConnectionManager != null) {
			mConnectionManager.disconnect(false, getClass() + " teardownConnection()");
		}
	}

	/**
	 * Returns false when the manager has been destroyed, XwConnection reports no connection, msg
	 * is null, or the manager rejects the write.
	 */
	public boolean sendMessage(byte[] msg) {
		if (mConnectionManager == null) {
			return false;
		}
		if (!XwConnection.isConnected())
			return false;
		if (msg == null) {
			return false;
		}
		if (!mConnectionManager.sendMessage(msg)) {
			return false;
		}
		return true;
	}

	/**
	 * Holds a single listener, so each call replaces the previous one; passing null silences all
	 * state callbacks.
	 */
	public void setIHealthDeviceCallback(IOnDeviceStateListener mIOnDeviceStateListener) {
		this.mIOnDeviceStateListener = mIOnDeviceStateListener;
	}

	public void getIRssiFromDevice(IRSSICallBack iRssiCallback) {
		if (mConnectionManager != null) {
			mConnectionManager.readRssiValue(iRssiCallback);
		}
	}

	@Override
	public void onConnectionEstablished(BluetoothDevice device) {
		// Resets the sync state before any command is queued to the device.
		LockUtils.setSynEnable(true);
		LockUtils.setIsSaveHistoryDone(false);
		CommUtil.setSynTime(System.currentTimeMillis());
		try {
			String mac = device.getAddress();
			// The key comes from AES-CBC decrypting the stored B value with a fresh random A and
			// the stored C value, and the address is encrypted with that key; any failure here,
			// such as a missing preference, is printed and skipped, and setup continues.
			String randomB = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_B);
			String randomC = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
			byte[] bBytes = ConvertUtils.hexStringToByteArray(randomB);
			byte[] cBytes = ConvertUtils.hexStringToByteArray(randomC);
			byte[] randomA = RandomFunction.getRandomNumber(mContext);
			byte[] key = AESCBC.getInstance().decrypt(bBytes, randomA, cBytes);
			String encodingMac = TDSUtil.getInstance().encryptByPublic(mac, key);
			SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.MAC, encodingMac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		LockUtils.setFirstTimeSyn(true);
		
		// The band-info request is queued first, then the fixed command, then the saved alarm if
		// there is one.
		AW600Command.sendGetBandInfoMessage();
		AW600Command.sendCommand(new byte[]{0x42, 0x01 });
		String alarm = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.ALARM);
		if (alarm != null && !"".equals(alarm.trim())) {
			try {
				// The alarm may be stored with colons, which are removed so that only hex digits
				// reach the conversion.
				if(alarm.contains(":")){
					alarm = alarm.replace(":", "");
				}
				AW600Command.sendCommand(ConvertUtils.hexStringToByteArray(alarm));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mIOnDeviceStateListener != null){
			mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_CONNECTED);
		}
		// Set only after the listener has been told about the connection.
		isConnected = true;
	}

	@Override
	public void onNotifycationEnable() {
		// 指示不是OTA模式
		LockUtils.setIsInOTAMode(false);
		// Routes incoming notifications to mHandler below.
		mConnectionManager.enableNordicTxNotification(mHandler);
	}

	@Override
	public void onNotificationFailed() {
		if(mIOnDeviceStateListener != null){
			mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_NOTIFICATION_FAILED);
		}
	}

	@Override
	public void onConnectionLost() {
		if(isConnected){
			isConnected = false;
		}
		if(mIOnDeviceStateListener != null){
			// Reports whatever state XwConnection holds now, rather than a fixed disconnected
			// constant.
			mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.getConnectionState());
		}
	}

	public BluetoothDevice getBluetoothDivice() {
		if (mConnectionManager != null) {
			return mConnectionManager.getBluetoothDevice();
		}
		return null;
	}

	@Override
	public void onConnecting() {
		if(mIOnDeviceStateListener != null){
			mIOnDeviceStateListener.onDeviceConnectionStateChanged(XwConnection.STATE_CONNECTING);
		}
	}

	/**
	 * Package-private flag, set at the end of onConnectionEstablished and cleared in
	 * onConnectionLost.
	 */
	boolean isConnected = false;

	public void preventReconnect() {
		if (mConnectionManager != null)
			mConnectionManager.preventReconnect();
	}

	/**
	 * After this call, the methods of this object return false or null or do nothing, because the
	 * manager reference is gone.
	 */
	public void onDestroy(String reason) {
		if (mConnectionManager != null) {
			mConnectionManager.onDestroy(reason);
			mConnectionManager = null;
		}
		mInstance = null;
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * this service.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Messages of any other type are ignored.
			if (msg.what == BleconnectionManager.MSG_NOTIFICATION) {

				Bundle data = msg.getData();
				byte msgbuf[] = data.getByteArray("CVALUE");
				ParcelUuid commonServiceUUID = data.getParcelable("SERVUUID");
				ParcelUuid characteristicUUID = data.getParcelable("CHARUUID");
				// Forwards only notifications from the expected service and RX characteristic that
				// carry a byte payload, together with the current listener.
				if (commonServiceUUID.getUuid().equals(GattService.BLUETOOTH_SERVICE)
						&& characteristicUUID.getUuid().equals(GattCharacteristic.BLUETOOTH_RX) && msgbuf != null) {
					HandleMessage.getInstance(mContext).handleBleMessage(mIOnDeviceStateListener, msgbuf);
				}
			}
		};
	};
}
