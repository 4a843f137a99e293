/*
 * Tests the sleep page of the detail screen over two nights, today's and yesterday's. The first
 * test reads the bars drawn on the chart for phase order and widths. It also checks the per-phase
 * and total figures, the quality note, and the previous-day button. The second opens the sleep
 * share card from the share button, checks its total, and checks that the chosen package gets the
 * picture. Expected strings come from the same TextSpannableUtils and FoodAndSleepQualityNoteUtils
 * calls the screen uses, so the tests check which numbers reach each view and not their wording.
 */
package com.huawei.colorbands.activity.fragment;

import static com.huawei.colorbands.activity.DetailTestData.assertSharesThePicture;
import static com.huawei.colorbands.activity.DetailTestData.bars;
import static com.huawei.colorbands.activity.DetailTestData.day;
import static com.huawei.colorbands.activity.DetailTestData.freshUser;
import static com.huawei.colorbands.activity.DetailTestData.grantStorage;
import static com.huawei.colorbands.activity.DetailTestData.load;
import static com.huawei.colorbands.activity.DetailTestData.night;
import static com.huawei.colorbands.activity.DetailTestData.shareWith;
import static com.huawei.colorbands.activity.DetailTestData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.activity.DetailDataActivity;
import com.huawei.colorbands.activity.DetailTestData.Bar;
import com.huawei.colorbands.activity.ShareSleepActivity;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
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
public class DetailSleepFragmentTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    /**
     * Fill colours the chart should use for deep, light and awake phases; each bar's phase is
     * identified by its colour alone.
     */
    private static final int DEEP = Color.rgb(53, 113, 158);
    private static final int LIGHT = Color.rgb(169, 229, 251);
    private static final int AWAKE = Color.rgb(242, 193, 217);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = freshUser("detailSleep");
        // Last night comes in first, so the DB holds the night before after it.
        night(context, day(0, 0, 0), 60);
        night(context, day(-1, 0, 0), 30);
        load(context);
    }

    private DetailDataActivity open() {
        // FROM_SLEEP makes the detail open on its sleep page.
        Intent intent = new Intent().putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_SLEEP);
        return Robolectric.buildActivity(DetailDataActivity.class, intent).setup().get();
    }

    private String form(int minutes) {
        // Formats minutes the way each phase's value appears, so 60, 90 and 10 compare as
        // displayed text.
        return TextSpannableUtils.CreateMainSleepDetailValueForm(context, minutes).toString();
    }

    @Test
    public void drawsTheNightsDeepLightAndAwakeSegmentsWithTotalsAndQuality() {
        DetailDataActivity act = open();
        // The date label is today's yyyyMMdd string turned into UTC milliseconds and formatted
        // back for display.
        assertEquals(TextSpannableUtils.CreateDetailViewDateStringForm(context,
                DateConvertUtils.convertUserToUTCMill(day(0, 0, 0), "yyyyMMdd")), text(act, R.id.detail_sleep_date));

        // Left to right: deep 23:00-00:00, light 00:00-01:00, awake 01:00-01:10, light 01:10-01:40.
        List<Bar> segments = bars(act.findViewById(R.id.detail_sleep_chartview));
        List<Integer> colors = new ArrayList<>();
        for (Bar bar : segments) {
            colors.add(bar.color);
        }
        // Exactly four bars, in time order; an extra or merged segment changes the list.
        assertEquals(Arrays.asList(DEEP, LIGHT, AWAKE, LIGHT), colors);
        // The first bar is one hour of deep sleep, so its width over 60 gives pixels per minute; a
        // 240 px bar gives 4 px a minute.
        float minute = (segments.get(0).right - segments.get(0).left) / 60;
        // The light bar ends where the awake bar starts, within one pixel, so the segments join
        // without a gap.
        assertEquals(segments.get(1).right, segments.get(2).left, 1);
        // The awake bar's width converts to about 10 minutes, allowing 1.5 minutes for rounding in
        // the drawing.
        assertEquals(10, (segments.get(2).right - segments.get(2).left) / minute, 1.5);

        // 150 is 60 deep plus 90 light; the 10 awake minutes are not part of the total.
        assertEquals(TextSpannableUtils.CreateDetailSleepCircleValueForm(context, 150).toString(),
                text(act, R.id.detail_total_sleep_value));
        assertEquals(form(60), text(act, R.id.detail_deep_sleep_value));
        assertEquals(form(90), text(act, R.id.detail_light_sleep_value));
        assertEquals(form(10), text(act, R.id.detail_wake_sleep_value));
        // 60 of 150 minutes deep; at noon (from 14:00 to 18:00 a nap note would stand in its place).
        assertEquals(FoodAndSleepQualityNoteUtils.getSleepQualityNote(context, 60, 150),
                text(act, R.id.detail_sleep_quality));

        // The looper is idled after the click so the day before is loaded and drawn before its
        // deep value of 30 is read.
        act.findViewById(R.id.detail_sleep_calendar_pre).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(form(30), text(act, R.id.detail_deep_sleep_value));
    }

    @Test
    public void aShareFromTheSleepDetailStartsTheChosenAppWithTheNightsCard() {
        // Granted before the share tap so that the picture can be written.
        grantStorage();
        DetailDataActivity detail = open();
        View share = detail.findViewById(R.id.detail_sleep_share);
        long now = SystemClock.uptimeMillis();
        // The share view gets a raw down and up pair at (1, 1), 50 ms apart, as one tap.
        share.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareSleepActivity.class.getName(), started.getComponent().getClassName());

        // The card is built from the captured intent and shows the same 150-minute total as the
        // detail.
        ShareSleepActivity card = Robolectric.buildActivity(ShareSleepActivity.class, started).setup().get();
        assertEquals(TextSpannableUtils.CreateDetailSleepCircleValueForm(context, 150).toString(),
                text(card, R.id.share_sleep_time_txt));
        // shareWith taps the button for the given package, and assertSharesThePicture checks that
        // the intent carries the card picture.
        assertSharesThePicture(shareWith(card, R.id.share_sleep_line, "jp.naver.line.android"), "jp.naver.line.android");
    }
}
