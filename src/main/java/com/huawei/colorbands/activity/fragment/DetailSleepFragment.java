/*
 * Shows one day of sleep data at a time from the list held by HealthDatasManagerUtils, using
 * currentPage as the shared index into that list. Arrow taps and horizontal flings move the index
 * through showPre/showNext, which post UPDATE_UI so refreshData redraws the date, totals and
 * quality note. refreshData also merges the day's raw SleepInfo records into chart segments, and
 * addAwakeDatas inserts awake segments into short gaps before handing them to the chart view. The
 * navigation arrows fade out on a timer driven by arrowHandler, and bottom buttons jump to the
 * last day, open the month view, or start sharing once storage permissions are granted. Views are
 * looked up on the hosting activity, so initView must run in onActivityCreated before any refresh.
 */
package com.huawei.colorbands.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.util.DateConvertUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.DetailMonthActivity;
import com.huawei.colorbands.activity.ShareSleepActivity;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.modle.SleepChartViewData;
import com.huawei.colorbands.utils.CommonUtil;
import com.huawei.colorbands.utils.CustomeToast;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.SleepDayChartView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the touch listener for the icon and label of each bottom button, and onTouch
 * tells them apart by view id.
 */
public class DetailSleepFragment extends Fragment implements View.OnTouchListener
{
    private static final String TAG = "DetailSleepFragment";

    // 中午提示语
    private String[] sleepNoonNote = null;

    // 中午提示语（无睡眠）
    private String[] sleepNoonNote1 = null;

    private TextView sleep_sharedTv, sleep_monthTv, sleep_todayTv;

    private ImageView sleep_sharedIv, sleep_monthIv, sleep_todayIv;

    // 日期
    TextView dateStringTv;

    // 无睡眠提示语
    TextView sleepZeroNote;

    // 深睡眠时长、浅睡眠时长、觉醒次数
    TextView deepSleepTimeTv, lightSleepTimeTv, wakeSleepTimesTv;

    // 圆环睡眠时长
    TextView detailSleepTimeTv;

    // 睡眠质量
    TextView sleepQualityTv;

    // 日睡眠详情图表
    SleepDayChartView sleepdayChartView;

    // 上一天详情
    ImageView sleepsCalendarPre;

    // 下一天详情
    ImageView sleepsCalendarNext;

    Activity act;

    int pageCount = 0;

    /**
     * Index into sleepDayList for the day on screen. It is read by refreshData and moved by
     * showPre, showNext and the today button. It is also sent to the share screen, so it must stay
     * within 0..size-1 whenever the list is non-empty.
     */
    int currentPage = 0;

    GestureDetector mGestureDetector;

    TextView testTv;

    // 左右箭头隐藏的动态效果
    // 计数器
    int alpaCount = 0;
    // 导航箭头消失控制
    Handler arrowHandler = new Handler();

