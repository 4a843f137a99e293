/*
 * Stores alarm records in the alarm table through one shared instance, keying each row by alarm id
 * and source byte. The public insert, query-all and delete-by-key methods wrap a synchronized
 * private worker in a RequestMoudle that is given a main-looper Handler, and the listener receives
 * whatever that worker returns. Each worker opens the inherited db through helper, does its work
 * and calls closeDB. All workers lock the same instance, so two of them never use the shared db
 * field at once. The alarm name is written as a serialized blob, and only the single-row lookup
 * reads it back.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.AlarmInfo;
import com.huawei.colorbands.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Function ：拓展数据库，闹钟
 */
public class AlarmDB extends AwBaseDB {
    private static final String TAG = "AlarmDB";
    /**
     * Created lazily on first use and cleared by release().
     */
    private static AlarmDB instance;
    List<AlarmInfo> mAlarmInfos;
    /**
     * Points the inherited table field at the alarm table, which every query and delete below
     * builds its SQL from.
     */
    protected AlarmDB(Context c) {
        super(c);
        table = tableUtil.TABLE_ALARM;
    }

    /**
     * The Context from the first call builds the instance. Later calls return that instance and
     * ignore their argument until release() clears it.
     */
    public static synchronized AlarmDB getInstance(Context c) {
        if (instance == null) {
            instance = new AlarmDB(c);
        }
        return instance;
    }

    /**
     * Wraps one alarm in a one-element list so it takes the same batch path, with the listener
     * receiving 1 or -1.
     */
    public void insertData(AlarmInfo info,final DBListener<Long> listener){
        List<AlarmInfo> list = new ArrayList<>();
        list.add(info);
        insertDataSet(list,listener);
    }
    
