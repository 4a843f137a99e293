/*
 * Shows the day's sport summary in the main screen's header card: steps, distance, calories, a
 * food-equivalent note, a rating against the step goal, walk, run and bike durations, and a
 * circular progress ring. The constructor inflates the layout and binds MainSportHolder, which
 * fills in placeholder zeros. refreshHeadDate reads the stored step and calorie goals, writes them
 * to shared preferences and MainFragment, then renders the given SportDayInfo against the step
 * goal. Tapping the ring opens DetailDataActivity for step data.
 */
package com.huawei.colorbands.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.utils.SynTimeUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.DetailDataActivity;
import com.huawei.colorbands.activity.fragment.MainFragment;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.CircleProgressBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Every refresh casts the inherited viewHolder to MainSportHolder, so initView must run before
 * refreshHeadDate; the constructor makes sure of that by calling it right after super.
 */
public class MainSportView extends MainBaseView<SportDayInfo> {
    private final String TAG = "MainSportView";

    public MainSportView(Context context, OnMainViewClickListener listener, String viewType) {
        super(context, listener, viewType);

        initView();
    }

    @Override
    protected void initView() {
        // Inflated with a null parent, so any layout_ attributes on the root are ignored;
        // getHeadView hands out this same instance for the host to attach.
        view = LayoutInflater.from(context).inflate(R.layout.view_main_sport, null);
        viewHolder = new MainSportHolder();
        viewHolder.initView(view);
    }

