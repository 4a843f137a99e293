package com.huawei.colorbands.db.info;

/**
 * One month of sleep (t_sleep_month); time is yyyyMM, sleepTime holds one value per day.
 */
public class SleepMonthInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    private int[] sleepTime;
    private int aveSleepTime;

    public int[] getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int[] sleepTime) {
        this.sleepTime = sleepTime;
    }

    public int getAveSleepTime() {
        return aveSleepTime;
    }

    public void setAveSleepTime(int aveSleepTime) {
        this.aveSleepTime = aveSleepTime;
    }
}
