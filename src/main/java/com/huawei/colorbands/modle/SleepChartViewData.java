package com.huawei.colorbands.modle;

/**
 * One bar of the day sleep chart: a stretch of one sleep type, with times in epoch seconds.
 * Type is 1 deep, 2 light or 3 awake.
 */
public class SleepChartViewData {
    private int StartTime;
    private int EndTime;
    private int Type;

    public int getStartTime() {
        return StartTime;
    }

    public void setStartTime(int startTime) {
        StartTime = startTime;
    }

    public int getEndTime() {
        return EndTime;
    }

    public void setEndTime(int endTime) {
        EndTime = endTime;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }
}
