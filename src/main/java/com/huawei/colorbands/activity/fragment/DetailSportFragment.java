/*
 * Shows the band's sport data one day at a time, drawn from the list that HealthDatasManagerUtils
 * returns. currentPage indexes that list, and refreshData copies the chosen day into the text
 * fields and into a 24-bar hourly chart of either steps or calories. onActivityCreated must run
 * first: it loads the list, points currentPage at the last entry (the one refreshData treats as
 * the current day) and binds the views; onResume then fills them. Arrow taps, horizontal flings
 * and the "today" button move currentPage, and the arrows fade out through arrowHandler. The share
 * button checks storage permissions before opening ShareSportActivity, and the month button opens
 * DetailMonthActivity.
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

import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.DetailMonthActivity;
import com.huawei.colorbands.activity.ShareSportActivity;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.modle.SportPeriodData;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.SportDayChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnTouchListener itself so the six bottom-bar views (today, share, month, each an icon
 * plus a label) share the one onTouch below.
 */
public class DetailSportFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = "DetailSportFragment";
    View view;
    /**
     * Default locale language, captured when the view is created; initView and refreshData compare
     * it with "ar" and "fa" to choose the step-count text.
     */
    private String language;
    Activity act;
    TextView sportZeroNoteTv, dateStringTv, walk_stepsTv, walk_timeTv, walk_distanceTv, walk_distance_unitTv
            , walk_calsTv, run_stepsTv, run_timeTv, run_distanceTv, run_distance_unitTv
            , run_calsTv, clying_timeTv, clying_calsTv, showStepTv, showCalTv, totalStepValueTv, totalStepUnitTv;
    SportDayChartView sportDayChartView;
    ImageView sportsCalendarPre, sportsCalendarNext;
    /**
     * Day records from HealthDatasManagerUtils, loaded once in onActivityCreated; currentPage
     * indexes into it, and the last entry is handled as the current day.
     */
    List<SportDayInfo> sportDayList;
    /**
     * Set to the last day of sportDayList, or null when the list is empty, just before
     * ShareSportActivity is started; it is not taken from currentPage.
     */
    public SportDayInfo sportDayInfo;
    List<SportPeriodData> sportStepPeriodDataList, sportCalPeriodDataList;

    public DetailSportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates here; the child views are looked up later through the activity in
        // initView, once this view is attached.
        view = inflater.inflate(R.layout.fragment_detail_sport, container, false);
        language = Locale.getDefault().getLanguage();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        // May be null or empty; every reader checks for that before indexing, and currentPage
        // stays 0 in that case.
        sportDayList = HealthDatasManagerUtils.getInstance().getSportDayInfoList();
        if (sportDayList != null && sportDayList.size() > 0) {
            currentPage = sportDayList.size() - 1;
        }
        // initView reads language, which onCreateView sets, and finds views through the activity,
        // so it cannot run before the fragment's view is attached.
        initView();
        RelativeLayout rltView = (RelativeLayout) act.findViewById(R.id.sport_gesturedetector_view);
        mGestureDetector = new GestureDetector(act, onGestureListener);
        // onDown returns true, so the detector reports the DOWN as handled; this view then keeps
        // receiving the MOVE and UP events that onFling needs.
        rltView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        act = getActivity();
        // Starts the two-second wait and fade of the arrows, then redraws the selected day with
        // fresh durations.
        showPage();
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the fade runnable, which would otherwise keep reposting itself every 100 ms while
        // the fragment is stopped.
        arrowHandler.removeCallbacks(arrowRunnable);
    }

    public void showPage() {
        // Public entry that makes the arrows fully visible and then lets them fade away.
        closeArrow();
    }

    public void closePage() {
        // Public counterpart of showPage: the arrows stay fully opaque with no pending fade.
        showArrow();
        arrowHandler.removeCallbacks(arrowRunnable);
    }

    /**
     * @Description: show arrow
     */
    private void showArrow() {
        // Resetting the step counter means a fade that starts later begins again from full
        // opacity.
        alpaCount = 0;
        if (sportsCalendarPre != null && sportsCalendarNext != null) {
            arrowHandler.removeCallbacks(arrowRunnable);
            sportsCalendarPre.setVisibility(View.VISIBLE);
            sportsCalendarNext.setVisibility(View.VISIBLE);
            sportsCalendarNext.setImageAlpha(255);
            sportsCalendarPre.setImageAlpha(255);
        }
    }

    /**
     * @Description: close arrow with alpa animation
     */
    private void closeArrow() {
        // Same reset as showArrow, but it ends by scheduling arrowRunnable. With a 2000 ms delay,
        // 19 fade steps of 100 ms and the hide on the twentieth run, the arrows disappear about
        // 3.9 s after this call.
        alpaCount = 0;
        if (sportsCalendarPre != null && sportsCalendarNext != null) {
            // Removes any pending run first, so that repeated calls do not queue parallel fade
            // chains.
            arrowHandler.removeCallbacks(arrowRunnable);
            sportsCalendarPre.setVisibility(View.VISIBLE);
            sportsCalendarNext.setVisibility(View.VISIBLE);
            sportsCalendarNext.setImageAlpha(255);
            sportsCalendarPre.setImageAlpha(255);
            arrowHandler.postDelayed(arrowRunnable, 2000);
        }
    }

    private void initView() {
        sportZeroNoteTv = (TextView) act.findViewById(R.id.detail_sport_zero_sport_note);
        dateStringTv = (TextView) act.findViewById(R.id.detail_sport_date);
        sportDayChartView = (SportDayChartView) act.findViewById(R.id.detail_sport_chartview);
        // Pressing the chart shows the arrows and releasing it restarts their fade. Returning
        // false leaves the event for the chart's own handling.
        sportDayChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showArrow();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        closeArrow();
                        break;
                }
                return false;
            }
        });
        //pre and next
        sportsCalendarPre = (ImageView) act.findViewById(R.id.detail_sports_calendar_pre);
        sportsCalendarNext = (ImageView) act.findViewById(R.id.detail_sports_calendar_next);
        sportsCalendarPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPre();
            }
        });
        sportsCalendarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        showCalTv = (TextView) act.findViewById(R.id.detail_sport_show_cal);
        showCalTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to calorie mode; the actual redraw happens later on the handler's
                // message queue, through refreshData.
                showCalTv.setTextColor(getResources().getColor(R.color.text_normal_white));
                showStepTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                totalStepValueTv.setTextColor(getResources().getColor(R.color.detail_day_text_cal));
                isStepShow = false;
                uIHandler.sendEmptyMessage(UPDATE_UI);
            }
        });
        showStepTv = (TextView) act.findViewById(R.id.detail_sport_show_step);
        showStepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is only handled after this listener returns, so setting the colours
                // after sending it still comes before the redraw.
                isStepShow = true;
                uIHandler.sendEmptyMessage(UPDATE_UI);
                showStepTv.setTextColor(getResources().getColor(R.color.text_normal_white));
                showCalTv.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                totalStepValueTv.setTextColor(getResources().getColor(R.color.detail_day_text_step));
            }
        });
        totalStepValueTv = (TextView) act.findViewById(R.id.detail_total_value);
        totalStepUnitTv = (TextView) act.findViewById(R.id.detail_total_value_unit);
        // Placeholder values until refreshData runs in onResume; 0 steps uses unit_step1, the same
        // unit refreshData picks for counts of 0 or 1.
        totalStepValueTv.setText("0");
        totalStepUnitTv.setText(R.string.unit_step1);
        walk_stepsTv = (TextView) act.findViewById(R.id.detail_walk_steps);
        walk_timeTv = (TextView) act.findViewById(R.id.detail_walk_time);
        walk_distanceTv = (TextView) act.findViewById(R.id.detail_walk_distance);
        walk_distance_unitTv = (TextView) act.findViewById(R.id.detail_walk_distance_unit);
        walk_calsTv = (TextView) act.findViewById(R.id.detail_walk_cals);
        run_stepsTv = (TextView) act.findViewById(R.id.detail_run_steps);
        run_timeTv = (TextView) act.findViewById(R.id.detail_run_time);
        run_distanceTv = (TextView) act.findViewById(R.id.detail_run_distance);
        run_distance_unitTv = (TextView) act.findViewById(R.id.detail_run_distance_unit);
        run_calsTv = (TextView) act.findViewById(R.id.detail_run_cals);
        clying_timeTv = (TextView) act.findViewById(R.id.detail_cyling_time);
        clying_calsTv = (TextView) act.findViewById(R.id.detail_cyling_kcal);
        //bottom bar
        sports_todayIv = (ImageView) act.findViewById(R.id.detail_sports_bottom_btu_sports_today);
        sports_todayIv.setOnTouchListener(this);
        sports_shareIv = (ImageView) act.findViewById(R.id.detail_sports_bottom_btu_sports_share);
        sports_shareIv.setOnTouchListener(this);
        sports_monthIv = (ImageView) act.findViewById(R.id.detail_sports_bottom_btu_sports_month);
        sports_monthIv.setOnTouchListener(this);
        sports_todayTv = (TextView) act.findViewById(R.id.detail_sport_today);
        sports_todayTv.setOnTouchListener(this);
        sports_shareTv = (TextView) act.findViewById(R.id.detail_sport_share);
        sports_shareTv.setOnTouchListener(this);
        sports_monthTv = (TextView) act.findViewById(R.id.detail_sport_month);
        sports_monthTv.setOnTouchListener(this);

        // For Arabic and Persian a Unicode right-to-left mark (U+200F) is placed before the
        // number, the same rule refreshData applies.
        if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
            walk_stepsTv.setText("\u200f" + 0);
            run_stepsTv.setText("\u200f" + 0);
        } else {
            walk_stepsTv.setText("" + 0);
            run_stepsTv.setText("" + 0);
        }
        walk_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, 0));
        walk_distanceTv.setText("" + 0);
        walk_distance_unitTv.setText(getResources().getString(R.string.unit_m));

        walk_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "0.0", getResources().getString(R.string.unit_cal)));
        run_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, 0));
        run_distanceTv.setText("" + 0);
        run_distance_unitTv.setText(getResources().getString(R.string.unit_m));
        run_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "0.0", getResources().getString(R.string.unit_cal)));
        clying_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, 0));
        clying_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "0.0", getResources().getString(R.string.unit_cal)));
        // A null data array with the STEP colour type gives an empty step chart.
        sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.STEP);
    }


    /**
     * Totals of the day last shown by refreshData. Calorie values are already divided by 10; when
     * the list is empty, the no-data branch shows these fields as they stand, 0 at first.
     */
    int totalStep = 0;
    float totalCals = 0;
    int walkTotalStep = 0, walkTotalTime = 0, walkTotalDistance = 0;
    float walkTotalCal = 0;
    int runTotalStep = 0, runTotalTime = 0, runTotalDistance = 0;
    float runTotalCal = 0;
    int clyingTotalTime = 0;
    float clyingTotalKcal = 0;

    /**
     * Selects what the chart and the big total show: true for steps, false for calories. Toggled
     * by showStepTv and showCalTv.
     */
    boolean isStepShow = true;

    /**
     * Moves one day back in the list. At index 0, or with no list, it shows a toast instead. In
     * every case the arrows are shown again and their fade restarts.
     */
    private void showPre() {
        if (sportDayList == null) {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_next));
        } else {
            if (currentPage != 0) {
                currentPage--;
                // Redraw is queued through uIHandler instead of calling refreshData directly.
                uIHandler.sendEmptyMessage(UPDATE_UI);
            } else {
                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_next));
            }
        }
        closeArrow();
    }

    /**
     * Moves one day forward, stopping at the last index, which is the current day.
     */
    private void showNext() {
        if (sportDayList == null) {
            CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_pre));
        } else {
            if (currentPage != sportDayList.size() - 1) {
                currentPage++;
                uIHandler.sendEmptyMessage(UPDATE_UI);
            } else {
                CustomeToast.createToastConfig().showToast(act, act.getString(R.string.detail_sport_no_data_in_pre));
            }
        }
        closeArrow();
    }

    /**
     * Reads the day at currentPage, writes its values into the views and builds the hourly chart.
     * It runs on resume, on the UPDATE_UI message and on the today button, so it reformats
     * everything from scratch each time.
     */
    private void refreshData() {

        if (sportDayList != null && sportDayList.size() > 0) {
            // currentPage must lie within the list here; it is only ever set to values between 0
            // and size - 1.
            SportDayInfo sportDayInfo = sportDayList.get(currentPage);
            String day = "" + sportDayInfo.getTime();
            // getTime() is read as a yyyyMMdd number, turned into a millisecond timestamp and then
            // into the display date.
            long time = DateConvertUtils.convertUserToUTCMill(day, "yyyyMMdd");
            day = TextSpannableUtils.CreateDetailViewDateStringForm(act, time);
            dateStringTv.setText(day + "");
            if (sportDayInfo != null) {
                totalStep = sportDayInfo.getDay_steps();
                // Stored calories are tenths, so a stored 125 becomes 12.5.
                totalCals = sportDayInfo.getDay_kCalories() / 10.0f;
                walkTotalStep = sportDayInfo.getDaySteps_Step();
                walkTotalTime = sportDayInfo.getStep_duration();
                walkTotalDistance = sportDayInfo.getStep_distance();
                walkTotalCal = sportDayInfo.getStep_kCal() / 10.0f;
                runTotalStep = sportDayInfo.getDaySteps_run();
                runTotalTime = sportDayInfo.getRun_duration();
                runTotalDistance = sportDayInfo.getRun_distance();
                runTotalCal = sportDayInfo.getRun_kCal() / 10.0f;
                clyingTotalTime = sportDayInfo.getBike_duration();
                clyingTotalKcal = sportDayInfo.getBike_kCal() / 10.0f;
                // on the current day, drop the minute of the sport type that is not yet complete
                if (currentPage == sportDayList.size() - 1) {
                    switch (SynTimeUtils.getInastance().whichTypeisNotEnoughoOneMinuter(act, (int) (System.currentTimeMillis() / 1000))) {
                        case -1:
                            break;
                        case 1:
                            walkTotalTime--;
                            break;
                        case 2:
                            runTotalTime--;
                            break;
                        case 3:
                            clyingTotalTime--;
                            break;
                    }
                }

                // The "no sport" note appears only when both the step and calorie totals are zero.
                if (totalCals == 0 && totalStep == 0) {
                    sportZeroNoteTv.setVisibility(View.VISIBLE);
                } else {
                    sportZeroNoteTv.setVisibility(View.GONE);
                }

                if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                    walk_stepsTv.setText("\u200f" + walkTotalStep);
                    run_stepsTv.setText("\u200f" + runTotalStep);
                } else {
                    walk_stepsTv.setText("" + walkTotalStep);
                    run_stepsTv.setText("" + runTotalStep);
                }

                DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                walk_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, walkTotalTime));
                // Under 1000 m the distance is shown as whole metres (999 gives "999 m"); from
                // 1000 m on it is shown in km with two decimals (1234 gives "1.23 km"). Locale.US
                // keeps the decimal point a dot in every locale.
                if (walkTotalDistance < 1000) {
                    walk_distanceTv.setText("" + walkTotalDistance);
                    walk_distance_unitTv.setText(getResources().getString(R.string.unit_m));
                } else {
                    DecimalFormat dfDecimalFormat_forString = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    walk_distanceTv.setText("" + dfDecimalFormat_forString.format(walkTotalDistance / 1000f));
                    walk_distance_unitTv.setText(getResources().getString(R.string.unit_km));
                }
                DecimalFormat walkCalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                walk_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "" + walkCalFormat.format(walkTotalCal), getResources().getString(R.string.unit_cal)));
                run_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, runTotalTime));
                if (runTotalDistance < 1000) {
                    run_distanceTv.setText("" + runTotalDistance);
                    run_distance_unitTv.setText(getResources().getString(R.string.unit_m));
                } else {
                    DecimalFormat dfDecimalFormat_forString = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    run_distanceTv.setText("" + dfDecimalFormat_forString.format(runTotalDistance / 1000f));
                    run_distance_unitTv.setText(getResources().getString(R.string.unit_km));
                }
                DecimalFormat runAndBikeCalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                run_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "" + runAndBikeCalFormat.format(runTotalCal), getResources().getString(R.string.unit_cal)));
                clying_timeTv.setText(TextSpannableUtils.CreateDetailSportTimeValueForm(act, clyingTotalTime));
                clying_calsTv.setText(TextSpannableUtils.createDetailValueForm(act, "" + runAndBikeCalFormat.format(clyingTotalKcal), getResources().getString(R.string.unit_cal)));
                int[] stepArr = sportDayInfo.getStepList();
                int[] calArr = sportDayInfo.getkCalList();
                // Midnight of the record's day, in epoch seconds; each hourly period's start and
                // end are offsets from it.
                int startTime = (int) (DateConvertUtils.convertUserToUTCMill("" + sportDayInfo.getTime(), "yyyyMMdd") / 1000);
                if (stepArr != null) {
                    // One period per hour of the day. All 24 are created up front, so hours with
                    // no minutes still exist as zero-valued periods.
                    SportPeriodData[] sportPeriodDatasArray = new SportPeriodData[24]; // step array, one period per hour
                    SportPeriodData[] sportPeriodDatasCalArray = new SportPeriodData[24]; // cal array
                    for (int i = 0; i < sportPeriodDatasArray.length; i++) {
                        sportPeriodDatasArray[i] = new SportPeriodData();
                        //kCal
                        sportPeriodDatasCalArray[i] = new SportPeriodData();
                    }
                    //one value per minute, summed into hourly periods
                    for (int i = 0; (stepArr == null ? false : i < stepArr.length); i++) {
                        int index = i / 60;
                        if (index >= 24)
                            continue;
                        sportPeriodDatasArray[index].addValue(stepArr[i]);
                        sportPeriodDatasArray[index].setStartTime(startTime + index * 60 * 60);
                        sportPeriodDatasArray[index].setEndTime(startTime + (index + 1) * 60 * 60);
                        // calArr is read at the same minute index as stepArr, so it needs at least
                        // as many entries as stepArr.
                        sportPeriodDatasCalArray[index].addValue(calArr[i]);
                        sportPeriodDatasCalArray[index].setStartTime(startTime + index * 60 * 60);
                        sportPeriodDatasCalArray[index].setEndTime(startTime + (index + 1) * 60 * 60);
                    }
                    // Both series are built every time, but only the one chosen by isStepShow is
                    // handed to the chart, with its matching colour type.
                    if (isStepShow) {
                        sportDayChartView.setSportPeriodDatas(sportPeriodDatasArray, SportDayChartView.RectColorType.STEP);
                    } else {
                        sportDayChartView.setSportPeriodDatas(sportPeriodDatasCalArray, SportDayChartView.RectColorType.Cal);
                    }
                } else {
                    if (isStepShow) {
                        sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.STEP);
                    } else {
                        sportDayChartView.setSportPeriodDatas(null, SportDayChartView.RectColorType.Cal);
                    }
                }
                
                // show the total of the day
                if (isStepShow) {
                    totalStepValueTv.setText("" + totalStep);
                    // Above one step the unit_step string is used; 0 or 1 steps use unit_step1.
                    if (totalStep > 1) {
                        totalStepUnitTv.setText(R.string.unit_step);
                    } else {
                        totalStepUnitTv.setText(R.string.unit_step1);
                    }
                } else {
                    DecimalFormat totalCalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    totalStepValueTv.setText("" + totalCalFormat.format(totalCals));
                    totalStepUnitTv.setText(R.string.unit_cal);
                }
            }

        } else {
            // With no records, today's date is shown with the totals left over in the fields.
            // Chart and per-activity values keep whatever was last drawn.
            sportZeroNoteTv.setVisibility(View.VISIBLE);
            String day;
            day = TextSpannableUtils.CreateDetailViewDateStringForm(act, System.currentTimeMillis());
            dateStringTv.setText(day + "");
            if (isStepShow) {
                totalStepValueTv.setText("" + totalStep);
                if (totalStep > 1) {
                    totalStepUnitTv.setText(R.string.unit_step);
                } else {
                    totalStepUnitTv.setText(R.string.unit_step1);
                }
            } else {
                dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                totalStepValueTv.setText("" + dfDecimalFormat.format(totalCals));
                totalStepUnitTv.setText(R.string.unit_cal);
            }
        }
    }

    /**
     * Message code for the handler below; any other code is ignored.
     */
    private final int UPDATE_UI = 100;
    /**
     * Created on the thread that builds the fragment, so refreshData, which touches views, runs on
     * that thread's looper after the current event finishes.
     */
    Handler uIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_UI:
                    refreshData();
                    break;
            }
        }
    };

    /**
     * Fade step counter for arrowRunnable; showArrow and closeArrow reset it to 0.
     */
    int alpaCount = 0;
    Handler arrowHandler = new Handler();
    /**
     * Each run raises the counter and, below 20, reposts itself after 100 ms with an alpha of 255
     * - count * 12: 243 at step 1, 27 at step 19. On the twentieth run both arrows are hidden and
     * no further run is posted.
     */
    Runnable arrowRunnable = new Runnable() {
        @Override
        public void run() {
            if (sportsCalendarPre != null && sportsCalendarNext != null) {
                alpaCount++;
                if (alpaCount < 20) {
                    arrowHandler.removeCallbacks(arrowRunnable);
                    arrowHandler.postDelayed(arrowRunnable, 100);
                    sportsCalendarNext.setImageAlpha(255 - alpaCount * 12);
                    sportsCalendarPre.setImageAlpha(255 - alpaCount * 12);
                } else {
                    sportsCalendarPre.setVisibility(View.GONE);
                    sportsCalendarNext.setVisibility(View.GONE);
                }
            }
        }
    };


    public void onViewClick(View view) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Icon and label ids share cases, so touching either part of a button behaves the same.
        // Each button shows its selected image and colour on DOWN and acts on UP.
        switch (v.getId()) {
            case R.id.detail_sports_bottom_btu_sports_today:
            case R.id.detail_sport_today:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_todayIv.setImageResource(R.drawable.icon_todaysel);
                        sports_todayTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_todayIv.setImageResource(R.drawable.icon_today);
                        sports_todayTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        //UI of current day
                        if (sportDayList != null && sportDayList.size() > 0) {
                            // "Today" jumps to the last record, then redraws straight away rather
                            // than through uIHandler.
                            currentPage = sportDayList.size() - 1;
                        }
                        refreshData();
                        break;
                }
                break;
            case R.id.detail_sports_bottom_btu_sports_share:
            case R.id.detail_sport_share:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_shareIv.setImageResource(R.drawable.icon_sharesel);
                        sports_shareTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_shareIv.setImageResource(R.drawable.icon_share);
                        sports_shareTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        if (act != null) {
                            // On UP the share action first makes sure both storage permissions are
                            // granted; the share screen opens here or from
                            // onRequestPermissionsResult.
                            requestPermission(PERMISSION);
                        }
                        break;
                }
                break;
            case R.id.detail_sports_bottom_btu_sports_month:
            case R.id.detail_sport_month:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sports_monthIv.setImageResource(R.drawable.icon_statisticssel);
                        sports_monthTv.setTextColor(getResources().getColor(R.color.detail_sports_sel));
                        break;
                    case MotionEvent.ACTION_UP:
                        sports_monthIv.setImageResource(R.drawable.icon_statistics);
                        sports_monthTv.setTextColor(getResources().getColor(R.color.detail_sports));
                        if (act != null) {
                            startActivity(new Intent(act, DetailMonthActivity.class));
                        }
                        break;
                }
                break;
        }

        // Returning true consumes every event for these views, which is what lets ACTION_UP reach
        // this listener after ACTION_DOWN.
        return true;
    }

    private ImageView sports_todayIv, sports_shareIv, sports_monthIv;
    private TextView sports_todayTv, sports_shareTv, sports_monthTv;

    /**
     * The storage permissions checked before ShareSportActivity is opened.
     */
    private final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,};

    /**
     * Collects only the permissions not yet granted. If any are missing it asks for them with
     * request code 1 and opens nothing; the answer arrives in onRequestPermissionsResult. If all
     * are already granted it opens ShareSportActivity at once, passing currentPage as the
     * "currentPage" extra.
     */
    private void requestPermission(String[] permission) {
        List<String> requestPermission = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(act, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                requestPermission.add(permission[i]);
            }
        }
        if (!requestPermission.isEmpty()) {
            requestPermissions(requestPermission.toArray(new String[requestPermission.size()]), 1);
        } else {
            Intent intent = new Intent(act, ShareSportActivity.class);
            intent.putExtra("currentPage", currentPage);
            if (sportDayList != null && sportDayList.size() > 0) {
                sportDayInfo = sportDayList.get(sportDayList.size() - 1);
            } else {
                sportDayInfo = null;
            }
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one requestPermission uses, is handled here; every other code
        // goes straight to the superclass.
        if (requestCode == 1) {
            if (grantResults != null && grantResults.length > 0) {
                // Returns at the first denied result. The share screen opens only when the loop
                // reaches the last index with every earlier result granted; an empty or null
                // result array opens nothing.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else if (i == grantResults.length - 1) {
                        Intent intent = new Intent(act, ShareSportActivity.class);
                        intent.putExtra("currentPage", currentPage);
                        if (sportDayList != null && sportDayList.size() > 0) {
                            sportDayInfo = sportDayList.get(sportDayList.size() - 1);
                        } else {
                            sportDayInfo = null;
                        }
                        startActivity(intent);
                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Index of the day shown from sportDayList; starts at 0 and is moved by showPre, showNext and
     * the today button.
     */
    int currentPage = 0;
    /**
     * Used only by the no-data branch of refreshData, which also reassigns it with the same
     * pattern.
     */
    DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    GestureDetector mGestureDetector;
    //the min start velocity of fling
    float FLING_MIN_VELOCITY = 50;
    //the min distance of fling
    float FLING_MIN_DISTANCE = 180.0f;
    /**
     * Attached to the sport_gesturedetector_view container. Only onDown and onFling carry
     * behaviour; the other callbacks do nothing.
     */
    GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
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
            // A leftward swipe moves to the next day and a rightward one to the previous day. Both
            // need more than 180 px of horizontal travel and more than 50 px/s of horizontal
            // speed: from x = 500 to x = 250 is 250 px, which counts as a swipe to the next day.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                showNext();
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                showPre();
            }
            // Returning false reports the fling as unconsumed; the page change above has already
            // been made.
            return false;
        }
    };
}
