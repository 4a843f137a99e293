/*
 * Keeps a single sport-goal record (calories, distance, steps and total time) and reads it back. A
 * write deletes the table's contents and inserts the new goal inside one transaction, so a
 * successful insert leaves exactly one row. A read walks every row and keeps the last one. Both
 * operations have an asynchronous form that runs the synchronous method inside a RequestMoudle and
 * passes the result to a DBListener, and the database is opened and closed around each call.
 * getIntance supplies the shared instance and release drops it.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.SetGoalInfo;

/**
 * 运动目标数据存取
 */
public class GoalStepDB extends AwBaseDB{

    private static final String TAG = GoalStepDB.class.getSimpleName();

    /**
     * Package-visible shared instance, created lazily by getIntance and cleared by release.
     */
    static GoalStepDB intance;

    protected GoalStepDB(Context context) {
        super(context);
        table = tableUtil.TABLE_GOAL_STEP_DATA;
    }

    public static synchronized GoalStepDB getIntance(Context context) {
        if (intance == null) {
            intance = new GoalStepDB(context);
        }
        return intance;
    }

    /**
     * 存入目标运动数据
     *
     * @param info     运动数据
     * @param listener 存入的回调
     */
    public synchronized void insertData(final SetGoalInfo info, final DBListener<Long> listener) {
        //插入运动目标数据到数据库表，然后进行回调
        new RequestMoudle<Long>(new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                // Delegates to the synchronous overload, so the listener receives -1 on failure
                // and 1 on success.
                return insertData(info);
            }

            @Override
            public void resultObj(Long t) {
                listener.restult(t);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * 直接存入运动目标数据
     *
     * @param info 运动信息
     * @return -1 存入失败  1存入成功
     */
    public synchronized long insertData(SetGoalInfo info) {
        // A missing helper or goal is rejected before the database is opened, so nothing is
        // deleted.
        if (helper == null || info == null) {
            return -1;
        }
        db = helper.openDB();
        if (db == null) {
            return -1;
        }
        long result = -1;
        try {

            // The delete and the insert share one transaction so the table is never left empty.
            // The delete only becomes permanent once setTransactionSuccessful runs after a
            // successful insert.
            db.beginTransaction();
            db.execSQL("delete from " + table);
            ContentValues value = new ContentValues();
            // String concatenation turns the inherited mac field into text, so a null field is
            // stored as the text null rather than as an SQL NULL.
            value.put(tableUtil.MAC, "" + mac);
            value.put(tableUtil.GOAL_SPORT_CALORIES, info.getGoalCalorie());
            value.put(tableUtil.GOAL_SPORT_METERS, info.getGoalDistance());
            value.put(tableUtil.GOAL_SPORT_STEP, info.getGoalSteps());
            value.put(tableUtil.GOAL_SPORT_TIME, info.getGoalTotalTime());
            // insert reports failure by returning -1 instead of throwing, so that case is turned
            // into an exception to reach the rollback path below.
            if (db.insert(table, null, value) == -1) {
                throw new SQLException("goal not inserted");
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            // result is set only after the transaction ends, so any exception thrown above leaves
            // it at -1.
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            // Not marked successful, so the delete is rolled back and the old goal stays.
            db.endTransaction();
        }
        helper.closeDB();
        return result;
    }


    /**
     * 读取运动目标数据
     * @param listener 读取结果回调
     */
    public synchronized void quert(final DBListener<SetGoalInfo> listener) {
        new RequestMoudle<SetGoalInfo>(new RequestInterface<SetGoalInfo>() {
            @Override
            public SetGoalInfo requstDbDoing() {
                return quert();
            }
            @Override
            public void resultObj(SetGoalInfo t) {
                listener.restult(t);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Reads outside any transaction. It returns null when the database can't be opened or the
     * table is empty, otherwise the goal built from the last row.
     */
    private synchronized SetGoalInfo quert() {
        Cursor cursor = null;
        SetGoalInfo info = null;
        try {
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            //把所有运动目标数据查询出来，保留最后一条
            cursor = db.rawQuery("SELECT * FROM " + table, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null){
                    cursor.close();
                }
                return null;
            }
            // Each row overwrites info. The MAC column is not read back, only the four goal
            // values. Because insertData leaves one row, this normally runs once.
            while (cursor.moveToNext()) {
                info = new SetGoalInfo();
                info.setGoalDistance(cursor.getInt((cursor.
                        getColumnIndex(tableUtil.GOAL_SPORT_METERS))));
                info.setGoalCalorie(cursor.getInt((cursor.
                        getColumnIndex(tableUtil.GOAL_SPORT_CALORIES))));
                info.setGoalSteps(cursor.getInt((cursor.
                        getColumnIndex(tableUtil.GOAL_SPORT_STEP))));
                info.setGoalTotalTime(cursor.getInt((cursor.
                        getColumnIndex(tableUtil.GOAL_SPORT_TIME))));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            helper.closeDB();
            return info;
        }
        helper.closeDB();
        return info;
    }

    @Override
    public void release() {
        // Only clears the static reference; the next getIntance call builds a new instance.
        intance = null;
    }

}
