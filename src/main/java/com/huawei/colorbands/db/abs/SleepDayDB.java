/*
 * Stores and reads per-day sleep summaries in a local SQLite table, one row per day keyed by a
 * yyyyMMdd integer, with that day's list of SleepInfo segments kept as a serialized blob. Callers
 * get one shared instance from getInstance. udapterDayInfoData replaces day rows inside a single
 * transaction, and the readers rebuild SleepDayInfo objects column by column from a cursor.
 * Reading all days sends rows flagged as updated from the band through checkAndUpdateTheSleepData,
 * which keeps only long runs of segments and rebuilds those days through SleepInfoDB. The month
 * query places day totals into an array indexed by day of month.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SleepDayDB extends AwSingleDB<SleepDayInfo> {

    private final static String TAG = "SleeepDayDB";

    /**
     * Sets the table name that delete and insert use in udapterDayInfoData; the query methods name
     * the sleep-day table through tableUtil directly.
     */
    protected SleepDayDB(Context context) {
        super(context);
        table = tableUtil.TABLE_SLEEP_DAY;
    }

    private static SleepDayDB instance = null;

    /**
     * Builds the instance lazily, and synchronized keeps two first callers from each making one;
     * the Context passed on that first call is the one kept.
     */
    public synchronized static SleepDayDB getInstance(Context ctx) {
        if (instance == null) {
            instance = new SleepDayDB(ctx);
        }

        return instance;
    }

    /**
     * 更新天睡眠数据
     */
    public synchronized Set<Integer> udapterDayInfoData(List<SleepDayInfo> list, boolean isupdate) {

        // Collects each distinct day touched, including days whose row was only deleted because
        // their daily total was zero.
        Set<Integer> set = new HashSet<>();

        if (list == null || list.size() == 0) {
            return set;
        }

        db = helper.openDB();
        if (db == null) {
            return set;
        }

        try {
            // All deletes and inserts share one transaction. On an exception
            // setTransactionSuccessful is never reached, so endTransaction in finally rolls
            // everything back, the database is still closed, and the caller gets an empty set.
            db.beginTransaction();
            int date;
            for (SleepDayInfo uninfo : list) {
                if (uninfo == null) {
                    continue;
                }
                // Deletes by day alone, whatever the MAC, so an entry later in the list for the
                // same day replaces an earlier one.
                db.delete(table, tableUtil.SLEEP_TIME + "=?", new String[]{uninfo.getTime() + ""});
                date = uninfo.getTime();

                if (!set.contains(date)) {
                    set.add(date);
                }

                // A zero daily total leaves the day with no row at all, since its old row was just
                // deleted.
                if (uninfo.getDaySleeps() == 0) {
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(tableUtil.MAC, uninfo.getBtMAC());

                values.put(tableUtil.SLEEP_TIME, uninfo.getTime());
                values.put(tableUtil.SLEEP_AWAKE_TIME, uninfo.getAwakeTime());
                values.put(tableUtil.SLEEP_AWAKE_DURATION, uninfo.getAwakeDuration());
                values.put(tableUtil.SLEEP_LIGHT_DURATION, uninfo.getLightDuration());
                values.put(tableUtil.SLEEP_DEEP_DURATION, uninfo.getDeepDuration());
                values.put(tableUtil.SLEEP_GET_UP_TIME, uninfo.getGetUpTime());
                values.put(tableUtil.SLEEP_FALL_ASLEEP_TIME, uninfo.getFallAsleepTime());
                values.put(tableUtil.SLEEP_DAY_SLEEPTIMES, uninfo.getDaySleeps());


                // Rows written with 1 here are the ones checkAndUpdateTheSleepData later
                // re-filters and rebuilds.
                values.put(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG, isupdate ? 1 : 0);

                // The segment list goes in as bytes and is read back with
                // SerializeUtil.deserializeObject.
                byte[] bArray = SerializeUtil.serializeObject(uninfo.getListInfos());
                values.put(tableUtil.SLEEP_SLEEPS_SET, bArray);
                // The stored flag is inverted: an uploaded day is written as 0, and the readers
                // turn 0 back into true.
                values.put(tableUtil.UPLOAD_FLAG, uninfo.isIsisUpload() ? 0 : 1);
                db.insert(table, null, values);

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        } finally {
            db.endTransaction();
            helper.closeDB();
        }

        return set;
    }

    /**
     * 查询时间段内的睡眠天数据
     */
    public List<SleepDayInfo> selectSleepDayList(int starttime, int endtime) {
        // Returns days in the half-open range starting at starttime and ending before endtime,
        // both compared as yyyyMMdd integers. It returns an empty list if the database cannot be
        // opened.
        List<SleepDayInfo> uninfolist = new ArrayList<>();
        db = helper.openDB();
        if (db == null) {
            return uninfolist;
        }

        Cursor cursor = db.query(tableUtil.TABLE_SLEEP_DAY, null, tableUtil.SLEEP_TIME + " >= " + starttime + " and " + tableUtil.SLEEP_TIME + " < " + endtime, null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                SleepDayInfo uninfo = new SleepDayInfo();

                uninfo.setAwakeTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_AWAKE_TIME)));
                uninfo.setAwakeDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_AWAKE_DURATION)));

                uninfo.setDeepDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_DEEP_DURATION)));
                uninfo.setFallAsleepTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_FALL_ASLEEP_TIME)));
                uninfo.setGetUpTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_GET_UP_TIME)));
                uninfo.setLightDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_LIGHT_DURATION)));
                byte[] array = cursor.getBlob(cursor.getColumnIndex(tableUtil.SLEEP_SLEEPS_SET));

                if (array != null) {
                    List<SleepInfo> list = null;
                    try {
                        list = (List<SleepInfo>) SerializeUtil.deserializeObject(array);
                    } catch (Exception ex) {
                        // A row whose blob cannot be deserialized is left out of the result
                        // entirely, not returned without segments.
                        continue;
                    }
                    // An empty or null segment list leaves the info's list as SleepDayInfo's
                    // default.
                    if (list != null && list.size() > 0) {
                        uninfo.setListInfos(list);
                    }
                }
                uninfo.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_TIME)));
                uninfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG)));

                uninfo.setDaySleeps(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_DAY_SLEEPTIMES)));
                uninfo.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);

                uninfolist.add(uninfo);


            }
            cursor.close();
            helper.closeDB();
            return uninfolist;
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
            helper.closeDB();
            return uninfolist;
        }
    }


    /**
     * 查所有数据
     */
    public List<SleepDayInfo> selectSleepDayList() {

        // Returns null when checkAndUpdateTheSleepData gets no rows or keeps none. If the filter
        // throws, the table is read again and returned unfiltered.
        List<SleepDayInfo> list = null;
        try {
            list = checkAndUpdateTheSleepData(selectSleepDayLists());
        } catch (Exception ex) {
            list = selectSleepDayLists();
        }

        return list;
    }

    private List<SleepDayInfo> selectSleepDayLists() {
        synchronized (this) {

            // Today's date as yyyyMMdd in the user's time zone. Comparing it as an integer with
            // SLEEP_TIME drops any row dated after today.
            String time = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
            List<SleepDayInfo> uninfolist = new ArrayList<>();
            db = helper.openDB();
            if (db == null) {
                return uninfolist;
            }


            Cursor cursor = null;
            try {

                // If the query throws, cursor stays null and the else branch below closes the
                // database and returns the empty list.
                cursor = db.query(tableUtil.TABLE_SLEEP_DAY, null, tableUtil.SLEEP_TIME + "<= " + time, null, null, null, null, null);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null && cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        SleepDayInfo uninfo = new SleepDayInfo();

                        uninfo.setAwakeTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_AWAKE_TIME)));
                        uninfo.setAwakeDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_AWAKE_DURATION)));

                        uninfo.setDeepDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_DEEP_DURATION)));
                        uninfo.setFallAsleepTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_FALL_ASLEEP_TIME)));
                        uninfo.setGetUpTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_GET_UP_TIME)));
                        uninfo.setLightDuration(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_LIGHT_DURATION)));
                        byte[] array = cursor.getBlob(cursor.getColumnIndex(tableUtil.SLEEP_SLEEPS_SET));

                        if (array != null) {
                            List<SleepInfo> list = null;
                            try {
                                list = (List<SleepInfo>) SerializeUtil.deserializeObject(array);
                            } catch (Exception ex) {
                                // As in the range query, a row with an unreadable blob is skipped.
                                continue;
                            }
                            if (list != null && list.size() > 0) {
                                uninfo.setListInfos(list);
                            }
                        }
                        uninfo.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_TIME)));
                        uninfo.setDaySleeps(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_DAY_SLEEPTIMES)));
                        uninfo.setIsUpdate(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_UPDARE_FROM_BT_FLAG)));
                        uninfo.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);

                        uninfolist.add(uninfo);
                    }
                    if (cursor != null)
                        cursor.close();
                    helper.closeDB();
                    return uninfolist;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null)
                        cursor.close();
                    helper.closeDB();
                    return uninfolist;
                }
            } else {
                if (cursor != null)
                    cursor.close();
                helper.closeDB();
                return uninfolist;
            }

        }
    }

    /**
     * 校验睡眠数据的准确性
     */
    public List<SleepDayInfo> checkAndUpdateTheSleepData(List<SleepDayInfo> list) {
        // Returns null, not an empty list, for empty input; selectSleepDayList passes that null
        // on.
        if (list == null || list.size() == 0) {
            return null;
        }
        List<SleepDayInfo> updateSleepList = new ArrayList<>();
        List<SleepDayInfo> daySleepList = new ArrayList<>();
        // Rows not flagged as band updates pass through unchanged. Flagged rows are rebuilt below
        // and appended after them, so flagged days end up last.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsUpdate() == 1) {
                updateSleepList.add(list.get(i));
            } else {
                daySleepList.add(list.get(i));
            }
        }

        for (int i = 0; i < updateSleepList.size(); i++) {
            List<SleepInfo> uninfos = updateSleepList.get(i).getListInfos();
            List<SleepInfo> updateinfos = new ArrayList<>();
            int time = updateSleepList.get(i).getTime();

            if (uninfos != null && uninfos.size() > 0) {

                // gettime1 is the start time of the current run of segments, and temlist holds
                // that run's entries.
                int gettime1 = 0; //第一次睡眠时间
                List<SleepInfo> temlist = new ArrayList<>();
                for (int k = 0; k < uninfos.size(); k++) {
                    temlist.add(uninfos.get(k));
                    if (k == 0) {
                        gettime1 = uninfos.get(k).getTime();
                    }
                    // A day with a single segment keeps nothing, so getSleepdayData receives an
                    // empty list.
                    if (k == 0 && k == uninfos.size() - 1) {
                        break;
                    }
                    // The last entry needs no check of its own; it was already judged when k+1
                    // reached it.
                    if (k == uninfos.size() - 1) {
                        continue;
                    }
                    // Segments exactly 60 apart count as one continuous run.
                    if (uninfos.get(k + 1).getTime() - uninfos.get(k).getTime() == 60) {

                        if (k + 1 == uninfos.size() - 1) {
                            int gettime2 = uninfos.get(k + 1).getTime(); //第二次睡眠
                            temlist.add(uninfos.get(k + 1));

                            // A run is kept if it spans more than 1140, or if isMoonSleep accepts
                            // its start and end. With entries 60 apart, 20 entries span 1140 and
                            // are dropped unless isMoonSleep accepts them, while 21 entries span
                            // 1200 and are kept.
                            if (gettime2 - gettime1 > 19 * 60 || HealthDatasManagerUtils.getInstance().isMoonSleep(gettime1, gettime2)) {
                                updateinfos.addAll(temlist);
                            } else {
                                temlist.clear();
                                gettime1 = uninfos.get(k + 1).getTime();
                            }
                        }
                        continue;
                    } else {
                        // A gap follows entry k, so the run ends at k and is judged on the same
                        // rule before the next run starts at k+1.
                        int gettime2 = uninfos.get(k).getTime(); //第二次睡眠
                        if (gettime2 - gettime1 > 19 * 60 || HealthDatasManagerUtils.getInstance().isMoonSleep(gettime1, gettime2)) {
                            updateinfos.addAll(temlist);
                            temlist = new ArrayList<>();
                            gettime1 = uninfos.get(k + 1).getTime();
                        } else {
                            temlist.clear();
                            gettime1 = uninfos.get(k + 1).getTime();
                        }
                    }
                }
            }

            // The kept segments are handed to SleepInfoDB to build the day's summary; a null
            // result drops that day from the list.
            SleepDayInfo dayInfo = SleepInfoDB.getInstance(mContext).getSleepdayData(updateinfos, time);
            if (dayInfo != null) {
                daySleepList.add(dayInfo);
            }
        }
        if (daySleepList.size() != 0) {
            return daySleepList;
        }

        return null;
    }

    /**
     * 查询某一月的睡眠数据
     */
    public SleepMonthInfo selecetSelcetMonth(int totleTime) {
        synchronized (this) {
            // The day digits are replaced by 01: yyyyMM15 becomes yyyyMM01. The end is whatever
            // getNextMonth returns, and the guard below rejects any span that is not 28 to 31
            // days.
            int starttime = totleTime / 100 * 100 + 1;

            int startSeconds = (int) (com.huawei.colorbands.utils.DateConvertUtils.convertUserToUTCMill(starttime + "", "yyyyMMdd") / 1000);
            int endtime = com.huawei.colorbands.utils.DateConvertUtils.getNextMonth(starttime, 1);
            int endSeconds = (int) (com.huawei.colorbands.utils.DateConvertUtils.convertUserToUTCMill(endtime + "", "yyyyMMdd") / 1000);

            // The seconds between the first of this month and the first of the next, rounded to
            // whole days so that a daylight-saving hour does not drop one, give the day count.
            int daycount = Math.round((endSeconds - startSeconds) / (60 * 60 * 24f));

            // Returns null when the computed span is not a real month length, so callers must
            // handle a null month.
            if (daycount != 28 && daycount != 29 && daycount != 30 && daycount != 31) {
                return null;
            }
            SleepMonthInfo monthInfo = new SleepMonthInfo();
            Set<Integer> timeset = new HashSet<>();
            int[] ss = new int[daycount];
            // Uses the half-open range query, so the end day itself is excluded.
            List<SleepDayInfo> list = selectSleepDayList(starttime, endtime);
            int sumSleepTime = 0;
            if (list != null && list.size() > 0) {

                for (SleepDayInfo uninfo : list) {
                    // Each day counts once; a second row with the same time is ignored for both
                    // the array and the average.
                    if (!timeset.contains(uninfo.getTime())) {
                        timeset.add(uninfo.getTime());

                        int dd = (int) (com.huawei.colorbands.utils.DateConvertUtils.convertUserToUTCMill(uninfo.getTime() + "", "yyyyMMdd") / 1000);
                        // A day's slot is its whole-day distance from the 1st, so day 10 lands in
                        // ss[9]. Positions past the end of the array are not stored.
                        int posi = Math.round((dd - startSeconds) / (60 * 60 * 24f));
                        if (posi <= ss.length - 1) {
                            ss[posi] = uninfo.getDaySleeps();
                            sumSleepTime += ss[posi];
                        }
                    }

                }
                // Averages over days that have rows, not over days in the month, using integer
                // division: totals of 400 and 421 give 821 / 2 = 410.
                monthInfo.setAveSleepTime(sumSleepTime / timeset.size());
                monthInfo.setSleepTime(ss);
                // Keeps only yyyyMM by dropping the day digits.
                monthInfo.setTime(totleTime / 100);
            } else {
                monthInfo.setTime(totleTime / 100);
                monthInfo.setSleepTime(null);
            }


            return monthInfo;
        }
    }


    /**
     * Clears the singleton so the next getInstance builds a new instance with the Context it is
     * given.
     */
    public void release() {
        instance = null;
    }
}
