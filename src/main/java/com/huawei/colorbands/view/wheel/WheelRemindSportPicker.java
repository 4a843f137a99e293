/*
 * Lets the user pick a reminder interval in minutes, offered on a looping wheel as multiples of 15
 * from 15 to 120. initDateTimePicker must run before getTime; it fills the wheel, selects the
 * entry for the given minutes and highlights the wheel on touch or scroll.
 */
package com.huawei.colorbands.view.wheel;

import android.view.MotionEvent;
import android.view.View;

/**
 * 菜单中条目 -- 提醒运动-picker
 */
public class WheelRemindSportPicker {

    /**
     * 控件
     */
    private WheelView wv_time;

    private View view;

    /**
     * 时间
     */
    private int timeIndex;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * 构造方法
     */
    public WheelRemindSportPicker(WheelView wv_time) {
        super();
        this.wv_time = wv_time;
    }

    /**
     * 初始化
     */
    public void initDateTimePicker(String timeStr) {

        // Maps minutes to a wheel index: "45" gives 45 / 15 - 1 = 2, and "50" also gives 2 because
        // integer division rounds down. Non-numeric text makes parseInt throw.
        timeIndex = Integer.parseInt(timeStr.trim()) / 15 - 1;

        String time[] = { "15", "30", "45", "60", "75", "90", "105", "120" };
        wv_time.setAdapter(new ArrayWheelAdapter<String>(time));

        /**
         * 是否是循环滚动
         */
        wv_time.setCyclic(true);

        /**
         * 设置当前的options
         */
        wv_time.setCurrentItem(timeIndex);

        /**
         * 设置字体样式
         */
        wv_time.setHanziFontFlag(false);

        wv_time.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    wv_time.setColor(true);
                    // Returning false lets the wheel still handle the touch itself, so scrolling
                    // keeps working.
                    return false;
                }
            });
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                wv_time.setColor(true);

            }
        };

        // 添加change事件
        wv_time.addChangingListener(listener);
        wv_time.TEXT_SIZE = 30;
    }

    /**
     * 返回时间
     */
    public String getTime() {
        // Reverses the index mapping, so index 2 gives (2 + 1) * 15 = "45".
        return new StringBuffer().append((wv_time.getCurrentItem() + 1) * 15).toString();
    }

}
