/*
 * Edits a single alarm: it either creates a new one or edits the AlarmInfo passed in the intent.
 * It shows hour and minute wheels, a name field and seven weekday checkboxes, then saves through
 * AlarmDB, deletes, or asks before discarding changes. onCreate must bind views in initDrawerView
 * before listItemShowDetail fills them, builds alarmPicker and takes the snapshot that
 * isUpdataCheck compares against when leaving. Weekdays live in one daysOfWeek bit mask: 0x01 for
 * the first checkbox up through 0x40 for the seventh.
 */
package com.huawei.colorbands.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.map.view.CustomDialog;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.AlarmDB;
import com.huawei.colorbands.db.info.AlarmInfo;
import com.huawei.colorbands.utils.ConvertUtils;
import com.huawei.colorbands.view.wheel.WheelAlarmPicker;
import com.huawei.colorbands.view.wheel.WheelView;

import java.util.Calendar;

/**
 * 闹钟
 */

public class AlarmAddActivity extends BaseActivity {

    private WheelView wheelView_h;
    private WheelView wheelView_m;
    private CheckBox mCBox_alarm_1;
    private CheckBox mCBox_alarm_2;
    private CheckBox mCBox_alarm_3;
    private CheckBox mCBox_alarm_4;
    private CheckBox mCBox_alarm_5;
    private CheckBox mCBox_alarm_6;
    private CheckBox mCBox_alarm_7;
    private EditText mEText_alarm;
    private Button alarm_del;
    private WheelAlarmPicker alarmPicker;


    /**
     * awakeTimeH and awakeTimeM hold the alarm's starting hour and minute; alarmId is the id taken
     * from the intent, moved one higher when a new alarm is created.
     */
    private int awakeTimeH, awakeTimeM, alarmId = 0;
    private byte alarm_hour, alarm_minute;
    /**
     * From the "alarm_del" extra, default true; it decides whether the delete button shows.
     * isCreate is true only when no alarm was passed in, and the delete path then just closes the
     * screen.
     */
    private boolean booleanExtra;
    boolean isCreate = false;

    /**
     * The fields down to weekViewValue7 snapshot what the screen showed on opening; weekday flags
     * stay false unless listItemShowDetail finds their bit set.
     */
    private String nameViewValue; //闹钟名称数据
    private int hourViewValue; // 小时
    private int minuteViewValue; // 分钟
    private boolean weekViewValue1 = false; // 周1
    private boolean weekViewValue2 = false; // 周2
    private boolean weekViewValue3 = false; // 周3
    private boolean weekViewValue4 = false; // 周4
    private boolean weekViewValue5 = false; // 周5
    private boolean weekViewValue6 = false; // 周6
    private boolean weekViewValue7 = false; // 周7

