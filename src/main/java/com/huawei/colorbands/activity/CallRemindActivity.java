/*
 * Lets the user set a daily call-reminder time window and switch call reminders on or off, keeping
 * both in one SettingNoteInfo record. onCreate binds the views and asks for READ_PHONE_STATE if it
 * is not granted. It then queries SettingNoteDB, and the listener stores the record, fills in
 * default windows through selectSettingData and only then fills the screen through initSetData.
 * Clicks reach onViewClick, which opens the time-picker dialog, applies the toggle or closes the
 * screen. The dialog's OK button and the toggle both change the shared settingNoteInfo and save it
 * through SettingNoteDB, so they depend on the query listener having set it first.
 */
package com.huawei.colorbands.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.notification.NotifyPermission;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.view.wheel.WheelAlarmPicker;
import com.huawei.colorbands.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallRemindActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    private TextView time_l_tv;
    private TextView time_r_tv;
    private TextView nextDayTextView;
    private ToggleButton remindOpen_tb;
    /**
     * Switch state read from the stored record at load time, forced to false whenever
     * NotifyPermission.isEnabled reports false.
     */
    private boolean isCheck_tb = false;
    /**
     * Switch state currently applied to the toggle; showToggleButton writes this value into the
     * record before saving.
     */
    private boolean isCheck_tb_value = false;
    private WheelAlarmPicker alarmPickerL;
    private WheelAlarmPicker alarmPickerR;
    private SettingNoteInfo settingNoteInfo;
    private Context mContext;
    /**
     * Permissions checked in onCreate; each one not yet granted is requested with request code 1.
     */
    private final String[] PERMISSION = new String[]{Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_call_remind);
        // Views are bound before the query is started, so initSetData can write to them when the
        // listener runs.
        initDrawerView();
        mContext = this;
        requestPermission(PERMISSION);
        // settingNoteInfo stays null until this listener runs. selectSettingData must come before
        // initSetData, because initSetData reads the start and end strings that selectSettingData
        // guarantees.
        SettingNoteDB.getIntance(mContext).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo sInfo) {
                settingNoteInfo = sInfo;
                selectSettingData();
                initSetData();
            }
        });
    }

    private void requestPermission(String[] permission) {
        List<String> permissions = new ArrayList<>();
        // Collects only the permissions that are currently denied.
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission[i]);
            }
        }
        // No request is made when every permission is already granted, so requestPermissions is
        // never passed an empty array.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1);
        }
    }

    /**
     * Makes sure both time windows hold strings that contain a colon. With no stored record it
     * builds a new one with 08:00 to 22:00 for calls and SMS. Otherwise the call window and the
     * SMS window are checked separately, and a window is reset to 08:00 to 22:00 when either end
     * is null or lacks ':'. For example, a stored call start of "0800" resets both call ends and
     * keeps the SMS window.
     */
    public void selectSettingData() {
        if (settingNoteInfo == null) {
            settingNoteInfo = new SettingNoteInfo();
            settingNoteInfo.setSmsStartString("08:00");
            settingNoteInfo.setSmsEndString("22:00");
            settingNoteInfo.setTelEndString("22:00");
            settingNoteInfo.setTelStartString("08:00");
        } else {
            String startcall = settingNoteInfo.getTelStartString();
            String endcall = settingNoteInfo.getTelEndString();
            if ((startcall == null || endcall == null) || (!startcall.contains(":") || !endcall.contains(":"))) {
                settingNoteInfo.setTelStartString("08:00");
                settingNoteInfo.setTelEndString("22:00");
            }
            String startsms = settingNoteInfo.getSmsStartString();
            String endsms = settingNoteInfo.getSmsEndString();
            if ((startsms == null || endsms == null) || (!startsms.contains(":") || !endsms.contains(":"))) {
                settingNoteInfo.setSmsStartString("08:00");
                settingNoteInfo.setSmsEndString("22:00");
            }
        }
    }

    private void initDrawerView() {
        nextDayTextView = (TextView) findViewById(R.id.call_next_day);
        time_l_tv = (TextView) findViewById(R.id.act_call_remind_time_l_tv);
        time_r_tv = (TextView) findViewById(R.id.act_call_remind_time_r_tv);
        remindOpen_tb = (ToggleButton) findViewById(R.id.act_call_remind_tb);
    }

    /**
     * Shows the stored call window and switch. It reads the call start and end strings directly,
     * so selectSettingData must run first.
     */
    private void initSetData() {
        time_l_tv.setText(settingNoteInfo.getTelStartString());
        time_r_tv.setText(settingNoteInfo.getTelEndString());
        long startMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
        long endMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
        // An end whose millis are not greater than the start's, such as 22:00 to 08:00 or two
        // equal times, gets the next-day label after the separator.
        if (endMills <= startMills) {
            nextDayTextView.setText(" - " + getString(R.string.act_call_next_day));
        } else {
            nextDayTextView.setText(" - ");
        }
        // The saved switch only shows as on while NotifyPermission.isEnabled is true; the stored
        // flag itself is not rewritten here.
        if (NotifyPermission.isEnabled(mContext)) {
            isCheck_tb = settingNoteInfo.isTelSwitchType();
        } else {
            isCheck_tb = false;
        }
        if (isCheck_tb) {
            remindOpen_tb.setChecked(true);
            isCheck_tb_value = true;
        } else {
            remindOpen_tb.setChecked(false);
            isCheck_tb_value = false;
        }
    }

    /**
     * Click entry point that dispatches on the view id: the time row opens the picker, the toggle
     * saves its state and back finishes the screen. Other ids are ignored.
     */
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.act_call_remind_time_lay: {
                showDialog();
            }
            break;

            case R.id.act_call_remind_tb: {
                showToggleButton();
            }
            break;

            case R.id.act_call_remind_back: {
                finish();
            } break;
            default: {
            }
            break;
        }
    }

    /**
     * The toggle's checked state has already changed when this runs, so isChecked is the new
     * value. Switching on also opens PremissRemindActivity. In both cases the flag is written into
     * settingNoteInfo and saved, and the save result is ignored.
     */
    private void showToggleButton() {
        if (remindOpen_tb.isChecked()) {
            isCheck_tb_value = true;
            Intent intent = new Intent(this, PremissRemindActivity.class);
            startActivity(intent);
        } else {
            isCheck_tb_value = false;
        }
        settingNoteInfo.setTelSwitchType(isCheck_tb_value);
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {
            @Override
            public void restult(Long sLong) {

            }
        });
    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.act_call_remind_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Button btok = (Button) layout.findViewById(R.id.ok_bt);
        WheelView leftHourWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpl1);
        WheelView leftMinuteWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpl2);
        alarmPickerL = new WheelAlarmPicker(leftHourWheel, leftMinuteWheel, 0);
        int leftHours = Integer.parseInt(time_l_tv.getText().toString().split(":")[0]);
        int leftMinus = Integer.parseInt(time_l_tv.getText().toString().split(":")[1]);
        alarmPickerL.initDateTimePicker(leftHours, leftMinus);

        WheelView rightHourWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpr1);
        WheelView rightMinuteWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpr2);
        alarmPickerR = new WheelAlarmPicker(rightHourWheel, rightMinuteWheel, 0);
        int rightHours = Integer.parseInt(time_r_tv.getText().toString().split(":")[0]);
        int rightMinus = Integer.parseInt(time_r_tv.getText().toString().split(":")[1]);
        alarmPickerR.initDateTimePicker(rightHours, rightMinus);
        btok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // %02d with Locale.US gives two ASCII digits per field, so hour 7 and minute 5
                // become "07:05". That matches the HH:mm parse below and the split in the next
                // showDialog.
                String strL1 = String.format(Locale.US, "%02d", alarmPickerL.getHour());
                String strL2 = String.format(Locale.US, "%02d", alarmPickerL.getMinuter());
                String strR1 = String.format(Locale.US, "%02d", alarmPickerR.getHour());
                String strR2 = String.format(Locale.US, "%02d", alarmPickerR.getMinuter());
                String timeLeft = strL1 + ":" + strL2;
                String timeRight = strR1 + ":" + strR2;
                settingNoteInfo.setTelStartString(timeLeft);
                settingNoteInfo.setTelEndString(timeRight);
                time_l_tv.setText(settingNoteInfo.getTelStartString());
                time_r_tv.setText(settingNoteInfo.getTelEndString());
                long startMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelStartString(), "HH:mm");
                long endMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getTelEndString(), "HH:mm");
                // Recomputes the next-day label the same way initSetData does.
                if (endMills <= startMills) {
                    nextDayTextView.setText(" - " + getString(R.string.act_call_next_day));
                } else {
                    nextDayTextView.setText(" - ");
                }
                // Saves the new window; the result is ignored and the dialog closes without
                // waiting for it.
                SettingNoteDB.getIntance(mContext).udapterData(settingNoteInfo, new DBListener<Long>() {
                    @Override
                    public void restult(Long sLong) {

                    }
                });
                dialog.dismiss();
            }
        });

        Button btCancel = (Button) layout.findViewById(R.id.cancel_bt);
        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves settingNoteInfo and both labels unchanged.
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
