/*
 * Plain holder for the call and SMS reminder settings: an on/off flag for each, plus a start and
 * an end string for each reminder period.
 */
package com.huawei.colorbands.db.info;

/**
 * Call and SMS reminder settings (t_SettingInfo); the "HH:mm" periods are kept in the preferences.
 */
public class SettingNoteInfo extends BaseInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Both flags default to false, so a fresh instance has both reminders off until they are set.
     */
    private boolean telSwitchType;
    private boolean noteSwitchType;
    /**
     * The four period strings start as null and are stored exactly as passed, with no parsing or
     * check of the HH:mm form, so a malformed or missing value only shows up in whoever reads it.
     */
    private String telStartString;
    private String telEndString;
    private String smsStartString;
    private String smsEndString;

    public boolean isTelSwitchType() {
        return telSwitchType;
    }

    public void setTelSwitchType(boolean telSwitchType) {
        this.telSwitchType = telSwitchType;
    }

    public boolean isNoteSwitchType() {
        return noteSwitchType;
    }

    public void setNoteSwitchType(boolean noteSwitchType) {
        this.noteSwitchType = noteSwitchType;
    }

    public String getTelStartString() {
        return telStartString;
    }

    public void setTelStartString(String telStartString) {
        this.telStartString = telStartString;
    }

    public String getTelEndString() {
        return telEndString;
    }

    public void setTelEndString(String telEndString) {
        this.telEndString = telEndString;
    }

    public String getSmsStartString() {
        return smsStartString;
    }

    public void setSmsStartString(String smsStartString) {
        this.smsStartString = smsStartString;
    }

    public String getSmsEndString() {
        return smsEndString;
    }

    public void setSmsEndString(String smsEndString) {
        this.smsEndString = smsEndString;
    }
}
