/*
 * Holds one night of sleep: stage durations, fall-asleep and get-up times, and the SleepInfo
 * records behind it. The start-up upgrade builds one per day from a window that opens at 20:00 the
 * evening before, so a record at 21:00 local time, shifted 4 hours to 01:00, counts toward the
 * next day.
 */
package com.huawei.colorbands.db.info;

import java.util.List;

/**
 * One night of sleep (t_sleep_day); time is the day as yyyyMMdd, fallAsleepTime and getUpTime in seconds.
 */
public class SleepDayInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Each int field defaults to 0, so an unset figure reads as 0 rather than as missing.
     */
    private int deepDuration;
    private int lightDuration;
    private int awakeDuration;
    private int awakeTime;
    private int fallAsleepTime;
    private int getUpTime;
    private int daySleeps;
    /**
     * Null until set; the getter returns the stored list itself, so a caller that changes it
     * changes this night's records.
     */
    private List<SleepInfo> listInfos;
    private int isUpdate;

    public int getDeepDuration() {
        return deepDuration;
    }

    public void setDeepDuration(int deepDuration) {
        this.deepDuration = deepDuration;
    }

    public int getLightDuration() {
        return lightDuration;
    }

    public void setLightDuration(int lightDuration) {
        this.lightDuration = lightDuration;
    }

    public int getAwakeDuration() {
        return awakeDuration;
    }

    public void setAwakeDuration(int awakeDuration) {
        this.awakeDuration = awakeDuration;
    }

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getFallAsleepTime() {
        return fallAsleepTime;
    }

    public void setFallAsleepTime(int fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public int getGetUpTime() {
        return getUpTime;
    }

    public void setGetUpTime(int getUpTime) {
        this.getUpTime = getUpTime;
    }

    public int getDaySleeps() {
        return daySleeps;
    }

    public void setDaySleeps(int daySleeps) {
        this.daySleeps = daySleeps;
    }

    public List<SleepInfo> getListInfos() {
        return listInfos;
    }

    public void setListInfos(List<SleepInfo> listInfos) {
        this.listInfos = listInfos;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }
}
