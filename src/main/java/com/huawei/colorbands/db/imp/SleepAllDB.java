/*
 * Front end for the sleep tables. Callers pass a DBListener, the work runs on the executor from
 * MyScheduledExecutorService, and the result returns as a Message to the Handler, which calls the
 * listener stored for that message kind. Inserting sleep records also rolls the data up:
 * SleepInfoDB stores the raw records and reports the affected times, a day summary is recomputed
 * for each time and written through SleepDayDB, and the affected months are then recomputed and
 * written through SleepMonthDB. One listener is kept per kind, so a second call of the same kind
 * before the first answer arrives replaces it, and both answers reach the newer listener.
 */
package com.huawei.colorbands.db.imp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.MyScheduledExecutorService;
import com.huawei.colorbands.db.abs.SleepDayDB;
import com.huawei.colorbands.db.abs.SleepInfoDB;
import com.huawei.colorbands.db.abs.SleepMonthDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.utils.DateConvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * new Select Sleep Info DB
 * 是对外提供的接口   实际操作是在 SleepInfoDb SleepDayDb SleepMonthDb 里面 其中是线程操作
 */
public class SleepAllDB {
    private static final String tag = "SleepAllDB";
    /**
     * Message.what codes; each one selects which listener the Handler calls and how msg.obj is
     * cast.
     */
    private static final int SELECT_INFODAY = 1;
    private static final int SELECT_INFOALL_LIST = 2;
    private static final int SELECT_UPLOAD_SLEEP_DATA = 7;
    private static final int SELECT_day_LIST = 3;
    private static final int INSERTINFO_MODE = 0;
    private static final int SELECT_DAY_MONTH = 4;
    private static final int SELECT_MONTH_LIST = 5;
    private static final int INSERT_SINGLE = 6;
    private SleepInfoDB infoDB;
    private SleepDayDB dayDB;
    private SleepMonthDB monthDB;
    private static SleepAllDB instance;
    private Context context;
    private DBListener<List<SleepInfo>> infoListener;//睡眠数据
    DBListener<String> serverListener;
    private DBListener<SleepDayInfo> dayListener;//选择天数据
    private DBListener<String> msgListener;//插入睡眠数据信息
    private DBListener<List<SleepInfo>> uploadObseverListener;//插入睡眠数据上传到服务器的操作信息
    private DBListener<List<SleepDayInfo>> dayInfosListener;//睡眠天列表
    private DBListener<List<SleepMonthInfo>> monthListenerSet;//睡眠月列表
    private DBListener<SleepMonthInfo> monthListener;//睡眠月
    private DBListener<String> singleListener;
    private static final int INSERT_FROM_SERVER = 8;


    /**
     * Created without a Looper argument, the Handler binds to the thread that constructs the first
     * SleepAllDB. Listeners run on that thread, and it must have a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SELECT_INFODAY://选择天
                    dayListener.restult((SleepDayInfo) msg.obj);
                    break;
                case SELECT_INFOALL_LIST:
                    infoListener.restult((List<SleepInfo>) msg.obj);
                    break;
                case SELECT_day_LIST://选择列表数据
                    dayInfosListener.restult((List<SleepDayInfo>) msg.obj);
                    break;
                case SELECT_DAY_MONTH://选择月数据
                    monthListener.restult((SleepMonthInfo) msg.obj);
                    break;
                case SELECT_MONTH_LIST:
                    monthListenerSet.restult((List<SleepMonthInfo>) msg.obj);
                    break;
                case INSERTINFO_MODE:
                    // Example: a null list yields "infos is null", which reaches the listener as
                    // "sleep datainsert sleep datainfos is null".
                    String result = "insert sleep data" + msg.obj.toString();
                    if (msgListener != null) {
                        msgListener.restult("sleep data" + result);
                    }
                    break;
                case INSERT_SINGLE:
                    // The listener sees the prefix twice: "INSERT_SINGLE INSERT_SINGLE " followed
                    // by the summary.
                    String resultSingle = "INSERT_SINGLE " + msg.obj.toString();
                    if (singleListener != null) {
                        singleListener.restult("INSERT_SINGLE " + resultSingle);
                    }
                    break;
                case SELECT_UPLOAD_SLEEP_DATA://上传睡眠数据
                    if (uploadObseverListener != null) {
                        uploadObseverListener.restult((List<SleepInfo>) msg.obj);
                    }
                    break;
                case INSERT_FROM_SERVER://选择从服务器获取数据
                    if (serverListener != null) {
                        serverListener.restult((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public SleepAllDB(Context context) {
        this.context = context;
    }

    /**
     * 单例模式
     */
    public synchronized static SleepAllDB getInstance(Context context) {
        if (null == instance) {
            // The first caller's Context is kept for the life of the singleton; contexts passed
            // later are ignored.
            instance = new SleepAllDB(context);
        }

        return instance;
    }

