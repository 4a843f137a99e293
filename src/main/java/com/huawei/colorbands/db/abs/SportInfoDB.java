/*
 * Stores sport records keyed by a UTC time in seconds, each with a type, steps, meters and kcal,
 * and builds a day summary from them. insertSportData replaces records by time inside one
 * transaction and reports which local days were touched. getSportDayInfo reads one day's records
 * through selecetInfoList, which queries a time range and hands the cursor to modeSecletSport.
 * That method turns each row into a SportInfo via getSportDate, then closes both the cursor and
 * the database. The summary fills per-minute step and kcal arrays and adds up walk, run and
 * cycling totals, in the shape that SportDayDB stores per day.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SportInfoDB extends AwSingleDB<SportInfo> {
    private static final String tag = "SportDB";
    /**
     * Shared instance from getInstance; it is public, so it can also be read or cleared from
     * outside.
     */
    public static SportInfoDB instance;

    protected SportInfoDB(Context context) {
        super(context);
        // All queries and writes here use the sport record table, through the inherited table
        // field.
        table = tableUtil.T_SPORTINFO;
    }

    public static synchronized SportInfoDB getInstance(Context mContext) {
        if (instance == null) {
            instance = new SportInfoDB(mContext);
        }
        return instance;
    }

    /**
     * 自动组合所有信息 ，保存到数据库
     *
     */
    public synchronized Set<Long> insertSportData(List<SportInfo> entityList, boolean isUpLoad) {
        // Gives null for a null list or an unavailable database. If an exception occurs part way
        // through, nothing is kept and the set is empty. Each entry is the UTC second of a local
        // midnight.
        if (entityList == null) {
            return null;
        }
        db = helper.openDB();
        if(db == null){
            return null;
        }
        Set<Long> timeSet = null;
        try {
            db.beginTransaction();
            timeSet = new HashSet<>();
            for (SportInfo entity : entityList) {
                if (entity == null) continue;
                // Keeps a record only if it has at most 30 steps or a nonzero kcal value: 30 steps
                // with 0 kcal is stored, while 31 steps with 0 kcal is dropped.
                if (entity.getSteps() <= 30 || entity.getkCalories() != 0) {
                    String date=DateConvertUtils.convertUTCToUser((long)entity.getTime()*1000,"yyyyMMdd");
                    // Round-trips through the local date string to get the record's local midnight
                    // as UTC seconds, so all records of one local day map to one set entry.
                    long dayStart = DateConvertUtils.convertUserToUTCMill(date,"yyyyMMdd")/1000;
                    if(!timeSet.contains(dayStart)) {
                        timeSet.add(dayStart);
                    }
                    // Removing any row with the same time first makes the insert a replace, so
                    // each time has at most one row.
                    db.execSQL("delete from " + table + " where " + tableUtil.TIME + " = " + entity.getTime());
                    ContentValues values = new ContentValues();
                    values.put(tableUtil.MAC, entity.getBtMAC());
                    values.put(tableUtil.TIME, entity.getTime());
                    values.put(tableUtil.SPORT_TYPE, entity.getSportType());
                    values.put(tableUtil.SPORT_STEPS, entity.getSteps());
                    values.put(tableUtil.SPORT_METERS, entity.getMeters());
                    values.put(tableUtil.SPORT_KCALORIES, entity.getkCalories());
                    // Written as 0 when isUpLoad is true and 1 otherwise; getSportDate treats 0 as
                    // uploaded, so the two agree.
                    values.put(tableUtil.UPLOAD_FLAG, isUpLoad ? 0 : 1);
                    db.insert(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        } finally {
            db.endTransaction();
            helper.closeDB();
        }
        return timeSet;
    }

    /**
     * 获取到表中的数据
     */
    private synchronized SportInfo getSportDate(Cursor cursor, int sportType) {
        SportInfo info = new SportInfo();
        try {
            info.setSportType(sportType);
            info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
            info.setSteps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_STEPS)));
            info.setMeters(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_METERS)));
            info.setkCalories(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_KCALORIES)));
            info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Every row is added whatever its type, since each branch makes the same call. The cursor and
     * database are closed in finally, and an exception stops the loop and returns the records read
     * so far.
     */
    private synchronized List<SportInfo> modeSecletSport(Cursor cursor) {
        List<SportInfo> infos = null;
        try {
            infos = new ArrayList<>();
            while (cursor.moveToNext()) {
                int sportType = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_TYPE));
                if (sportType == 1) {
                    infos.add(getSportDate(cursor, sportType));
                } else if (sportType == 2) {
                    infos.add(getSportDate(cursor, sportType));
                } else if (sportType == 3) {
                    infos.add(getSportDate(cursor, sportType));
                } else {
                    infos.add(getSportDate(cursor, sportType));
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            helper.closeDB();
        }
        return infos;
    }

    /**
     * Returns records with startTime <= time < endTime, both in epoch seconds. Returns null when
     * the database cannot be opened or the query throws.
     */
    public List<SportInfo> selecetInfoList(int startTime,int endTime,boolean isDay){
        synchronized (this){
            db = helper.openDB();
            if(db == null){
                return null;
            }
            Cursor cursor = null;
            try{
                cursor = db.query(table,null,tableUtil.TIME + " >= " + startTime + " and " + tableUtil.TIME + " < " + endTime,null,null,null,null,null);
            }catch (Exception e){
            }
            if(cursor == null || cursor.getCount() < 0){
                if(cursor != null){
                    cursor.close();
                }
                helper.closeDB();
                return null;
            }
            // modeSecletSport closes the cursor and the database
            List<SportInfo> infoList = modeSecletSport(cursor);
            String[] date = {"20160522"};
            long uploadTime = 0;
            if(isDay){
                for(String data : date){
                    uploadTime = (int)(DateConvertUtils.convertUserToUTCMill(data,"yyyyMMdd")/1000);
                    if(uploadTime == startTime){
                        for(int i = 0; infoList != null && i < infoList.size(); i++){
                        }
                    }
                }
            }
            return infoList;
        }
    }

    //****************日详情***************
    //用于生成日详情**每天***
    public SportDayInfo getSportDayInfo(int time, int endTime) {
        synchronized (this){
            // time must be the start of a day in epoch seconds, and records must lie in [time,
            // endTime). Each record fills a slot in the per-minute arrays below, 1440 long on a
            // 24-hour day.
            List<SportInfo> infoList = selecetInfoList(time,endTime,false);
            SportDayInfo info = null;
            int daySteps_step = 0; // 步行的总步数
            int step_kCal = 0; // 步行的总kcal
            int step_distance = 0; // 步行的总距离
            int step_duration = 0; // 步行的总时间
            int daySteps_run = 0; // 跑步的总步数;
            int run_kCal = 0; // 跑步的总kcal
            int run_distance = 0; // 跑步的总距离
            int run_duration = 0; // 跑步的总时间
            int bike_kCal = 0; // 骑行的总kcal
            int bike_distance = 0; // 骑行的总距离
            int bike_duration = 0; // 骑行的总时间
            int dayMinutes = (endTime - time) / 60;
            int[] stepList = new int[dayMinutes];
            int[] kCalList = new int[dayMinutes];
            if (infoList != null && infoList.size() > 0) {
                info = new SportDayInfo();
                for (int i = 0; i < infoList.size(); i++) {
                    int type = infoList.get(i).getSportType();
                    //得到每分钟的天步和千卡数
                    int index = (infoList.get(i).getTime() - time) / 60;
                    stepList[index] = infoList.get(i).getSteps();
                    kCalList[index] = infoList.get(i).getkCalories();
                    // Durations count records, one per matching row. Type 3 adds no steps, and
                    // records of any other type fill the minute arrays without changing any total.
                    if (type == 1) {
                        daySteps_step += infoList.get(i).getSteps();
                        step_kCal += infoList.get(i).getkCalories();
                        step_duration++;
                        step_distance += infoList.get(i).getMeters();
                    } else if (type == 2) {
                        daySteps_run += infoList.get(i).getSteps();
                        run_kCal += infoList.get(i).getkCalories();
                        run_duration++;
                        run_distance += infoList.get(i).getMeters();
                    } else if (type == 3) {
                        bike_kCal += infoList.get(i).getkCalories();
                        bike_duration++;
                        bike_distance += infoList.get(i).getMeters();
                    }
                }
                info.setStep_kCal(step_kCal);
                info.setDaySteps_Step(daySteps_step);
                info.setStep_distance(step_distance);
                info.setStep_duration(step_duration);
                info.setDaySteps_run(daySteps_run);
                info.setRun_kCal(run_kCal);
                info.setRun_distance(run_distance);
                info.setRun_duration(run_duration);
                info.setBike_distance(bike_distance);
                info.setBike_duration(bike_duration);
                info.setBike_kCal(bike_kCal);
                // Day totals add the three types, but day steps leave out cycling: 4000 walk steps
                // and 1500 run steps give 5500.
                info.setDay_kCalories(step_kCal + run_kCal + bike_kCal);
                info.setDay_meters(step_distance + run_distance + bike_distance);
                info.setDay_steps(daySteps_step + daySteps_run);
                info.setStepList(stepList);
                info.setkCalList(kCalList);
                // The day is stored as its local yyyyMMdd date, for example 20160503, the same key
                // SportDayDB uses. The result stays null when the range held no records.
                String timeString = DateConvertUtils.convertUTCToUser(((long) time) * 1000, "yyyyMMdd");
                info.setTime(Integer.valueOf(timeString));
                info.setIsisUpload(false);
            }
            return info;
        }
    }

    /**
     * Clears the shared reference only, so the next getInstance call builds a new object.
     */
    public void release() {
        instance = null;
    }
}