    /**
     * The alarm being edited; save changes it in place and hands the same object to insertData.
     */
    private AlarmInfo alarmData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_alarm_add);
        initDrawerView();
        alarmData = getIntent().getParcelableExtra("alarm");
        // The extra goes through a byte cast before widening back to int, so values above 127 wrap
        // around; for example, 200 becomes -56.
        alarmId = (byte) getIntent().getIntExtra("alarm_id", 0);
        booleanExtra = getIntent().getBooleanExtra("alarm_del", true);
        if (alarmData == null) { // 闹钟列表点击添加，创建新闹钟
            isCreate = true;
            alarmData = new AlarmInfo();
            // A new alarm starts at the current hour and minute with mask 0b0011110, which sets
            // bits 0x02 to 0x10 and so checks boxes two through five.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            alarmData.setHour((byte) hour);
            alarmData.setMinute((byte) minute);
            alarmData.setDaysOfWeek((byte) 0b001_1110);
            // A new alarm takes the id after the one passed in; with no extra, 0 becomes 1.
            alarmId++;
        }
        //是否隐藏“删除闹钟”
        if (booleanExtra) {
            alarm_del.setVisibility(View.VISIBLE);
        } else {
            alarm_del.setVisibility(View.GONE);
        }
        listItemShowDetail();
    }

    /**
     * 初始化闹钟视图组件
     */
    private void initDrawerView() {
        wheelView_h = findViewById(R.id.act_alarm_add_wv_l); // 时
        wheelView_m = findViewById(R.id.act_alarm_add_wv_r); // 分
        mEText_alarm = findViewById(R.id.alarm_switch_etext); // 设置闹钟简介
        mCBox_alarm_1 = findViewById(R.id.alarm_cbox_1); // 每周一
        mCBox_alarm_2 = findViewById(R.id.alarm_cbox_2); // 每周二
        mCBox_alarm_3 = findViewById(R.id.alarm_cbox_3); // 每周三
        mCBox_alarm_4 = findViewById(R.id.alarm_cbox_4); // 每周四
        mCBox_alarm_5 = findViewById(R.id.alarm_cbox_5); // 每周五
        mCBox_alarm_6 = findViewById(R.id.alarm_cbox_6); // 每周六
        mCBox_alarm_7 = findViewById(R.id.alarm_cbox_7); // 每周日
        alarm_del = findViewById(R.id.alarm_delete_btn);
    }

    /**
     * Each checkbox either ORs in its bit or clears it with AND NOT, so bits 0x01 to 0x40 end up
     * matching the boxes whatever the mask held before, and 0x80 is left as it was. Example:
     * starting from 0b0011110 with only boxes one and three checked gives 0b0000101.
     */
    private void getAlarmDays() {
        // 获取选择重复天数
        if (mCBox_alarm_1.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x01));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x01));
        }
        if (mCBox_alarm_2.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x02));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x02));
        }
        if (mCBox_alarm_3.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x04));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x04));
        }
        if (mCBox_alarm_4.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x08));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x08));
        }
        if (mCBox_alarm_5.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x10));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x10));
        }
        if (mCBox_alarm_6.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x20));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x20));
        }
        if (mCBox_alarm_7.isChecked()) {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() | 0x40));
        } else {
            alarmData.setDaysOfWeek((byte) (alarmData.getDaysOfWeek() & ~0x40));
        }
    }

    // 存储、删除闹钟或返回
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.act_alarm_add_save) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEText_alarm.getWindowToken(), 0); //强制隐藏键盘

            // 获取选择重复天数
            getAlarmDays();

            // The time comes from the wheel picker, not from the views directly, so alarmPicker
            // must already exist from listItemShowDetail.
            alarm_hour = (byte) alarmPicker.getHour();
            alarm_minute = (byte) alarmPicker.getMinuter();

            alarmData.setId((byte) alarmId);
            alarmData.setHour(alarm_hour);
            alarmData.setMinute(alarm_minute);
            // Every save writes the alarm as switched on, from the mobile side, with smart
            // reminder off and interval 0; the switch may be turned off again below.
            alarmData.setIntelligentRemindSwitch((byte) 0);
            alarmData.setAlarmSwitch((byte) AlarmInfo.SWITCH_ON);
            alarmData.setIntervalTime(0);
            alarmData.setFromDevice(AlarmInfo.FROM_MOBILE);
            String alarmText = mEText_alarm.getText().toString().trim();
            // A name that is empty after trimming is replaced by the default alarm name string.
            if (alarmText == "" || alarmText.equals("")) { //判断闹钟名称
                alarmText = getString(R.string.act_alarm_defaul_name);
            }
            alarmData.setNotification(alarmText);
            // Hour and minute are padded to two digits so that today's date plus the time fits the
            // twelve-character pattern; for example, 7:05 gives the date string followed by
            // "0705". That string is parsed back to millis and stored as whole seconds in utcTime.
            String format = "yyyyMMdd";
            String hourString = alarm_hour + "";
            String alarmMinute = alarm_minute + "";
            if (alarm_hour < 10) {
                hourString = "0" + alarm_hour;
            }
            if (alarm_minute < 10) {
                alarmMinute = "0" + alarm_minute;
            }
            String convertUTCToUser = DateConvertUtils.convertUTCToUser(
                    System.currentTimeMillis(), format);
            long mills = DateConvertUtils.convertUserToUTCMill(
                    convertUTCToUser + hourString + alarmMinute, "yyyyMMddHHmm");
            int start = (int) (mills / 1000L);
            alarmData.setUtcTime(start);
            int time = (int) (System.currentTimeMillis() / 1000L);
            // An alarm with no weekday bits whose time today is at or before the current second is
            // saved switched off; for example, saving 09:30 at 10:00 with no days checked stores
            // it off.
            if (alarmData.getDaysOfWeek() == 0b0 && time >= start) {
                alarmData.setAlarmSwitch((byte) AlarmInfo.SWITCH_OFF);
            }

            // The screen closes from the insertData listener, so it stays open until the database
            // call reports back.
            AlarmDB.getInstance(this).insertData(alarmData, new DBListener<Long>() {
                @Override
                public void restult(Long r) {
                    AlarmAddActivity.this.finish();
                }
            });

        } else if (id == R.id.act_alarm_add_back) {
            hideKeyboard(v);
            isUpdataCheck();
        } else if (id == R.id.alarm_delete_btn) { // 删除闹钟
            hideKeyboard(v);
            // Only an alarm that came from the intent is deleted, matched by id and fromDevice; a
            // newly created one was never stored, so the screen just closes.
            if (alarmData != null && !isCreate) {
                AlarmDB.getInstance(this).deleteAlarm(alarmData.getId(), alarmData.getFromDevice(),
                        new DBListener<Integer>() {
                            @Override
                            public void restult(Integer r) {
                                AlarmAddActivity.this.finish();
                            }
                        });
            } else {
                finish();
            }
        }
    }


    // 展示闹钟信息
    private void listItemShowDetail() {
        awakeTimeH = alarmData.getHour();
        awakeTimeM = alarmData.getMinute();

        // Picker wheels are set to the alarm's hour and minute, and the save and change checks
        // read them back through getHour and getMinuter.
        alarmPicker = new WheelAlarmPicker(wheelView_h, wheelView_m, 0);
        alarmPicker.initDateTimePicker(awakeTimeH, awakeTimeM);
        mEText_alarm.setText(alarmData.getNotification());

        // Only boxes whose bits are set are checked, and their snapshot flags set; a zero mask
        // leaves every box as the layout has it and every flag false.
        if (alarmData.getDaysOfWeek() != 0b0) {
            if ((alarmData.getDaysOfWeek() & 0x40) == 0x40) {
                mCBox_alarm_7.setChecked(true);
                weekViewValue7 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x20) == 0x20) {
                mCBox_alarm_6.setChecked(true);
                weekViewValue6 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x10) == 0x10) {
                mCBox_alarm_5.setChecked(true);
                weekViewValue5 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x08) == 0x08) {
                mCBox_alarm_4.setChecked(true);
                weekViewValue4 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x04) == 0x04) {
                mCBox_alarm_3.setChecked(true);
                weekViewValue3 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x02) == 0x02) {
                mCBox_alarm_2.setChecked(true);
                weekViewValue2 = true;
            }
            if ((alarmData.getDaysOfWeek() & 0x01) == 0x01) {
                mCBox_alarm_1.setChecked(true);
                weekViewValue1 = true;
            }
        }
        // Read back from the field after setText and trimmed, the same way isUpdataCheck reads it,
        // so an unedited name compares equal.
        nameViewValue = mEText_alarm.getText().toString().trim(); // 获取闹钟名称
        hourViewValue = awakeTimeH; // 获取小时
        minuteViewValue = awakeTimeM; // 获取分钟
    }

    /**
     * 判断数据是否修改
     */
    private void isUpdataCheck() {
        // Checks name, hour, minute and then each weekday in order; the first difference opens the
        // discard dialog and returns, so at most one dialog appears, and with no difference the
        // screen closes.
        if (!(mEText_alarm.getText().toString().trim().equals(nameViewValue))) {//比较名称
            openUpdataCheckDialog();
            return;
        }
        if (alarmPicker.getHour() != hourViewValue) {//比较时
            openUpdataCheckDialog();
            return;
        }
        if (alarmPicker.getMinuter() != minuteViewValue) {//比较分
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_1.isChecked() != weekViewValue1) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_2.isChecked() != weekViewValue2) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_3.isChecked() != weekViewValue3) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_4.isChecked() != weekViewValue4) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_5.isChecked() != weekViewValue5) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_6.isChecked() != weekViewValue6) {
            openUpdataCheckDialog();
            return;
        }
        if (mCBox_alarm_7.isChecked() != weekViewValue7) {
            openUpdataCheckDialog();
            return;
        }

        //数据一致，无修改
        finish();
    }

    /**
     * 数据无保存提示框
     */
    private void openUpdataCheckDialog() {

        // The negative button only dismisses and keeps the user editing; the positive button
        // dismisses and finishes, dropping unsaved edits.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        TextView textView = new TextView(AlarmAddActivity.this);
        textView.setText(getString(R.string.act_personal_info_prompt));
        textView.setTextColor(Color.BLACK);
        // The 20dp padding is turned into pixels for the current screen density.
        int padding = ConvertUtils.dip2px(AlarmAddActivity.this, 20);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(15);

        builder.setContentView(textView);
        builder.setNegativeButton(getString(R.string.act_personal_info_prompt_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.act_personal_info_prompt_giveup),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AlarmAddActivity.this.finish();
                    }
                });

        builder.create(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键，检查是否有未保存的修改
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isUpdataCheck();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏输入键盘
     */
    public void hideKeyboard(View v) {
        // A null view falls back to the focused view, and with neither there is no window token to
        // hide from; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open, unlike the
        // flag 0 used on save.
        if (v == null) {
            v = getCurrentFocus();
            if (v == null) {
                return;
            }
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