    // 导航箭头消失的Runnable
    Runnable arrowRunnable = new Runnable() {
        // Each tick raises alpaCount and fades both arrows by 12 alpha steps. For example, count 1
        // gives 243 and count 19 gives 27. When the count reaches 20 the arrows are hidden rather
        // than faded further. With the 100 ms repost, the fade lasts about 1.9 s after
        // closeArrow's initial 2 s delay.
        public void run() {
            if (null != sleepsCalendarPre && null != sleepsCalendarNext) {
                alpaCount++;
                if (alpaCount < 20) {
                    // Cancels any other queued copy before reposting, so only one fade chain runs
                    // and the alpha does not drop twice per tick.
                    arrowHandler.removeCallbacks(arrowRunnable);
                    arrowHandler.postDelayed(arrowRunnable, 100);
                    sleepsCalendarNext.setImageAlpha(255 - (alpaCount * 12));
                    sleepsCalendarPre.setImageAlpha(255 - (alpaCount * 12));
                } else {
                    sleepsCalendarPre.setVisibility(View.GONE);
                    sleepsCalendarNext.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Message code that uIHandler turns into a refreshData call.
     */
    private final int UPDATE_UI = 100;

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the fragment. showPre and showNext use it to defer the redraw to a later message rather than
     * redrawing inside the click or fling callback.
     */
    Handler uIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_UI:
                    // 解析睡眠数据后更新UI
                    refreshData();
                    break;
            }
        }
    };

    // 存放睡眠数据
    List<SleepDayInfo> sleepDayList;

    // 分享用到的数据，仅仅是最后一条记录..
    private SleepDayInfo sleepDayInfo;

    // 设备连续几分钟没有睡眠数据则认为是醒着的
    int AWAKE_MAX_TIME = 20;

    /**
     * Used with AWAKE_MAX_TIME in addAwakeDatas, treating chart times as seconds. A gap counts as
     * awake when it is more than 60 and at most 20 * 60 = 1200.
     */
    int MINUTER_SECONDS = 60;

    /**
     * Storage permissions that must all be granted before ShareSleepActivity is started.
     */
    private final String[] PERMISSION = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Only inflates the layout. The fields are filled later from the activity's view tree in
     * initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // 加载布局
        return inflater.inflate(R.layout.fragment_detail_sleep, container, false);
    }

    /**
     * Views are found through act.findViewById, which only works once this fragment's layout is
     * attached to the activity, so setup happens here rather than in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        act = getActivity();

        initView();

        // refreshData indexes these arrays with Random.nextInt(4) and nextInt(2), so they must
        // keep exactly four and two entries.
        sleepNoonNote = new String[] {
            act.getString(R.string.main_sleep_noon_note_1), act.getString(R.string.main_sleep_noon_note_2),
            act.getString(R.string.main_sleep_noon_note_3), act.getString(R.string.main_sleep_noon_note_4)};

        sleepNoonNote1 = new String[] {
            act.getString(R.string.main_sleep_noon_note_5), act.getString(R.string.main_sleep_noon_note_6)};

        // The list is fetched only here. onResume redraws from this same reference and does not
        // fetch it again.
        sleepDayList = HealthDatasManagerUtils.getInstance().getSleepDayInfoList();
        // 默认选择最后一天
        if (null != sleepDayList && sleepDayList.size() > 0) {
            // Starts on the last entry. A null or empty list leaves currentPage at 0.
            currentPage = sleepDayList.size() - 1;
        }
        // gesturedetector
        RelativeLayout rlLayout = (RelativeLayout)act.findViewById(R.id.sleep_gesturedetector_view);
        // Touches on the background layout are fed to the detector, whose listener turns
        // horizontal flings into day changes.
        mGestureDetector = new GestureDetector(act, onGestureListener);
        rlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showPage();
        // 刷新当前页
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        arrowHandler.removeCallbacks(arrowRunnable);
    }

    public void onViewClick(View v)
    {

    }

    /**
     * Public entry point that shows the arrows and schedules their fade, as onResume does.
     */
    public void showPage()
    {
        closeArrow();
    }

    /**
     * Leaves the arrows fully visible with no fade pending. The extra removeCallbacks also cancels
     * the fade when the arrow views are still null and showArrow skipped its own cancel.
     */
    public void closePage()
    {
        showArrow();
        arrowHandler.removeCallbacks(arrowRunnable);
    }

    /**
     * Resets the fade counter and shows both arrows at full alpha without scheduling a fade, so
     * they stay until closeArrow is called.
     */
    private void showArrow()
    {
        alpaCount = 0;
        if (null != sleepsCalendarPre && null != sleepsCalendarNext) {
            arrowHandler.removeCallbacks(arrowRunnable);
            sleepsCalendarPre.setVisibility(View.VISIBLE);
            sleepsCalendarNext.setVisibility(View.VISIBLE);
            sleepsCalendarNext.setImageAlpha(255);
            sleepsCalendarPre.setImageAlpha(255);
        }

        return;
    }

