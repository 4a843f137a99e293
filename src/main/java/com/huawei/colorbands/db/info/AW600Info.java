/*
 * Setters ignore null, so once set, a value stays until clearWhileLogout wipes all four fields;
 * the alarm list is the exception and is reset by any null or empty list. Only getInstance is
 * synchronized.
 */
package com.huawei.colorbands.db.info;

import java.util.List;

/**
 * AW600Info.java--- singleton holding the current user's data, shared between
 * UI, Service, Main and BroadcastReceiver.
 */
public class AW600Info {
    private UseInfoData mUserInfoData;
    private SetGoalInfo mGoalInfoData;
    private SettingNoteInfo mSettingNoteInfoData;
    List<AlarmInfo> mAlarmInfos;
    private static AW600Info instance;

    private AW600Info() {

    }

    public synchronized static AW600Info getInstance() {
        if (instance == null) {
            instance = new AW600Info();
        }
        return instance;
    }

    /**
     * The only way to reset user, goal and note data, since their setters skip null.
     */
    public void clearWhileLogout() {
        mUserInfoData = null;
        mGoalInfoData = null;
        mSettingNoteInfoData = null;
        mAlarmInfos = null;
    }

    /**
     * An empty list is stored as null, so getAlarms returns either null or a non-empty list.
     */
    public void setAlarmListInfos(List<AlarmInfo> infos) {
        if (infos != null && infos.size() > 0) {
            mAlarmInfos = infos;
        } else {
            mAlarmInfos = null;
        }

    }

    public List<AlarmInfo> getAlarms() {
        return mAlarmInfos;
    }

    public void setUserInfoData(UseInfoData info) {
        if (info != null) {
            mUserInfoData = info;
        }
    }

    public UseInfoData getUserInfoData() {
        return mUserInfoData;
    }

    public void setGoalInfoData(SetGoalInfo info) {
        if (info != null) {
            mGoalInfoData = info;
        }
    }

    public SetGoalInfo getGoalInfoData() {
        return mGoalInfoData;
    }

    public void setSetingInfoData(SettingNoteInfo info) {
        if (info != null) {
            mSettingNoteInfoData = info;
        }
    }

    public SettingNoteInfo getSettingNoteInfo() {
        return mSettingNoteInfoData;
    }
}
