/*
 * Stores sleep records in a sqlcipher table, keyed by their time in seconds, and turns a time
 * range of them into a day summary. One lazily created shared instance serves callers, and each
 * database method opens the connection through helper and closes it before returning.
 * insertListData writes a device batch in one transaction: ordinary records first, then type-3
 * records checked against what is already stored, then type-4 range deletions. It returns the day
 * keys it touched. selectSleepday reads rows back, and both getSleepdayData overloads sort rows by
 * time and count deep, light and awake figures from them.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

public class SleepInfoDB extends AwSingleDB<SleepInfo> {

    int AWAKE_MAX_TIME = 20;//醒来最大时间20分钟
    int MINUTER_SECONDES = 60;//1分钟--->60秒

    protected SleepInfoDB(Context context) {
        super(context);
        // Points the shared table field at the sleep table; writes below use this field, while the
        // read queries name T_SLEEPINFO directly.
        table = tableUtil.T_SLEEPINFO;
    }

    private static SleepInfoDB instance;
    private static final String tag = "SleepDB";

    /**
     * Lazily creates the single instance on the first call; the Context passed then is kept, and
     * later Contexts are ignored until release() clears the instance.
     */
    public synchronized static SleepInfoDB getInstance(Context context) {
        if (instance == null) {
            instance = new SleepInfoDB(context);
        }
        return instance;
    }

    /**
     * Writes a batch in one transaction and returns the day keys it touched, each the UTC second
     * of a user-day start, always paired with the day before. Returns an empty set when the DB
     * cannot be opened, the list is null or a step throws (then nothing is kept).
     */
    public synchronized Set<Long> insertListData(List<SleepInfo> list, boolean isUploaded) {
        Set<Long> set = new HashSet<>();
        // Holds the times of type-4 records; their range deletions run last, so they also remove
        // rows that this same batch has just inserted.
        List<Integer> sleepTimeList = new ArrayList<>();
        db = helper.openDB();
        if (db == null || list == null){
            return set;
        }
        try {
            db.beginTransaction();

            // 类型为3的数据，稍后根据已有记录决定是否以类型2写入
            List<SleepInfo> sleepInfoList = new ArrayList<>();

            for (SleepInfo sleepInfo : list) {
                if (sleepInfo == null){
                    continue;
                }
                if (sleepInfo.getSleepType() == 4) {
                    sleepTimeList.add(sleepInfo.getTime());
                } else if (sleepInfo.getSleepType()!= 3){
                    // An incoming row replaces any stored row at the same second, so sending the
                    // same batch again does not duplicate rows.
                    db.delete(table,tableUtil.TIME+" =? ",new String[]{""+sleepInfo.getTime()});

                    // Day key: four hours are added before taking the user-zone yyyyMMdd date, and
                    // that date's start is converted back to UTC seconds. Records from 20:00 on
                    // one day up to 19:59:59 on the next therefore share the next day's key; e.g.
                    // 21:00 on the 9th becomes 01:00 on the 10th and maps to the 10th.
                    long slepTimeUTCMillDAY = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser((sleepInfo.getTime()*1000L+4*60*60*1000), "yyyyMMdd"),"yyyyMMdd")/1000;

                    if(!set.contains(slepTimeUTCMillDAY)){
                        set.add(slepTimeUTCMillDAY);
                    }

                    if(!set.contains(slepTimeUTCMillDAY-(24 * 60 * 60))){
                        set.add(slepTimeUTCMillDAY-(24 * 60 * 60));
                    }

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(tableUtil.MAC, sleepInfo.getBtMAC());
                    contentValues.put(tableUtil.TIME, sleepInfo.getTime());
                    contentValues.put(tableUtil.SLEEP_TYPE, sleepInfo.getSleepType());
                    contentValues.put(tableUtil.SLEEP_VALUE, sleepInfo.getSleepValue());
                    // The flag is stored inverted: 0 means already uploaded and 1 means still to
                    // upload. selectSleepday maps 0 back to true.
                    contentValues.put(tableUtil.UPLOAD_FLAG, isUploaded ? 0 : 1);

                    db.insert(table, null, contentValues);


                } else {
                    // Type-3 records are not written in this loop. Only their day keys are
                    // recorded, and those keys also bound the later lookup of stored times.
                    long slepTimeUTCMillDAY = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser((sleepInfo.getTime()*1000L+4*60*60*1000), "yyyyMMdd"),"yyyyMMdd")/1000;

                    if(!set.contains(slepTimeUTCMillDAY)){
                        set.add(slepTimeUTCMillDAY);
                    }

                    if(!set.contains(slepTimeUTCMillDAY-(24 * 60 * 60))){
                        set.add(slepTimeUTCMillDAY-(24 * 60 * 60));
                    }

                    sleepInfoList.add(sleepInfo);
                }

            }

            if (sleepInfoList.size() > 0) {
                // Runs after the first loop and inside the same transaction, so the times returned
                // include rows just inserted from this batch as well as older rows. The lookup
                // covers the span from the earliest key to the end of the day of the latest key.
                List<Integer> storedTimes = rawQuerySleepAllTime(db, set);
                int timeItem = 0;
                boolean isMove = false;
                for (SleepInfo sleepInfo : sleepInfoList) {
                    timeItem = sleepInfo.getTime ();
                    isMove = false;

                    // A type-3 record is written only when no row in the span has exactly its
                    // second. A null lookup means nothing is stored in the span, so then every
                    // type-3 record is written.
                    if((storedTimes == null && sleepInfo.getSleepType()== 3) || (storedTimes != null && !storedTimes.contains(timeItem)&& sleepInfo.getSleepType()== 3) ) {
                        isMove = true;
                    }

                    if (isMove) {
                        // storedTimes is read once before this loop, so two type-3 records with
                        // the same time both pass the check. The delete before each insert still
                        // leaves only one row for that second.
                        db.delete(table,tableUtil.TIME+" =? ",new String[]{""+sleepInfo.getTime()});
                        long slepTimeUTCMillDAY = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser((sleepInfo.getTime()*1000L+4*60*60*1000), "yyyyMMdd"),"yyyyMMdd")/1000;

                        if(!set.contains(slepTimeUTCMillDAY)){
                            set.add(slepTimeUTCMillDAY);
                        }

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(tableUtil.MAC, sleepInfo.getBtMAC());
                        contentValues.put(tableUtil.TIME, sleepInfo.getTime());
                        // Written as type 2 rather than 3, so getSleepdayData counts it as light
                        // sleep.
                        contentValues.put(tableUtil.SLEEP_TYPE, 2);
                        contentValues.put(tableUtil.SLEEP_VALUE, sleepInfo.getSleepValue());
                        contentValues.put(tableUtil.UPLOAD_FLAG, isUploaded ? 0 : 1);
                        db.insert(table, null, contentValues);
                    }
                }
            }

            // 类型为4的数据：删除之前一段时间内的记录
            if (sleepTimeList.size() > 0) {
                for (int j = 0; j < sleepTimeList.size(); j++) {

                    int endTime = sleepTimeList.get(j);  //结束时间
                    // The cleared window is 6600 seconds (110 minutes) ending at the type-4 time,
                    // with both ends inclusive; e.g. a time of 10000 deletes rows timed 3400
                    // through 10000.
                    int startTime = sleepTimeList.get(j)-90*60-20*60;//开始时间

                    db.delete(table,tableUtil.TIME+">=? and "+tableUtil.TIME+"<=?",new String[]{""+startTime,""+endTime});
                    long slepTimeUTCMillDAY = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser((endTime*1000L+4*60*60*1000), "yyyyMMdd"),"yyyyMMdd")/1000;

                    if(!set.contains(slepTimeUTCMillDAY)){
                        set.add(slepTimeUTCMillDAY);
                    }

                    if(!set.contains(slepTimeUTCMillDAY-(24 * 60 * 60))){
                        set.add(slepTimeUTCMillDAY-(24 * 60 * 60));
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        } finally {
            // Runs on every path after beginTransaction, including the early return from the
            // catch. Without setTransactionSuccessful this undoes every delete and insert of the
            // batch.
            db.endTransaction();
            helper.closeDB();

        }

        return set;

    }



    /**
     * 查询set中各天范围内已有睡眠记录的时间，没有则返回null
     *
     * @param db
     * @param set
     * @return
     */
    private List<Integer> rawQuerySleepAllTime(SQLiteDatabase db, Set<Long> set) {
        // Returns null rather than an empty list for no keys, no matching rows or a query error;
        // insertListData treats each of these as nothing stored.
        if (set == null || set.size() == 0){
            return null;
        }
        List<Integer> sleepTimeInfos = new ArrayList<>();
        long min =0;
        long max = 0;
        // Finds the earliest and latest day key, using min and max both at 0 to mean not yet set.
        for (long s: set){
            if (min == 0 && max ==0){
                min = s;
                max = min;
            }else {
                if (min > s){
                    min = s;
                }
                if (max < s){
                    max = s;
                }
            }
        }
        if (min == 0 || max == 0){
            return null;
        }
        Cursor cursor = null;
        try {
            // One day is added to the latest key so that rows anywhere in that last day are
            // included.
            cursor = db.query(tableUtil.T_SLEEPINFO, null, tableUtil.TIME+" >= " + min+" and "+tableUtil.TIME+" < "+(max+24*60*60),null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext())
                    sleepTimeInfos.add(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (sleepTimeInfos.size() == 0){
            return null;
        }
        return sleepTimeInfos;
    }


    /**
     * 获取睡眠数据
     *
     * @param starttime
     * @param endTime
     * @return
     */
    public synchronized  SleepDayInfo getSleepdayData(int starttime, int endTime) {
        SleepDayInfo sleepDayInfo = null;
        // Reads rows with starttime <= TIME < endTime. selectSleepday returns null both when there
        // are no rows and when the database cannot be opened, and both cases lead to the empty
        // summary in the else branch.
        List<SleepInfo> dayinfos = selectSleepday(starttime, endTime);
        if (dayinfos != null && dayinfos.size() > 0) {

            if (dayinfos.size() > 1) {

                // Ascending time order makes the first row the fall-asleep time and the last the
                // get-up time, and makes each gap below one between neighbouring records.
                Collections.sort(dayinfos, new Comparator<SleepInfo>() {
                    @Override
                    public int compare(SleepInfo o1, SleepInfo o2) {
                        if (o1.getTime() > o2.getTime())
                            return 1;
                        else if (o1.getTime() < o2.getTime()) 
                            return -1;
                        else
                            return 0;
                    }
                });
            }

            if (dayinfos != null && dayinfos.size() > 0) {
                int deepNum = 0;
                int awakeNum = 0;  //总唤醒时间
                int awake = 0;  //醒来次数
                int other = 0; //浅睡时间，其他

                int listsize = dayinfos.size();

                for (int i = 0; i < listsize; i++) {
                    // 如果是深睡眠
                    int sleepType =dayinfos.get(i).getSleepType();
                    // Each type-1 row counts one unit of deep sleep and each type-2 row one unit
                    // of light sleep. Other types add to neither count but still take part in the
                    // gap check.
                    if (sleepType == 1) {
                        deepNum = deepNum + 1;
                    } else if (sleepType == 2) {
                        other = other + 1;
                    }
                    // 与下一条记录之间的间隔，最后一条不判断
                    if (i < listsize - 1) {
                        int atime = dayinfos.get(i + 1).getTime()-dayinfos.get(i).getTime();  //当前唤醒时间
                        // A gap of more than 60 and at most 1200 seconds counts as one awakening
                        // and adds gap/60 - 1 whole minutes. E.g. rows at 0 and 300 give one
                        // awakening and 4 minutes; gaps of exactly 60 seconds or over 1200 seconds
                        // are ignored.
                        if (atime > MINUTER_SECONDES  && atime<=AWAKE_MAX_TIME * MINUTER_SECONDES) {
                            awake = awake + 1;
                            awakeNum = awakeNum + atime/MINUTER_SECONDES -1;
                        }
                    }
                }

                int fallAsleepTime = dayinfos.get(0).getTime();

                int getUpTime = dayinfos.get(dayinfos.size()-1).getTime();

                sleepDayInfo = new SleepDayInfo();
                sleepDayInfo.setLightDuration(other);
                sleepDayInfo.setAwakeDuration(awake);       // 指标 醒来次数
                sleepDayInfo.setAwakeTime(awakeNum);        // 指标 醒来时间
                sleepDayInfo.setDeepDuration(deepNum);      //指标  深睡眠
                sleepDayInfo.setFallAsleepTime(fallAsleepTime);
                sleepDayInfo.setDaySleeps(deepNum+other);//总睡眠（深睡眠加浅睡眠）
                sleepDayInfo.setListInfos(dayinfos);
                sleepDayInfo.setGetUpTime(getUpTime);
                // The day label is the user-zone yyyyMMdd date of endTime, parsed as an int, not
                // the date of any record.
                sleepDayInfo.setTime(Integer.valueOf(DateConvertUtils.convertUTCToUser(endTime*1000L, "yyyyMMdd")));
            }

        } else {
            // With no rows the summary still carries the day label and zero total sleep; its other
            // fields are left unset.
            sleepDayInfo = new SleepDayInfo();
            sleepDayInfo.setTime(Integer.valueOf(DateConvertUtils.convertUTCToUser(endTime*1000L, "yyyyMMdd")));
            sleepDayInfo.setDaySleeps(0);
        }
        return sleepDayInfo;
    }


    /**
     * 获取睡眠数据
     *
     * @param dayinfos
     * @param dataTime
     * @return
     */
    public SleepDayInfo getSleepdayData(List<SleepInfo> dayinfos, int dataTime) {
        SleepDayInfo sleepDayInfo = null;
        // Unlike the range overload, this returns null for a null or empty list, does not touch
        // the database and is not synchronized. It sorts the caller's list in place and keeps that
        // same list in the result.
        if (dayinfos != null && dayinfos.size() > 0) {

            if (dayinfos.size() > 1) {

                Collections.sort(dayinfos, new Comparator<SleepInfo>() {
                    @Override
                    public int compare(SleepInfo o1, SleepInfo o2) {
                        if (o1.getTime() > o2.getTime())
                            return 1;
                        else if (o1.getTime() < o2.getTime())
                            return -1;
                        else
                            return 0;
                    }
                });
            }

            if (dayinfos != null && dayinfos.size() > 0) {
                int deepNum = 0;
                int awakeNum = 0;  //总唤醒时间
                int awake = 0;  //醒来次数
                int other = 0; //浅睡时间，其他

                int listsize = dayinfos.size();

                for (int i = 0; i < listsize; i++) {
                    // 如果是深睡眠
                    int sleepType =dayinfos.get(i).getSleepType();
                    if (sleepType == 1) {
                        deepNum = deepNum + 1;
                    } else if (sleepType == 2) {
                        other = other + 1;
                    }
                    // 与下一条记录之间的间隔，最后一条不判断
                    if (i < listsize - 1) {
                        int atime = dayinfos.get(i + 1).getTime()-dayinfos.get(i).getTime();  //当前唤醒时间
                        if (atime > MINUTER_SECONDES  && atime<=AWAKE_MAX_TIME * MINUTER_SECONDES ) {
                            awake = awake + 1;
                            awakeNum = awakeNum + atime/MINUTER_SECONDES -1;
                        }
                    }
                }

                int starttime = dayinfos.get(0).getTime();

                int getUpTime = dayinfos.get(dayinfos.size()-1).getTime();

                sleepDayInfo = new SleepDayInfo();
                sleepDayInfo.setLightDuration(other);
                sleepDayInfo.setAwakeDuration(awake);       // 指标 醒来次数
                sleepDayInfo.setAwakeTime(awakeNum);        // 指标 醒来时间
                sleepDayInfo.setDeepDuration(deepNum);      //指标  深睡眠
                sleepDayInfo.setFallAsleepTime(starttime);
                sleepDayInfo.setDaySleeps(deepNum+other);//总睡眠（深睡眠加浅睡眠）
                sleepDayInfo.setListInfos(dayinfos);
                sleepDayInfo.setGetUpTime(getUpTime);
                // The day label is stored as given instead of being derived from a time.
                sleepDayInfo.setTime(dataTime);
            }

        }
        return sleepDayInfo;
    }


    /**
     * 睡眠数据列表获取睡眠数据
     *
     * @param starttime
     * @param endTime
     * @return
     */
    public synchronized  List<SleepInfo> selectSleepday(int starttime, int endTime) {
        List<SleepInfo> sleeplist = null;
        db = helper.openDB();
        if (db == null){
            return null;
        }
        Cursor cursor = null;
        try {
            // The range excludes endTime, so two day ranges that share a boundary never both read
            // the same row.
            cursor = db.query(tableUtil.T_SLEEPINFO, null, tableUtil.TIME + " >= " + starttime+" and "+tableUtil.TIME+" < "+endTime, null, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {

                sleeplist = new ArrayList<SleepInfo>();
                while (cursor.moveToNext()) {
                    SleepInfo sinfo = new SleepInfo();

                    // Only type, time and upload state are read back; MAC and sleep value stay
                    // unset on the returned records.
                    sinfo.setSleepType(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_TYPE)));
                    sinfo.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                    sinfo.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);

                    sleeplist.add(sinfo);
                }

            } else {
                if (cursor != null) {
                    cursor.close();
                    helper.closeDB();
                }
                return null;
            }
        } catch (Exception e) {
            // After an exception, the rows read so far are returned, or null if the list had not
            // yet been created.
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        helper.closeDB();
        return sleeplist;
    }

    public void release() {
        // Clears the shared reference so the next getInstance call builds a new instance with the
        // Context given at that time.
        this.instance = null;
    }

}
