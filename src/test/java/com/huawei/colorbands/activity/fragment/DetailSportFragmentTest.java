/*
 * Tests the step page of the detail screen, with a sport day for today and one for yesterday. The
 * first test measures the chart's bars: it turns their positions into hours and compares their
 * heights as ratios. It reads the walk, run and cycling figures, then switches the chart to kcal
 * and checks the bars and total again. The second test steps back a day, tries to go past the
 * first day, comes forward, and uses the today control. hours, height and tap hold the chart
 * geometry and touch handling the tests share.
 */
package com.huawei.colorbands.activity.fragment;

import static com.huawei.colorbands.activity.DetailTestData.bars;
import static com.huawei.colorbands.activity.DetailTestData.day;
import static com.huawei.colorbands.activity.DetailTestData.freshUser;
import static com.huawei.colorbands.activity.DetailTestData.latestToast;
import static com.huawei.colorbands.activity.DetailTestData.load;
import static com.huawei.colorbands.activity.DetailTestData.sportDay;
import static com.huawei.colorbands.activity.DetailTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.activity.DetailDataActivity;
import com.huawei.colorbands.activity.DetailTestData.Bar;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailSportFragmentTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    private Context context;
    /**
     * Date strings from day(), reused to build the expected date labels.
     */
    private String today;
    private String yesterday;

    @Before
    public void setUp() throws Exception {
        context = freshUser("detailSport");
        today = day(0, 0, 0);
        yesterday = day(-1, 0, 0);
        // Yesterday comes in after today, so the DB holds it after today's row.
        sportDay(context, today, 20, 25);
        // These arguments give yesterday a total of 200 steps, 100 of them walking.
        sportDay(context, yesterday, 10, 20);
        load(context);
    }

    private DetailDataActivity open() {
        // FROM_STEP makes the detail open on its step page.
        Intent intent = new Intent().putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_STEP);
        return Robolectric.buildActivity(DetailDataActivity.class, intent).setup().get();
    }

    /** The hour of each bar, from where the chart puts the day: 10 % to 90 % of its width. */
    private static List<Integer> hours(View chart, List<Bar> bars) {
        // Worked example for a 1200 px chart: hourWidth is 960 / 24 = 40, and a bar centred at 460
        // gives (460 - 120) / 40 = 8.5, cast down to hour 8. The width / 10 term uses integer
        // division.
        float hourWidth = chart.getWidth() * 0.8f / 24;
        List<Integer> hours = new ArrayList<>();
        for (Bar bar : bars) {
            hours.add((int) (((bar.left + bar.right) / 2 - chart.getWidth() / 10) / hourWidth));
        }
        return hours;
    }

    private static float height(Bar bar) {
        // Bars are compared as height ratios, so the chart's scale drops out.
        return bar.bottom - bar.top;
    }

    private String form(int minutes) {
        // Formats minutes as the walk, run and cycling times are shown.
        return TextSpannableUtils.CreateDetailSportTimeValueForm(context, minutes).toString();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles after the touch so that work posted from the tap is done before the caller reads
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheDaysHourlyStepAndKcalBarsAndTheWalkRunAndCyclingFigures() {
        DetailDataActivity act = open();
        View chart = act.findViewById(R.id.detail_sport_chartview);

        // 200 walking steps in hour 8, 125 running steps in hour 18; cycling has no steps.
        List<Bar> steps = bars(chart);
        // Only hours with steps get bars, so the cycling hour has none here.
        assertEquals(Arrays.asList(8, 18), hours(chart, steps));
        // The heights follow the step counts: 125 / 200 = 0.625, within 0.02.
        assertEquals(125f / 200f, height(steps.get(1)) / height(steps.get(0)), 0.02f);
        assertEquals("325", text(act, R.id.detail_total_value));
        assertEquals("200", text(act, R.id.detail_walk_steps));
        assertEquals(form(10), text(act, R.id.detail_walk_time));
        assertEquals("150", text(act, R.id.detail_walk_distance));
        // Calories appear with one decimal place and the unit attached.
        assertEquals("10.0kcal", text(act, R.id.detail_walk_cals));
        assertEquals("125", text(act, R.id.detail_run_steps));
        assertEquals(form(5), text(act, R.id.detail_run_time));
        assertEquals("150", text(act, R.id.detail_run_distance));
        assertEquals("10.0kcal", text(act, R.id.detail_run_cals));
        assertEquals(form(3), text(act, R.id.detail_cyling_time));
        assertEquals("4.5kcal", text(act, R.id.detail_cyling_kcal));

        // kcal: 10.0 in hour 8, 4.5 in hour 12, 10.0 in hour 18, in the kcal colour.
        act.findViewById(R.id.detail_sport_show_cal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Bar> kcal = bars(chart);
        // In kcal mode the cycling hour also gets a bar, giving three.
        assertEquals(Arrays.asList(8, 12, 18), hours(chart, kcal));
        // 4.5 / 10.0 = 0.45 is the expected ratio of the hour-12 bar to the hour-8 bar.
        assertEquals(0.45f, height(kcal.get(1)) / height(kcal.get(0)), 0.02f);
        // Hours 8 and 18 both hold 10.0 kcal, so their bars match to within half a pixel.
        assertEquals(height(kcal.get(0)), height(kcal.get(2)), 0.5f);
        assertNotEquals(steps.get(0).color, kcal.get(0).color);
        // 10.0 + 4.5 + 10.0 = 24.5, and the unit label switches to the kcal unit.
        assertEquals("24.5", text(act, R.id.detail_total_value));
        assertEquals(context.getString(R.string.unit_cal), text(act, R.id.detail_total_value_unit));
    }

    @Test
    public void movesToTheDayBeforeAndBackToToday() {
        DetailDataActivity act = open();
        String todayLabel = text(act, R.id.detail_sport_date);
        assertEquals(TextSpannableUtils.CreateDetailViewDateStringForm(context,
                DateConvertUtils.convertUserToUTCMill(today, "yyyyMMdd")), todayLabel);

        // Idling after the click lets yesterday's data load before the labels are read.
        act.findViewById(R.id.detail_sports_calendar_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TextSpannableUtils.CreateDetailViewDateStringForm(context,
                DateConvertUtils.convertUserToUTCMill(yesterday, "yyyyMMdd")), text(act, R.id.detail_sport_date));
        assertEquals("100", text(act, R.id.detail_walk_steps));
        assertEquals("200", text(act, R.id.detail_total_value));

        // Nothing before the first day.
        act.findViewById(R.id.detail_sports_calendar_pre).performClick();
        // yesterday is the earliest row, so another step back only shows this toast, with no idle
        // needed to see it.
        assertEquals(context.getString(R.string.detail_sport_no_data_in_next), latestToast());

        // Stepping forward from yesterday lands on today again, with its 325 total.
        act.findViewById(R.id.detail_sports_calendar_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(todayLabel, text(act, R.id.detail_sport_date));
        assertEquals("325", text(act, R.id.detail_total_value));

        // "Today" comes back from any day.
        act.findViewById(R.id.detail_sports_calendar_pre).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The today control gets a touch pair through tap() instead of a click.
        tap(act.findViewById(R.id.detail_sport_today));
        assertEquals(todayLabel, text(act, R.id.detail_sport_date));
    }
}
