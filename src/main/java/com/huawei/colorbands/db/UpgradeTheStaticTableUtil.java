package com.huawei.colorbands.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.abs.SleepDayDB;
import com.huawei.colorbands.db.abs.SleepInfoDB;
import com.huawei.colorbands.db.abs.SleepMonthDB;
import com.huawei.colorbands.db.abs.SportDayDB;
import com.huawei.colorbands.db.abs.SportInfoDB;
import com.huawei.colorbands.db.abs.SportMonthDB;
import com.huawei.colorbands.db.clipher.SQLMMUtil;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Upgrades run at start: moving the plain per-user database into the encrypted one, and rebuilding
 * the day and month tables from the stored records. Both run on the DB executor and report on the
 * main thread.
 */
public class UpgradeTheStaticTableUtil {

    private Context mContext;

    public UpgradeTheStaticTableUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Copies the tables of the plain database of the current user, if there is one, into the
     * encrypted database (SQLMMUtil.oldToNew).
     */
    public void dbMoveToMM(final DBListener<String> listener) {
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                SQLMMUtil.getInstance().oldToNew(mContext);
                return "dbMoveToMM";
            }

            @Override
            public void resultObj(String obj) {
                listener.restult(obj);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    /**
     * Recomputes every sport and sleep day from the per-minute records, then the months of those
     * days, the same way a sync does.
     */
    public void upgradeDayAndMonthDatas(final DBListener<String> listener) {
        new RequestMoudle<String>(new RequestInterface<String>() {
            @Override
            public String requstDbDoing() {
                return "sport:" + upgradeSport() + " sleep:" + upgradeSleep();
            }

            @Override
            public void resultObj(String obj) {
                listener.restult(obj);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    private long upgradeSport() {
        SportInfoDB infoDB = SportInfoDB.getInstance(mContext);
        List<SportInfo> infos = infoDB.selecetInfoList(0, Integer.MAX_VALUE, false);
        if (infos == null || infos.size() == 0) {
            return 0;
        }
        // Local midnight of each day that has records, in seconds.
        Set<Integer> days = new TreeSet<>();
        for (SportInfo info : infos) {
            String date = DateConvertUtils.convertUTCToUser(info.getTime() * 1000L, "yyyyMMdd");
            days.add((int) (DateConvertUtils.convertUserToUTCMill(date, "yyyyMMdd") / 1000));
        }
        List<SportDayInfo> dayInfos = new ArrayList<>();
        for (int day : days) {
            String date = DateConvertUtils.convertUTCToUser(day * 1000L, "yyyyMMdd");
            String next = DateConvertUtils.getNextOrPreDay(Integer.parseInt(date), 1);
            int nextDay = (int) (DateConvertUtils.convertUserToUTCMill(next, "yyyyMMdd") / 1000);
            SportDayInfo dayInfo = infoDB.getSportDayInfo(day, nextDay);
            if (dayInfo != null) {
                dayInfos.add(dayInfo);
            }
        }
        SportDayDB dayDB = SportDayDB.getInstance(mContext);
        Set<Integer> dayKeys = dayDB.udapterSportDay(dayInfos);
        List<SportMonthInfo> monthInfos = new ArrayList<>();
        Set<Integer> months = new TreeSet<>();
        for (int dayKey : dayKeys) {
            if (months.add(dayKey / 100)) {
                SportMonthInfo monthInfo = dayDB.selecetMonthSportDay(dayKey);
                if (monthInfo != null) {
                    monthInfos.add(monthInfo);
                }
            }
        }
        return SportMonthDB.getInstance(mContext).udapterMonth(monthInfos);
    }

    private long upgradeSleep() {
        SleepInfoDB infoDB = SleepInfoDB.getInstance(mContext);
        List<SleepInfo> infos = infoDB.selectSleepday(0, Integer.MAX_VALUE);
        if (infos == null || infos.size() == 0) {
            return 0;
        }
        // A night belongs to the day it ends on: the day runs from 20:00 the evening before to
        // 20:00, as a sync counts it (SleepAllDB).
        Set<String> dates = new TreeSet<>();
        for (SleepInfo info : infos) {
            dates.add(DateConvertUtils.convertUTCToUser(info.getTime() * 1000L + 4 * 60 * 60 * 1000, "yyyyMMdd"));
        }
        List<SleepDayInfo> dayInfos = new ArrayList<>();
        for (String date : dates) {
            int start = (int) (DateConvertUtils.convertUserToUTCMill(date, "yyyyMMdd") / 1000);
            String next = DateConvertUtils.getNextOrPreDay(Integer.parseInt(date), 1);
            int end = (int) (DateConvertUtils.convertUserToUTCMill(next, "yyyyMMdd") / 1000);
            dayInfos.add(infoDB.getSleepdayData(start - 4 * 60 * 60, end - 4 * 60 * 60));
        }
        SleepDayDB dayDB = SleepDayDB.getInstance(mContext);
        Set<Integer> dayKeys = dayDB.udapterDayInfoData(dayInfos, true);
        List<SleepMonthInfo> monthInfos = new ArrayList<>();
        Set<Integer> months = new TreeSet<>();
        for (int dayKey : dayKeys) {
            if (months.add(dayKey / 100)) {
                SleepMonthInfo monthInfo = dayDB.selecetSelcetMonth(dayKey);
                if (monthInfo != null) {
                    monthInfos.add(monthInfo);
                }
            }
        }
        return SleepMonthDB.getInsatance(mContext).udapterMonthData(monthInfos);
    }
}
