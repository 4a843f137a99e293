/*
 * Runs a settings panel for a paired band. It shows the Bluetooth connection state, battery level,
 * firmware version and upgrade entry, and the coming alarms, and it offers the call and SMS
 * reminder windows and switches plus the find, restore and unbind actions. The host feeds it
 * through public callbacks for service binding, connection changes, version and power. Connection
 * changes and upgrade broadcasts become uiHandler messages, so views are redrawn on the handler's
 * thread. Power, charging state and version live in shared preferences, so resume, binding,
 * handler messages and clicks all read the same stored values. Views are found in
 * onActivityCreated and reminder and alarm data are loaded in onStart, while isLayoutIflater lets
 * whichever of initView and onServiceBindSuccess runs second paint the connection state.
 */
package com.huawei.colorbands.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.command.AW600Command;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.AlarmSetActivity;
import com.huawei.colorbands.activity.BandUpgradePop;
import com.huawei.colorbands.activity.CallRemindActivity;
import com.huawei.colorbands.activity.MainActivity;
import com.huawei.colorbands.activity.PremissRemindActivity;
import com.huawei.colorbands.activity.SMSRemindActivity;
import com.huawei.colorbands.activity.ScanActivity;
import com.huawei.colorbands.activity.UVChooseActivity;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.AlarmDB;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.AlarmInfo;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.notification.NotificationExtend;
import com.huawei.colorbands.notification.NotifyPermission;
import com.huawei.colorbands.notification.PushMessageUtils;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.upgrade.APPUpgradeManager;
import com.huawei.colorbands.utils.CommonUtils;
import com.huawei.colorbands.utils.CustomeToast;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the view references found by initView and the binder given to onServiceBindSuccess. Most
 * methods assume that act and the views are already set.
 */
public class LeftFragment extends Fragment {