    @Override
    public void refreshHeadDate(final boolean update, final SportDayInfo sportDayInfo) {
        // Everything below runs inside the listener callback, which is why sportDayInfo is final:
        // the day is rendered only once the goal lookup has answered.
        GoalStepDB.getIntance(context).quert(new DBListener<SetGoalInfo>() {
            @Override
            public void restult(SetGoalInfo result) {
                // Defaults of 10000 steps and 324 calories apply when no goal row exists or a
                // field is stored as 0, so goalSteps is never zero in the progress division below.
                float goalSteps = 10000.0f;
                int goalCalorie = 324;
                if (result != null) {
                    if (0 != result.getGoalSteps()) {
                        goalSteps = (float) result.getGoalSteps();
                    }
                    if (0 != result.getGoalCalorie()) {
                        goalCalorie = result.getGoalCalorie();
                    }
                }

                // The effective goals, defaults included, are saved and pushed to MainFragment
                // before the null check, so they update even when there is no day data.
                SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.SPORT_TARGET_STEP, (int) goalSteps);
                SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.SPORT_TARGET_CAL, goalCalorie);
                MainFragment.setSportTarget((int) goalSteps);

                if (null != sportDayInfo) {
                    // US symbols keep the decimal separator a dot whatever the device locale, so
                    // 2500 m prints as 2.50 and not 2,50.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                    int totalSteps = sportDayInfo.getDay_steps();
                    SharedPreferencesUtils.setSharedIntData(context, SharedPreferencesUtils.TOTAL_STEP_TODAY, totalSteps);

                    // The stored calorie value is in tenths: 1234 becomes 123.4.
                    float calsByStep = sportDayInfo.getDay_kCalories() / 10.0f;
                    int upDateStepDuration = sportDayInfo.getStep_duration();
                    int upDateRunDuration = sportDayInfo.getRun_duration();
                    int upDateBikeDuration = sportDayInfo.getBike_duration();

                    int meterByStep = sportDayInfo.getDay_meters();

                    // The activity whose current minute is not yet complete loses that minute
                    switch (SynTimeUtils.getInastance().whichTypeisNotEnoughoOneMinuter(context, (int) (System.currentTimeMillis() / 1000))) {
                        case 1:
                            upDateStepDuration--;
                            break;
                        case 2:
                            upDateRunDuration--;
                            break;
                        case 3:
                            upDateBikeDuration--;
                            break;
                        default:

                            break;

                    }
                    ((MainSportHolder) viewHolder).mainStepTv.setText(totalSteps + "");
                    // Only counts above one take the plural unit; 0 and 1 both use the singular
                    // string.
                    if (totalSteps > 1) {
                        ((MainSportHolder) viewHolder).mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit));
                    } else {
                        ((MainSportHolder) viewHolder).mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));
                    }

                    ((MainSportHolder) viewHolder).mainCalTv.setVisibility(View.VISIBLE);
                    ((MainSportHolder) viewHolder).mainStepNoteTv.setVisibility(View.VISIBLE);

                    // Below 1000 m the raw metres show; from 1000 up the value is shown in
                    // kilometres with two decimals, e.g. 1000 gives 1.00 km and 2500 gives 2.50
                    // km.
                    if (meterByStep < 1000) {
                        ((MainSportHolder) viewHolder).mainDistanceTv.setText(meterByStep + "");
                        ((MainSportHolder) viewHolder).mainDistanceUnitTv.setText(context.getString(R.string.unit_m));
                    } else {
                        ((MainSportHolder) viewHolder).mainDistanceTv.setText(decimalFormat.format((float) meterByStep / 1000)+ "");
                        ((MainSportHolder) viewHolder).mainDistanceUnitTv.setText(context.getString(R.string.unit_km));
                    }

                    // Calories are shown with one decimal place.
                    decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
                    // With zero calories the calorie text and the food note are hidden; the
                    // calorie text is still set so it holds the current value if shown again.
                    if (0.0f != calsByStep) {
                        ((MainSportHolder) viewHolder).mainCalTv.setVisibility(View.VISIBLE);
                        ((MainSportHolder) viewHolder).mainCalTv.setText(String.format(Locale.US, context.getString(R.string.main_sport_circle_cal_and_unit), decimalFormat.format(calsByStep)));
                        String note = FoodAndSleepQualityNoteUtils.covertFoodFromKcal(context, calsByStep);
                        ((MainSportHolder) viewHolder).mainStepNoteTv.setVisibility(View.VISIBLE);
                        ((MainSportHolder) viewHolder).mainStepNoteTv.setText(note + "");
                    } else {
                        ((MainSportHolder) viewHolder).mainCalTv.setVisibility(View.GONE);
                        ((MainSportHolder) viewHolder).mainCalTv.setText(String.format(Locale.US, context.getString(R.string.main_sport_circle_cal_and_unit), decimalFormat.format(calsByStep)));
                        ((MainSportHolder) viewHolder).mainStepNoteTv.setVisibility(View.GONE);
                    }


                    // Percent of the step goal, truncated: 4500 of 10000 gives 45, which lands in
                    // the 41 to 50 band below; it can go past 100.
                    int progress = (int) ((float) totalSteps / goalSteps * 100);

                    // Only a day with no steps at all gets the base note; a few steps that
                    // truncate to 0 percent fall into the lowest band.
                    if (progress == 0 && totalSteps == 0) {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    } else if (progress < 41) {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note1));
                    } else if (progress < 51) {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note2));
                    } else if (progress < 76) {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note3));
                    } else if (progress < 100) {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note4));
                    } else {
                        ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note5));
                    }

                    ((MainSportHolder) viewHolder).mainRunTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context, upDateRunDuration));
                    ((MainSportHolder) viewHolder).mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context, upDateBikeDuration));
                    ((MainSportHolder) viewHolder).mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context, upDateStepDuration));

                    // The ring is capped at 100 and lifted from 0 to 1, so any day with data draws
                    // at least a sliver, e.g. 12000 of 10000 steps shows 100.
                    viewHolder.circleProgressBar.setProgress(progress>100?100:((progress==0)?1:progress), true);
                } else {
                    ((MainSportHolder) viewHolder).mainStepNoteTv.setVisibility(View.GONE);
                    ((MainSportHolder) viewHolder).mainStepNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    ((MainSportHolder) viewHolder).mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
                    ((MainSportHolder) viewHolder).mainCalTv.setVisibility(View.GONE);
                    ((MainSportHolder) viewHolder).mainStepTv.setText("0");
                    ((MainSportHolder) viewHolder).mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));
                    ((MainSportHolder) viewHolder).mainDistanceTv.setText("0");
                    ((MainSportHolder) viewHolder).mainDistanceUnitTv.setText(context.getString(R.string.unit_m));
                    ((MainSportHolder) viewHolder).mainCalTv.setText("0");
                    ((MainSportHolder) viewHolder).mainRunTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
                    ((MainSportHolder) viewHolder).mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
                    ((MainSportHolder) viewHolder).mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
                    // Same progress call as initData, so a missing day looks like a freshly built
                    // card apart from the hidden notes and calorie text.
                    viewHolder.circleProgressBar.setProgress(0, false);
                }


            }

        });
    }

    /**
     * Returns the view inflated once in initView, not a new one per call.
     */
    @Override
    public View getHeadView() {
        return view;
    }

    /**
     * Holds every label refreshHeadDate writes; mainBgLayout, circleProgressLayout and
     * circleProgressBar are fields of the base holder and are bound here too.
     */
    class MainSportHolder extends MainBaseView<SportDayInfo>.ViewHolder {
        TextView mainStepTv;
        TextView mainDistanceTv, mainDistanceUnitTv;
        TextView mainCalTv;
        TextView mainStepNoteTv;
        TextView mainQualityNoteTv;
        TextView mainWalkTimeTv, mainCydingTimeTv, mainRunTimeTv;
        TextView mainStepUnit;

        @Override
        public void initView(View v) {
            mainStepUnit = (TextView) v.findViewById(R.id.main_step_unit);
            mainQualityNoteTv = (TextView) v.findViewById(R.id.main_sport_quality_note);
            mainBgLayout = v.findViewById(R.id.main_view_bg_layout);
            mainStepTv = (TextView) v.findViewById(R.id.main_step);
            mainDistanceTv = (TextView) v.findViewById(R.id.main_distance);
            mainDistanceUnitTv = (TextView) v.findViewById(R.id.main_distance_unit);
            mainCalTv = (TextView) v.findViewById(R.id.main_cal);
            mainStepNoteTv = (TextView) v.findViewById(R.id.main_sport_note);

            mainWalkTimeTv = (TextView) v.findViewById(R.id.main_walk_time);
            mainRunTimeTv = (TextView) v.findViewById(R.id.main_run_time);
            mainCydingTimeTv = (TextView) v.findViewById(R.id.main_cyding_time);

            circleProgressLayout = (RelativeLayout) v.findViewById(R.id.circle_layout);
            circleProgressBar = (CircleProgressBar) v.findViewById(R.id.circle_sport);
            // Forces software rendering for the ring view only.
            circleProgressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // The FROM extra set to FROM_STEP tells DetailDataActivity which data the tap came
            // from.
            circleProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DetailDataActivity.class);
                    intent.putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_STEP);
                    context.startActivity(intent);
                }
            });
            // Placeholders are written right after binding, so the card shows zeros until the
            // first refresh.
            initData();
        }

        /**
         * Same zero state refreshHeadDate writes for a null day, except that the calorie and note
         * views keep their visibility.
         */
        public void initData() {
            mainStepUnit.setText(context.getString(R.string.main_sport_circle_step_unit1));
            mainStepTv.setText("0");
            mainDistanceTv.setText("0");
            mainCalTv.setText("0");
            mainQualityNoteTv.setText(context.getString(R.string.main_sport_quality_note));
            mainStepNoteTv.setText(context.getString(R.string.main_sport_quality_note));
            mainRunTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            mainCydingTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            mainWalkTimeTv.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(context,0));
            circleProgressBar.setProgress(0, false);
        }


    }

}
