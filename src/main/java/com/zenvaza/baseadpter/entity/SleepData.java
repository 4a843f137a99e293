/*
 * Pairs a timestamp in seconds with either a raw int sleep value or a decoded sleep category, and
 * maps category bytes both ways through the nested enum. Each two-argument constructor fills only
 * one of the two payload fields, so the other stays 0 or null; toString scales the seconds to
 * milliseconds before formatting them in the default time zone.
 */
package com.zenvaza.baseadpter.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SleepData {

    private long time;//UTC时间（秒）
    private int sleepData;//睡眠数据
    private SleepDataType sleepDataType;//睡眠数据分类

    public SleepData() {
        super();
    }

    public SleepData(long time, int sleepData) {
        super();
        this.time = time;
        this.sleepData = sleepData;
    }


    public SleepData(long time, SleepDataType sleepDataType) {
        super();
        this.time = time;
        this.sleepDataType = sleepDataType;
    }

    public static enum SleepDataType {
        //睡眠类型
        S_SLEEP_SHALLOW((byte) 0x0B),//浅睡眠
        S_SLEEP_DEEP((byte) 0x0C),//深睡眠
        S_SLEEP_Y_UP((byte) 0x0D),//主动唤醒
        S_SLEEP_ADD((byte) 0x0E),
        S_UNKNOWN((byte)0x0F);//未知的转态
        private byte value = 0;

        private SleepDataType(byte value) {
            this.value = value;
        }

        public byte getByte() {
            return value;
        }

        /**
         * Scans every constant for a matching byte; an unmatched byte, for example 0x10, falls
         * back to S_UNKNOWN rather than returning null.
         */
        public static SleepDataType parseByte(byte value) {
            for (SleepDataType type : SleepDataType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return S_UNKNOWN;
        }
    }
    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setSleepData(int sleepData) {
        this.sleepData = sleepData;
    }

    public int getSleepData() {
        return sleepData;
    }

    public void setSleepDataType(SleepDataType sleepDataType) {
        this.sleepDataType = sleepDataType;
    }

    public SleepDataType getSleepDataType() {
        return sleepDataType;
    }

    @Override
    public String toString() {
        // time is in seconds, so it is multiplied by 1000 to give the milliseconds
        // convertUTCToUser expects; a time of 60 formats as one minute after the epoch, shown in
        // the default time zone.
        return "SleepData" + "--" + "time: " +  convertUTCToUser(time * 1000, "yyyyMMdd HH:mm:ss") + "  " + "SleepData" + "--" + "time: " + time + ", " + "sleepDataType: " + sleepDataType;
    }
    public static String convertUTCToUser(long utcTime, String customDataFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(customDataFormat,
                Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utcTime);
        return formatter.format(cal.getTime());
    }
}
