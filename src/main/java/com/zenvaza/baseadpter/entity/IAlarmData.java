/*
 * Holds one alarm's settings as package-visible fields that subclasses in this package can read
 * directly, with plain getters and setters, and leaves the byte layout to each subclass through
 * getBytes.
 */
package com.zenvaza.baseadpter.entity;

public abstract class IAlarmData
{
    int mId;  //闹钟ID
    /**
     * times, repeat and mTime are not set by the constructor or by any accessor here, so they keep
     * their initial values unless a subclass writes them.
     */
    int times = 0;
    int repeat;
    int mTime = 0;
    String stringTime; //闹钟时间
    byte mDaysOfWeek = 0;
    byte mAlarmSwitch = 0;
    int mIntervalTime;//间隔时间

    public IAlarmData(int id, String time,byte daysOfWeek ,byte on, int intervalTime) {
        mId = id;
        stringTime = time;
        mDaysOfWeek = daysOfWeek;
        mAlarmSwitch = on;
        mIntervalTime = intervalTime;
    }
    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTime(String time) {
        stringTime = time;
    }

    public String getTime() {
        return stringTime;
    }

    public void setDaysOfWeek(byte daysOfWeek) {
        mDaysOfWeek = daysOfWeek;
    }

    public byte getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public void setAlarmSwitch(byte on) {
        mAlarmSwitch = on;
    }

    public byte getAlarmSwitch() {
        return mAlarmSwitch;
    }

    public void setIntervalTime(int intervalTime) {
        mIntervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public abstract byte[] getBytes();
}
