/*
 * Screen for the SMS reminder settings: it loads a SettingNoteInfo from SettingNoteDB
 * asynchronously, fills in defaults for missing or malformed time strings, and shows the SMS start
 * and end times, a "next day" marker and an on/off toggle. The query callback in onCreate sets
 * settingNoteInfo, then selectSettingData repairs it and initSetData shows it and saves it back.
 * onResume repeats initSetData only after that record exists. User edits arrive through
 * onViewClick: the wheel dialog writes new HH:mm strings and the toggle writes the switch state,
 * and each edit saves the whole record through udapterData with an empty callback. Turning the
 * toggle on requires notification permission; without it, a dialog offers to open the system
 * settings.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import java.util.Locale;

/**
 * sms remind
 *
 */
public class SMSRemindActivity extends BaseActivity {
    private final String TAG = getClass().getName();
    private TextView time_l_tv;
    private TextView time_r_tv;
    private WheelAlarmPicker alarmPickerL;
    private WheelAlarmPicker alarmPickerR;
    private ToggleButton remindOpen_tb;
    /**
     * Holds the switch state read back from the record in initSetData; it is not read anywhere
     * else in this class.
     */
    private boolean isCheck_tb = false;//The status of the toggle button
    /**
     * The switch value written into the record by showToggleButton, and kept in step with the
     * toggle by initSetData.
     */
    private boolean isCheck_tb_value = false;//toggle button status storage value
    /**
     * Shared record for every handler here; it stays null until the database query calls back.
     */
    private SettingNoteInfo settingNoteInfo;

    private Context mContext;

