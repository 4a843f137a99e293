/*
 * Builds today's activity timeline and stores summary rows in the check-all table.
 * selectTimeLineInfo runs selectTodayTimeLine through a RequestMoudle and hands the list to the
 * listener. selectTodayTimeLine reads per-minute sport records from SportInfoDB for the current
 * day and sleep records from SleepInfoDB for a window four hours earlier. It then turns runs of
 * one activity into CheckAllInfo segments that span at least 240 seconds. insertCheckData writes
 * such segments in one transaction, after dropping rows from before today, rows of the same types
 * and rows that lie inside each new span; every worker locks the singleton.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Function ：扩展
 */
public class CheckAllDataDB extends AwSingleDB<CheckAllInfo> {
    private static final String TAG = "CheckAllDataDB";
    private static CheckAllDataDB instance;
    /**
     * Shared by every instance. It is seeded in seconds when the class loads, reset to the current
     * second on each getInstance call, and overwritten by setTime.
     */
    static long time = System.currentTimeMillis() / 1000;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        CheckAllDataDB.time = time;
    }

    /**
     * Aims the inherited table field at the check-all table.
     */
    protected CheckAllDataDB(Context c) {
        super(c);
        table = tableUtil.TABLE_CHECKALL;
    }

    /**
     * Creates the singleton only once, but every call refreshes the static time to the current
     * second.
     */
    public static synchronized CheckAllDataDB getInstance(Context c) {
        if (null == instance) {
            instance = new CheckAllDataDB(c);
        }
        time = System.currentTimeMillis() / 1000;
        return instance;
    }

    /**
     * Returns 1 after committing, and -1 when the database cannot be opened or any step throws.
     * Both infos and each getDataType result are dereferenced inside the try, so a null there is
     * caught and rolls the batch back.
     */
    private synchronized long insertCheckData(List<CheckAllInfo> infos) {
        db = helper.openDB();
        if (null == db) {
            return -1L;
        }
        String dateString = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");


        // Formatting the current time as yyyyMMdd and parsing it back drops the time of day,
        // giving the start of the current day in seconds. This local variable shadows the static
        // time field.
        int time = (int) (DateConvertUtils.convertUserToUTCMill(dateString, "yyyyMMdd") / 1000);
        try {
            db.beginTransaction();
            // A day start of zero or less skips pruning. Otherwise the count query only decides
            // whether to run the delete of all rows older than today.
            if (time > 0) {
                String sql = "select * from " + table + " where " + tableUtil.TIME + " < '" + time + "'";
                Cursor c;
                c = db.rawQuery(sql, null);
                if (c != null && c.getCount() > 0) {
                    db.delete(table, tableUtil.TIME + "<?", new String[]{time + ""});
                }
                if (c != null) {
                    c.close();
                }
            }

            //先保证一定时间段之内的数据项的唯一性
            for (CheckAllInfo info : infos) {
                // Every type delete finishes before any insert. So two new rows of one type in the
                // same batch both survive, while all older rows of that type are removed.
                int typeCode = info.getDataType().getByte();
                //删除同类型的数据
                db.delete(table, tableUtil.CHECKALL_SPORTTYPE + "==?", new String[]{typeCode + ""});
            }
            // For each new row, any stored row whose start and end both fall inside its span is
            // deleted, whatever its type. This includes rows this loop has just inserted for
            // earlier items, while a row that only partly overlaps the span stays.
            for (CheckAllInfo info : infos) {
                int typeCode = info.getDataType().getByte();
                //删除在该时间段之内的数据
                db.delete(table, tableUtil.CHECKALL_STATTIME + ">=? and " + tableUtil.CHECKALL_ENDTIME + "<=?", new String[]{info.getStatTime() + "", info.getEndTime() + ""});
                // The type is kept twice: as its byte code, which the type deletes above match,
                // and as a serialized blob.
                byte[] objects = SerializeUtil.serializeObject(info.getDataType());
                ContentValues cv = new ContentValues();
                cv.put(tableUtil.CHECKALL_SPORTTYPE, typeCode);
                // TIME, which the pruning compares against the day start, and the value-time
                // column both take the record's time.
                cv.put(tableUtil.TIME, info.getTime());
                cv.put(tableUtil.CHECKALL_VALUE_TIME, info.getTime());
                cv.put(tableUtil.CHECKALL_VALUETYPE, objects);
                cv.put(tableUtil.CHECKALL_STATTIME, info.getStatTime());
                cv.put(tableUtil.CHECKALL_ENDTIME, info.getEndTime());
                cv.put(tableUtil.CHECKALL_STEP, info.getStepValue());
                cv.put(tableUtil.CHECKALL_KCAL, info.getKcalValue());
                cv.put(tableUtil.CHECKALL_DISTANCE, info.getDistanceValue());
                cv.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
                db.insert(table, null, cv);
            }
            // The batch is marked successful only after every row is written. The finally block
            // always ends the transaction and closes the helper, so a throw rolls the batch back
            // and the catch's -1 is returned after that cleanup.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return -1L;
        } finally {
            db.endTransaction();
            helper.closeDB();
        }

        return 1L;
    }

    /**
     * The listener receives the combined list from selectTodayTimeLine, which is never null but
     * may be empty.
     */
    public synchronized void selectTimeLineInfo(final DBListener<List<CheckAllInfo>> listener) {
        new RequestMoudle<>(new RequestInterface<List<CheckAllInfo>>() {

            @Override
            public List<CheckAllInfo> requstDbDoing() {
                return CheckAllDataDB.this.selectTodayTimeLine();
            }

            @Override
            public void resultObj(List<CheckAllInfo> object) {
                listener.restult(object);

            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * The sport window is [today's start, tomorrow's start). The sleep window is the same range
     * moved 14400 s earlier, so with a midnight start it runs from 20:00 the previous day to 20:00
     * today. Sport segments come first in the result, then sleep segments.
     */
    private synchronized List<CheckAllInfo> selectTodayTimeLine() {
        List<CheckAllInfo> timeLineInfo = new ArrayList<>();
        String dateString = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
        int timeStamp = (int) (DateConvertUtils.convertUserToUTCMill(dateString, "yyyyMMdd")/1000);
        // The yyyyMMdd string is parsed as an int and moved one day forward. The gap between the
        // two starts sets the number of minute slots in selectSport.
        int nextTimeStamp = (int) (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.getNextOrPreDay(Integer.parseInt(dateString), 1), "yyyyMMdd")/1000);
        List<CheckAllInfo> sports = selectSport(timeStamp, nextTimeStamp);
        List<CheckAllInfo> sleeps = selectsleep(timeStamp - 3600 * 4, nextTimeStamp - 3600 * 4);
        if (null != sports && sports.size() > 0) {
            timeLineInfo.addAll(sports);
        }
        if (null != sleeps && sleeps.size() > 0) {
            timeLineInfo.addAll(sleeps);
        }
        return timeLineInfo;
    }

    /**
     * Each array has one slot per minute of the day, 1440 on a 24-hour day. diff/60 is the slot: a
     * record 3725 s after midnight lands in slot 62. Records must lie in [timeStamp,
     * nextTimeStamp), and a later record in the same minute overwrites an earlier one.
     */
    private List<CheckAllInfo> selectSport(int timeStamp, int nextTimeStamp) {
        synchronized (this) {
            List<CheckAllInfo> timeLineInfo = null;
            //拓展数据库获取运动的开始和结束时间
            List<SportInfo> sportInfos = SportInfoDB.getInstance(mContext).selecetInfoList(timeStamp, nextTimeStamp, false);
            int dayMinutes = (nextTimeStamp - timeStamp) / 60;
            int[] sportType = new int[dayMinutes];
            int[] time = new int[dayMinutes];
            int[] step = new int[dayMinutes];
            int[] kcal = new int[dayMinutes];
            int[] distance = new int[dayMinutes];
            // A window with no sport records gives a null result.
            if (null != sportInfos && sportInfos.size() > 0) {
                timeLineInfo = new ArrayList<>();
                for (int k = 0; k < sportInfos.size(); k++) {
                    int diff = (sportInfos.get(k).getTime() - timeStamp);
                    sportType[diff / 60] = sportInfos.get(k).getSportType();
                    time[diff / 60] = sportInfos.get(k).getTime();
                    step[diff / 60] = sportInfos.get(k).getSteps();
                    kcal[diff / 60] = sportInfos.get(k).getkCalories();
                    distance[diff / 60] = sportInfos.get(k).getMeters();
                }
                CheckAllInfo info = new CheckAllInfo();
                int sumStep = 0, sumDistance = 0, sumKcal = 0, check = 0, timeType = 0, statTime = 0;
                // Slots before an open segment are skipped, but steps, distance and calories are
                // added for every slot and reset only when a segment closes. So a segment's totals
                // also include the slots between the previous close and its start.
                for (int c = 0; c < sportType.length; c++) {
                    sumStep+=step[c];
                    sumDistance+=distance[c];
                    sumKcal+=kcal[c];
                    if (check == 0 && (sportType[c] == 1 || sportType[c] == 2 || sportType[c] == 3)) {
                        check = 1;
                        timeType = sportType[c];
                        statTime = time[c];
                    } else if (check == 0) {
                        continue;
                    }
                    // A segment closes at the last slot before the type changes, and its end is
                    // that slot's record time. For example, type 2 in slots 10 to 15, with times
                    // start+600 to start+900, spans 300 s ≥ 240 and is kept. A run of one slot
                    // ends where it starts and is dropped.
                    if (check != 0 && c < sportType.length - 1) {
                        if (timeType != sportType[c + 1]) {
                            switch (timeType) {
                                case 1:
                                    info.setDataType(CheckAllInfo.ValueType.STEP);
                                    break;
                                case 2:
                                    info.setDataType(CheckAllInfo.ValueType.RUN);
                                    break;
                                case 3:
                                    info.setDataType(CheckAllInfo.ValueType.BIKE);
                                    break;
                                default:
                                    break;
                            }
                            info.setStatTime(statTime);
                            // The time field carries the day start, not the record time.
                            info.setTime(timeStamp);
                            info.setEndTime(time[c]);
                            info.setStepValue(sumStep);
                            info.setKcalValue(sumKcal);
                            info.setDistanceValue(sumDistance);
                            if (info.getEndTime() - info.getStatTime() >= 240) {
                                timeLineInfo.add(info);
                            }

                            info = new CheckAllInfo();
                            sumStep = 0;
                            sumDistance = 0;
                            sumKcal = 0;
                            check = 0;
                        }
                    } else if (c == sportType.length - 1 && sportType[c] != 0 && check != 0) {
                        // Closes a segment that is still open at the final slot. Any type other
                        // than 1 or 2 is labelled BIKE here.
                        CheckAllInfo.ValueType valueType;
                        int stimeType = sportType[c];
                        if (stimeType == 1) {
                            valueType = CheckAllInfo.ValueType.STEP;
                        } else if (stimeType == 2) {
                            valueType = CheckAllInfo.ValueType.RUN;
                        } else {
                            valueType = CheckAllInfo.ValueType.BIKE;
                        }
                        info.setDataType(valueType);
                        info.setStatTime(statTime);
                        info.setEndTime(time[c]);
                        info.setTime(timeStamp);
                        info.setStepValue(sumStep);
                        info.setKcalValue(sumKcal);
                        info.setDistanceValue(sumDistance);
                        if (info.getEndTime() - info.getStatTime() >= 240) {
                            timeLineInfo.add(info);
                        }
                    }
                }
            }
            return timeLineInfo;
        }
    }

    /**
     * Returns null when SleepInfoDB has no records in the window. Records are sorted by time
     * because segments are cut wherever two neighbours lie more than 60 s apart. A segment opens
     * at a record of type 1 or 2 and then runs through records of any type until such a gap or the
     * last record; it is kept when it spans at least 240 s.
     */
    private List<CheckAllInfo> selectsleep(int timeStamp, int timeEnd) {
        synchronized (this) {
            List<SleepInfo> sleepInfos = SleepInfoDB.getInstance(mContext).selectSleepday(timeStamp, timeEnd);
            // Undoes the caller's 4-hour shift, so each sleep segment carries the same day start
            // as the sport segments.
            int dayStamp = timeStamp + 3600 * 4;
            List<CheckAllInfo> arrayList = null;
            if (null != sleepInfos && sleepInfos.size() > 0) {
                Collections.sort(sleepInfos, new Comparator<SleepInfo>() {
                    @Override
                    public int compare(SleepInfo o1, SleepInfo o2) {
                        if (o1.getTime() > o2.getTime()) {
                            return 1;
                        } else if (o1.getTime() < o2.getTime()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                arrayList = new ArrayList<>();
                CheckAllInfo info = new CheckAllInfo();
                int check = 0, statTime = 0;
                for (int i = 0; i < sleepInfos.size(); i++) {
                    //深浅睡眠
                    if (check == 0 && (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2)) {
                        statTime = sleepInfos.get(i).getTime();
                        check = 1;
                    } else if (check == 0) {
                        continue;
                    }
                    // The segment ends at the record before the gap. For example, records at 0,
                    // 60, 120, 180, 240 and 300 s after the start, followed by one at 700 s, yield
                    // a 300 s segment.
                    if (check != 0 && i < sleepInfos.size() - 1) {
                        if (sleepInfos.get(i + 1).getTime() - sleepInfos.get(i).getTime() > 60) {
                            info.setDataType(CheckAllInfo.ValueType.SLEEP);
                            info.setStatTime(statTime);
                            info.setTime(dayStamp);
                            info.setEndTime(sleepInfos.get(i).getTime());
                            if (info.getEndTime() - info.getStatTime() >= 240) {
                                arrayList.add(info);
                            }
                            info = new CheckAllInfo();
                            check = 0;
                        }
                    } else if (i == sleepInfos.size() - 1 && sleepInfos.get(i).getSleepType() != 0 && check != 0) {
                        // The final record closes an open segment only when its own sleep type is
                        // non-zero.
                        info.setDataType(CheckAllInfo.ValueType.SLEEP);
                        info.setStatTime(statTime);
                        info.setEndTime(sleepInfos.get(i).getTime());
                        info.setTime(dayStamp);
                        if (info.getEndTime() - info.getStatTime() >= 240) {
                            arrayList.add(info);
                        }
                    }
                }
            }
            return arrayList;
        }
    }

    /**
     * Later getInstance calls build a new instance, and the static time value is kept.
     */
    public void release(){
        instance=null;
    }
}
