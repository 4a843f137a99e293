/*
 * Stores the call and SMS notification settings. The two on/off switches and the upload flag go
 * into the settings table, while the four start and end time strings are kept in shared
 * preferences under fixed keys. udapterData and quert each run a synchronous method, udapterInfo
 * or querts, inside a RequestMoudle and pass the result to a DBListener. quertSettingNote does the
 * same read directly on the caller's thread. A write updates every existing row, or inserts one if
 * the table is empty. Switch columns are stored inverted, so 0 means on.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.SettingNoteInfo;

/**
 * 设置短信息数据
 */
public class SettingNoteDB extends AwSingleDB<SettingNoteInfo> {
    private static final String tag = SettingNoteDB.class.getSimpleName();
    static SettingNoteDB intance;
    /**
     * Shared-preference keys for the time windows. The writer and both readers must use the same
     * four keys, because these values never reach the table.
     */
    private String TEL_START_TIME = "telStartTime";
    private String TEL_END_TIME = "telEndTime";
    private String SMS_START_TIME = "smsStartTime";
    private String SMS_END_TIME = "smsEndTime";

    protected SettingNoteDB(Context context) {
        super(context);
        table = tableUtil.TABLE_SETTING;
    }

    public static synchronized SettingNoteDB getIntance(Context context) {
        if (intance == null) {
            intance = new SettingNoteDB(context);
        }
        return intance;
    }

    /**
     * 更新设置数据
     *
     * @param info      设置数据
     * @param listener 更新后回调
     */
    public synchronized void udapterData(final SettingNoteInfo info,
                                         final DBListener<Long> listener) {
        // The listener gets 1 when the write completed, and -1 for a null info, an unopened
        // database or an error.
        new RequestMoudle<Long>(new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                return udapterInfo(info);
            }

            @Override
            public void resultObj(Long t) {
                listener.restult(t);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * The preferences are written first and the table second, so a failure in the table step
     * leaves the new time strings already saved.
     */
    private synchronized long udapterInfo(SettingNoteInfo info) {
        if (info == null) {
            return -1;
        }
        db = helper.openDB();
        if (db == null) {
            return -1;
        }
        long result = -1;
        Cursor cursor = null;

        try {
            ContentValues value = new ContentValues();
            value.put(tableUtil.MAC, info.getBtMAC());
            // Switches are inverted on the way in: true is stored as 0 and false as 1. Both
            // readers map 0 back to true.
            value.put(tableUtil.SETTINGINFO_TEL_SWITCHTYPE, info.isTelSwitchType() ? 0 : 1);
            value.put(tableUtil.SETTINGINFO_NOTE_SWITCHTYPE, info.isNoteSwitchType() ? 0 : 1);
            // Unlike the switches, the upload flag stores true as 1, and the readers treat only 1
            // as true.
            value.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
            // These preference writes are outside the transaction below and are not undone if it
            // fails.
            SharedPreferencesUtils.setSharedStringData(mContext, TEL_START_TIME, info.getTelStartString());
            SharedPreferencesUtils.setSharedStringData(mContext, TEL_END_TIME, info.getTelEndString());
            SharedPreferencesUtils.setSharedStringData(mContext, SMS_START_TIME, info.getSmsStartString());
            SharedPreferencesUtils.setSharedStringData(mContext, SMS_END_TIME, info.getSmsEndString());

            db.beginTransaction();
            // Any existing row selects the update branch. The update has no where clause, so it
            // rewrites every row, while an empty table gets a single insert.
            cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                db.update(table, value, null, null);
            } else {
                db.insert(table, null, value);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            db.setTransactionSuccessful();
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        // closeDB runs on both paths. result stays -1 unless the try block reached its end.
        helper.closeDB();
        return result;
    }


    /**
     * 查询设置短信息数据
     *
     * @param listener 查询数据回调
     */
    public synchronized void quert(final DBListener<SettingNoteInfo> listener) {
        new RequestMoudle<SettingNoteInfo>(new RequestInterface<SettingNoteInfo>() {
            @Override
            public SettingNoteInfo requstDbDoing() {
                // Delegates to querts; the listener receives null when there is no database or no
                // row.
                return querts();
            }

            @Override
            public void resultObj(SettingNoteInfo t) {
                listener.restult(t);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 同步查询设置短信息数据
     *
     * @return 设置数据，没有数据时为null
     */
    public SettingNoteInfo quertSettingNote() {
        synchronized (this) {
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            // An empty table returns null even when time strings exist in preferences.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            SettingNoteInfo note = null;
            try {
                // Each row builds a fresh note and the last row wins. The MAC column is not read
                // back, so this method leaves the note's MAC unset.
                while (cursor.moveToNext()) {
                    note = new SettingNoteInfo();
                    // Reverses the write mapping: a stored 0 becomes true and any other value
                    // false.
                    note.setTelSwitchType(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.SETTINGINFO_TEL_SWITCHTYPE)) == 0 ? true
                            : false);
                    note.setNoteSwitchType(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.SETTINGINFO_NOTE_SWITCHTYPE)) == 0 ? true
                            : false);
                    note.setIsisUpload(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1 ? true
                            : false);
                    // The time strings come from preferences, not from the row, so every pass
                    // reads the same four fixed keys.
                    String telStartTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_START_TIME);
                    String telEndTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_END_TIME);
                    String smsStartTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_START_TIME);
                    String smsEndTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_END_TIME);
                    note.setTelStartString(telStartTime);
                    note.setTelEndString(telEndTime);
                    note.setSmsStartString(smsStartTime);
                    note.setSmsEndString(smsEndTime);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                helper.closeDB();
                return note;
            }
            helper.closeDB();
            return note;
        }
    }

    /**
     * Backs the asynchronous quert; its body matches quertSettingNote step for step.
     */
    private SettingNoteInfo querts() {
        synchronized (this) {
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            SettingNoteInfo note = null;
            try {
                while (cursor.moveToNext()) {
                    note = new SettingNoteInfo();
                    note.setTelSwitchType(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.SETTINGINFO_TEL_SWITCHTYPE)) == 0 ? true
                            : false);
                    note.setNoteSwitchType(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.SETTINGINFO_NOTE_SWITCHTYPE)) == 0 ? true
                            : false);
                    note.setIsisUpload(cursor
                            .getInt(cursor
                                    .getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1 ? true
                            : false);
                    String telStartTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_START_TIME);
                    String telEndTime = SharedPreferencesUtils.getSharedStringData(mContext, TEL_END_TIME);
                    String smsStartTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_START_TIME);
                    String smsEndTime = SharedPreferencesUtils.getSharedStringData(mContext, SMS_END_TIME);
                    note.setTelStartString(telStartTime);
                    note.setTelEndString(telEndTime);
                    note.setSmsStartString(smsStartTime);
                    note.setSmsEndString(smsEndTime);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                helper.closeDB();
                return note;
            }
            helper.closeDB();
            return note;
        }
    }

    @Override
    public void release() {
        // Only clears the static reference; the next getIntance call creates a new instance.
        intance = null;
    }

}