    /**
     * Is it next day(text view)
     */
    TextView nextDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms_remind);
        initDrawerView();

        mContext = SMSRemindActivity.this;

        // The views are already bound before this query starts, so the callback can fill them at
        // once. The repair step runs before display, so initSetData never receives a null record.
        SettingNoteDB.getIntance(mContext).quert(new DBListener<SettingNoteInfo>() {//Query data from database
            @Override
            public void restult(SettingNoteInfo result) {
                settingNoteInfo = result;
                selectSettingData();
                initSetData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume can run before the query has returned, and initSetData dereferences
        // settingNoteInfo, hence the null guard.
        if (settingNoteInfo != null)
            initSetData();
    }

    /**
     * Check database data, may open application for the first time the database is empty, and the stored data error
     */
    public void selectSettingData() {
        // A null result from the query creates a record with 08:00 to 22:00 for both the telephone
        // and SMS ranges, so all four fields are set before the first save.
        if (settingNoteInfo == null) {
            settingNoteInfo = new SettingNoteInfo();
            settingNoteInfo.setSmsStartString("08:00");
            settingNoteInfo.setSmsEndString("22:00");
            settingNoteInfo.setTelEndString("22:00");
            settingNoteInfo.setTelStartString("08:00");

        } else {
            String telStartTime = settingNoteInfo.getTelStartString();
            String telEndTime = settingNoteInfo.getTelEndString();
            // Only the presence of a colon is checked, so a value like "8" is replaced. Both ends
            // of a pair are reset together, even when only one of them is bad.
            if (telStartTime == null || telEndTime == null || !telStartTime.contains(":") || !telEndTime.contains(":")) {
                settingNoteInfo.setTelStartString("08:00");
                settingNoteInfo.setTelEndString("22:00");
            }

            String smsStartTime = settingNoteInfo.getSmsStartString();
            String smsEndTime = settingNoteInfo.getSmsEndString();
            if (smsStartTime == null || smsEndTime == null || !smsStartTime.contains(":") || !smsEndTime.contains(":")) {
                settingNoteInfo.setSmsStartString("08:00");
                settingNoteInfo.setSmsEndString("22:00");
            }
        }
    }

    /**
     * The layout initialized when initDrawerView
     */
    private void initDrawerView() {
        nextDay = (TextView) findViewById(R.id.sms_next_day);
        time_l_tv = (TextView) findViewById(R.id.act_sms_remind_time_l_tv);//time left text view
        time_r_tv = (TextView) findViewById(R.id.act_sms_remind_time_r_tv);//time right text view

        remindOpen_tb = (ToggleButton) findViewById(R.id.act_sms_remind_tb);//The right side of the toggle button group
    }

    /**
     * Show the stored time range and toggle state, and save the toggle state
     */
    private void initSetData() {
        time_l_tv.setText(settingNoteInfo.getSmsStartString());
        time_r_tv.setText(settingNoteInfo.getSmsEndString());

        // Both ends are converted with the same "HH:mm" pattern so the two results can be compared
        // directly.
        long startMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsStartString(), "HH:mm");
        long endMills = DateConvertUtils.convertUserToUTCMill(settingNoteInfo.getSmsEndString(), "HH:mm");

        // When the end converts to no later than the start, the range wraps past midnight. For
        // example, 22:00 to 08:00 gets the next-day suffix, and equal times get it too.
        if (endMills <= startMills) {
            nextDay.setText(" - " + getString(R.string.act_call_next_day));
        } else
            nextDay.setText(" - ");

        // The live permission state overrides the stored switch. If permission has been revoked,
        // the record is switched off and saved that way.
        if (NotifyPermission.isEnabled(mContext)) {
            isCheck_tb = settingNoteInfo.isNoteSwitchType();
        } else {
            isCheck_tb = false;
            settingNoteInfo.setNoteSwitchType(false);
        }
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {

            @Override
            public void restult(Long result) {
            }
        });

        // The toggle and isCheck_tb_value are set together so that later saves start from the
        // displayed state.
        if (isCheck_tb == true) {
            remindOpen_tb.setChecked(true);
            isCheck_tb_value = true;
        } else {
            remindOpen_tb.setChecked(false);
            isCheck_tb_value = false;
        }
    }

    /**
     * It is used to set the toggle button (right) to store the local data, and set the button open or close
     */
    private void showToggleButton() {
        // This reads the toggle state after the tap, so checked means the user is switching it on.
        if (remindOpen_tb.isChecked()) {
            if (NotifyPermission.isEnabled(mContext)) {
                isCheck_tb_value = true;
                // The permission reminder screen opens every time the toggle is switched on with
                // permission granted.
                startActivity(new Intent(mContext, PremissRemindActivity.class));
            } else {
                // The toggle is reverted, and the early return skips the save, so the stored value
                // stays unchanged.
                remindOpen_tb.setChecked(false);
                showNotifyDialog();
                return;
            }
        } else {
            isCheck_tb_value = false;
        }

        settingNoteInfo.setNoteSwitchType(isCheck_tb_value);
        SettingNoteDB.getIntance(this).udapterData(settingNoteInfo, new DBListener<Long>() {

            @Override
            public void restult(Long result) {
            }
        });
    }

    /**
     * Notification permission dialog box
     */
    private void showNotifyDialog() {
        // The dialog's buttons are looked up in this inflated layout, not through findViewById on
        // the activity.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_notify, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        // A transparent window background lets the layout's own styling show; it is set after
        // show() because the window is used once the dialog is shown.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setContentView(layout);
        // Tapping outside does not close this dialog, so the user must choose one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        layout.findViewById(R.id.notify_cancel_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.notify_ok_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system settings screen through NotifyPermission, then closes the
                // dialog. The toggle stays off until the user taps it again.
                NotifyPermission.launchAccessibilitySettings(mContext, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Click
     *
     * @param v By clicking on the View
     */
    public void onViewClick(View v) {
        // Dispatches clicks for the back button, the time row and the toggle. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.act_sms_remind_back://Return key
                this.finish();
                break;
            case R.id.act_sms_remind_time_lay:
                showDialog();
                break;
            case R.id.act_sms_remind_tb://Toggle button (right side)
                showToggleButton();
                break;
        }
    }

    /**
     * Pop up a dialog box for wheel selection time, mainly for the initial check and display of time in the database.
     */
    @SuppressLint("InflateParams")
    private void showDialog() {
        // This dialog reuses the call reminder layout, with left wheels for the start time and
        // right wheels for the end time.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.act_call_remind_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Button ok_bt = (Button) layout.findViewById(R.id.ok_bt);
        WheelView leftHourWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpl1);
        WheelView leftMinuteWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpl2);
        alarmPickerL = new WheelAlarmPicker(leftHourWheel, leftMinuteWheel, 0);
        // The wheels start from the displayed text, which is expected in "HH:mm" form. For
        // example, "08:00" gives hour 8 and minute 0. Text without a colon would make parsing fail
        // here.
        int leftHours = Integer.parseInt(time_l_tv.getText().toString().split(":")[0]);
        int leftMinutes = Integer.parseInt(time_l_tv.getText().toString().split(":")[1]);
        alarmPickerL.initDateTimePicker(leftHours, leftMinutes);

        WheelView rightHourWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpr1);
        WheelView rightMinuteWheel = (WheelView) layout.findViewById(R.id.act_call_remind_dialog_tpr2);
        alarmPickerR = new WheelAlarmPicker(rightHourWheel, rightMinuteWheel, 0);
        int rightHours = Integer.parseInt(time_r_tv.getText().toString().split(":")[0]);
        int rightMinutes = Integer.parseInt(time_r_tv.getText().toString().split(":")[1]);
        alarmPickerR.initDateTimePicker(rightHours, rightMinutes);

        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-padding with Locale.US gives ASCII two-digit fields, so hour 7 and minute 5
                // become "07:05". That keeps the colon split and parseInt working when the dialog
                // is opened again.
                String l_hour = String.format(Locale.US, "%02d", alarmPickerL.getHour());
                String l_mun = String.format(Locale.US, "%02d", alarmPickerL.getMinuter());
                String r_hour = String.format(Locale.US, "%02d", alarmPickerR.getHour());
                String r_mun = String.format(Locale.US, "%02d", alarmPickerR.getMinuter());

                String l_time = l_hour + ":" + l_mun;
                String r_time = r_hour + ":" + r_mun;
                // The record is updated before saving, so the next save from the toggle or
                // initSetData also carries these times.
                settingNoteInfo.setSmsStartString(l_time);
                settingNoteInfo.setSmsEndString(r_time);

                //Set the text model of the dialog box
                time_l_tv.setText(l_time);
                time_r_tv.setText(r_time);

                long startMills = DateConvertUtils.convertUserToUTCMill(l_time, "HH:mm");
                long endMills = DateConvertUtils.convertUserToUTCMill(r_time, "HH:mm");
                // This repeats the next-day test from initSetData so the label updates without
                // waiting for onResume.
                if (endMills <= startMills) {
                    nextDay.setText(" - " + getString(R.string.act_call_next_day));
                } else
                    nextDay.setText(" - ");

                // The whole record is saved, including the current switch state, and the result is
                // ignored.
                SettingNoteDB.getIntance(SMSRemindActivity.this.mContext).udapterData(settingNoteInfo, new DBListener<Long>() {

                    @Override
                    public void restult(Long result) {
                    }

                });

                dialog.dismiss();
            }
        });

        // Cancel closes the dialog without touching the record, so the wheel choices are
        // discarded.
        Button cancel_bt = (Button) layout.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
