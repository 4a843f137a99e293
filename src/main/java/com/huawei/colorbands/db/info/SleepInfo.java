package com.huawei.colorbands.db.info;

/**
 * One sleep record (t_sleepInfo); time is in seconds. sleepType: 1 deep, 2 light, 3 added, 4 get-up.
 */
public class SleepInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    private int sleepType;
    private int sleepValue;

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public int getSleepValue() {
        return sleepValue;
    }
}
