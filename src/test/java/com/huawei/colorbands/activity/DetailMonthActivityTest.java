/*
 * Robolectric tests of the month detail screen. setUp writes sport days and nights for two and
 * three months back through DetailTestData, loads them as the main screen does, and only then
 * builds the activity. The tests move between months and units by calling the click handler
 * directly, read the averages from the screen's text, and record the charts' shapes through
 * canvases that note what is drawn. Bar positions are turned back into days with the same 31-slot
 * layout that days uses.
 */
package com.huawei.colorbands.activity;

import static com.huawei.colorbands.activity.DetailTestData.assertSharesThePicture;
import static com.huawei.colorbands.activity.DetailTestData.bars;
import static com.huawei.colorbands.activity.DetailTestData.day;
import static com.huawei.colorbands.activity.DetailTestData.freshUser;
import static com.huawei.colorbands.activity.DetailTestData.grantStorage;
import static com.huawei.colorbands.activity.DetailTestData.installApp;
import static com.huawei.colorbands.activity.DetailTestData.latestToast;
import static com.huawei.colorbands.activity.DetailTestData.load;
import static com.huawei.colorbands.activity.DetailTestData.night;
import static com.huawei.colorbands.activity.DetailTestData.shareInLine;
import static com.huawei.colorbands.activity.DetailTestData.sportDay;
import static com.huawei.colorbands.activity.DetailTestData.text;
import static com.huawei.colorbands.activity.DetailTestData.waitForShare;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.activity.DetailTestData.Bar;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailMonthActivityTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    private Context context;
    private DetailMonthActivity act;

    @Before
    public void setUp() throws Exception {
        // A new user and new database singletons, so only this setup's records are read.
        context = freshUser("detailMonth");
        // Two months back: two days (325 and 200 steps) and a night of 150 min; three months
        // back: one day of 450 steps and a night of 120 min.
        sportDay(context, day(0, -2, 14), 20, 25);
        sportDay(context, day(0, -2, 15), 10, 20);
        night(context, day(0, -2, 15), 60);
        sportDay(context, day(0, -3, 15), 30, 30);
        night(context, day(0, -3, 15), 30);
        load(context);
        // Built after load, so the month lists are already filled when the screen first draws.
        act = Robolectric.buildActivity(DetailMonthActivity.class).setup().get();
    }

    private void click(int id) {
        // Calls the handler the way a click would, then runs what it posted so the text and charts
        // are up to date.
        act.onViewClick(act.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String steps(int value) {
        return String.format(context.getString(R.string.detail_month_ver_step), value + "", context.getString(R.string.unit_step));
    }

    private String kcal(String value) {
        return String.format(context.getString(R.string.detail_month_ver_step), value, context.getString(R.string.unit_cal));
    }

    private String month(int addMonths) {
        // Day 15 of the shifted month, sent through the same UTC conversion the screen uses and
        // shown as MM/yyyy.
        return DateConvertUtils.convertUTCToUser(DateConvertUtils.convertUserToUTCMill(day(0, addMonths, 15), "yyyyMMdd"), "MM/yyyy");
    }

    /** The 0-based day of each bar or point, from the charts' 31 day slots. */
    private static List<Integer> days(View chart, List<Bar> bars) {
        // The plot keeps 30% of the width for margins and splits the rest into 31 integer-width
        // slots, starting 1.5 tenths of the width in. At the 720 px width that bars lays out, the
        // slot is 504 / 31 = 16 and the start is 108, so a bar centred at 316 maps to (316 - 108)
        // / 16 = 13, the 14th day.
        int w = chart.getWidth();
        int slot = (w - w * 3 / 10) / 31;
        List<Integer> days = new ArrayList<>();
        for (Bar bar : bars) {
            days.add(Math.round(((bar.left + bar.right) / 2 - 1.5f * (w / 10)) / slot));
        }
        return days;
    }

    @Test
    public void drawsTheSportAndSleepMonthsWithTheirAveragesAndMovesBetweenMonths() {
        assertEquals(month(0), text(act, R.id.detail_month_date));
        click(R.id.detail_month_pre);
        click(R.id.detail_month_pre);
        assertEquals(month(-2), text(act, R.id.detail_month_date));
        // The 14th gives 10 * 20 + 5 * 25 = 325 steps and the 15th gives 10 * 10 + 5 * 20 = 200,
        // averaging 262.5, shown as 262.
        assertEquals(steps(262), text(act, R.id.detail_month_ver_step));
        View sportChart = act.findViewById(R.id.detail_month_sport_chartview);
        List<Bar> sport = bars(sportChart);
        // 0-based 13 and 14 are the 14th and the 15th, where setUp wrote the two days.
        assertEquals(Arrays.asList(13, 14), days(sportChart, sport));
        // The bar heights must keep the ratio of the two days' steps, within 0.02.
        assertEquals(200f / 325f, (sport.get(1).bottom - sport.get(1).top) / (sport.get(0).bottom - sport.get(0).top), 0.02f);

        assertEquals(String.format(context.getString(R.string.detail_month_ver_sleep),
                TextSpannableUtils.CreateSleepViewValueForm(context, 150)), text(act, R.id.detail_month_ver_sleep));
        // The night's point stands highest, on day 15.
        View sleepChart = act.findViewById(R.id.detail_month_sleep_chartview);
        // The smallest top is the highest point on screen.
        Bar top = null;
        for (Bar point : bars(sleepChart)) {
            if (top == null || point.top < top.top) {
                top = point;
            }
        }
        assertEquals(Arrays.asList(14), days(sleepChart, Arrays.asList(top)));

        click(R.id.detail_month_cal_btn);
        // Each day burns 10 * 1.0 + 3 * 1.5 + 5 * 2.0 = 24.5 kcal, so both days average 24.5.
        assertEquals(kcal("24.5"), text(act, R.id.detail_month_ver_step));

        click(R.id.detail_month_pre);
        assertEquals(month(-3), text(act, R.id.detail_month_date));
        click(R.id.detail_month_step_btn);
        // Three months back there is one day of 10 * 30 + 5 * 30 = 450 steps.
        assertEquals(steps(450), text(act, R.id.detail_month_ver_step));
        assertEquals(String.format(context.getString(R.string.detail_month_ver_sleep),
                TextSpannableUtils.CreateSleepViewValueForm(context, 120)), text(act, R.id.detail_month_ver_sleep));
        // Nothing was written four months back, so the screen stays put and shows the toast.
        click(R.id.detail_month_pre);
        assertEquals(context.getString(R.string.detail_month_no_data_in_next), latestToast());

        click(R.id.detail_month_next);
        assertEquals(month(-2), text(act, R.id.detail_month_date));
        assertEquals(steps(262), text(act, R.id.detail_month_ver_step));
    }

    @Test
    public void walkAndRunShowTheirOwnAverages() {
        click(R.id.detail_month_pre);
        click(R.id.detail_month_pre);
        click(R.id.detail_month_walk_icon);
        // Walking alone averages (200 + 100) / 2 = 150 steps.
        assertEquals(steps(150), text(act, R.id.detail_month_ver_step));
        click(R.id.detail_month_run_icon);
        // Running alone averages (125 + 100) / 2 = 112.5, shown as 112.
        assertEquals(steps(112), text(act, R.id.detail_month_ver_step));
        // Kept through a change of month and of unit.
        click(R.id.detail_month_pre);
        // Running stays chosen; three months back it is 5 * 30 = 150 steps.
        assertEquals(steps(150), text(act, R.id.detail_month_ver_step));
        click(R.id.detail_month_cal_btn);
        click(R.id.detail_month_step_btn);
        // After the unit goes to calories and back, the run filter still holds.
        assertEquals(steps(150), text(act, R.id.detail_month_ver_step));
    }

    @Test
    public void aShareOfTheMonthStartsTheChosenAppWithThePicture() {
        grantStorage();
        act.findViewById(R.id.month_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Installed only after the dialog is open, with an activity that takes PNG pictures, so
        // this share can find it.
        installApp("com.facebook.katana", true);
        shareInLine();
        // The share work runs in line, and waitForShare covers the delay before the picture is
        // sent.
        dialog.findViewById(R.id.share_month_facebook).performClick();
        waitForShare();
        assertSharesThePicture(shadowOf(act).getNextStartedActivity(), "com.facebook.katana");

        act.findViewById(R.id.month_share).performClick();
        // This target in the same dialog gives the asserted toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_month_vk_tv).performClick();
        assertEquals(context.getString(R.string.vk_show), latestToast());
    }

    /** How many lines the sleep chart draws in the data line's colour and 1 px width. */
    private static int dataLines(View chart) {
        // A one-element array, because the anonymous canvas can only change an effectively final
        // variable through it.
        final int[] count = new int[1];
        chart.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Only lines in this exact colour and a stroke of 1 count, so axis and grid lines
                // drawn in other paints are left out.
                if (paint.getColor() == 0xff336a9a && paint.getStrokeWidth() == 1) {
                    count[0]++;
                }
            }
        });
        return count[0];
    }

    @Test
    public void aFingerOnAnEarlyPointLeavesTheLaterSegmentsInTheLinesColour() {
        click(R.id.detail_month_pre);
        click(R.id.detail_month_pre);
        View chart = act.findViewById(R.id.detail_month_sleep_chartview);
        // The count before any touch, to compare with the count after it.
        int lines = dataLines(chart);
        // A finger between the third and fourth day's points, through the window.
        int w = chart.getWidth();
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        // Window coordinates, because the event goes through the decor view. The x lies 2.5 slots
        // past the plot's start, between the points of days 2 and 3 (0-based). For a 720 px chart
        // this is 108 + 2.5 * 16 = 148 px from the chart's left.
        float x = at[0] + 1.5f * (w / 10) + 2.5f * ((w - w * 3 / 10) / 31);
        float y = at[1] + chart.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        act.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The touch must not change how many lines are drawn in the data colour.
        assertEquals(lines, dataLines(chart));
    }
}
