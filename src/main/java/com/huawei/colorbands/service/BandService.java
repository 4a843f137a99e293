/*
 * Long-running service that creates the health manager in onCreate, exposes it to bound clients
 * through BandServiceBinder, and relays incoming-call events to the band. When the phone rings, it
 * loads the call-reminder settings. If the current time falls inside the allowed window, it sends
 * a reminder and sets callState to CALLING. A later phone-state transition sends an end message
 * only while the state is CALLING, and then sets CALLEND, so each reminded call leads to at most
 * one end message.
 */
package com.huawei.colorbands.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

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
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.message.MessageReceiverManager;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;

public class BandService extends Service {

    private final String TAG = BandService.class.getSimpleName();
    /**
     * Set once in onCreate. Every binder method checks it for null and then falls back to false,
     * null, 0 or no action.
     */
    private IHealthManager healthManager = null;
    private IBinder binder = new BandServiceBinder();
    private final int CALLING = 100;
    private final int CALLEND = 101;
    /**
     * 0 before any call, CALLING after a reminder is sent, and CALLEND once a later phone-state
     * change follows that reminder.
     */
    private int callState = 0;
    SettingNoteInfo settingNoteInfo;
    /**
     * Static, so it is shared by all instances. onBind clears it, and onDestroy tears down the
     * health manager only when it is true.
     */
    public static boolean isDisconnect = false;

    private void setCallState(int callState) {
        this.callState = callState;
    }

    private int getCallState() {
        return callState;
    }

    public BandService() {
    }