    /**
     * 添加多个数据 SleepInfoList
     *
     * @param mlistSleep
     */
    public synchronized void insertSleepInfoList(final List<SleepInfo> mlistSleep, DBListener<String> listener) {
        // The listener is set before the task is submitted, so it is in place when the Handler
        // delivers the result.
        this.msgListener = listener;
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                String result = insertSleepList(mlistSleep, false);
                Message msg = new Message();
                msg.what = INSERTINFO_MODE;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Same path as insertSleepInfoList, but the result is reported under INSERT_SINGLE to
     * singleListener.
     */
    public synchronized void insertSingleSleepInfoList(final List<SleepInfo> mlistSleep, DBListener<String> listener) {
        this.singleListener = listener;
        //获取ScheduledThreadPoolExecutor对象
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                String result = insertSleepList(mlistSleep, false);
                Message msg = new Message();
                msg.what = INSERT_SINGLE;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    private String insertSleepList(List<SleepInfo> mlistSleep, boolean updateFromServer) {
        String sumResult = "";
        // Holding the object's lock keeps concurrent inserts from interleaving their day and month
        // roll-ups; the synchronized helpers below are re-entered by the same thread.
        synchronized (this) {//同步块，是集合类型数据的异步同步操作
            if (mlistSleep == null || mlistSleep.size() == 0) {
                return "infos is null";
            }
            infoDB = SleepInfoDB.getInstance(context);
            // The returned set holds the times, in seconds, of the inserted records; each one
            // names a day to recompute.
            Set<Long> setSleepInfo = infoDB.insertListData(mlistSleep, updateFromServer);//插入到 SqLite中
            List<SleepDayInfo> dayInfos = new ArrayList<>();
            dayDB = SleepDayDB.getInstance(context);
            for (Long item : setSleepInfo) {
                SleepDayInfo sleepDayInfo = selectInfoDay(item, 1);
                if (sleepDayInfo != null) {
                    dayInfos.add(sleepDayInfo);
                }
            }
            // Returns the months touched by the updated days, as the int keys that selecetmonth
            // expects.
            Set<Integer> setDayInfo = dayDB.udapterDayInfoData(dayInfos, true);
            monthDB = SleepMonthDB.getInsatance(context);
            List<SleepMonthInfo> monthInfos = new ArrayList<>();

            for (int item : setDayInfo) {
                SleepMonthInfo info = selecetmonth(item);
                if (info != null) {
                    monthInfos.add(info);
                }
            }
            long monthResult = monthDB.udapterMonthData(monthInfos);
            // The summary lists the inserted times, the touched months and the month update's
            // return value, and is sent only to the listener.
            sumResult = "SleepInfoDB=" + setSleepInfo + "\n dayDB:" + setDayInfo + "\n monthDB:" + monthResult;

        }
        return sumResult;
    }


    /**
     * @param dayCount +1 选择大于传进的时间  -1 小于传进的时间
     */
    private synchronized SleepDayInfo selectInfoDay(long time, int dayCount) {
        infoDB = SleepInfoDB.getInstance(context);
        // time is in seconds; it becomes a local calendar date and is then turned back into that
        // date's local midnight in seconds.
        String dayStr = DateConvertUtils.convertUTCToUser(time * 1000, "yyyyMMdd");
        long dayTimeMill1 = DateConvertUtils.convertUserToUTCMill(dayStr, "yyyyMMdd");
        int dayTimeSecond1 = (int) (dayTimeMill1 / 1000);

        // An 8-digit yyyyMMdd value fits in an int. With dayCount = 1 this is the following day; -1
        // would put the second bound before the first.
        String nextDayStr = DateConvertUtils.getNextOrPreDay(Integer.parseInt(dayStr), dayCount);
        long dayTimeMill2 = DateConvertUtils.convertUserToUTCMill(nextDayStr, "yyyyMMdd");
        int dayTimeSecond2 = (int) (dayTimeMill2 / 1000);

        // Both bounds are moved 4 hours (14400 s) earlier. For a day whose local midnight is M
        // seconds, the window runs from M − 14400 to the next midnight minus 14400, that is, from
        // 20:00 the evening before to 20:00 that day, so sleep started the previous evening counts
        // toward this day.
        return infoDB.getSleepdayData(dayTimeSecond1 - 4 * 60 * 60, dayTimeSecond2 - 4 * 60 * 60);//获取对应天的数据 选择天表信息

    }

    private synchronized SleepMonthInfo selecetmonth(int dateYM) {
        dayDB = SleepDayDB.getInstance(context);
        // Builds the month summary from the day table for the given month key.
        return dayDB.selecetSelcetMonth(dateYM);
    }

    /**
     * 选择天数据列表
     *
     * @param listener
     */
    public synchronized void selectDayList(DBListener<List<SleepDayInfo>> listener) {
        this.dayInfosListener = listener;
        // The task reads the dayDB field when it runs, not a copy taken here.
        dayDB = SleepDayDB.getInstance(context);
        //获取ScheduledThreadPoolExecutor对象
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                List<SleepDayInfo> mlistDay = dayDB.selectSleepDayList();
                Message msg = new Message();
                msg.what = SELECT_day_LIST;
                msg.obj = mlistDay;
                handler.sendMessage(msg);
            }
        });

    }


    /**
     * 选择月列表
     *
     * @param listener
     */
    public synchronized void selectMonthList(DBListener<List<SleepMonthInfo>> listener) {
        this.monthListenerSet = listener;
        // monthDB is assigned before the task is submitted, and the task reads this field when it
        // runs.
        monthDB = SleepMonthDB.getInsatance(context);
        //获取ScheduledThreadPoolExecutor对象
        MyScheduledExecutorService.getService().submit(new Runnable() {
            @Override
            public void run() {
                // The whole month list is delivered in one message as SELECT_MONTH_LIST.
                List<SleepMonthInfo> monthList = monthDB.selectAllMonthList();
                Message msg = new Message();
                msg.what = SELECT_MONTH_LIST;
                msg.obj = monthList;
                handler.sendMessage(msg);
            }
        });

    }

}
