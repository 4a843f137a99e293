/*
 * Stores one row per day of sport totals keyed by a yyyyMMdd integer, and reads them back either
 * as whole rows or as a month summary. udapterSportDay replaces each given day's row inside one
 * transaction, joining the per-slot step and kcal arrays into comma-separated text.
 * getSportDayData splits that text back into int arrays when selectSportDayData reads rows.
 * selecetMonthSportDay places each day of one month in a slot of per-day arrays and averages over
 * the days found. One shared instance comes from getInstance, and each method opens the inherited
 * db through helper and closes it before returning, holding the instance's lock because db is a
 * shared field.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SportDayDB extends AwSingleDB<SportDayInfo> {
    /**
     * Shared instance handed out by getInstance; release clears it so that the next call builds a
     * new one.
     */
    private static SportDayDB instance;
    private static final String TAG = "SportDayDB";

    protected SportDayDB(Context context) {
        super(context);
        // Every query and write in this class goes to the daily table, through the inherited table
        // field.
        this.table = tableUtil.T_SPORT_DAY;
    }

    /**
     * Synchronized on the class so two first callers cannot each build an instance; once it
     * exists, the context passed on later calls is not used.
     */
    public static synchronized SportDayDB getInstance(Context mContext) {
        if (instance == null) {
            instance = new SportDayDB(mContext);
        }
        return instance;
    }

    /**
     * Returns the set of yyyyMMdd days written. It gives an empty set for a null list or when the
     * database cannot be opened, and null if any step throws; in that last case the transaction
     * ends without being marked successful, so none of the rows are kept. Null entries are
     * skipped.
     */
    public synchronized Set<Integer> udapterSportDay(List<SportDayInfo> entityList) {
        Set<Integer> timeSet = new HashSet<>();
        if (entityList == null) {
            return timeSet;
        }
        db = helper.openDB();
        if(db == null){
            return timeSet;
        }
        try {
            db.beginTransaction();
            for(SportDayInfo entity : entityList){
                if(entity == null){
                    continue;
                }
                int time = entity.getTime();
                if(!timeSet.contains(time)) {
                    timeSet.add(time);
                }
                // Deleting the day's existing row before the insert makes this a replace:
                // afterwards there is one row per day even if the list holds the same day twice,
                // and the later entry wins.
                db.delete(table,tableUtil.SPORT_DAY_TIME + "=?",new String[]{entity.getTime() +""});
                ContentValues values = new ContentValues();
                values.put(tableUtil.MAC, entity.getBtMAC());
                values.put(tableUtil.SPORT_DAY_TIME, entity.getTime());
                values.put(tableUtil.SPORT_DAY_DAYSTEPS_STEP, entity.getDaySteps_Step());
                values.put(tableUtil.SPORT_DAY_STEP_KCAL, entity.getStep_kCal());
                values.put(tableUtil.SPORT_DAY_STEP_DISTANCE, entity.getStep_distance());
                values.put(tableUtil.SPORT_DAY_STEP_DURATION, entity.getStep_duration());
                values.put(tableUtil.SPORT_DAY_DAYSTEPS_RUN, entity.getDaySteps_run());
                values.put(tableUtil.SPORT_DAY_RUN_KCAL, entity.getRun_kCal());
                values.put(tableUtil.SPORT_DAY_RUN_DISTANCE, entity.getRun_distance());
                values.put(tableUtil.SPORT_DAY_RUN_DURATION, entity.getRun_duration());
                values.put(tableUtil.SPORT_DAY_BIKE_KCAL, entity.getBike_kCal());
                values.put(tableUtil.SPORT_DAY_BIKE_DURATION, entity.getBike_duration());
                values.put(tableUtil.SPORT_DAY_BIKE_DISTANCE, entity.getBike_distance());
                values.put(tableUtil.SPORT_DAY_DAY_STEPS,entity.getDay_steps());
                values.put(tableUtil.SPORT_DAY_DAY_METERS,entity.getDay_meters());
                values.put(tableUtil.SPORT_DAY_DAY_KCALORIES,entity.getDay_kCalories());
                StringBuilder builder = new StringBuilder();
                StringBuilder builderKcal = new StringBuilder();
                // The kcal list is read at the same positions as the step list, so it must be at
                // least as long. For example, steps {5,0,12} are stored as "5,0,12", with no
                // trailing comma.
                int length = entity.getStepList().length;
                for (int i = 0; i < length; i++) {
                    builder.append(entity.getStepList()[i]);
                    builderKcal.append(entity.getkCalList()[i]);
                    if (i != length - 1) {
                        builder.append(",");
                        builderKcal.append(",");
                    }
                }
                String listString = builder.toString();
                values.put(tableUtil.SPORT_DAY_DAY_STEPLIST, listString);
                String listKcalString = builderKcal.toString();
                values.put(tableUtil.SPORT_DAY_DAY_KCALLIST, listKcalString);
                // Stored as 1 for uploaded and 0 otherwise; getSportDayData reads it back with the
                // same meaning.
                values.put(tableUtil.UPLOAD_FLAG, entity.isIsisUpload()?1:0);
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally {
            db.endTransaction();
            helper.closeDB();
        }
        return timeSet;
    }

    /**
     * time is a yyyyMMdd integer, and any day of the month selects the whole month. Returns null
     * when the database cannot be opened, no rows fall in the month, the day span is not 28 to 31,
     * or a read throws.
     */
    public SportMonthInfo selecetMonthSportDay(int time){
        synchronized (this){
            Set<Integer> timeSet = new HashSet<>();
            // Integer arithmetic moves to the first of the month: 20160517 / 100 = 201605, and
            // 201605 * 100 + 1 gives 20160501.
            int startTime = time/100 * 100 + 1;
            int baseTime = (int)(DateConvertUtils.convertUserToUTCMill(startTime + "","yyyyMMdd")/1000);
            int endTime = DateConvertUtils.getNextMonth(startTime,1);
            int endBaseTime = (int)(DateConvertUtils.convertUserToUTCMill(endTime + "","yyyyMMdd")/1000);
            // Whole days between the two local midnights, rounded so that a daylight-saving hour
            // does not drop a day. If endTime is the first of the next month, May gives 31.
            int between = Math.round((endBaseTime - baseTime)/(24 * 60 * 60f));
            // A span outside 28 to 31 days returns null before the database is opened.
            if(between != 28 && between != 29 && between != 30 && between != 31){
                return null;
            }
            int sumTotalSteps = 0;
            int sumTotalKcal = 0;
            int sumWalkSteps = 0;
            int sumWalkKcal = 0;
            int sumRunSteps = 0;
            int sumRunKcal = 0;

            int[] totalStepList = new int[between];
            int[] totalKcalList = new int[between];
            int[] walkStepList = new int[between];
            int[] walkKcalList = new int[between];
            int[] runStepList = new int[between];
            int[] runKcalList = new int[between];
            int[] cylingTimeList = new int[between];
            SportMonthInfo info = null;
            Cursor cursor = null;
            db = helper.openDB();
            if(db == null){
                return null;
            }
            try {
                // The yyyyMMdd values compare as plain integers, so the half-open range
                // [startTime, endTime) holds exactly the dates of that month when endTime is the
                // first day of the next one.
                cursor = db.query(table, null, tableUtil.SPORT_DAY_TIME + " >= " + startTime + " and " + tableUtil.SPORT_DAY_TIME + " < " + endTime, null, null, null, null, null);
                if(cursor == null || cursor.getCount() <= 0){
                    if(cursor != null){
                        cursor.close();
                    }
                    helper.closeDB();
                    return null;
                }
                while(cursor.moveToNext()) {
                    int timeTemp = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_TIME));
                    // Only the first row seen for a date is used, and later rows with the same
                    // date are ignored. The date is added to timeSet before the slot check, so it
                    // counts toward dayCount even if its slot is skipped.
                    if(!timeSet.contains(timeTemp)) {
                        timeSet.add(timeTemp);
                        int currTime = (int) (DateConvertUtils.convertUserToUTCMill(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_TIME)) + "", "yyyyMMdd")/1000);

                        // Zero-based day slot within the month. For example, 20160503 gives (3rd
                        // midnight − 1st midnight) / 86400 = 2, rounded past a daylight-saving
                        // hour. Rows that fall past the last slot are skipped.
                        int index = Math.round((currTime - baseTime)/86400f);
                        if(index > between - 1){
                            continue;
                        }
                        totalStepList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPS));
                        totalKcalList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALORIES));
                        walkStepList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_STEP));
                        walkKcalList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_STEP_KCAL));
                        runStepList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_RUN));
                        runKcalList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_RUN_KCAL));
                        // Cycling time is kept per day but is neither summed nor averaged.
                        cylingTimeList[index] = cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DURATION));

                        sumTotalSteps += totalStepList[index];
                        sumTotalKcal += totalKcalList[index];
                        sumWalkSteps += walkStepList[index];
                        sumWalkKcal += walkKcalList[index];
                        sumRunSteps += runStepList[index];
                        sumRunKcal += runKcalList[index];
                    }
                }
                cursor.close();
                helper.closeDB();
            } catch (Exception e) {
                e.printStackTrace();
                if(cursor != null){
                    cursor.close();
                }
                helper.closeDB();
                return null;
            }
            // Averages divide by the number of distinct days that had rows, not by the length of
            // the month, using integer division: three days totalling 10000 steps give 3333.
            int dayCount = timeSet.size();
            if(dayCount == 0 || dayCount >= 32){
                return null;
            }
            info = new SportMonthInfo();
            info.setAveRunKCalory(sumRunKcal/dayCount);
            info.setAveRunSteps(sumRunSteps/dayCount);
            info.setAveTotalKCalory(sumTotalKcal/dayCount);
            info.setAveTotalSteps(sumTotalSteps/dayCount);
            info.setAveWalkKCalory(sumWalkKcal/dayCount);
            info.setAveWalkSteps(sumWalkSteps/dayCount);
            info.setBtMAC("");
            info.setCylingTimeList(cylingTimeList);
            // Both month fields receive the yyyyMM value, for example 201605 for 20160517, and the
            // MAC is set to an empty string.
            info.setMonthTime(time/100);
            info.setRunKcalList(runKcalList);
            info.setRunStepList(runStepList);
            info.setTime(time/100);
            info.setTotalKcalList(totalKcalList);
            info.setTotalStepList(totalStepList);
            info.setWalkKcalList(walkKcalList);
            info.setWalkStepList(walkStepList);
            return info;
        }
    }

    /**
     * Reads every daily row dated on or before today's local date, compared as yyyyMMdd integers.
     * Returns null if the database cannot be opened, the query throws, or no rows match. A read
     * error part way through returns the rows built so far.
     */
    public List<SportDayInfo> selectSportDayData(){
        synchronized (this){
            String time = com.zenvaza.basecomm.util.DateConvertUtils.convertUTCToUser(System.currentTimeMillis(),"yyyyMMdd");
            Cursor cursor = null;
            db = helper.openDB();
            if(db == null){
                return null;
            }
            try{
                cursor = db.query(table,null,tableUtil.SPORT_DAY_TIME + "<= " + time,null,null,null,null,null);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(cursor == null ||cursor.getCount() <= 0){
                if(cursor != null){
                    cursor.close();
                }
                helper.closeDB();
                return null;
            }
            List<SportDayInfo> entityList = new ArrayList<>();
            SportDayInfo entity = null;
            try{
                while(cursor.moveToNext()){
                    entity = getSportDayData(cursor);
                    if(entity != null){
                        entityList.add(entity);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor != null){
                    cursor.close();
                }
                helper.closeDB();
            }
            return entityList;
        }
    }

    /**
     * Rebuilds one SportDayInfo from the cursor's current row. The step and kcal texts are split
     * on commas and parsed to ints over the step list's length, so the two lists must have equal
     * counts. A null or non-numeric text throws to the caller, which stops reading at that row.
     */
    private SportDayInfo getSportDayData(Cursor cursor){
        synchronized (this){
            SportDayInfo info = new SportDayInfo();
            info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_TIME)));
            info.setDaySteps_Step(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_STEP)));
            info.setStep_kCal(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_STEP_KCAL)));
            info.setStep_distance(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_STEP_DISTANCE)));
            info.setStep_duration(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_STEP_DURATION)));
            info.setDaySteps_run(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAYSTEPS_RUN)));
            info.setRun_kCal(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_RUN_KCAL)));
            info.setRun_distance(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_RUN_DISTANCE)));
            info.setRun_duration(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_RUN_DURATION)));
            info.setBike_kCal(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_BIKE_KCAL)));
            info.setBike_distance(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DISTANCE)));
            info.setBike_duration(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_BIKE_DURATION)));
            info.setDay_kCalories(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALORIES)));
            info.setDay_meters(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_METERS)));
            info.setDay_steps(cursor.getInt(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPS)));

            String listKcal = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_KCALLIST));
            String listStep = cursor.getString(cursor.getColumnIndex(tableUtil.SPORT_DAY_DAY_STEPLIST));
            String[] liststr = listStep.split(",");
            String[] listStrKcal = listKcal.split(",");
            int[] list = new int[liststr.length];
            int[] listKcalInts = new int[listStrKcal.length];
            for (int i = 0; i < liststr.length; i++) {
                list[i] = Integer.valueOf(liststr[i]);
                listKcalInts[i] = Integer.valueOf(listStrKcal[i]);
            }
            info.setkCalList(listKcalInts);
            info.setStepList(list);
            info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
            return info;
        }
    }

    /**
     * Only drops the shared reference. It does not close the database, and code still holding the
     * old instance can keep using it.
     */
    public void release() {
        instance = null;
    }
}
