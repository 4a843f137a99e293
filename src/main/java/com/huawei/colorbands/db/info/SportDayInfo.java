/*
 * Holds one day of sport: step, kcal, distance and duration figures for walking, running and bike,
 * day totals, and two per-minute arrays. The start-up upgrade asks SportInfoDB.getSportDayInfo for
 * one instance per local day that has SportInfo records, using that day's midnight and the next
 * midnight in seconds as the window, and drops days that come back null before handing the list to
 * SportDayDB.
 */
package com.huawei.colorbands.db.info;

/**
 * One day of sport (t_steps_day); time is the day as yyyyMMdd. The lists hold one value per minute (1440 on a 24-hour day).
 */
public class SportDayInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Fields come in groups named for walking, running and bike, followed by the day_ fields; each
     * int defaults to 0 until set, so a missing figure reads as 0.
     */
    private int daySteps_Step;
    private int step_kCal;
    private int step_distance;
    private int step_duration;
    private int daySteps_run;
    private int run_kCal;
    private int run_distance;
    private int run_duration;
    private int bike_kCal;
    private int bike_distance;
    private int bike_duration;
    private int day_steps;
    private int day_meters;
    private int day_kCalories;
    /**
     * Both arrays are null until set, and the setters and getters pass the same array reference
     * through with no copy, so a caller that edits a returned array edits this day; nothing here
     * checks their length or that they sum to the day figures.
     */
    private int[] stepList;
    private int[] kCalList;

    public int getDaySteps_Step() {
        return daySteps_Step;
    }

    public void setDaySteps_Step(int daySteps_Step) {
        this.daySteps_Step = daySteps_Step;
    }

    public int getStep_kCal() {
        return step_kCal;
    }

    public void setStep_kCal(int step_kCal) {
        this.step_kCal = step_kCal;
    }

    public int getStep_distance() {
        return step_distance;
    }

    public void setStep_distance(int step_distance) {
        this.step_distance = step_distance;
    }

    public int getStep_duration() {
        return step_duration;
    }

    public void setStep_duration(int step_duration) {
        this.step_duration = step_duration;
    }

    public int getDaySteps_run() {
        return daySteps_run;
    }

    public void setDaySteps_run(int daySteps_run) {
        this.daySteps_run = daySteps_run;
    }

    public int getRun_kCal() {
        return run_kCal;
    }

    public void setRun_kCal(int run_kCal) {
        this.run_kCal = run_kCal;
    }

    public int getRun_distance() {
        return run_distance;
    }

    public void setRun_distance(int run_distance) {
        this.run_distance = run_distance;
    }

    public int getRun_duration() {
        return run_duration;
    }

    public void setRun_duration(int run_duration) {
        this.run_duration = run_duration;
    }

    public int getBike_kCal() {
        return bike_kCal;
    }

    public void setBike_kCal(int bike_kCal) {
        this.bike_kCal = bike_kCal;
    }

    public int getBike_distance() {
        return bike_distance;
    }

    public void setBike_distance(int bike_distance) {
        this.bike_distance = bike_distance;
    }

    public int getBike_duration() {
        return bike_duration;
    }

    public void setBike_duration(int bike_duration) {
        this.bike_duration = bike_duration;
    }

    public int getDay_steps() {
        return day_steps;
    }

    public void setDay_steps(int day_steps) {
        this.day_steps = day_steps;
    }

    public int getDay_meters() {
        return day_meters;
    }

    public void setDay_meters(int day_meters) {
        this.day_meters = day_meters;
    }

    public int getDay_kCalories() {
        return day_kCalories;
    }

    public void setDay_kCalories(int day_kCalories) {
        this.day_kCalories = day_kCalories;
    }

    public int[] getStepList() {
        return stepList;
    }

    public void setStepList(int[] stepList) {
        this.stepList = stepList;
    }

    public int[] getkCalList() {
        return kCalList;
    }

    public void setkCalList(int[] kCalList) {
        this.kCalList = kCalList;
    }
}