    public void insertDataSet(final List<AlarmInfo> infos,final DBListener<Long> listener) {
        // The field keeps the last batch asked for; the worker reads its own parameter, so a later
        // call cannot swap the batch before this one is written. The list is not copied.
        mAlarmInfos = infos;
        // requstDbDoing calls the private overload below, and resultObj forwards its Long
        // unchanged to the listener.
        new RequestMoudle<>(new RequestInterface<Long>() {

            @Override
            public Long requstDbDoing() {
                return AlarmDB.this.insertDataSet(infos);
            }

            @Override
            public void resultObj(Long object) {
                listener.restult(object);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns 1 when the whole batch is written. Returns -1 when there is no helper, the list is
     * null or empty, the database cannot be opened, or any row throws; then nothing of the batch
     * is kept.
     */
    private long insertDataSet(List<AlarmInfo> infos) {
        // Uses the same monitor as the synchronized query and delete methods, so no other worker
        // reopens or closes the shared db field in the middle of this batch.
        synchronized (this) {
            if (helper == null || infos == null || infos.size() == 0) {
                return -1L;
            }
            try {

                db = helper.openDB();
                if (db == null) {
                    return -1L;
                }
                // Puts the whole batch in one transaction, so every delete and insert is committed
                // together or dropped together in the catch.
                db.beginTransaction();
                for (AlarmInfo info : infos) {
                    // Deleting by id and source first makes each insert a replace. Like queryData
                    // and delete, it matches both, so the same id from the other source stays.
                    db.delete(table, tableUtil.ALARM_ID + "=? AND " + tableUtil.ALARM_FROM_DEVICE + "=?",
                            new String[]{String.valueOf(info.getId()), String.valueOf(info.getFromDevice())});
                    ContentValues cv = new ContentValues();
                    // String concatenation stores mac in its text form, whatever its declared
                    // type.
                    cv.put(tableUtil.MAC, mac + "");
                    cv.put(tableUtil.ALARM_ID, info.getId());
                    cv.put(tableUtil.TIME, info.getUtcTime());
                    cv.put(tableUtil.ALARM_START_TIME_HOUR, info.getHour());
                    cv.put(tableUtil.ALARM_START_TIME_MINUTE, info.getMinute());
                    cv.put(tableUtil.ALARM_DAYS_OF_WEEK, info.getDaysOfWeek());
                    cv.put(tableUtil.ALARM_SWITCH, info.getAlarmSwitch());
                    cv.put(tableUtil.ALARM_INTELLIGENT_REMIND_SWITCH, info.getIntelligentRemindSwitch());//byte
                    cv.put(tableUtil.ALARM_INTERVAL_TIME, info.getIntervalTime());
                    cv.put(tableUtil.ALARM_NOTIFICATION, info.getNotification());//String
                    cv.put(tableUtil.ALARM_FROM_DEVICE, info.getFromDevice());//byte
                    // alarm name is stored as a serialized blob
                    byte[] objects = SerializeUtil.serializeObject(info.getAlarmName());
                    cv.put(tableUtil.ALARM_NAME, objects);

                    db.insert(table, null, cv);
                }
                // Marking success before endTransaction is what commits the batch. Ending without
                // the mark rolls every row back.
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
                return 1L;
            } catch (Exception e) {
                e.printStackTrace();
                // Ends only a transaction that is still open, so a failure in openDB or before
                // beginTransaction never calls endTransaction on a connection without one.
                if (db != null && db.isOpen() && db.inTransaction()) {
                    db.endTransaction();
                }
                helper.closeDB();
                return -1L;
            }

        }

    }

    /**
     * Looks up one alarm by id and source and uses only the first matching row. Returns null when
     * the database cannot be opened, no row matches, or any step throws. Unlike queryAllDatas, it
     * also restores the alarm name.
     */
    private synchronized AlarmInfo queryData(int id, byte fsrc) {
        AlarmInfo alarmInfo = null;
        try {
            db = helper.openDB();
            if (null == db) {
                return alarmInfo;
            }
            // Both keys are numbers, so they are concatenated straight into the SQL. A byte source
            // prints as signed decimal, so a bit pattern of 0xFF is written as -1.
            String sql = "SELECT * FROM " + table + " " + "WHERE " + tableUtil.ALARM_ID + "=" + id + " AND " + tableUtil.ALARM_FROM_DEVICE + "=" + fsrc;
            Cursor mCursor = db.rawQuery(sql, null);
            if (mCursor == null || mCursor.getCount() == 0) {
                if (mCursor != null) {
                    mCursor.close();
                }
                helper.closeDB();
                return alarmInfo;
            }
             alarmInfo = new AlarmInfo();
            mCursor.moveToFirst();
            // UTC time and interval are read as int. Every field cast to byte keeps only the low 8
            // bits of the stored value, so 200 comes back as -56 and 300 as 44.
            alarmInfo.setUtcTime(mCursor.getInt(mCursor.getColumnIndex(tableUtil.TIME)));

            alarmInfo.setId((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_ID)));
            alarmInfo.setHour((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_START_TIME_HOUR)));
            alarmInfo.setMinute((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_START_TIME_MINUTE)));
            alarmInfo.setDaysOfWeek((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_DAYS_OF_WEEK)));
            alarmInfo.setIntervalTime(mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_INTERVAL_TIME)));
            alarmInfo.setNotification(mCursor.getString(mCursor.getColumnIndex(tableUtil.ALARM_NOTIFICATION)));
            alarmInfo.setFromDevice((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_FROM_DEVICE)));
            alarmInfo.setAlarmSwitch((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_SWITCH)));
            alarmInfo.setIntelligentRemindSwitch((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_INTELLIGENT_REMIND_SWITCH)));
            byte[] objects = mCursor.getBlob(mCursor.getColumnIndex(tableUtil.ALARM_NAME));
            if (objects != null) {
                // The blob must deserialize to a String. A null result leaves the name at its
                // default, and another type throws ClassCastException, which the catch turns into
                // a null return.
                String string = (String) SerializeUtil.deserializeObject(objects);
                if (string != null) {
                    alarmInfo.setAlarmName(string);
                }
            }
            mCursor.close();
            helper.closeDB();
            return alarmInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.closeDB();
        return null;
    }

    /**
     * Runs queryAllDatas on the request and passes the list, which may be null, to the listener.
     */
    public void queryAllDatas(final DBListener<List<AlarmInfo>> listener){
        new RequestMoudle<List<AlarmInfo>>(new RequestInterface<List<AlarmInfo>>() {

            @Override
            public List<AlarmInfo> requstDbDoing() {
                return AlarmDB.this.queryAllDatas();
            }
            @Override
            public void resultObj(List<AlarmInfo> object) {
                listener.restult(object);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Reads every alarm row, whatever its mac or source. Returns null rather than an empty list
     * when the table is empty, the database cannot be opened or a read throws, so callers must
     * check for null. Alarm names are not filled in here.
     */
    private synchronized List<AlarmInfo> queryAllDatas() {
        List<AlarmInfo> alarmInfos = null;
        try {
            db = helper.openDB();
            if (null == db) {
                return alarmInfos;
            }
            String sql = "SELECT * FROM " + table;
            Cursor mCursor = db.rawQuery(sql, null);
            if (mCursor == null || mCursor.getCount() == 0) {
                if (mCursor != null) {
                    mCursor.close();
                }
                helper.closeDB();
                return alarmInfos;
            }

            alarmInfos = new ArrayList<>(mCursor.getCount());
            // The cursor starts before the first row, so moveToNext visits row one first and stops
            // after the last row.
            while (mCursor.moveToNext()) {
                AlarmInfo alarmInfo = new AlarmInfo();
                alarmInfo.setUtcTime(mCursor.getInt(mCursor.getColumnIndex(tableUtil.TIME)));

                alarmInfo.setId((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_ID)));
                alarmInfo.setHour((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_START_TIME_HOUR)));
                alarmInfo.setMinute((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_START_TIME_MINUTE)));
                alarmInfo.setDaysOfWeek((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_DAYS_OF_WEEK)));
                alarmInfo.setIntervalTime(mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_INTERVAL_TIME)));
                alarmInfo.setNotification(mCursor.getString(mCursor.getColumnIndex(tableUtil.ALARM_NOTIFICATION)));
                alarmInfo.setFromDevice((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_FROM_DEVICE)));
                alarmInfo.setAlarmSwitch((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_SWITCH)));
                alarmInfo.setIntelligentRemindSwitch((byte) mCursor.getInt(mCursor.getColumnIndex(tableUtil.ALARM_INTELLIGENT_REMIND_SWITCH)));
                alarmInfos.add(alarmInfo);
            }
            mCursor.close();
            helper.closeDB();
            return alarmInfos;
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.closeDB();
        return null;
    }

    /**
     * The listener receives the alarmId that was passed in, not a count of deleted rows, so it
     * gets the same value whether a row matched or not. This method's own lock covers only
     * building the request, and delete takes the lock again when it runs.
     */
    public synchronized void deleteAlarm(final int alarmId, final byte fromDevice, final DBListener<Integer> listener){
        new RequestMoudle<>(new RequestInterface<Integer>() {
            @Override
            public Integer requstDbDoing() {
                AlarmDB.this.delete(alarmId,fromDevice);
                return alarmId;
            }

            @Override
            public void resultObj(Integer object) {
                listener.restult(object);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Clears the whole alarm table for every mac and source. Errors are printed and swallowed.
     */
    @Override
    public synchronized void deleteAll() {
        try {
            db = helper.openDB();
            if (null == db) {
                return;
            }
            String sql = "delete from " + table;
            db.execSQL(sql);
            helper.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
    }

    /**
     * Uses the same id-and-source match as the insert path, so only that source's copy of the id
     * is removed. A failure is printed and swallowed.
     */
    public synchronized void delete(int alarmId, byte fromDevice) {
        try {
            db = helper.openDB();
            if (null == db) {
                return;
            }
            String sql = "delete from " + table + " where " + tableUtil.ALARM_ID + "=" + alarmId + " AND " + tableUtil.ALARM_FROM_DEVICE + "=" + fromDevice;
            db.execSQL(sql);
            helper.closeDB();
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
        }
    }


    /**
     * Later getInstance calls build a fresh instance, while references already held keep using the
     * old one.
     */
    public void release(){
        instance=null;
    }
}