    /**
     * Close the arrow after a delay.
     *
     */
    private void closeArrow()
    {
        alpaCount = 0;
        if (null != sleepsCalendarPre && null != sleepsCalendarNext) {
            arrowHandler.removeCallbacks(arrowRunnable);
            sleepsCalendarPre.setVisibility(View.VISIBLE);
            sleepsCalendarNext.setVisibility(View.VISIBLE);
            sleepsCalendarNext.setImageAlpha(255);
            sleepsCalendarPre.setImageAlpha(255);
            arrowHandler.postDelayed(arrowRunnable, 2000);
        }

        return;
    }

    private void initView()
    {

        // 日期
        dateStringTv = (TextView)act.findViewById(R.id.detail_sleep_date);
        // 无睡眠提示语
        sleepZeroNote = (TextView)act.findViewById(R.id.detail_sleep_zero_sleep_note);
        // 睡眠质量
        sleepQualityTv = (TextView)act.findViewById(R.id.detail_sleep_quality);
        // 日睡眠详情图表
        sleepdayChartView = (SleepDayChartView)act.findViewById(R.id.detail_sleep_chartview);
        // Holding a finger on the chart keeps the arrows solid, and lifting or cancelling starts
        // the delayed fade. Returning false leaves the event to the chart's own touch handling.
        sleepdayChartView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        {
                            showArrow();
                            break;
                        }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        {
                            closeArrow();
                            break;
                        }
                    default:
                        break;
                }
                return false;
            }
        });

        // 上一天详情,切换一天
        sleepsCalendarPre = (ImageView)act.findViewById(R.id.detail_sleep_calendar_pre);

        // 下一天详情,切换一天
        sleepsCalendarNext = (ImageView)act.findViewById(R.id.detail_sleep_calendar_next);

        // 上一天详情
        sleepsCalendarPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPre();
            }
        });

        // 下一天详情
        sleepsCalendarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });

        // 圆环睡眠时长
        detailSleepTimeTv = (TextView)act.findViewById(R.id.detail_total_sleep_value);

        // 深睡眠时长
        deepSleepTimeTv = (TextView)act.findViewById(R.id.detail_deep_sleep_value);

        // 浅睡眠时长
        lightSleepTimeTv = (TextView)act.findViewById(R.id.detail_light_sleep_value);

        // 觉醒次数
        wakeSleepTimesTv = (TextView)act.findViewById(R.id.detail_wake_sleep_value);

        //底下选项按键
        sleep_todayIv = (ImageView)act.findViewById(R.id.detail_sleep_bottom_btu_sleep_today);
        // The same listener serves both the icon and the text of each of the three buttons, so
        // either one highlights and triggers the pair.
        sleep_todayIv.setOnTouchListener(this);
        sleep_sharedIv = (ImageView)act.findViewById(R.id.detail_sleep_bottom_btu_sleep_share);
        sleep_sharedIv.setOnTouchListener(this);
        sleep_monthIv = (ImageView)act.findViewById(R.id.detail_sleep_bottom_btu_sleep_month);
        sleep_monthIv.setOnTouchListener(this);
        sleep_todayTv = (TextView)act.findViewById(R.id.detail_sleep_today);
        sleep_todayTv.setOnTouchListener(this);
        sleep_sharedTv = (TextView)act.findViewById(R.id.detail_sleep_share);
        sleep_sharedTv.setOnTouchListener(this);
        sleep_monthTv = (TextView)act.findViewById(R.id.detail_sleep_month);
        sleep_monthTv.setOnTouchListener(this);

        // Shows zero values until refreshData fills in a day.
        detailSleepTimeTv.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(act, 0));
        deepSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, 0));
        lightSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, 0));
        wakeSleepTimesTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, 0));

        sleepdayChartView.setSleepData(null);
    }

    /**
     * 上一天数据
     */
    private void showPre()
    {
        if (null == sleepDayList) {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sleep_no_data_in_next));
        } else {
            if (currentPage != 0) {
                currentPage = currentPage - 1;
                uIHandler.sendEmptyMessage(UPDATE_UI);
            } else {
                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sleep_no_data_in_next));
            }
        }
        closeArrow();
    }

    /**
     * 下一天数据
     */
    private void showNext()
    {
        if (null == sleepDayList) {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_pre));
        } else {
            if (currentPage != (sleepDayList.size() - 1)) {
                currentPage = currentPage + 1;
                uIHandler.sendEmptyMessage(UPDATE_UI);
            } else {
                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_pre));
            }
        }

        closeArrow();
    }

    /**
     * 解析当前页的睡眠数据并更新UI
     */

    private void refreshData()
    {
        // 获取当前的时间，仅有小时
        String currentHour_S = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH");
        // Hour of day in the user's time zone (0 to 23). The notes below use the 14 to 17 range,
        // which is 14:00 through 17:59.
        Integer currentHours = Integer.valueOf(currentHour_S);
        // 有睡眠数据
        if (null != sleepDayList && sleepDayList.size() > 0) {
            // Relies on currentPage having been kept within the list's bounds by the navigation
            // methods.
            SleepDayInfo sleepInfo = sleepDayList.get(currentPage);
            // 时间
            long millsTime = DateConvertUtils.convertUserToUTCMill("" + sleepInfo.getTime(), "yyyyMMdd");
            String currentDate = TextSpannableUtils.CreateDetailViewDateStringForm(act, millsTime);
            dateStringTv.setText("" + currentDate);
            if (sleepInfo != null) {

                // 总睡眠时长为0时显示无睡眠提示语
                if (0 == sleepInfo.getDaySleeps()) {
                    sleepZeroNote.setVisibility(View.VISIBLE);
                } else {
                    sleepZeroNote.setVisibility(View.GONE);
                }

                // 圆环睡眠时长
                detailSleepTimeTv.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(act, sleepInfo
                    .getDaySleeps()));

                // 深睡眠时长
                deepSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act,
                    sleepInfo.getDeepDuration()));

                // 浅睡眠时长
                lightSleepTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act,
                    sleepInfo.getLightDuration()));

                // 觉醒次数
                wakeSleepTimesTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(act, sleepInfo
                    .getAwakeTime()));

                // 如果总睡眠时长为0显示提示语（无睡眠）
                if (0 != sleepInfo.getDaySleeps()) {
                    // In the afternoon window, a recorded noon sleep (checkNoonSleep returns 1)
                    // shows one of four notes at random, and otherwise one of the two no-sleep
                    // notes. Outside the window, the note depends on deep sleep against total
                    // sleep.
                    if (currentHours >= 14 && currentHours < 18) {
                        // 根据睡眠时段显示不同的提示语
                        if (CommonUtil.checkNoonSleep(sleepInfo) == 1) {
                            int random = new Random().nextInt(4);
                            sleepQualityTv.setVisibility(View.VISIBLE);
                            sleepQualityTv.setText(sleepNoonNote[random]);
                        } else {
                            int randomum = new Random().nextInt(2);
                            sleepQualityTv.setVisibility(View.VISIBLE);
                            sleepQualityTv.setText(sleepNoonNote1[randomum]);
                        }
                    } else {
                        // 睡眠质量（根据深睡眠和总睡眠时长判断）
                        sleepQualityTv.setVisibility(View.VISIBLE);
                        sleepQualityTv.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(act,
                            sleepInfo.getDeepDuration(), sleepInfo.getDaySleeps()));
                    }
                } else {
                    // With zero total sleep, a random no-sleep note appears only in the afternoon
                    // window, and the quality text is hidden at other hours.
                    if (currentHours >= 14 && currentHours < 18) {
                        int randomum = new Random().nextInt(2);
                        sleepQualityTv.setVisibility(View.VISIBLE);
                        sleepQualityTv.setText(sleepNoonNote1[randomum]);
                    } else {
                        sleepQualityTv.setVisibility(View.GONE);
                    }

                }

                // 睡眠详情列表信息 数据
                List<SleepInfo> sleepInfos = sleepInfo.getListInfos();

                // 将连续的同类型睡眠数据合并为曲线段
                List<SleepChartViewData> sleepChartViewDatas = new ArrayList<SleepChartViewData>();
                if (sleepInfos != null) {
                    // saveSleepType 100 means no segment is open, while 1 or 2 is the type of the
                    // open segment. saveTime is the time of the last record absorbed into it. A
                    // type 1 or 2 record extends the segment when it has the same type and comes
                    // at most 60 after saveTime. Otherwise the segment is closed at saveTime and a
                    // new one opens at the record. Any other type closes the open segment. For
                    // example, records (0,1),(60,1),(120,2),(300,0),(400,2) give 0–60 type 1,
                    // 120–120 type 2 and 400–400 type 2.
                    SleepChartViewData sleepChartViewData = null;
                    // 暂存类型
                    int saveSleepType = 100;
                    // 暂存时间
                    int saveTime = 0;

                    for (int i = 0; sleepInfos != null && i < sleepInfos.size(); i++) {
                        if (saveSleepType == 100
                            && (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2)) {
                            sleepChartViewData = new SleepChartViewData();
                            sleepChartViewData.setStartTime(sleepInfos.get(i).getTime());
                            saveTime = sleepInfos.get(i).getTime();
                            // A segment opened at the last record is closed at once, with equal
                            // start and end times.
                            if ((sleepInfos.size() - 1) == i) {
                                sleepChartViewData.setEndTime(sleepInfos.get(i).getTime());
                                sleepChartViewData.setType(sleepInfos.get(i).getSleepType());
                                sleepChartViewDatas.add(sleepChartViewData);
                            }
                        } else if (saveSleepType == 1
                            && (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2)) {
                            // Both conditions must hold. A type change or a gap over 60 splits the
                            // segment even if the other matches.
                            if (sleepInfos.get(i).getTime() - saveTime <= 60
                                && sleepInfos.get(i).getSleepType() == saveSleepType) {
                                saveTime = sleepInfos.get(i).getTime();
                                if ((sleepInfos.size() - 1) == i) {
                                    sleepChartViewData.setEndTime(sleepInfos.get(i).getTime());
                                    sleepChartViewData.setType(sleepInfos.get(i).getSleepType());
                                    sleepChartViewDatas.add(sleepChartViewData);
                                }

                            } else {
                                // The closed segment ends at the last record that extended it, not
                                // at the current record, so gaps between segments stay visible to
                                // addAwakeDatas.
                                sleepChartViewData.setEndTime(saveTime);
                                sleepChartViewData.setType(saveSleepType == 1 ? 1 : 2);
                                sleepChartViewDatas.add(sleepChartViewData);
                                sleepChartViewData = new SleepChartViewData();
                                sleepChartViewData.setStartTime(sleepInfos.get(i).getTime());
                                saveTime = sleepInfos.get(i).getTime();
                                if ((sleepInfos.size() - 1) == i) {
                                    sleepChartViewData.setEndTime(sleepInfos.get(i).getTime());
                                    sleepChartViewData.setType(sleepInfos.get(i).getSleepType());
                                    sleepChartViewDatas.add(sleepChartViewData);
                                }
                            }

                        } else if (saveSleepType == 2
                            && (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2)) {
                            if (sleepInfos.get(i).getTime() - saveTime <= 60
                                && sleepInfos.get(i).getSleepType() == saveSleepType) {
                                saveTime = sleepInfos.get(i).getTime();
                                if ((sleepInfos.size() - 1) == i) {
                                    sleepChartViewData.setEndTime(sleepInfos.get(i).getTime());
                                    sleepChartViewData.setType(sleepInfos.get(i).getSleepType());
                                    sleepChartViewDatas.add(sleepChartViewData);
                                }

                            } else {
                                // Mirrors the type 1 branch for an open type 2 segment.
                                sleepChartViewData.setEndTime(saveTime);
                                sleepChartViewData.setType(saveSleepType == 1 ? 1 : 2);
                                sleepChartViewDatas.add(sleepChartViewData);
                                sleepChartViewData = new SleepChartViewData();
                                sleepChartViewData.setStartTime(sleepInfos.get(i).getTime());
                                saveTime = sleepInfos.get(i).getTime();
                                if ((sleepInfos.size() - 1) == i) {
                                    sleepChartViewData.setEndTime(sleepInfos.get(i).getTime());
                                    sleepChartViewData.setType(sleepInfos.get(i).getSleepType());
                                    sleepChartViewDatas.add(sleepChartViewData);
                                }
                            }
                        } else if (saveSleepType != 100 && sleepInfos.get(i).getSleepType() != 1
                            && sleepInfos.get(i).getSleepType() != 2) {
                            // A record of any type other than 1 or 2 ends the open segment, and
                            // the reset to 100 makes the next type 1 or 2 record open a fresh one.
                            if (saveSleepType == 1 || saveSleepType == 2) {
                                sleepChartViewData.setEndTime(saveTime);
                                sleepChartViewData.setType(saveSleepType == 1 ? 1 : 2);
                                sleepChartViewDatas.add(sleepChartViewData);
                                saveSleepType = 100;
                            }
                        }

                        // Updated only after the branches above, so they compare each record
                        // against the previous record's type. Records of other types leave the
                        // value unchanged here.
                        if (sleepInfos.get(i).getSleepType() == 1 || sleepInfos.get(i).getSleepType() == 2) {
                            saveSleepType = sleepInfos.get(i).getSleepType();
                        }
                    }

                    // 增加觉醒
                    sleepdayChartView.setSleepData(addAwakeDatas(sleepChartViewDatas));
                } else {
                    // A day with no detail records clears the chart.
                    sleepdayChartView.setSleepData(null);
                }
            }
        } else {
            // 如果没有睡眠数据显示提示语（无睡眠）
            if (currentHours >= 14 && currentHours < 18) {
                int randomum = new Random().nextInt(2);
                sleepQualityTv.setVisibility(View.VISIBLE);
                sleepQualityTv.setText(sleepNoonNote1[randomum]);
            } else {
                sleepQualityTv.setVisibility(View.GONE);
            }
            sleepZeroNote.setVisibility(View.VISIBLE);
            String currentDate = TextSpannableUtils.CreateDetailViewDateStringForm(act, System.currentTimeMillis());
            dateStringTv.setText("" + currentDate);
        }
    }

    /**
     * Added awake.
     */
    private List<SleepChartViewData> addAwakeDatas(List<SleepChartViewData> sleepChartViewDatas)
    {
        // With fewer than two segments there is no gap to fill, so the same list is returned as
        // is.
        if (sleepChartViewDatas != null && sleepChartViewDatas.size() > 1) {
            List<SleepChartViewData> sleepDatas = new ArrayList<SleepChartViewData>();
            int datasSize = sleepChartViewDatas.size();
            for (int i = 0; i < datasSize; i++) {
                sleepDatas.add(sleepChartViewDatas.get(i));
                if (i < datasSize - 1) {
                    int nextStartTime = sleepChartViewDatas.get(i + 1).getStartTime();
                    int currentEndTime = sleepChartViewDatas.get(i).getEndTime();
                    int interval = nextStartTime - currentEndTime;
                    // A gap over 60 and up to 1200 becomes a type 3 segment inset by 60 at each
                    // end. For example, end 1000 and next start 1600 give an interval of 600 and
                    // an awake span of 1060–1540. Gaps of 60 or less, or over 1200, get nothing,
                    // and the chart shows them as plain space.
                    if (interval > MINUTER_SECONDS && interval <= AWAKE_MAX_TIME * MINUTER_SECONDS) {
                        SleepChartViewData awakeSleepDataItem = new SleepChartViewData();
                        awakeSleepDataItem.setStartTime(currentEndTime + 60);
                        awakeSleepDataItem.setEndTime(nextStartTime - 60);
                        awakeSleepDataItem.setType(3);
                        sleepDatas.add(awakeSleepDataItem);
                    }
                }
            }
            return sleepDatas;
        } else {
            return sleepChartViewDatas;
        }
    }

    /**
     * ACTION_DOWN highlights the touched button and ACTION_UP restores it and performs the action.
     * Returning true for every event consumes the whole gesture on these views, so the action runs
     * on release rather than through a click listener.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId()) {
            case R.id.detail_sleep_share:
            case R.id.detail_sleep_bottom_btu_sleep_share: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sleep_sharedIv.setImageResource(R.drawable.icon_sharesel);
                        sleep_sharedTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sleep_sharedIv.setImageResource(R.drawable.icon_share);
                        sleep_sharedTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        if (null != act) {
                            // Sharing goes through the permission check, which either starts
                            // ShareSleepActivity right away or waits for the permission result.
                            requestPermission(PERMISSION);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case R.id.detail_sleep_today:
            case R.id.detail_sleep_bottom_btu_sleep_today: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sleep_todayIv.setImageResource(R.drawable.icon_todaysel);
                        sleep_todayTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sleep_todayIv.setImageResource(R.drawable.icon_today);
                        sleep_todayTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        // 跳到最后一天
                        if (null != sleepDayList && sleepDayList.size() > 0) {
                            currentPage = sleepDayList.size() - 1;
                        }
                        refreshData();
                        break;
                    default:
                        break;
                }
                break;
            }
            case R.id.detail_sleep_month:
            case R.id.detail_sleep_bottom_btu_sleep_month: {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sleep_monthIv.setImageResource(R.drawable.icon_statisticssel);
                        sleep_monthTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sleep_monthIv.setImageResource(R.drawable.icon_statistics);
                        sleep_monthTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        if (null != act) {
                            Intent intent = new Intent(act, DetailMonthActivity.class);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Collects only the permissions not yet granted. If any are missing they are requested with
     * code 1 and sharing resumes in onRequestPermissionsResult. Otherwise the share screen starts
     * with currentPage as the "sleepcurrentPage" extra. sleepDayInfo is set to the last entry but
     * is not put into the intent.
     */
    private void requestPermission(String[] permissions)
    {
        List<String> permissionList = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(act, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }

        if (!permissionList.isEmpty()) {
            // Uses the fragment's requestPermissions, so the result comes back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            Intent shareIntent = new Intent(act, ShareSleepActivity.class);
            shareIntent.putExtra("sleepcurrentPage", currentPage);
            sleepDayInfo = null;
            if (null != sleepDayList && sleepDayList.size() > 0) {
                sleepDayInfo = sleepDayList.get(sleepDayList.size() - 1);
            }
            startActivity(shareIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1 matches requestPermission. A single denied permission returns early, which skips
        // both the share and the super call. An empty result array starts nothing.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                Intent shareIntent = new Intent(act, ShareSleepActivity.class);
                shareIntent.putExtra("sleepcurrentPage", currentPage);
                sleepDayInfo = null;
                if (null != sleepDayList && sleepDayList.size() > 0) {
                    sleepDayInfo = sleepDayList.get(sleepDayList.size() - 1);
                }
                startActivity(shareIntent);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 睡眠上一页，下一页，点击，滑动使用事件
    float FLING_MIN_VELOCITY = 50;
    /**
     * A fling changes the day only if the finger travels more than 180 px horizontally and the
     * horizontal speed exceeds 50.
     */
    float FLING_MIN_DISTANCE = 180;
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes the layout's touch listener claim the gesture, which
            // the detector needs in order to see the later move and up events and report a fling.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Swiping right to left (start x greater than end x) moves to the next day, and left
            // to right moves to the previous day. Vertical travel is ignored.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                showNext();

            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                showPre();
            }
            return false;
        }
    };
}
