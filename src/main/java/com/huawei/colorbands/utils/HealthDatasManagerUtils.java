package com.huawei.colorbands.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.CheckAllDataDB;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.BaseInfo;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.zenvaza.baseadpter.entity.UVInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the day, month, time-line and UV lists from the DB and keeps the last ones read, for the
 * screens that show them. The callback runs on the main thread.
 * One load runs at a time: asks that come during a load wait for the next one.
 */
public class HealthDatasManagerUtils {
    private static HealthDatasManagerUtils instance;

    private List<SportDayInfo> sportDayInfoList;
    private List<SleepDayInfo> sleepDayInfoList;
    private List<CheckAllInfo> timeLineInfos;
    private List<UVDayInfo> uvDayInfoList;
    private List<SportMonthInfo> sportMonthInfos;
    private List<SleepMonthInfo> sleepMonthInfos;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean querying = false;
    private List<ISleepSportDatasCallBack> waiting = new ArrayList<>();

    public interface ISleepSportDatasCallBack {
        void onDatasQuerySuccesful(List<SportDayInfo> datasSport, List<SleepDayInfo> datasSleep,
                                   List<CheckAllInfo> datasAllCheck, List<UVDayInfo> datasAllUV);
    }

    public static synchronized HealthDatasManagerUtils getInstance() {
        if (instance == null) {
            instance = new HealthDatasManagerUtils();
        }
        return instance;
    }

    /**
     * Reads sport days, sport months, sleep days, sleep months, today's time line and UV days one
     * after another, stores them with the days in date order, and hands the day lists to the
     * callback.
     */
    public void queryDatasFromDB(Context context, ISleepSportDatasCallBack callBack) {
        waiting.add(callBack);
        if (querying) {
            return;
        }
        querying = true;
        final Context appContext = context.getApplicationContext();
        final List<ISleepSportDatasCallBack> callBacks = waiting;
        waiting = new ArrayList<>();
        SportAllDB.getInstance(appContext).selectSportDayData(new DBListener<List<SportDayInfo>>() {
            @Override
            public void restult(List<SportDayInfo> sportDays) {
                sportDayInfoList = byDate(sportDays);
                SportAllDB.getInstance(appContext).selectSportMonthList(new DBListener<List<SportMonthInfo>>() {
                    @Override
                    public void restult(List<SportMonthInfo> sportMonths) {
                        sportMonthInfos = sportMonths;
                        SleepAllDB.getInstance(appContext).selectDayList(new DBListener<List<SleepDayInfo>>() {
                            @Override
                            public void restult(List<SleepDayInfo> sleepDays) {
                                sleepDayInfoList = byDate(sleepDays);
                                SleepAllDB.getInstance(appContext).selectMonthList(new DBListener<List<SleepMonthInfo>>() {
                                    @Override
                                    public void restult(List<SleepMonthInfo> sleepMonths) {
                                        sleepMonthInfos = sleepMonths;
                                        CheckAllDataDB.getInstance(appContext).selectTimeLineInfo(new DBListener<List<CheckAllInfo>>() {
                                            @Override
                                            public void restult(List<CheckAllInfo> timeLine) {
                                                timeLineInfos = timeLine;
                                                UVDB.getIntance(appContext).quertUVDayInfo(new DBListener<List<UVDayInfo>>() {
                                                    @Override
                                                    public void restult(List<UVDayInfo> uvDays) {
                                                        uvDayInfoList = uvDays;
                                                        mainHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                deliver(appContext, callBacks);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The DB gives the days in the order they were written; the screens take the last as today.
     */
    private static <T extends BaseInfo> List<T> byDate(List<T> days) {
        if (days != null) {
            Collections.sort(days, new Comparator<BaseInfo>() {
                @Override
                public int compare(BaseInfo a, BaseInfo b) {
                    return Integer.compare(a.getTime(), b.getTime());
                }
            });
        }
        return days;
    }

    private void deliver(Context appContext, List<ISleepSportDatasCallBack> callBacks) {
        querying = false;
        for (ISleepSportDatasCallBack c : callBacks) {
            c.onDatasQuerySuccesful(sportDayInfoList, sleepDayInfoList, timeLineInfos, uvDayInfoList);
        }
        if (!waiting.isEmpty()) {
            queryDatasFromDB(appContext, waiting.remove(0));
        }
    }

    public List<SportDayInfo> getSportDayInfoList() {
        return sportDayInfoList;
    }

    public List<SleepDayInfo> getSleepDayInfoList() {
        return sleepDayInfoList;
    }

    public List<CheckAllInfo> getTimeLineInfos() {
        return timeLineInfos;
    }

    public List<UVDayInfo> getUVDayInfoList() {
        return uvDayInfoList;
    }

    /**
     * Every UV reading of the loaded days, in day order.
     */
    public List<UVInfo> getUVListInfos() {
        List<UVInfo> list = new ArrayList<>();
        if (uvDayInfoList != null) {
            for (UVDayInfo day : uvDayInfoList) {
                list.addAll(day.getListInfos());
            }
        }
        return list;
    }

    public List<SportMonthInfo> getSportDatasMonthInfos() {
        return sportMonthInfos;
    }

    public List<SleepMonthInfo> getSleepDatasMonthInfos() {
        return sleepMonthInfos;
    }

    /**
     * True when a sleep run from startTime to endTime (seconds) lies in the midday window, hours
     * 12 and 13 of the local clock, the window CommonUtil.checkNoonSleep also uses: such a short
     * run is a nap and is kept.
     */
    public boolean isMoonSleep(int startTime, int endTime) {
        int startHour = Integer.parseInt(DateConvertUtils.convertUTCToUser(startTime * 1000L, "HH"));
        int endHour = Integer.parseInt(DateConvertUtils.convertUTCToUser(endTime * 1000L, "HH"));
        return startHour > 11 && startHour < 14 && endHour > 11 && endHour < 14;
    }
}
