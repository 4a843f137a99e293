package com.huawei.colorbands.modle;

/**
 * One bar of the day sport chart: the steps or the kcal (in tenths) summed over a period, with
 * times in epoch seconds.
 */
public class SportPeriodData {
    private int Value;
    private int StartTime;
    private int EndTime;

    public void addValue(int value) {
        Value += value;
    }

    public int getValue() {
        return Value;
    }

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
}