    @Override
    public void onCreate() {
        // The health manager is created before the phone-state callbacks are registered; onDestroy
        // releases that registration before it touches the manager.
        healthManager = BandAdpterManager.getInstance().creatHealthManager(this);
        //开始检测是否有来电
        MessageReceiverManager.getInstance().initMessageReceiver(this, new MessageReceiverManager.MessageCallBack() {
            @Override
            public void onIdleToRing() {
                //来电的时候开始在后台检测是否有免打扰
                CheckPushTelPhoneMessage();
            }

            @Override
            public void onRingToIdle() {
                // A call that was never reminded never reaches CALLING, so nothing is sent for it
                // when the ringing stops.
                if (getCallState() == CALLING) {
                    // The reminder is sent whatever the device id, but the end message is sent
                    // only when the id equals XUserManager.AW600.
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600) {
                        AW600Command.sendPhoneCallEndMessage();
                    }
                    setCallState(CALLEND);
                }
            }

            @Override
            public void onRingToOffhook() {
                if (getCallState() == CALLING) {
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600) {
                        AW600Command.sendPhoneCallEndMessage();
                    }
                    setCallState(CALLEND);
                }
            }

            @Override
            public void onOffhookToIdle() {
                if (getCallState() == CALLING) {
                    if (XUserManager.getInstance().getDeviceId() == XUserManager.AW600) {
                        AW600Command.sendPhoneCallEndMessage();
                    }
                    setCallState(CALLEND);
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && binder != null) {
        }
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each new bind resets the flag, so a later destroy keeps the health manager alive unless
        // the flag has been set true again first.
        isDisconnect = false;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        MessageReceiverManager.getInstance().releaseMessageReceiver();
        if (healthManager != null) {
            if (isDisconnect) {
                healthManager.onDestroy("---Service--destroy--");
            }
        }
        super.onDestroy();
    }

    /**
     * Forwards each IHealthManager call unchanged to healthManager, so every bound client works
     * through the service's single manager.
     */
    public class BandServiceBinder extends Binder implements IHealthManager {

        @Override
        public void setOnDeviceStateListener(IOnDeviceStateListener listener) {
            if (healthManager != null) {
                healthManager.setOnDeviceStateListener(listener);
            }
        }

        @Override
        public boolean connect(BluetoothDevice device) {
            if (healthManager != null) {
                return healthManager.connect(device);
            }
            return false;
        }

        @Override
        public boolean disconnect() {
            if (healthManager != null) {
                return healthManager.disconnect();
            }
            return false;
        }

        @Override
        public void onDestroy(String msg) {
            if (healthManager != null) {
                healthManager.onDestroy(msg);
            }
        }

        @Override
        public BluetoothDevice getConnectedDevice() {
            if (healthManager != null) {
                return healthManager.getConnectedDevice();
            }
            return null;
        }

        @Override
        public void sendCommand(byte[] msg, IResponseStateCallback responseStateCallback) {
            if (healthManager != null) {
                healthManager.sendCommand(msg, responseStateCallback);
            }
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            if (healthManager != null) {
                return healthManager.getDeviceInfo();
            }
            return null;
        }

        @Override
        public int getConnectionState() {
            if (healthManager != null) {
                return healthManager.getConnectionState();
            }
            return 0;
        }

        @Override
        public void setOnSyncDataListener(IOnSyncDatasListener listener) {
            if (healthManager != null) {
                healthManager.setOnSyncDataListener(listener);
            }
        }

        @Override
        public void startSyncData() {
            if (healthManager != null) {
                healthManager.startSyncData();
            }
        }

        @Override
        public void getRssiFromDevice(IRSSICallBack callBack) {
            if (healthManager != null) {
                healthManager.getRssiFromDevice(callBack);
            }
        }

        @Override
        public void getDevicePower(IDevicePowerCallBack callBack) {
            if (healthManager != null) {
                healthManager.getDevicePower(callBack);
            }
        }


        @Override
        public boolean connect(String address) {
            if (healthManager != null) {
                return healthManager.connect(address);
            }
            return false;
        }

        @Override
        public BluetoothGatt getBluetoothGatt() {
            if (healthManager != null) {
                return healthManager.getBluetoothGatt();
            }
            return null;
        }

        @Override
        public void setOnCameraStatusCallBack(ICameraStatusCallBack callBack) {
            if (healthManager != null) {
                healthManager.setOnCameraStatusCallBack(callBack);
            }
        }

        @Override
        public void setOnBandCallPhone(IFindPhoneCallBack stop) {
            if (healthManager != null) {
                healthManager.setOnBandCallPhone(stop);
            }
        }

        @Override
        public void setOnUVDataListener(IOnUVDatasListener listener) {
            if (healthManager != null) {
                healthManager.setOnUVDataListener(listener);
            }
        }

        @Override
        public void setOnVersionListener(IBandVersionCallBack callBack) {
            if (healthManager != null) {
                healthManager.setOnVersionListener(callBack);
            }
        }
    }

    /**
     * 来电免打扰检测
     */
    private void CheckPushTelPhoneMessage() {
        // Queries the stored reminder settings; every decision below runs inside the result
        // callback, whenever the query delivers it.
        SettingNoteDB.getIntance(this).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo quertValue) {
                settingNoteInfo = quertValue;
                if (settingNoteInfo != null) {
                    //免打扰检测
                    //提醒时间段
                    String startString = settingNoteInfo.getTelStartString();
                    String endString = settingNoteInfo.getTelEndString();
                    // A missing start or end string, or one without a colon, falls back to 08:00
                    // to 22:00. The fallback is written only onto this object, since nothing here
                    // saves it.
                    if (startString == null || endString == null || !startString.contains(":") || !endString.contains(":")) {
                        startString = "08:00";
                        endString = "22:00";
                        settingNoteInfo.setTelStartString(startString);
                        settingNoteInfo.setTelEndString(endString);
                    }
                    //提醒时间
                    long timeStart = DateConvertUtils.convertUserToUTCMill(startString, "HH:mm");
                    long timeEnd = DateConvertUtils.convertUserToUTCMill(endString, "HH:mm");
                    boolean remindEnbale = settingNoteInfo.isTelSwitchType();
                    long currentTime = System.currentTimeMillis();
                    // Formatting the current time as HHmm and parsing it back keeps only its hour
                    // and minute for the comparisons below.
                    String currentString = DateConvertUtils.convertUTCToUser(currentTime, "HHmm");
                    long currentTimeOfDay = DateConvertUtils.convertUserToUTCMill(currentString, "HHmm");
                    // When reminders are switched off, no branch runs and callState keeps its
                    // value. Equal start and end times, such as 08:00 to 08:00, mean the reminder
                    // is sent at any hour.
                    if (remindEnbale && (timeStart == timeEnd)) {
                        //24小时提醒
                        setCallState(CALLING);
                        AW600Command.sendPhoneCallRemindMessage();
                    } else if (remindEnbale && ((timeEnd > timeStart) && (timeStart <= currentTimeOfDay && currentTimeOfDay <= timeEnd))) {
                        //当前时间段是正常提醒
                        setCallState(CALLING);
                        // A normal window is inclusive at both ends: with 08:00 to 22:00, a call
                        // at 13:30 or at 22:00 is reminded, and one at 23:00 is not.
                        AW600Command.sendPhoneCallRemindMessage();
                    } else if (remindEnbale && ((timeStart > timeEnd) && (!(timeEnd < currentTimeOfDay && currentTimeOfDay < timeStart)))) {
                        // A window that crosses midnight: with 22:00 to 06:00, a call at 23:00 or
                        // 05:00 is reminded, while 12:00 lies strictly between end and start and
                        // is not.
                        setCallState(CALLING);
                        AW600Command.sendPhoneCallRemindMessage();
                    }
                } else {
                    // With no stored settings, every call is reminded.
                    setCallState(CALLING);
                    AW600Command.sendPhoneCallRemindMessage();
                }
            }
        });
    }
}
