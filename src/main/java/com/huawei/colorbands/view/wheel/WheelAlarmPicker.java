package com.huawei.colorbands.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hour (00-23) and minute (00-59) wheels of a time of day. Both adapters start at 0, so the
 * wheel indices are the hour and the minute.
 */
public class WheelAlarmPicker {

    private WheelView wv_hour;
    private WheelView wv_minuter;
    /**
     * flag: the mode, as in WheelSportRemindPicker; every caller passes 0, the whole day, the one
     * mode there is.
     */
    public WheelAlarmPicker(WheelView wv_hour, WheelView wv_minuter, int flag) {
        super();
        this.wv_hour = wv_hour;
        this.wv_minuter = wv_minuter;
    }

    public void initDateTimePicker(int hour, int miniute) {
        wv_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wv_minuter.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wv_hour.setCyclic(true);
        wv_minuter.setCyclic(true);
        wv_hour.setCurrentItem(hour);
        wv_minuter.setCurrentItem(miniute);

        // The wheel being touched is drawn in the highlight colour.
        wv_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                wv_minuter.setColor(false);
                wv_hour.setColor(true);
                return false;
            }
        });
        wv_minuter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                wv_hour.setColor(false);
                wv_minuter.setColor(true);
                return false;
            }
        });

        wv_hour.TEXT_SIZE = 30;
        wv_minuter.TEXT_SIZE = 30;
    }

    public int getHour() {
        return wv_hour.getCurrentItem();
    }

    public int getMinuter() {
        return wv_minuter.getCurrentItem();
    }
}
