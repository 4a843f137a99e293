/*
 * Looks up the map record whose start time equals the start of the user's local day containing a
 * given time. The given seconds are turned into the user's date string and back into a day-start
 * timestamp. Rows whose stored start time equals that value exactly are then matched, and only the
 * first match is returned. Instance access follows the other tables: a lazily created shared
 * instance that release clears.
 */
package com.huawei.colorbands.db.abs;

import android.content.Context;
import android.database.Cursor;

import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.info.MapInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;

public class MapInfoDB extends AwBaseDB {
    private static final String TAG = MapInfoDB.class.getSimpleName();
    private static MapInfoDB instance;
    /**
     * Overwritten by every getInstance call, so it holds the most recent caller's Context, not
     * necessarily the one the instance was built with.
     */
    private static Context mContext;

    protected MapInfoDB(Context context) {
        super(context);
        table = tableUtil.T_MAPINFO;
    }

    public synchronized static MapInfoDB getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new MapInfoDB(context);
        }
        return instance;
    }

    /**
     * date is in seconds. Returns null if the database cannot be opened or no row starts exactly
     * at that day's start.
     */
    public MapInfo selectDayMapInfoList(long date) {
        synchronized (this) {
            // 换算出用户时区下当天零点的秒数
            String dateTodayZero = DateConvertUtils.convertUTCToUser(date * 1000, "yyyyMMdd");
            long todayStartStamp = DateConvertUtils.convertUserToUTCMill(dateTodayZero, "yyyyMMdd");

            long beginDate = todayStartStamp/1000;
            db = helper.openDB();
            if (db == null) {
                return null;
            }
            MapInfo mapInfo = null;
            // The match is exact equality against the int-cast day start, so only records whose
            // start time was stored as that midnight value are found. A record starting later in
            // the day does not match.
            Cursor cursor = db.query(table, null, tableUtil.MAP_STARTTIME + "="
                    + (int) beginDate, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                helper.closeDB();
                return null;
            }
            List<MapInfo> infos = new ArrayList<>();
            while (cursor.moveToNext()) {
                mapInfo = new MapInfo();
                mapInfo.setBtMAC(cursor.getString(cursor
                        .getColumnIndex(tableUtil.MAC)));
                mapInfo.setStartTime(cursor.getInt(cursor
                        .getColumnIndex(tableUtil.MAP_STARTTIME)));
                mapInfo.setEndTime(cursor.getInt(cursor
                        .getColumnIndex(tableUtil.MAP_ENDTIME)));
                mapInfo.setCalorie(cursor.getInt(cursor
                        .getColumnIndex(tableUtil.MAP_CALORIE)));
                mapInfo.setMileage(cursor.getFloat(cursor
                        .getColumnIndex(tableUtil.MAP_MILEAGE)));
                mapInfo.setSpeed(cursor.getFloat(cursor
                        .getColumnIndex(tableUtil.MAP_SPEED)));
                mapInfo.setLocAddr(cursor.getString(cursor
                        .getColumnIndex(tableUtil.MAP_LOCADDR)));
                // Here the upload flag is true when the stored value is 1.
                mapInfo.setIsisUpload(cursor.getInt(cursor
                        .getColumnIndex(tableUtil.UPLOAD_FLAG)) == 1);

                infos.add(mapInfo);
            }
            cursor.close();
            helper.closeDB();
            // All matches are collected, but only the first in cursor order is returned. The list
            // cannot be empty here because the count check above already returned for zero rows.
            return infos.get(0);
        }
    }

    @Override
    public void release() {
        instance = null;
    }
}
