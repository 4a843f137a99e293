/*
 * Keeps one row per month of sleep data in a sqlcipher table, holding the daily values as a
 * serialized int array next to the monthly average. One lazily created instance serves callers.
 * udapterMonthData replaces month rows inside one transaction, and selectAllMonthList reads back
 * the rows up to the current month.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.db.AwSingleDB;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.utils.SerializeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SleepMonthDB extends AwSingleDB<SleepMonthInfo> {

    private static SleepMonthDB instance;
    private static final String TAG = "SleepMonthDB";

    protected SleepMonthDB(Context context) {
        super(context);
        table = tableUtil.T_SLEEP_MONTH;
    }

    /**
     * Lazily creates the single instance; the first Context is kept until release() clears it.
     */
    public synchronized static SleepMonthDB getInsatance(Context context) {
        if (instance == null) {
            instance = new SleepMonthDB(context);
        }
        return instance;
    }

    /**
     * 保存月睡眠数据，成功返回1，失败返回-1
     */
    public synchronized long udapterMonthData(List<SleepMonthInfo> sleepMonthInfos){
        if (sleepMonthInfos == null){
            return -1;
        }
        db = helper.openDB();
        if (db  == null){
            return -1;
        }
        try {
            db.beginTransaction();
            for (SleepMonthInfo sleepMonthInfo:sleepMonthInfos){
                //删除以前的数据
                db.delete(table,tableUtil.TIME+" =?",new String[]{" "+sleepMonthInfo.getTime()});

                if (sleepMonthInfo.getSleepTime() == null){
                    continue;
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(tableUtil.MAC,sleepMonthInfo.getBtMAC());
                contentValues.put(tableUtil.TIME,sleepMonthInfo.getTime());
                // The int array is stored as a blob through SerializeUtil; selectAllMonthList
                // casts it back to int[].
                byte[] sleedtimes = SerializeUtil.serializeObject(sleepMonthInfo.getSleepTime());

                contentValues.put(tableUtil.SLEEP_MONTH_DAY_SLEEP,sleedtimes);
                contentValues.put(tableUtil.SLEEP_MONTH_AVE,sleepMonthInfo.getAveSleepTime());
                // 0 marks the month as already uploaded and 1 as pending, the same inverted flag
                // as the sleep table.
                contentValues.put(tableUtil.UPLOAD_FLAG,sleepMonthInfo.isIsisUpload()?0:1);

                db.insert(table,null,contentValues);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            helper.closeDB();
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            helper.closeDB();
            return -1;
        }
    }


    /**
     * 获取当前月份及以前的月睡眠数据
     *
     * @return
     */
    public synchronized  List<SleepMonthInfo> selectAllMonthList() {
        // Current month in the user's zone as yyyyMM; the query compares TIME with it as a
        // six-digit number.
        String month= DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMM");
        db = helper.openDB();
        if (db == null){
            return null;
        }
        Cursor cursor = null;

        try {
            // A failing query is treated like an empty result. Both return null rather than an
            // empty list.
            cursor = db.query(table, null, tableUtil.TIME + "<= " + month, null, null, null, null, null);
        } catch (Exception e){
            cursor = null;
        }


        if (cursor != null && cursor.getCount() > 0) {

            List<SleepMonthInfo> sleelMonthData = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    SleepMonthInfo monthInfo = new SleepMonthInfo();
                    monthInfo.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                    monthInfo.setAveSleepTime(cursor.getInt(cursor.getColumnIndex(tableUtil.SLEEP_MONTH_AVE)));
                    monthInfo.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 0?true:false);
                    byte[] data = cursor.getBlob(cursor.getColumnIndex(tableUtil.SLEEP_MONTH_DAY_SLEEP));

                    // A null blob gives a null daily array. A failed deserialization of any row
                    // drops the whole list and returns null.
                    monthInfo.setSleepTime(data != null ? (int[])SerializeUtil.deserializeObject(data) : null);

                    sleelMonthData.add(monthInfo);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                helper.closeDB();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                helper.closeDB();
                return null;
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }
            helper.closeDB();
            return  sleelMonthData;
        } else {
            if (cursor != null){
                cursor.close();
            }
            return null;
        }
    }

    public void release(){
        // Clears the shared reference so the next getInsatance call builds a new instance.
        this.instance = null;
    }
}