    private final String TAG = "LeftFragment";
    /**
     * Charging at exactly this value switches the icon, text and notification to the full-charge
     * state. Any other charging value shows the charging image and progress view instead.
     */
    private int FULL_POWER = 100;//100代表充满
    /**
     * Set only by onServiceBindSuccess. The connection checks treat null as not connected, and the
     * upgrade message is dropped while it is null.
     */
    BandService.BandServiceBinder bandServiceBinder;
    ServiceConnection serviceConnection;
    /**
     * Static so that updateUvState can reach it without an instance. It is reassigned in
     * onActivityCreated and onResume, and every preference read and write here goes through it.
     */
    static Activity act;
    SettingNoteInfo settingNoteInfo;
    /**
     * The reminder rows show window start and end times and a suffix that marks a window running
     * into the next day; all are filled by initSetData.
     */
    TextView clock_tv, call_l_tv, call_r_tv, sms_l_tv, sms_r_tv, call_next_day_tv, sms_next_day_tv;
    /**
     * The isCheck_*_tb fields hold the switch state as loaded by initSetData. The *_value fields
     * hold what the toggle handlers write back into settingNoteInfo.
     */
    private boolean isCheck_call_tb = false;
    private boolean isCheck_call_tb_value = false;
    private boolean isCheck_sms_tb = false;
    private boolean isCheck_sms_tb_value = false;
    ToggleButton call_tb, sms_tb;
    boolean isShake;
    TextView versionNumber, versionTitle;
    /**
     * The battery area has two modes: the static icon for normal levels and a full charge, or the
     * charging image plus this progress view while charging below full.
     */
    private View circleProgressbar;
    ImageView batteryIcon;
    private ImageView batteryCharg;
    TextView batteryNumber;
    LinearLayout newVersionLayout;
    Button unBindBtn;
    /**
     * Set true by whichever of initView and onServiceBindSuccess runs first. The one that runs
     * second then finds both views and a binder and paints the connection state.
     */
    boolean isLayoutIflater = false;
    private TextView btConnectType;
    private View vtConnect;
    ImageView btConnectLogo;
    UpgradeReceiver upgradeReceiver;
    /**
     * Recomputed by showVersionViewWhileConnected. The upgrade row click reads it to choose
     * between opening the upgrade screen and showing a toast.
     */
    boolean isNewVersion = false;
    /**
     * Message codes for uiHandler. The connection callback and the upgrade receiver post these
     * instead of touching views themselves.
     */
    private final int BT_CONNECTED = 100;
    private final int BT_DISCONNECTED = 101;
    private final int BT_UPGRADE = 102;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. All three messages only change views and stored flags.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BT_CONNECTED) {
                // A fresh connection cancels any pending restore, so a later disconnect is not
                // taken as the restore finishing.
                isUnbind = false;
                btConnectLogo.setImageResource(R.drawable.bluetooth_connected_logo);
                btConnectType.setText(R.string.left_fragment_band_connect);
                versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
                unBindBtn.setText(R.string.left_fragment_relieve_bind);
            } else if (msg.what == BT_DISCONNECTED) {
                // On disconnect the battery views return to the no-battery state and the stored
                // charging flag is cleared. This keeps onResume from showing a stale charging
                // state and stops that flag from blocking the charge-gated clicks.
                batteryCharg.setVisibility(View.GONE);
                circleProgressbar.setVisibility(View.GONE);
                batteryIcon.setVisibility(View.VISIBLE);
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cannot_battery));
                batteryNumber.setText(R.string.left_fragment_cannot_battery);
                btConnectLogo.setImageResource(R.drawable.bluetooth_disconnect_logo);
                showVersionViewWhileConnected(false);
                versionNumber.setText("---");
                btConnectType.setText(R.string.left_fragment_band_disconnect);
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, false);
                // The button label follows the bind flag, not the connection, because a bound band
                // can simply be out of range.
                if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                    unBindBtn.setText(R.string.left_fragment_relieve_bind);
                } else {
                    unBindBtn.setText(R.string.left_fragment_relieve_unbind);
                }
                // The low-power notification is removed and the power notification is updated with
                // 0.
                PushMessageUtils.getInstance(act).cleanLowPowerNotify();
                PushMessageUtils.getInstance(act).updatePower(act, 0);
                // isUnbind is set only by the restore confirmation, so this disconnect is taken as
                // the band resetting after a restore.
                if (isUnbind) {
                    showMainViewWhileUnbind();
                }
            } else if (msg.what == BT_UPGRADE) {
                // Upgrade broadcasts that arrive before the service is bound are dropped;
                // onServiceBindSuccess paints the same state later.
                if (bandServiceBinder == null) {
                    return;
                }
                // Redraws only after initView or onServiceBindSuccess has run. Both branches
                // recompute the new-version banner from the latest stored server version.
                if (isLayoutIflater) {
                    if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        showVersionViewWhileConnected(true);
                        btConnectLogo.setImageResource(R.drawable.bluetooth_connected_logo);
                        btConnectType.setText(R.string.left_fragment_band_connect);
                        versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
                    } else {
                        showVersionViewWhileConnected(false);
                        batteryCharg.setVisibility(View.GONE);
                        circleProgressbar.setVisibility(View.GONE);
                        batteryIcon.setVisibility(View.VISIBLE);
                        btConnectLogo.setImageResource(R.drawable.bluetooth_disconnect_logo);
                        btConnectType.setText(R.string.left_fragment_band_disconnect);
                        batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cannot_battery));
                        batteryNumber.setText(R.string.left_fragment_cannot_battery);
                        versionNumber.setText("---");
                    }
                }
            }
        }
    };
    /**
     * Time in milliseconds of the last find-band request. Its start value of 0 makes the first
     * request count as a normal one.
     */
    long lastUTCWhileFindBand = 0;
    /**
     * Set when a restore is confirmed and cleared by the next connect message or by
     * showMainViewWhileUnbind.
     */
    boolean isUnbind = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_left, container, false);
    }

    /**
     * Registers the upgrade receiver with the local broadcast manager and then finds the views.
     * act must be set first because both steps use it. The receiver is unregistered in onDestroy.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        upgradeReceiver = new UpgradeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.zenvaza.upgrade");
        //自定义 action
        LocalBroadcastManager.getInstance(act).registerReceiver(upgradeReceiver, filter);
        initView();
    }

    /**
     * Reloads reminder settings and alarms on every start, so edits made on the alarm, call or SMS
     * screens appear when the panel comes back.
     */
    @Override
    public void onStart() {
        super.onStart();
        //初始化提醒设置
        SettingNoteDB.getIntance(act).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo infor) {
                settingNoteInfo = infor;
                // The alarm query runs inside the settings callback, so settingNoteInfo is already
                // set when initSetData runs at the end of this callback.
                AlarmDB.getInstance(act).queryAllDatas(new DBListener<List<AlarmInfo>>() {
                    @Override
                    public void restult(List<AlarmInfo> data) {
                        // The whole list, disabled alarms included, is handed to AW600Info before
                        // any filtering.
                        if (AW600Info.getInstance() != null) {
                            AW600Info.getInstance().setAlarmListInfos(data);
                        }
                        if (data != null && data.size() > 0) {
                            // Sorted by id ascending, which fixes the order of the times in the
                            // alarm text.
                            Collections.sort(data, comparator);
                            StringBuilder stringBuilder = new StringBuilder();
                            // Today's bit is computed once for the whole loop and compared with
                            // each alarm's day mask.
                            byte dayOfWeek = getDayOfWeek();
                            for (int i = 0; i < data.size(); i++) {
                                int currentTime = (int) (System.currentTimeMillis() / 1000);
                                // An alarm is listed only if it is switched on and either repeats
                                // on some day or, as a one-off, its stored time is still ahead of
                                // the current time in seconds.
                                if (data.get(i).getAlarmSwitch() != AlarmInfo.SWITCH_OFF) {
                                    if ((data.get(i).getDaysOfWeek() != 0 || currentTime < data.get(i).getUtcTime())) {
                                        if (data.get(i).getDaysOfWeek() != 0) {
                                            // A repeating alarm whose mask lacks today's bit is
                                            // skipped; for example, a Monday-only mask of 0x02 on
                                            // a Sunday (bit 0x01).
                                            if ((data.get(i).getDaysOfWeek() & dayOfWeek) == 0) {
                                                continue;
                                            }
                                        }
                                        // The current hour and minute are read through
                                        // DateConvertUtils in the user's time, so they can be
                                        // compared with the alarm's stored hour and minute.
                                        int hour = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH"));
                                        int minute = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "mm"));
                                        boolean shouldsHowTimes = true;
                                        // A repeating alarm for today whose time has already been
                                        // reached is hidden. At 09:15, alarms at 09:15 and 08:30
                                        // are dropped and one at 09:16 is kept. One-off alarms
                                        // skip this test because the time check above already
                                        // covers them.
                                        if (data.get(i).getDaysOfWeek() != 0) {
                                            if ((data.get(i).getDaysOfWeek() & dayOfWeek) != 0) {
                                                if (hour > data.get(i).getHour() || (hour == data.get(i).getHour() && minute >= data.get(i).getMinute())) {
                                                    shouldsHowTimes = false;
                                                }
                                            }
                                        }
                                        if (shouldsHowTimes) {
                                            // Hour and minute are zero-padded, and each entry ends
                                            // with a comma and a tab, so 7 and 5 become 07:05
                                            // followed by the comma and tab.
                                            byte sHour = data.get(i).getHour();
                                            byte sMin = data.get(i).getMinute();
                                            String shour = sHour + "";
                                            String smin = sMin + "";
                                            if (sHour < 10) {
                                                shour = "0" + sHour;
                                            }
                                            if (sMin < 10) {
                                                smin = "0" + sMin;
                                            }
                                            stringBuilder.append(shour);
                                            stringBuilder.append(":");
                                            stringBuilder.append(smin);
                                            stringBuilder.append(",");
                                            stringBuilder.append("\t");
                                        }
                                    }
                                }
                            }
                            String toTime = stringBuilder.toString();
                            // Cuts the last two characters, the trailing comma and tab. For
                            // example, 07:05,tab,21:30,tab becomes 07:05,tab,21:30.
                            if (toTime != null && toTime.length() > 2) {
                                toTime = toTime.substring(0, toTime.length() - 2);
                            }
                            // Shown times are also stored under ALARM_TIME. When nothing qualifies
                            // the view is hidden and the stored value is left as it was.
                            if (toTime != null && !"".equals(toTime)) {
                                clock_tv.setVisibility(View.VISIBLE);
                                clock_tv.setText(toTime);
                                SharedPreferencesUtils.setSharedStringData(act, SharedPreferencesUtils.ALARM_TIME, toTime);
                            } else {
                                clock_tv.setVisibility(View.GONE);
                            }
                        } else {
                            clock_tv.setVisibility(View.GONE);
                        }
                    }
                });
                // Runs inside the settings callback, after the alarm query is issued, so it works
                // on the settings just read.
                initSetData();
            }
        });
    }

    @Override
    public void onResume() {
        // act is refreshed before super and before anything below uses it.
        act = getActivity();
        super.onResume();
        // The panel is repainted from the stored power, charging flag and version, which the
        // callbacks keep in preferences even when the views are not up to date.
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            btConnectLogo.setImageResource(R.drawable.bluetooth_connected_logo);
            btConnectType.setText(R.string.left_fragment_band_connect);
            unBindBtn.setText(R.string.left_fragment_relieve_bind);
            versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
            int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
            boolean isCharging = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
            // A stored power of 0 skips the battery redraw and leaves the battery views as they
            // were.
            if (power != 0) {
                onDevicePowerCallBack(power, isCharging);
            }
            showVersionViewWhileConnected(true);
        } else {
            batteryCharg.setVisibility(View.GONE);
            circleProgressbar.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.VISIBLE);
            btConnectLogo.setImageResource(R.drawable.bluetooth_disconnect_logo);
            btConnectType.setText(R.string.left_fragment_band_disconnect);
            versionNumber.setText("---");
            if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                unBindBtn.setText(R.string.left_fragment_relieve_bind);
            } else {
                unBindBtn.setText(R.string.left_fragment_relieve_unbind);
            }
            batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cannot_battery));
            batteryNumber.setText(R.string.left_fragment_cannot_battery);
            showVersionViewWhileConnected(false);
        }
        // The UV line is re-read on every resume from the stored UVSTATE_LEATHER flag.
        if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.UVSTATE_LEATHER)) {
            uv_test.setText(getString(R.string.left_fragment_uv_test_note));
        } else {
            uv_test.setText(getString(R.string.uv_test_plastic));
        }
    }

    /**
     * Static so that updateUvState can set it without an instance; assigned in initView.
     */
    private static TextView uv_test;

    /**
     * Lets other code refresh the UV line without a fragment reference. Any exception, for example
     * while act or uv_test is still null, is swallowed, so an early call changes nothing.
     */
    public static void updateUvState() {
        try {
            if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.UVSTATE_LEATHER)) {
                uv_test.setText(act.getResources().getString(R.string.left_fragment_uv_test_note));
            } else {
                uv_test.setText(act.getResources().getString(R.string.uv_test_plastic));
            }
        } catch (Exception e) {
        }
    }

    /**
     * service 绑定成功之后回调
     *
     * @param bandServiceBinder
     * @param serviceConnection
     */
    public void onServiceBindSuccess(BandService.BandServiceBinder bandServiceBinder,
                                     ServiceConnection serviceConnection) {
        // Stores the binder and connection for the click handlers and state checks. When the views
        // already exist the connection state is painted right away; otherwise initView paints it.
        this.bandServiceBinder = bandServiceBinder;
        this.serviceConnection = serviceConnection;
        if (bandServiceBinder != null) {
            if (isLayoutIflater) {
                if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    btConnectLogo.setImageResource(R.drawable.bluetooth_connected_logo);
                    btConnectType.setText(R.string.left_fragment_band_connect);
                    versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
                    int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
                    boolean isCharging = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
                    // Same stored-power redraw as onResume: a stored 0 leaves the battery views
                    // unchanged.
                    if (power != 0) {
                        onDevicePowerCallBack(power, isCharging);
                    }
                    showVersionViewWhileConnected(true);
                } else {
                    batteryCharg.setVisibility(View.GONE);
                    circleProgressbar.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.VISIBLE);
                    batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cannot_battery));
                    batteryNumber.setText(R.string.left_fragment_cannot_battery);
                    btConnectLogo.setImageResource(R.drawable.bluetooth_disconnect_logo);
                    btConnectType.setText(R.string.left_fragment_band_disconnect);
                    versionNumber.setText("---");
                    showVersionViewWhileConnected(false);
                }
            }
        }
        // Marks that the binder side has run, so a later initView paints the state itself.
        isLayoutIflater = true;
    }


    public void onBtDeviceConnectionStateChanged(int newState) {
        // Only posts a message, so the view work happens on uiHandler's thread whatever thread
        // calls this.
        if (newState == XwConnection.STATE_CONNECTED) {
            uiHandler.sendEmptyMessage(BT_CONNECTED);
        } else {
            uiHandler.sendEmptyMessage(BT_DISCONNECTED);
        }
    }

    /**
     * 当收到的version变换的时候回调
     *
     * @param version
     */
    public void onBandVersionCallBack(String version) {
        // Saved before the view check, so the value survives while the views are not found yet and
        // is used by later redraws.
        SharedPreferencesUtils.setSharedStringData(act, SharedPreferencesUtils.VERSION, version);
        if (versionNumber != null) {
            versionNumber.setText("V" + version);
        }
    }


    /**
     * 当电量改变的时候回调
     *
     * @param power      手环电量值
     * @param isCharging 手环是否在充电状态中
     */
    public void onDevicePowerCallBack(int power, boolean isCharging) {
        // Stored like the version, for the clicks, restore and the notification that read them.
        SharedPreferencesUtils.setSharedIntData(act, SharedPreferencesUtils.POWER, power);
        SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING, isCharging);
        // A null batteryNumber means initView has not run yet. In that case only the stored values
        // and the notification are updated.
        if (batteryNumber != null) {
            setBatteryIcon(power, isCharging);
        }
        // While charging, the notification gets the CHARGING_FULL or CHARGING code; otherwise it
        // gets the raw power. For example, 100 while charging gives CHARGING_FULL, and 57 while
        // not charging gives 57.
        if (isCharging) {
            if (power == FULL_POWER) {
                PushMessageUtils.getInstance(act).updatePower(act, PushMessageUtils.CHARGING_FULL);
            } else {
                PushMessageUtils.getInstance(act).updatePower(act, PushMessageUtils.CHARGING);
            }
        } else {
            PushMessageUtils.getInstance(act).updatePower(act, power);
        }
        // The version is shown again from storage, so the version text is refreshed on each power
        // report.
        String version = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
        if (versionNumber != null) {
            versionNumber.setText("V" + version);
        }
    }

    /**
     * Picks between the static icon and the charging image plus progress view, then sets the text.
     * Callers must make sure the views exist, which onDevicePowerCallBack does through its
     * batteryNumber check.
     */
    private void setBatteryIcon(int power, boolean isCharging) {
        if (isCharging) {
            // Charging clears any low-power notification.
            PushMessageUtils.getInstance(act).cleanLowPowerNotify();
            if (power == FULL_POWER) {
                batteryCharg.setVisibility(View.GONE);
                circleProgressbar.setVisibility(View.GONE);
                batteryIcon.setVisibility(View.VISIBLE);
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_100));
                batteryNumber.setText(getString(R.string.left_fragment_charging_full));
            } else {
                batteryCharg.setVisibility(View.VISIBLE);
                circleProgressbar.setVisibility(View.VISIBLE);
                batteryIcon.setVisibility(View.GONE);
                batteryNumber.setText(getString(R.string.left_fragment_charging));
            }
        } else {
            batteryCharg.setVisibility(View.GONE);
            circleProgressbar.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.VISIBLE);
            // At 10 percent or less, the low-power notification is requested on each power report
            // received while not charging.
            if (power <= 10 && !isCharging) {
                PushMessageUtils.getInstance(act).setPushNotify(act, 0, NotificationExtend.LOW_POWER);
            }
            // Icon bands go by lower bound: 95 and up is full, then 80 to 94, 70 to 79 and so on
            // in steps of ten down to 10 to 19, then 5 to 9, and below 5. For example, 57 picks
            // icon_battery60 and 85 picks icon_battery90.
            if (power >= 95) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_100));
            } else if (power >= 80) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery90));
            } else if (power >= 70) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery80));
            } else if (power >= 60) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery70));
            } else if (power >= 50) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery60));
            } else if (power >= 40) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery50));
            } else if (power >= 30) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_40));
            } else if (power >= 20) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_30));
            } else if (power >= 10) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_20));
            } else if (power >= 5) {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_10));
            } else {
                batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_battery_poor));
            }
            // The text fills the notification_power pattern with Locale.US, for example with 57%.
            batteryNumber.setText(String.format(Locale.US, act.getString(R.string.notification_power), power + "%"));
        }
    }

    private void initView() {
        // Views are looked up on the activity, not on the fragment's own root. This relies on the
        // fragment layout being attached, which is true by onActivityCreated.
        call_next_day_tv = act.findViewById(R.id.left_fragment_call_next_day);
        sms_next_day_tv = act.findViewById(R.id.left_fragment_sms_next_day);
        //电量
        batteryIcon = act.findViewById(R.id.left_bluetooth_battary_logo);
        batteryNumber = act.findViewById(R.id.left_bluetooth_battery_number);
        batteryCharg = act.findViewById(R.id.left_bluetooth_battary_charging);
        circleProgressbar = act.findViewById(R.id.left_bluetooth_circle_progressbar);
        //解绑
        unBindBtn = act.findViewById(R.id.left_fragment_relieve_bind_bt);
        // The unbind button's text doubles as the bind state read by onViewClick, so it is set
        // from IS_BIND_BAND here.
        if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
            unBindBtn.setText(R.string.left_fragment_relieve_bind);
        } else if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
            unBindBtn.setText(R.string.left_fragment_relieve_bind);
        } else {
            unBindBtn.setText(R.string.left_fragment_relieve_unbind);
        }
        //闹钟
        //设置的闹钟
        clock_tv = act.findViewById(R.id.left_fragment_clock_tv);

        //电话提醒
        call_l_tv = act.findViewById(R.id.left_fragment_call_remind_time_l_tv);
        call_r_tv = act.findViewById(R.id.left_fragment_call_remind_time_r_tv);
        //短信提醒
        sms_l_tv = act.findViewById(R.id.left_fragment_sms_remind_time_l_tv);
        sms_r_tv = act.findViewById(R.id.left_fragment_sms_remind_time_r_tv);
        call_tb = act.findViewById(R.id.left_fragment_call_remind_tog);
        sms_tb = act.findViewById(R.id.left_fragment_sms_remind_tog);

        //新版本信息
        newVersionLayout = act.findViewById(R.id.left_fragment_new_version_layout);
        versionTitle = act.findViewById(R.id.left_fragment_version_title);
        versionNumber = act.findViewById(R.id.left_fragment_versinonumber_tv);
        btConnectLogo = act.findViewById(R.id.left_bluetooth_connect_logo);
        btConnectType = act.findViewById(R.id.left_bluetooth_connect_stye);
        vtConnect = act.findViewById(R.id.left_bluetooth_connect);
        uv_test = act.findViewById(R.id.left_fragment_uv_test_tv);
        // Paints the connection state here only when onServiceBindSuccess has already run;
        // otherwise that callback paints it when it arrives.
        if (bandServiceBinder != null) {
            if (isLayoutIflater) {
                if (bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                    showVersionViewWhileConnected(true);
                    btConnectLogo.setImageResource(R.drawable.bluetooth_connected_logo);
                    btConnectType.setText(R.string.left_fragment_band_connect);
                    versionNumber.setText("V" + SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION));
                } else {
                    showVersionViewWhileConnected(false);
                    batteryCharg.setVisibility(View.GONE);
                    circleProgressbar.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.VISIBLE);
                    btConnectLogo.setImageResource(R.drawable.bluetooth_disconnect_logo);
                    btConnectType.setText(R.string.left_fragment_band_disconnect);
                    batteryIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cannot_battery));
                    batteryNumber.setText(R.string.left_fragment_cannot_battery);
                    versionNumber.setText("---");
                }
            }
        }
        isLayoutIflater = true;
    }

    /**
     * Fills the call and SMS reminder rows from settingNoteInfo and repairs missing or malformed
     * times to 08:00 and 22:00. It then writes the result to the settings database and AW600Info,
     * and creates default settings when none were stored.
     */
    private void initSetData() {
        if (settingNoteInfo != null) {
            String mStartTime = settingNoteInfo.getTelStartString();
            String mEndTime = settingNoteInfo.getTelEndString();
            // A time without a colon counts as malformed. Both ends are reset together, even if
            // only one of them is bad.
            if (mStartTime == null || mEndTime == null || !mStartTime.contains(":") || !mEndTime.contains(":")) {
                settingNoteInfo.setTelStartString("08:00");
                settingNoteInfo.setTelEndString("22:00");
            }
            call_l_tv.setText(settingNoteInfo.getTelStartString());
            call_r_tv.setText(settingNoteInfo.getTelEndString());

            long startTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
            long endTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
            // An end at or before the start means the window runs past midnight. For example,
            // 22:00 to 08:00 gives end before start and appends the next-day text; equal times do
            // as well.
            if (endTime <= startTime) {
                call_next_day_tv.setText(" - " + act.getString(R.string.act_call_next_day));
            } else {
                call_next_day_tv.setText(" - ");
            }
//短信
            String smsStartTime = settingNoteInfo.getSmsStartString();
            String smsEndTime = settingNoteInfo.getSmsEndString();
            if (smsStartTime == null || smsEndTime == null || !smsStartTime.contains(":") || !smsEndTime.contains(":")) {
                settingNoteInfo.setSmsStartString("08:00");
                settingNoteInfo.setSmsEndString("22:00");
            }
            long sStartTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsStartString(), "HH:mm");
            long sEndTime = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsEndString(), "HH:mm");
            sms_l_tv.setText(settingNoteInfo.getSmsStartString());
            sms_r_tv.setText(settingNoteInfo.getSmsEndString());
            if (sEndTime <= sStartTime) {
                sms_next_day_tv.setText(" - " + act.getString(R.string.act_call_next_day));
            } else {
                sms_next_day_tv.setText(" - ");
            }

            // SMS reminders need the notification access that NotifyPermission checks. Without it,
            // the switch is forced off and that change is saved below.
            if (NotifyPermission.isEnabled(act)) {
                isCheck_sms_tb = settingNoteInfo.isNoteSwitchType();
            } else {
                isCheck_sms_tb = false;
                settingNoteInfo.setNoteSwitchType(false);
            }
            // The call switch is taken as stored, with no permission check.
            isCheck_call_tb = settingNoteInfo.isTelSwitchType();
