/*
 * Describes one alarm with its time, repeat days, switch, interval and source, encodes it as a
 * three-byte command, and carries it between components as a Parcelable. getCommandBytes turns the
 * stored fields into bytes, with utcTime and the switch deciding whether a blank command is sent
 * instead. createFromParcel reads fields in exactly the order writeToParcel writes them, so a new
 * field has to go in the same place in both. Equality and hashing use mId only.
 */
package com.huawei.colorbands.db.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;

/**
 * Only the fields written in writeToParcel survive a parcel round trip. alarmName and the operate
 * type come back as defaults.
 */
public class AlarmInfo implements Parcelable{
    /**
     * Values for mFromDevice.
     */
    public static final byte FROM_MOBILE = 0;
    public static final byte FROM_PC = 1;
    /**
     * Values compared with mAlarmSwitch; getCommandBytes treats SWITCH_OFF as a disabled alarm.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    /**
     * Seconds since the epoch; getCommandBytes compares it with the current time for alarms that
     * have no repeat days.
     */
    int utcTime;

    public enum AlarmOperateType {

        GetAlarm, SendAlarm, DeleteAlarm, Invalid
    }

    byte mId;
    byte mHour;
    byte mMinute;
    byte mDaysOfWeek;
    byte mAlarmSwitch;
    int mIntervalTime;
    String mNotification;
    String alarmName;
    /**
     * 表示是此闹钟是从手机来的 还是pc来的
     */
    byte mFromDevice;
    byte mIntelligentRemindSwitch;

    /**
     * Starts as Invalid and changes only through setAlarmOperateType.
     */
    AlarmOperateType mAlarmOperateType = AlarmOperateType.Invalid;

    public AlarmInfo() {
    }

    /**
     * mIntelligentRemindSwitch, mNotification and utcTime stay at their defaults of 0 or null.
     */
    public AlarmInfo(byte id, String name, byte hour, byte minute,
                     byte daysOfWeek, byte alarmSwitch, int intervalTime, byte mFromDevice) {
        this.mId = id;
        this.alarmName = name;
        this.mHour = hour;
        this.mMinute = minute;
        this.mDaysOfWeek = daysOfWeek;
        this.mAlarmSwitch = alarmSwitch;
        this.mIntervalTime = intervalTime;
        this.mFromDevice = mFromDevice;
    }

    public int getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(int time) {
        this.utcTime = time;
    }

    public AlarmOperateType getAlarmOperateType() {
        return mAlarmOperateType;
    }

    public void setAlarmOperateType(AlarmOperateType mAlarmOperateType) {
        this.mAlarmOperateType = mAlarmOperateType;
    }

    public void setId(byte mId) {
        this.mId = mId;
    }

    public byte getId() {
        return mId;
    }

    public void setDaysOfWeek(byte daysOfWeek) {
        mDaysOfWeek = daysOfWeek;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public byte getDaysOfWeek() {
        return mDaysOfWeek;
    }

    public void setAlarmSwitch(byte alarmSwitch) {
        this.mAlarmSwitch = alarmSwitch;
    }

    public byte getAlarmSwitch() {
        return mAlarmSwitch;
    }

    public void setIntervalTime(int mIntervalTime) {
        this.mIntervalTime = mIntervalTime;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public byte getHour() {
        return mHour;
    }

    public void setHour(byte mHour) {
        this.mHour = mHour;
    }

    public byte getMinute() {
        return mMinute;
    }

    public void setMinute(byte mMinute) {
        this.mMinute = mMinute;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String mNotification) {
        this.mNotification = mNotification;
    }

    public byte getFromDevice() {
        return mFromDevice;
    }

    public void setFromDevice(byte mFromDevice) {
        this.mFromDevice = mFromDevice;
    }

    public byte getIntelligentRemindSwitch() {
        return mIntelligentRemindSwitch;
    }

    public void setIntelligentRemindSwitch(byte mIntelligentRemindSwitch) {
        this.mIntelligentRemindSwitch = mIntelligentRemindSwitch;
    }

    /**
     * Two alarms are equal when their ids match, whatever their times or switches; hashCode
     * follows the same id, so a set keeps one alarm per id.
     */
    public boolean equals(Object o) {
        return ((AlarmInfo) o).getId() == mId;
    }

    public int hashCode() {
        return Integer.valueOf(mId).hashCode();
    }

    @Override
    public String toString() {
        return "AlarmInfo [mId=" + mId + ", utcTime=" + utcTime + ", mHour=" + mHour + ", mMinute=" + mMinute
                + ", mDaysOfWeek=" + mDaysOfWeek + ", mAlarmSwitch=" + mAlarmSwitch
                + ", mIntervalTime=" + mIntervalTime + ", mNotification=" + mNotification
                + ", alarmName=" + alarmName + ", mFromDevice=" + mFromDevice
                + ", mIntelligentRemindSwitch=" + mIntelligentRemindSwitch
                + ", mAlarmOperateType=" + mAlarmOperateType + "]";
    }

    /**
     * Returns hour, minute, days. Example: switch on, hour 7, minute 30, days 5 gives {7, 30, 5}.
     * If the switch is off, or days is 0 and utcTime is now or already past, all three bytes are
     * -1 (0xFF).
     */
    public byte[] getCommandBytes() {
        ByteBuffer buff = ByteBuffer.allocate(3);
        int currentTimerSecond = (int) (System.currentTimeMillis() / 1000);
        if (mAlarmSwitch == SWITCH_OFF || (currentTimerSecond >= utcTime && getDaysOfWeek() == 0)) {
            buff.put(new byte[]{-1, -1, -1});
        } else {
            buff.put(mHour);
            buff.put(mMinute);
            buff.put(mDaysOfWeek);
        }
        return buff.array();
    }

    /**
     * Read order must match writeToParcel field for field; a mismatch shifts every later value.
     */
    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel source) {
            AlarmInfo mAlarmInfo = new AlarmInfo();
            mAlarmInfo.mId = source.readByte();
            mAlarmInfo.mHour = source.readByte();
            mAlarmInfo.mMinute = source.readByte();
            mAlarmInfo.mDaysOfWeek = source.readByte();
            mAlarmInfo.mAlarmSwitch = source.readByte();
            mAlarmInfo.mIntervalTime = source.readInt();
            mAlarmInfo.mNotification = source.readString();
            mAlarmInfo.mFromDevice = source.readByte();
            mAlarmInfo.mIntelligentRemindSwitch = source.readByte();
            mAlarmInfo.utcTime = source.readInt();
            return mAlarmInfo;
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mId);
        dest.writeByte(mHour);
        dest.writeByte(mMinute);
        dest.writeByte(mDaysOfWeek);
        dest.writeByte(mAlarmSwitch);
        dest.writeInt(mIntervalTime);
        dest.writeString(mNotification);
        dest.writeByte(mFromDevice);
        dest.writeByte(mIntelligentRemindSwitch);
        dest.writeInt(utcTime);

    }
}
