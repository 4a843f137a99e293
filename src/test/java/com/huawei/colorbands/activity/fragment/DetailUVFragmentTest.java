/*
 * Tests the UV page of the detail screen, with three of today's readings at levels 2, 7 and 11 and
 * one from yesterday. setUp spaces today's readings between midnight and now and keeps their times
 * in times so the rows can be matched. The first test checks that the list holds only today's
 * three readings in order. It also checks that the top panel starts on the first reading and
 * follows a tapped row's level, rate, advice and time. The second selects the last reading, opens
 * the share card and checks that the level reaches the card and the picture the chosen package.
 */
package com.huawei.colorbands.activity.fragment;

import static com.huawei.colorbands.activity.DetailTestData.assertSharesThePicture;
import static com.huawei.colorbands.activity.DetailTestData.freshUser;
import static com.huawei.colorbands.activity.DetailTestData.grantStorage;
import static com.huawei.colorbands.activity.DetailTestData.load;
import static com.huawei.colorbands.activity.DetailTestData.shareWith;
import static com.huawei.colorbands.activity.DetailTestData.text;
import static com.huawei.colorbands.activity.DetailTestData.uv;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.activity.DetailDataActivity;
import com.huawei.colorbands.activity.ShareUVActivity;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailUVFragmentTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    /**
     * Levels of today's three readings, in time order; index i goes with times[i].
     */
    private static final int[] LEVELS = {2, 7, 11};
    private Context context;
    /**
     * Seconds since the epoch for each of today's readings, filled in by setUp.
     */
    private final int[] times = new int[3];

    @Before
    public void setUp() throws Exception {
        context = freshUser("detailUV");
        long now = System.currentTimeMillis() / 1000;
        // Formatting now as a yyyyMMdd date in user time and parsing it back gives the start of
        // the user's day, in seconds.
        long midnight = DateConvertUtils.convertUserToUTCMill(
                DateConvertUtils.convertUTCToUser(now * 1000, "yyyyMMdd"), "yyyyMMdd") / 1000;
        // Three readings of today, before now.
        for (int i = 0; i < 3; i++) {
            // Worked example: if now is 40000 s past midnight, the readings fall at 10000, 20000
            // and 30000 s, all in today, before now and rising.
            times[i] = (int) (midnight + (now - midnight) * (i + 1) / 4);
            uv(context, times[i], LEVELS[i]);
        }
        // One of yesterday, which the day's list leaves out.
        uv(context, (int) midnight - 3600, 5);
        load(context);
    }

    private DetailDataActivity open() {
        Intent intent = new Intent().putExtra(DetailDataActivity.FROM, DetailDataActivity.FROM_UV);
        return Robolectric.buildActivity(DetailDataActivity.class, intent).setup().get();
    }

    @Test
    public void listsTheDaysReadingsAndShowsATappedOnesLevelAndAdvice() {
        DetailDataActivity act = open();
        ListView list = act.findViewById(R.id.detail_uv_listview);
        // Three rows, so yesterday's reading is left out.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Passing null builds each row fresh from the adapter, whatever is on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(TextSpannableUtils.CreateDetailUVViewDateStringForm(context, times[i] * 1000L),
                    ((TextView) row.findViewById(R.id.detail_uv_time)).getText().toString());
            assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, LEVELS[i]),
                    ((TextView) row.findViewById(R.id.detail_uv_level)).getText().toString());
        }
        // The first reading shows until another is tapped.
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, 2), text(act, R.id.detail_uv_level));

        // Position 1 is the level-7 reading, and the top panel switches to it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, 7), text(act, R.id.detail_uv_level));
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelRate(context, 7), text(act, R.id.detail_uv_level_rate));
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(context, 7), text(act, R.id.detail_uv_advice));
        // The panel's date is also the tapped reading's time and no longer the first one's.
        assertEquals(TextSpannableUtils.CreateDetailUVViewDateStringForm(context, times[1] * 1000L),
                text(act, R.id.detail_uv_date));
    }

    @Test
    public void aShareFromTheUVDetailStartsTheChosenAppWithTheReadingsCard() {
        grantStorage();
        DetailDataActivity detail = open();
        ListView list = detail.findViewById(R.id.detail_uv_listview);
        // Selects the level-11 reading before sharing, so the card should show that reading.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        detail.findViewById(R.id.uv_share).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareUVActivity.class.getName(), started.getComponent().getClassName());

        ShareUVActivity card = Robolectric.buildActivity(ShareUVActivity.class, started).setup().get();
        // Level 11 on the card shows that the selected reading, and not the first, reached the
        // share screen.
        assertEquals(FoodAndSleepQualityNoteUtils.getUVLevelQuality(context, 11), text(card, R.id.share_uv_level_txt));
        assertSharesThePicture(shareWith(card, R.id.share_uv_twitter, "com.twitter.android"), "com.twitter.android");
    }
}
