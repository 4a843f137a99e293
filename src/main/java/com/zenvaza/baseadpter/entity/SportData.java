/*
 * Holds one record's time, activity type, steps, distance and calories, set once in the
 * constructor and read only through getters.
 */
package com.zenvaza.baseadpter.entity;

/**
 * One per-minute sport record from the band.
 */
public class SportData {

    private long time;//UTC时间（秒）
    private int steps;
    private int distance;//米
    private float kCal;
    private SportDataType type;

    /**
     * The arguments run time, type, steps, distance, kCal, not in the order the fields are
     * declared.
     */
    public SportData(long time, SportDataType type, int steps, int distance, float kCal) {
        super();
        this.time = time;
        this.type = type;
        this.steps = steps;
        this.distance = distance;
        this.kCal = kCal;
    }

    public static enum SportDataType {
        S_WALK_SLOW,
        S_WALK_FAST,
        S_CLIMBING_MOUNT,
        S_RUN_SLOW,
        S_RUN_FAST,
        S_RIDING
    }

    public long getTime() {
        return time;
    }

    public int getSteps() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public float getKCal() {
        return kCal;
    }

    public SportDataType getType() {
        return type;
    }
}