//电话状态
            if (isCheck_call_tb) {
                call_tb.setChecked(true);
                isCheck_call_tb_value=true;
            } else {
                call_tb.setChecked(false);
                isCheck_call_tb_value=false;
            }
            if (isCheck_sms_tb) {
                sms_tb.setChecked(true);
                isCheck_sms_tb_value=true;
        } else {
                sms_tb.setChecked(false);
                isCheck_sms_tb_value = false;
            }
            // AW600Info is updated before the database write and again in its callback.
            if (AW600Info.getInstance() != null) {
                AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
            }
            SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
                @Override
                public void restult(Long infor) {
                    if (AW600Info.getInstance() != null){
                        AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                    }
                }
            });
        } else {
            // When no settings were stored, defaults are created with both windows at 08:00 to
            // 22:00 and both switches off, and they are saved right away.
            settingNoteInfo = new SettingNoteInfo();
            settingNoteInfo.setTelStartString("08:00");
            settingNoteInfo.setTelEndString("22:00");
            settingNoteInfo.setSmsEndString("22:00");
            settingNoteInfo.setSmsStartString("08:00");
            settingNoteInfo.setNoteSwitchType(false);
            settingNoteInfo.setTelSwitchType(false);
            call_next_day_tv.setText(" - ");
            sms_next_day_tv.setText(" - ");
            SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
                @Override
                public void restult(Long infor) {
                    if (AW600Info.getInstance() != null){
                        AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                    }
                }
            });
            isCheck_call_tb = settingNoteInfo.isTelSwitchType();
            isCheck_sms_tb = settingNoteInfo.isNoteSwitchType();
            if (isCheck_call_tb) {
                call_tb.setChecked(true);
                isCheck_call_tb_value=true;
            } else {
                call_tb.setChecked(false);
                isCheck_call_tb_value=false;
            }
            if (isCheck_sms_tb){
                sms_tb.setChecked(true);
                isCheck_sms_tb_value=true;
            }else {
                sms_tb.setChecked(false);
                isCheck_sms_tb_value=false;
            }
        }

    }

    /**
     * 页面布局上点击事件
     *
     * @param v view
     */
    public void onViewClick(View v) {
        // Dispatches by view id. A click inside the fast-double-click window of CommonUtils is
        // ignored before anything is read.
        int id = v.getId();
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The charging flag and power come from preferences, so they reflect the last power
        // callback, and the charging flag is cleared on disconnect.
        boolean isCharge = SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_CHARGING);
        int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
        switch (id) {
            case R.id.left_fragment_uv_test:
                startActivity(new Intent(act, UVChooseActivity.class));
                break;
            case R.id.left_fragment_find_band_layout:
                // Finding the band is refused while it is charging, as is restore below.
                if (isCharge) {
                    CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_charging_no_allow_note));
                } else {
                    findBandView();
                }
                break;
            case R.id.left_fragment_clock_rlay:
                startActivity(new Intent(act, AlarmSetActivity.class));
                break;
            case R.id.left_fragment_call_remind_rlay:
                startActivity(new Intent(act, CallRemindActivity.class));
                break;
            case R.id.left_fragment_call_remind_tog:
                showCallToggleButton();
                break;
            case R.id.left_fragment_sms_remind_rlay:
                startActivity(new Intent(act, SMSRemindActivity.class));
                break;
            case R.id.left_fragment_sms_remind_tog:
                showSMSToggleButton();
                break;
            case R.id.left_fragment_restore_rlay:
                if (isCharge) {
                    CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_charging_no_allow_note));
                } else {
                    restorePremise();
                }
                break;
            case R.id.left_fragment_upgrade_rlay:
                // The upgrade screen opens when a new version exists and the band is either
                // charging or above 20 percent. At 20 percent or less while not charging, a
                // low-power toast appears, and with no new version a toast is shown only when
                // connected. For example, with a new version, 20 percent and no charging gives the
                // toast, while 21 percent opens the upgrade.
                if (isNewVersion && isCharge) {
                    startActivity(new Intent(act, BandUpgradePop.class));
                } else if (isNewVersion && power > 20) {
                    startActivity(new Intent(act, BandUpgradePop.class));
                } else if (isNewVersion && power <= 20) {
                    CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_power_too_low));
                } else {
                    if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                        CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_new_version));
                    }
                }
                break;
            case R.id.left_fragment_relieve_bind_bt:
                // The button label chooses the action. The unbound label starts a scan, passing
                // MainActivity as the from extra; any other label opens the unbind dialog.
                if (getString(R.string.left_fragment_relieve_unbind).equals(unBindBtn.getText().toString())) {//未绑定状态
                    MainActivity.showMainView(false);
                    Intent intent = new Intent(act, ScanActivity.class);
                    intent.putExtra("from", "MainActivity");
                    startActivity(intent);
                } else {
                    relieveBindDialog();
                }
                break;
        }

    }

    /**
     * Runs after the ToggleButton has flipped its checked state, so isChecked is already the new
     * value. Turning it on opens the permission reminder screen, and either way the switch is
     * saved and pushed to AW600Info. settingNoteInfo must have been set by initSetData.
     */
    private void showCallToggleButton() {
        if (call_tb.isChecked()) {
            isCheck_call_tb_value = true;
            startActivity(new Intent(act, PremissRemindActivity.class));
        } else {
            isCheck_call_tb_value = false;
        }
        settingNoteInfo.setTelSwitchType(isCheck_call_tb_value);
        SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long infor) {
                if (AW600Info.getInstance() != null){
                    AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                }
            }
        });

    }

    private void showSMSToggleButton() {
        if (sms_tb.isChecked()) {
            // Turning the switch on without notification access reverts the toggle and shows the
            // permission dialog, and nothing is saved.
            if (!NotifyPermission.isEnabled(act)) {
                sms_tb.setChecked(false);
                showNotifyDialog();
                return;
            }
            isCheck_sms_tb_value = true;
            startActivity(new Intent(act, PremissRemindActivity.class));
        } else {
            isCheck_sms_tb_value = false;
        }
        settingNoteInfo.setNoteSwitchType(isCheck_sms_tb_value);
        SettingNoteDB.getIntance(act).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long infor) {
                if (AW600Info.getInstance() != null){
                    AW600Info.getInstance().setSetingInfoData(settingNoteInfo);
                }
            }
        });
    }

    private void showNotifyDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.dialog_notify, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        // show() comes before the window's background and content are replaced, because the alert
        // dialog sets up its window content when shown and would overwrite earlier changes.
        dialog.show();
        // A transparent background leaves only the inflated layout visible, and touching outside
        // does not close the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        Button detailBt = (Button) layout.findViewById(R.id.notify_cancel_bt);
        detailBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button okBt = (Button) layout.findViewById(R.id.notify_ok_bt);
        okBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored before the settings screen opens through NotifyPermission.
                SharedPreferencesUtils.setSharedBooleanData(act, SharedPreferencesUtils.IS_START_NOTIFY, true);
                NotifyPermission.launchAccessibilitySettings(act, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * 解绑对话框
     */
    @SuppressLint("InflateParams")
    private void relieveBindDialog() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView titleTv = (TextView) layout.findViewById(R.id.dialog_title);
        titleTv.setText(act.getString(R.string.left_fragment_unband_title));
        TextView contentTv = (TextView) layout.findViewById(R.id.dialog_context);
        String userId = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.USERID);
        String hwCloudId = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.HW_CLOUD_ID);
        // A user ID other than TMEP_USERID, or none at all, gets the standard text. TMEP_USERID
        // gets the standard text only when a non-empty cloud ID is stored, and otherwise the
        // no-account text.
        if (userId == null || !SharedPreferencesUtils.TMEP_USERID.equals(userId)) {
            //正式用户
            contentTv.setText(act.getString(R.string.left_fragment_unband_content));
        } else {
            //过渡用户
            if (hwCloudId != null && !"".equals(hwCloudId)) {
                //有华为账号
                contentTv.setText(act.getString(R.string.left_fragment_unband_content));
            } else {
                //没有华为云账号
                contentTv.setText(act.getString(R.string.left_fragment_unband_no_user_content));
            }


        }
        Button sureBt = (Button) layout.findViewById(R.id.dialog_ok);
        sureBt.setText(act.getString(R.string.btn_sure_text));
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm checks the bind flag again. When bound, it clears the bind-related
                // preferences, hides the upgrade banner and disconnects; when not bound, it goes
                // to scanning instead.
                if (SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.IS_BIND_BAND)) {
                    dialog.dismiss();
                    SharedPreferencesUtils.clearWhileDisbind(act);
                    showVersionViewWhileConnected(false);
                    if (bandServiceBinder != null) {
                        // showMainView gets false when disconnect reports success and true
                        // otherwise. With no binder, neither call is made.
                        if (bandServiceBinder.disconnect()) {
                            MainActivity.showMainView(false);
                        } else {
                            MainActivity.showMainView(true);
                        }
                    }
                    // The label switches to the unbound text, so the next click on the button
                    // starts a scan.
                    unBindBtn.setText(R.string.left_fragment_relieve_unbind);
                    Toast toast = Toast.makeText(act,
                            act.getString(R.string.left_fragment_bind_successful), Toast.LENGTH_SHORT);
                    batteryCharg.setVisibility(View.GONE);
                    circleProgressbar.setVisibility(View.GONE);
                    batteryIcon.setVisibility(View.VISIBLE);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Intent intent = new Intent(act, ScanActivity.class);
                    intent.putExtra("from", "MainActivity");
                    startActivity(intent);
                    MainActivity.showMainView(false);
                }
            }
        });
        Button cancelBt = (Button) layout.findViewById(R.id.dialog_cancel);
        cancelBt.setText(act.getString(R.string.btn_cancel_text));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 找手环
     */
    private void findBandView() {
        // Needs a live connection; otherwise only a not-connected toast is shown.
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            showFindBandDialog();
        } else {
            CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_not_connected));
        }
    }

    /**
     * 寻找手环提示
     */
    private void showFindBandDialog() {
        // The command is sent before the dialog is built, so the dialog only reports a request
        // that was already sent.
        AW600Command.sendFindBandMessage();
        boolean isWastePower = false;
        long currentTime = System.currentTimeMillis();
        // A request within 10 seconds of the previous one shows the power-use warning. The
        // timestamp is updated each time, so with taps at 0, 8 and 16 seconds, the last two both
        // warn.
        if (currentTime - lastUTCWhileFindBand < 10 * 1000) {
            isWastePower = true;
        }
        lastUTCWhileFindBand = currentTime;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView titleTv = (TextView) layout.findViewById(R.id.dialog_title);
        titleTv.setText(act.getString(R.string.left_fragment_find_band_title));
        TextView contentTv = (TextView) layout.findViewById(R.id.dialog_context);
        if (isWastePower) {
            contentTv.setText(act.getString(R.string.left_fragment_find_band_wastpower_note));
        } else {
            contentTv.setText(act.getString(R.string.left_fragment_find_band_normal_note));
        }
        Button sureBt = (Button) layout.findViewById(R.id.dialog_ok);
        sureBt.setText(act.getString(R.string.btn_sure_text));
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button cancelBt = (Button) layout.findViewById(R.id.dialog_cancel);
        // Only the confirm button is shown; the cancel listener is set but the button stays
        // hidden.
        cancelBt.setVisibility(View.GONE);
        cancelBt.setText(act.getString(R.string.btn_cancel_text));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 恢复手环前置条件
     */
    private void restorePremise() {
        // Restore needs a live connection; otherwise a toast is shown.
        if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
            restoreDialog();
        } else {
            CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_resotre_but_no_net));
        }
    }

    /**
     * 恢复手环设置提示
     */
    @SuppressLint("InflateParams")
    private void restoreDialog() {
        // Restore is refused below 10 percent, based on the stored power; exactly 10 is allowed.
        int power = SharedPreferencesUtils.getSharedIntData(act, SharedPreferencesUtils.POWER);
        if (power < 10) {
            CustomeToast.createToastConfig().showToast(act, getString(R.string.left_fragment_power_low_ten_person));
            return;
        }
        LinearLayout layout = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.fragment_left_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(act).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        TextView titleTv = (TextView) layout.findViewById(R.id.dialog_title);
        titleTv.setText(act.getString(R.string.left_fragment_resotre_title));
        TextView contentTv = (TextView) layout.findViewById(R.id.dialog_context);
        contentTv.setText(act.getString(R.string.left_fragment_resotre_note));

        Button sureBt = (Button) layout.findViewById(R.id.dialog_ok);
        sureBt.setText(act.getString(R.string.btn_sure_text));
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm clears the bind-related preferences. With a binder, it sets isUnbind
                // before sending the restore command, so the disconnect that follows is handled by
                // showMainViewWhileUnbind.
                dialog.dismiss();
                SharedPreferencesUtils.clearWhileDisbind(act);
                if (bandServiceBinder != null) {
                    isUnbind = true;
                    AW600Command.sendResotreBandMessage();
                }
            }
        });
        Button cancelBt = (Button) layout.findViewById(R.id.dialog_cancel);
        cancelBt.setText(act.getString(R.string.btn_cancel_text));
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 在解绑时要做的操作
     */
    private void showMainViewWhileUnbind() {
        // Clears isUnbind first, so only one disconnect is treated as the restore completing.
        isUnbind = false;
        MainActivity.showMainView(false);
        Toast toast = Toast.makeText(act,
                act.getString(R.string.left_fragment_resotre_successful), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断是否有新版本；
     *
     * @param isConnected
     */
    private void showVersionViewWhileConnected(boolean isConnected) {
        //手环当前版本和服务器上的版本
        String nowBandVersion = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.VERSION);
        // The stored server version is compared with the band version prefixed by V. A null band
        // version or a disconnected state means no banner.
        String newBandVersion = SharedPreferencesUtils.getSharedStringData(act, SharedPreferencesUtils.SERVICE_BAND_VERSION);
        if (nowBandVersion != null && APPUpgradeManager.isHasNewBandVersion(act, newBandVersion, "V" + nowBandVersion) && isConnected) {
            isNewVersion = true;
            // While the banner is shown the version number is hidden, and the upgrade click sees
            // isNewVersion as true.
            newVersionLayout.setVisibility(View.VISIBLE);
            versionTitle.setText(R.string.left_fragment_upgrade);
            versionNumber.setVisibility(View.GONE);
        } else {
            isNewVersion = false;
            newVersionLayout.setVisibility(View.GONE);
            versionTitle.setText(R.string.left_fragment_current_version);
            versionNumber.setVisibility(View.VISIBLE);
            // Without a banner, the number shows V plus the stored version when connected and
            // non-empty, and --- otherwise.
            if (bandServiceBinder != null && bandServiceBinder.getConnectionState() == XwConnection.STATE_CONNECTED) {
                if (nowBandVersion != null && !nowBandVersion.equals("")) {
                    versionNumber.setText("V" + nowBandVersion);
                } else {
                    versionNumber.setText("---");
                }
            } else {
                versionNumber.setText("---");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onActivityCreated; any exception there is ignored.
        super.onDestroy();
        try {
            if (upgradeReceiver != null) {
                LocalBroadcastManager.getInstance(act).unregisterReceiver(upgradeReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reacts only to the upgrade action and passes it to uiHandler, so the redraw runs on the
     * handler's thread.
     */
    public class UpgradeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.huawei.zenvaza.upgrade".equals(intent.getAction())) {
                uiHandler.obtainMessage(BT_UPGRADE).sendToTarget();
            }
        }
    }

    /**
     * Orders alarms by id ascending, which sets the order of times in the alarm text.
     */
    private Comparator<AlarmInfo> comparator = new Comparator<AlarmInfo>() {
        @Override
        public int compare(AlarmInfo o1, AlarmInfo o2) {
            return o1.getId() - o2.getId();
        }
    };

    /**
     * Calendar counts Sunday as 1 through Saturday as 7. Shifting 1 left by one less gives Sunday
     * 0x01 and Monday 0x02, up to Saturday 0x40, and this bit is compared with each alarm's day
     * mask.
     */
    private byte getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfWeek = dayOfWeek - 1;
        return (byte) (1 << dayOfWeek);
    }

}
