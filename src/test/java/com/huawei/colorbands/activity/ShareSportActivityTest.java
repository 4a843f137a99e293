/*
 * Robolectric tests for the sport share card, reached through the sport detail's share button.
 * setUp makes a user with one sport day for today, loads it and grants storage. openFromDetail
 * taps that button, captures the intent the detail starts, and builds the share screen from that
 * intent, so the card gets exactly what the detail passes on. One test checks the card's step
 * total and that sharing starts the chosen package with the picture. The other checks the toasts
 * for an app that is absent, and for one that is installed but takes no pictures.
 */
package com.huawei.colorbands.activity;

import static com.huawei.colorbands.activity.DetailTestData.assertSharesThePicture;
import static com.huawei.colorbands.activity.DetailTestData.day;
import static com.huawei.colorbands.activity.DetailTestData.freshUser;
import static com.huawei.colorbands.activity.DetailTestData.grantStorage;
import static com.huawei.colorbands.activity.DetailTestData.installApp;
import static com.huawei.colorbands.activity.DetailTestData.latestToast;
import static com.huawei.colorbands.activity.DetailTestData.load;
import static com.huawei.colorbands.activity.DetailTestData.shareInLine;
import static com.huawei.colorbands.activity.DetailTestData.shareWith;
import static com.huawei.colorbands.activity.DetailTestData.sportDay;
import static com.huawei.colorbands.activity.DetailTestData.text;
import static com.huawei.colorbands.activity.DetailTestData.waitForShare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareSportActivityTest {
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each test class uses its own user key, and the sport row below is written for that user.
        context = freshUser("shareSport");
        // day(0, 0, 0) is today, the same value the sport detail test calls today; these arguments
        // produce the 325 steps asserted below.
        sportDay(context, day(0, 0, 0), 20, 25);
        // Runs after the rows are written and before any activity is built, so the detail reads
        // them on creation.
        load(context);
        // Both tests reach a share step, so storage is granted once here.
        grantStorage();
    }

    /** The share button of the sport detail opens this screen for the day shown. */
    private ShareSportActivity openFromDetail() {
        // setup() takes the detail through create, start and resume, so findViewById works on its
        // laid-out views.
        DetailDataActivity detail = Robolectric.buildActivity(DetailDataActivity.class).setup().get();
        View share = detail.findViewById(R.id.detail_sport_share);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1), 50 ms apart, form one tap; the share view gets raw touch
        // events here rather than performClick.
        share.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity hands back the latest one.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareSportActivity.class.getName(), started.getComponent().getClassName());
        // Building from the captured intent means the share screen sees only the extras the detail
        // put into it.
        return Robolectric.buildActivity(ShareSportActivity.class, started).setup().get();
    }

    @Test
    public void aShareFromTheSportDetailStartsTheChosenAppWithTheCardPicture() {
        ShareSportActivity share = openFromDetail();
        // 325 is today's step total from setUp, the same figure the sport detail shows.
        assertEquals("325", text(share, R.id.step_note_txt));
        // shareWith taps the given button and expects that package to be targeted;
        // assertSharesThePicture then checks that the intent carries the card picture.
        assertSharesThePicture(shareWith(share, R.id.share_sport_wechat, "com.tencent.mm"), "com.tencent.mm");
        // The card went into its share state for the picture.
        assertEquals(View.VISIBLE, share.findViewById(R.id.sport_share_from).getVisibility());
    }

    @Test
    public void aMissingAppIsToldToTheUser() {
        ShareSportActivity share = openFromDetail();
        // This target is not installed, so only a toast should result.
        share.findViewById(R.id.share_sport_vk_tv).performClick();
        assertEquals(context.getString(R.string.vk_show), latestToast());

        // Installed, but it takes no pictures.
        installApp("com.whatsapp", false);
        // shareInLine is called before the tap and waitForShare after it, so the checks run once
        // the share attempt has finished.
        shareInLine();
        share.findViewById(R.id.share_sport_whatsapp).performClick();
        waitForShare();
        // No intent was started, because the installed app takes no pictures.
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(context.getString(R.string.share_app_missing), latestToast());
        // Drains whatever is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
