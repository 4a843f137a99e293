/*
 * Holds one month of sport: averages for total, walking and running steps and kcal, and per-day
 * arrays for the same figures plus cylingTimeList. The start-up upgrade builds one per month that
 * had a rebuilt day: it divides each yyyyMMdd day key by 100 to get the yyyyMM month and, through
 * a set of months already seen, asks SportDayDB.selecetMonthSportDay only once per month, skipping
 * null results.
 */
package com.huawei.colorbands.db.info;

/**
 * One month of sport (t_steps_mouth); monthTime and time are yyyyMM, the lists hold one value per day.
 */
public class SportMonthInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Set independently of every other field; an instance whose setter was never called reports
     * month 0.
     */
    private int monthTime;
    /**
     * The average fields are stored as set; nothing here recomputes them from the per-day arrays,
     * so they can disagree after an array changes.
     */
    private int aveTotalSteps;
    private int aveTotalKCalory;
    private int aveWalkSteps;
    private int aveWalkKCalory;
    private int aveRunSteps;
    private int aveRunKCalory;
    /**
     * All seven arrays are null until set and are passed by reference in both directions, with no
     * copy and no check of their length against the days in the month.
     */
    private int[] totalStepList;
    private int[] totalKcalList;
    private int[] walkStepList;
    private int[] walkKcalList;
    private int[] runStepList;
    private int[] runKcalList;
    private int[] cylingTimeList;

    public int getMonthTime() {
        return monthTime;
    }

    public void setMonthTime(int monthTime) {
        this.monthTime = monthTime;
    }

    public int getAveTotalSteps() {
        return aveTotalSteps;
    }

    public void setAveTotalSteps(int aveTotalSteps) {
        this.aveTotalSteps = aveTotalSteps;
    }

    public int getAveTotalKCalory() {
        return aveTotalKCalory;
    }

    public void setAveTotalKCalory(int aveTotalKCalory) {
        this.aveTotalKCalory = aveTotalKCalory;
    }

    public int getAveWalkSteps() {
        return aveWalkSteps;
    }

    public void setAveWalkSteps(int aveWalkSteps) {
        this.aveWalkSteps = aveWalkSteps;
    }

    public int getAveWalkKCalory() {
        return aveWalkKCalory;
    }

    public void setAveWalkKCalory(int aveWalkKCalory) {
        this.aveWalkKCalory = aveWalkKCalory;
    }

    public int getAveRunSteps() {
        return aveRunSteps;
    }

    public void setAveRunSteps(int aveRunSteps) {
        this.aveRunSteps = aveRunSteps;
    }

    public int getAveRunKCalory() {
        return aveRunKCalory;
    }

    public void setAveRunKCalory(int aveRunKCalory) {
        this.aveRunKCalory = aveRunKCalory;
    }

    public int[] getTotalStepList() {
        return totalStepList;
    }

    public void setTotalStepList(int[] totalStepList) {
        this.totalStepList = totalStepList;
    }

    public int[] getTotalKcalList() {
        return totalKcalList;
    }

    public void setTotalKcalList(int[] totalKcalList) {
        this.totalKcalList = totalKcalList;
    }

    public int[] getWalkStepList() {
        return walkStepList;
    }

    public void setWalkStepList(int[] walkStepList) {
        this.walkStepList = walkStepList;
    }

    public int[] getWalkKcalList() {
        return walkKcalList;
    }

    public void setWalkKcalList(int[] walkKcalList) {
        this.walkKcalList = walkKcalList;
    }

    public int[] getRunStepList() {
        return runStepList;
    }

    public void setRunStepList(int[] runStepList) {
        this.runStepList = runStepList;
    }

    public int[] getRunKcalList() {
        return runKcalList;
    }

    public void setRunKcalList(int[] runKcalList) {
        this.runKcalList = runKcalList;
    }

    public void setCylingTimeList(int[] cylingTimeList) {
        this.cylingTimeList = cylingTimeList;
    }
}
