/*
 * Plain holder for the user's four sport goals (calories, distance, steps and total time), each an
 * int passed through its getter and setter unchanged.
 */
package com.huawei.colorbands.db.info;

/**
 * The user's sport goal (t_goal_step).
 */
public class SetGoalInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * A goal that was never set reads as 0, the int default, which callers can't tell apart from a
     * goal explicitly set to 0.
     */
    private int goalCalorie;
    private int goalDistance;
    private int goalSteps;
    private int goalTotalTime;

    public int getGoalCalorie() {
        return goalCalorie;
    }

    public void setGoalCalorie(int goalCalorie) {
        this.goalCalorie = goalCalorie;
    }

    public int getGoalDistance() {
        return goalDistance;
    }

    public void setGoalDistance(int goalDistance) {
        this.goalDistance = goalDistance;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
    }

    public int getGoalTotalTime() {
        return goalTotalTime;
    }

    public void setGoalTotalTime(int goalTotalTime) {
        this.goalTotalTime = goalTotalTime;
    }
}
