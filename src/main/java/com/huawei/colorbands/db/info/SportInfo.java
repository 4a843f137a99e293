/*
 * Plain holder for one per-minute sport record: its activity type plus the steps, meters and kcal
 * counted in that minute, each an int stored as set.
 */
package com.huawei.colorbands.db.info;

/**
 * One per-minute sport record (t_sportinfo); time is in seconds. sportType: 1 walk, 2 run, 3 bike.
 */
public class SportInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * The type is stored as any int; nothing here limits it to the three known values.
     */
    private int sportType;
    private int steps;
    private int meters;
    private int kCalories;

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getMeters() {
        return meters;
    }

    public void setMeters(int meters) {
        this.meters = meters;
    }

    public int getkCalories() {
        return kCalories;
    }

    public void setkCalories(int kCalories) {
        this.kCalories = kCalories;
    }
}
