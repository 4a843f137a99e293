package com.huawei.colorbands.view.wheel;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels of a birthday, from 1900 to this year. The day wheel follows the
 * length of the chosen month.
 */
public class WheelBirthdayPicker {

    private static final int START_YEAR = 1900;

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;

    public WheelBirthdayPicker(WheelView wv_year, WheelView wv_month, WheelView wv_day) {
        super();
        this.wv_year = wv_year;
        this.wv_month = wv_month;
        this.wv_day = wv_day;
    }

    /**
     * year "yyyy", month "MM" and day "dd", as cut from the stored "yyyy/MM/dd".
     */
    public void initDateTimePicker(String year, String month, String day) {
        int endYear = Calendar.getInstance().get(Calendar.YEAR);
        wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, endYear));
        wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wv_year.setCurrentItem(Integer.parseInt(year.trim()) - START_YEAR);
        wv_month.setCurrentItem(Integer.parseInt(month.trim()) - 1);
        updateDays();
        wv_day.setCurrentItem(Integer.parseInt(day.trim()) - 1);
        wv_year.setCyclic(false);
        wv_month.setCyclic(true);
        wv_day.setCyclic(true);
        wv_year.setColor(true);
        wv_month.setColor(true);
        wv_day.setColor(true);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wv_year.addChangingListener(listener);
        wv_month.addChangingListener(listener);

        wv_year.TEXT_SIZE = 24;
        wv_month.TEXT_SIZE = 24;
        wv_day.TEXT_SIZE = 24;
    }

    /** Gives the day wheel as many days as the chosen month has; a day past them becomes the last. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
        wv_day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
    }

    /** The chosen date as "yyyy/MM/dd". */
    public String getTime() {
        return String.format(Locale.US, "%04d/%02d/%02d", START_YEAR + wv_year.getCurrentItem(),
                wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
    }
}
