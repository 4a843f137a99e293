/*
 * Plain holder for one outdoor track: start and end times, calorie, mileage, speed and a location
 * string, each kept exactly as set with no checks or conversions.
 */
package com.huawei.colorbands.db.info;

/**
 * One outdoor track (t_mapinfo).
 */
public class MapInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * The two times are stored as given, and nothing here keeps endTime at or after startTime.
     */
    private int startTime;
    private int endTime;
    private int calorie;
    private float mileage;
    private float speed;
    private String locAddr;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setMileage(float mileage) {
        this.mileage = mileage;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getLocAddr() {
        return locAddr;
    }

    public void setLocAddr(String locAddr) {
        this.locAddr = locAddr;
    }
}
