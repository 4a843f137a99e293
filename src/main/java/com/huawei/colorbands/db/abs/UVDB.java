/*
 * Keeps UV readings in the UV table, each with a time in seconds, a grade and an upload flag. It
 * also groups the current day's readings into per-day buckets. The public insertUVInfo,
 * quertUVDayInfo and quert each wrap a private worker in a RequestInterface, whose resultObj
 * passes the worker's result to the caller's DBListener, and hand it to a RequestMoudle with a
 * main-looper Handler. The workers and selectors share the inherited db field, opening it through
 * the helper and closing it before they return. getIntance returns the single instance until
 * release clears it.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.UVDayInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UVDB extends AwBaseDB {
    private String tag = "UVDB";
    /**
     * Singleton built on the first getIntance call and cleared by release; insertData refuses to
     * write while it is null.
     */
    static UVDB intance;

    protected UVDB(Context context) {
        super(context);
        this.table = tableUtil.TABLE_UVINFO;
    }

    public synchronized static UVDB getIntance(Context context) {
        if (intance == null) intance = new UVDB(context);

        return intance;

    }

    /**
     * Nothing is returned here; the -1 or 1 from insertData reaches the caller only through
     * listener.restult.
     */
    public synchronized void insertUVInfo(final UVInfo info, final DBListener<Long> listener) {
        RequestInterface<Long> request = new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                return insertData(info);
            }

            @Override
            public void resultObj(Long obj) {
                listener.restult(obj);
            }
        };
        RequestMoudle<Long> moudle = new RequestMoudle<>(request);
        moudle.handlerPosrt(new Handler(Looper.getMainLooper()));
    }


    /**
     * Returns -1 when the singleton has been released, info is null, the database cannot be
     * opened, or a step throws; otherwise 1. Rows with the same time are deleted before the
     * insert, so each second value keeps only its newest reading.
     */
    private synchronized long insertData(UVInfo info) {
        if (intance == null || info == null) return -1;
        db = helper.openDB();
        if (db == null) return -1;
        try {
            db.delete(table, tableUtil.TIME + " =? ", new String[]{"" + info.getTime()});
            ContentValues values = new ContentValues();
            values.put(tableUtil.TIME, info.getTime());
            values.put(tableUtil.UV_GRADE, info.getLevel());
            // Stored as 1 when uploaded and 0 otherwise, the same coding quert and the selectors
            // read back.
            values.put(tableUtil.UPLOAD_FLAG, info.isIsisUpload() ? 1 : 0);
            db.insert(table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            helper.closeDB();
        }
        return 1;
    }

    public synchronized void quertUVDayInfo(final DBListener<List<UVDayInfo>> dbListener) {
        RequestInterface<List<UVDayInfo>> request = new RequestInterface<List<UVDayInfo>>() {
            @Override
            public List<UVDayInfo> requstDbDoing() {
                return selectUVDayinfos();
            }

            @Override
            public void resultObj(List<UVDayInfo> obj) {
                dbListener.restult(obj);
            }
        };

        RequestMoudle<List<UVDayInfo>> moudle = new RequestMoudle<>(request);
        moudle.handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns null when no reading falls in today's window, since dayList is created only inside
     * the branch.
     */
    private synchronized List<UVDayInfo> selectUVDayinfos() {
        List<UVDayInfo> dayList = null;

        List<UVInfo> uvInfos = selectUVinfos();
        if (uvInfos != null && uvInfos.size() > 0) {
            Collections.sort(uvInfos, new Comparator<UVInfo>() {
                @Override
                public int compare(UVInfo o1, UVInfo o2) {
                    if (o1.getTime() > o2.getTime()) {
                        return 1;
                    } else if (o1.getTime() < o2.getTime()) {
                        return -1;
                    }
                    return 0;
                }
            });//排序

            // Start of the earliest reading's day in user time, in seconds; all bucket offsets are
            // measured from it.
            String firstData = DateConvertUtils.convertUTCToUser(uvInfos.get(0).getTime() * 1000L, "yyyyMMdd");
            int firstDateSec = (int) (DateConvertUtils.convertUserToUTCMill(firstData, "yyyyMMdd") / 1000L);
            int count = DateConvertUtils.countDay(firstDateSec * 1000l, System.currentTimeMillis());
            dayList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                dayList.add(new UVDayInfo());
            }
            for (int i = 0; i < uvInfos.size(); i++) {
                // Whole days since firstDateSec: a reading at firstDateSec + 3600 goes to bucket
                // 0, and one at firstDateSec + 90000 goes to bucket 1, because 90000 / 86400 = 1.
                int day = (uvInfos.get(i).getTime() - firstDateSec) / (60 * 60 * 24);
                UVDayInfo info = dayList.get(day);
                info.getListInfos().add(uvInfos.get(i));
                // Each bucket's time is the start of its day, firstDateSec + day × 86400, so
                // bucket 1 gets firstDateSec + 86400.
                info.setTime(day * 60 * 60 * 24 + firstDateSec);
            }
        }
        return dayList;
    }

    public synchronized void quert(final DBListener<UVInfo> dbListener) {
        RequestInterface<UVInfo> request = new RequestInterface<UVInfo>() {
            @Override
            public UVInfo requstDbDoing() {
                return  quert();
            }

            @Override
            public void resultObj(UVInfo obj) {
                dbListener.restult(obj);
            }
        };
        RequestMoudle<UVInfo> moudle = new RequestMoudle<>(request);
        moudle.handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Returns the first row in the table's query order, with no filter or sorting, or null when
     * the database cannot be opened or the table is empty. After an exception, the info filled so
     * far is still returned.
     */
    private UVInfo quert() {
        synchronized (this) {
            UVInfo info = new UVInfo();
            db = helper.openDB();
            if (db == null) return null;
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    // reads the first row only
                    if (cursor.moveToFirst()) {
                        info.setLevel(cursor.getInt(cursor.getColumnIndex(tableUtil.UV_GRADE)));
                        info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
                        info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return info;
        }

    }

    public List<UVInfo> selectUVinfos() {
        // Start of today in the user's time zone, in seconds, from formatting now as a day and
        // parsing it back; sumTime is one day later.
        long formTime = DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000;
        long sumTime = formTime + 60 * 60 * 24;
        List<UVInfo> list = new ArrayList<>();
        db = helper.openDB();
        if (db == null) return list;
        // Both bounds are inclusive, so a reading stamped exactly at the next midnight is still
        // returned.
        Cursor cursor = db.query(table, null, tableUtil.TIME + " >= " + formTime + " and " + tableUtil.TIME + " <=" + sumTime, null, null, null, null, null);
        if (cursor == null || cursor.getCount() < 0) {
            if (cursor != null) {
                cursor.close();
                helper.closeDB();
            }
            return list;
        }
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int time = cursor.getInt(cursor.getColumnIndex(tableUtil.TIME));
                // The same next-midnight bound is computed for each row, and rows stamped after it
                // are skipped.
                long currTime = (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000) + 60 * 60 * 24;
                if (currTime < time) {
                    continue;
                }
                UVInfo info = new UVInfo();
                info.setLevel(cursor.getInt(cursor.getColumnIndex(tableUtil.UV_GRADE)));
                info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
                info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        helper.closeDB();
        return list;
    }

    /**
     * Same read as selectUVinfos but over a caller-given range in seconds, inclusive at both ends.
     * Readings after the start of tomorrow are still dropped even when the range reaches beyond
     * it.
     */
    public List<UVInfo> selectInfo(int formTime, int sumTime) {
        synchronized (this) {
        List<UVInfo> list = new ArrayList<>();
        db = helper.openDB();
        if (db == null) return list;
        Cursor cursor = db.query(table, null, tableUtil.TIME + " >= " + formTime + " and " + tableUtil.TIME + " <=" + sumTime, null, null, null, null, null);
        if (cursor == null || cursor.getCount() < 0) {
            if (cursor != null) {
                cursor.close();

            }
            return list;
        }
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                int time = cursor.getInt(cursor.getColumnIndex(tableUtil.TIME));
                long currTime = (DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd") / 1000) + 60 * 60 * 24;
                if (currTime < time) {
                    continue;
                }

                UVInfo info = new UVInfo();
                info.setLevel(cursor.getInt(cursor.getColumnIndex(tableUtil.UV_GRADE)));
                info.setIsisUpload(cursor.getInt(cursor.getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);
                info.setTime(cursor.getInt(cursor.getColumnIndex(tableUtil.TIME)));
                list.add(info);
            }
            if (cursor != null) {
                cursor.close();
            }

        }
        helper.closeDB();
        return list;
        }
    }

    @Override
    public void release() {
        // Clearing the singleton also makes any later insertData call on this object return -1.
        intance = null;
    }

}
