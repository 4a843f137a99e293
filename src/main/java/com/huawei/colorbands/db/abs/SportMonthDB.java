/*
 * Stores and reads per-month sport summaries in the month table, using the db, helper and
 * tableUtil fields inherited from AwSingleDB. udapterMonth turns each SportMonthInfo's six per-day
 * int arrays into comma-separated strings and inserts them, with the six averages, inside one
 * transaction. selectSportMonthList reads the rows up to the current month and splits those
 * strings back into int arrays. Both methods hold the instance lock, so they never interleave on
 * the shared db field. Each opens the database through the helper and closes it before returning.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SportMonthInfo;

import java.util.ArrayList;
import java.util.List;

public class SportMonthDB extends AwSingleDB<SportMonthInfo> {
    private String TAG = "SportMonthDB";
    /**
     * Lazily created singleton returned by getInstance; release sets it back to null, so the next
     * getInstance call builds a fresh object with whatever context it is given.
     */
    private static SportMonthDB instance = null;

    protected SportMonthDB(Context context) {
        super(context);
        // Every delete, insert and query in this class uses this table name.
        this.table = tableUtil.T_STEPS_MONTH;
    }

    public synchronized static SportMonthDB getInstance(Context context) {
        if (instance == null) {
            instance = new SportMonthDB(context);
        }
        return instance;
    }

    /**
     * Returns -1 for a null or empty list, a database that cannot be opened, or any exception, and
     * 1 otherwise; null elements in the list are skipped without affecting the result.
     */
    public synchronized long udapterMonth(List<SportMonthInfo> list) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        db = helper.openDB();
        if (db == null) {
            return -1;
        }
        try {
            // All deletes and inserts share one transaction, marked successful only when every
            // month is written, so an exception keeps none of them.
            db.beginTransaction();
            for (SportMonthInfo monthInfo : list) {
                if (monthInfo != null) {
                    StringBuilder actionBSteps = new StringBuilder();
                    StringBuilder actionBKCalories = new StringBuilder();
                    StringBuilder walkSteps = new StringBuilder();
                    StringBuilder walkKCalories = new StringBuilder();
                    StringBuilder runSteps = new StringBuilder();
                    StringBuilder runKCalories = new StringBuilder();
                    // All six arrays are indexed with the total-steps length, so each needs at
                    // least that many entries; a shorter one throws, the catch returns -1, and the
                    // transaction is rolled back.
                    int len = monthInfo.getTotalStepList().length;
                    for (int i = 0; i < len; i++) {
                        db.delete(table, tableUtil.SPORT_MONTH_TIME + " =?", new String[]{" " + monthInfo.getMonthTime()});
                        actionBSteps.append(monthInfo.getTotalStepList()[i]);
                        actionBKCalories.append(monthInfo.getTotalKcalList()[i]);
                        walkSteps.append(monthInfo.getWalkStepList()[i]);
                        walkKCalories.append(monthInfo.getWalkKcalList()[i]);
                        runSteps.append(monthInfo.getRunStepList()[i]);
                        runKCalories.append(monthInfo.getRunKcalList()[i]);
                        // A comma goes only between entries, so {1200, 0, 350} becomes
                        // "1200,0,350", the form selectSportMonthList splits on.
                        if (i != len - 1) {
                            actionBSteps.append(",");
                            actionBKCalories.append(",");
                            walkSteps.append(",");
                            walkKCalories.append(",");
                            runSteps.append(",");
                            runKCalories.append(",");
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(tableUtil.MAC, monthInfo.getBtMAC());
                    values.put(tableUtil.SPORT_MONTH_TIME, monthInfo.getMonthTime());
                    values.put(tableUtil.SPORT_MONTH_TOTAL_KCALORIES_AVE, monthInfo.getAveTotalKCalory());
                    values.put(tableUtil.SPORT_MONTH_TOTAL_STEPS_AVE, monthInfo.getAveTotalSteps());
                    values.put(tableUtil.SPORT_MONTH_WALK_KCALORIES_AVE, monthInfo.getAveWalkKCalory());
                    values.put(tableUtil.SPORT_MONTH_WALK_STEPS_AVE, monthInfo.getAveWalkSteps());
                    values.put(tableUtil.SPORT_MONTH_RUN_KCALORIES_AVE, monthInfo.getAveRunKCalory());
                    values.put(tableUtil.SPORT_MONTH_RUN_STEPS_AVE, monthInfo.getAveRunSteps());
                    values.put(tableUtil.SPORT_MONTH_RUN_KCAL, runKCalories.toString());
                    values.put(tableUtil.SPORT_MONTH_RUN_STEP, runSteps.toString());
                    values.put(tableUtil.SPORT_MONTH_TOTAL_KCAL, actionBKCalories.toString());
                    values.put(tableUtil.SPORT_MONTH_TOTAL_STEP, actionBSteps.toString());
                    values.put(tableUtil.SPORT_MONTH_WALK_KCAL, walkKCalories.toString());
                    values.put(tableUtil.SPORT_MONTH_WALK_STEP, walkSteps.toString());
                    values.put(tableUtil.UPLOAD_FLAG, monthInfo.isIsisUpload() ? 0 : 1);
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Runs on every path, so the -1 from the catch is returned only after the transaction
            // is ended and the database closed.
            db.endTransaction();
            helper.closeDB();
        }
        return 1;
    }

    /**
     * Returns null rather than an empty list when the database cannot be opened, when no row
     * matches, or when any row fails to parse.
     */
    public List<SportMonthInfo> selectSportMonthList() {
        synchronized (this) {
            long currTime = System.currentTimeMillis();
            // Six-digit year-and-month key in the user's time zone, in the same form as the stored
            // month times it is compared against.
            String ymd = DateConvertUtils.convertUTCToUser(currTime, "yyyyMM");
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            Cursor cursor = null;
            List<SportMonthInfo> list = null;
            try {
                // The where clause compares the month column numerically with the current key, so
                // rows for later months are left out.
                cursor = db.query(table, null, tableUtil.SPORT_MONTH_TIME + "<= " + ymd, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    list = new ArrayList<SportMonthInfo>();
                    while (cursor.moveToNext()) {
                        SportMonthInfo info = new SportMonthInfo();
                        info.setMonthTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TIME)));
                        // The generic time field is given the same month key as monthTime.
                        info.setTime(info.getMonthTime());
                        info.setAveRunKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_KCALORIES_AVE)));
                        info.setAveRunSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_STEPS_AVE)));
                        info.setAveTotalKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_KCALORIES_AVE)));
                        info.setAveTotalSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_STEPS_AVE)));
                        info.setAveWalkKCalory(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_KCALORIES_AVE)));
                        info.setAveWalkSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_STEPS_AVE)));
                        String runKCalories = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_KCAL));
                        String runSteps = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_RUN_STEP));
                        String actionBKCalories = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_KCAL));
                        String actionBSteps = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_TOTAL_STEP));
                        String walkKCalories = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_KCAL));
                        String walkSteps = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_MONTH_WALK_STEP));
                        String[] stotalSteps = actionBSteps.split(",");
                        String[] stotalKcal = actionBKCalories.split(",");
                        String[] swalkSteps = walkSteps.split(",");
                        String[] swalkKcal = walkKCalories.split(",");
                        String[] srunSteps = runSteps.split(",");
                        String[] srunKcal = runKCalories.split(",");
                        int totalSteps[] = new int[stotalSteps.length];
                        int totalKcal[] = new int[stotalKcal.length];
                        int walkSteps2[] = new int[swalkSteps.length];
                        int walkKcal2[] = new int[swalkKcal.length];
                        int runSteps2[] = new int[srunSteps.length];
                        int runKcal2[] = new int[srunKcal.length];
                        // Bounded by the total-steps count, so the other five strings must split
                        // into at least as many parts. An empty stored string splits into one
                        // empty part, and a null one fails on split. Both cases throw inside the
                        // loop, so the catch returns null for the whole read.
                        for (int i = 0; i < stotalSteps.length; i++) {
                            totalSteps[i] = Integer.valueOf(stotalSteps[i]);//总步数
                            totalKcal[i] = Integer.valueOf(stotalKcal[i]);//总卡路里
                            walkSteps2[i] = Integer.valueOf(swalkSteps[i]);//普通走路步数
                            walkKcal2[i] = Integer.valueOf(swalkKcal[i]);//普通走路卡路里
                            runSteps2[i] = Integer.valueOf(srunSteps[i]);//跑步步数
                            runKcal2[i] = Integer.valueOf(srunKcal[i]); //跑步跑步卡路里
                        }
                        info.setTotalKcalList(totalKcal);
                        info.setTotalStepList(totalSteps);
                        info.setWalkKcalList(walkKcal2);
                        info.setWalkStepList(walkSteps2);
                        info.setRunKcalList(runKcal2);
                        info.setRunStepList(runSteps2);
                        list.add(info);
                    }
                    cursor.close();
                    helper.closeDB();
                    return list;
                }
                // Reached when the query matched no rows: the cursor is closed and null returned.
                if (cursor != null) {
                    cursor.close();
                    helper.closeDB();
                }
                return null;
            } catch (Exception e) {
                helper.closeDB();
                e.printStackTrace();
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        }
    }

    @Override
    public void release() {
        // Only drops the static reference; this object stays usable by anyone still holding it.
        instance = null;
    }
}
