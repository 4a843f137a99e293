/*
 * Runs the main screen end to end under Robolectric, through MainScreen, for a fresh per-user
 * database in each test. Each test writes its records into the DB, or gives a StandInBand minutes,
 * UV readings or power, then starts the screen and reads the views. loadData fills the
 * HealthDatasManagerUtils singleton from the DB before the activity starts, because the pages draw
 * from those lists. settle advances the main looper so that queries, syncs and animations finish
 * before anything is asserted. tearDown hands the test's band to MainScreen so that close() can
 * end the link, and then releases the user's DB.
 */
package com.huawei.colorbands.activity;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.huawei.colorbands.activity.MainScreen.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.CheckAllInfo;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.view.CircleProgressBar;
import com.huawei.colorbands.view.DotView;
import com.huawei.colorbands.view.pullrefresh.PullToRefreshListView;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.service.BandDataParse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main screen as the app runs it: data in the per-user DB, the stand-in band advertising and
 * linked through BandService, the pages, the pull to refresh and both drawers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAC = "AA:BB:CC:DD:EE:05";
    /**
     * Static and only ever incremented, so each test in the run gets a new user name and so a
     * database with no rows left by an earlier test.
     */
    private static int users = 0;
    // Local noon now, so that today's records from 00:10 on lie in the past at any hour of the run.
    @Rule
    public final DbTestSupport.Noon noon = new DbTestSupport.Noon();
    private Application app;
    private String user;
    private StandInBand band;
    private MainScreen screen;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = "mainUser" + (++users);
        DbTestSupport.useUser(app, user);
        // Clears the AW600Info singleton, which would otherwise keep band state from the previous
        // test.
        AW600Info.getInstance().clearWhileLogout();
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_NEED_REMIND, true);
        // Built after the user and the preferences are set, so the screen it starts reads this
        // test's data.
        screen = new MainScreen(app);
    }

    @After
    public void tearDown() {
        // As when the app's process ends: the link and its service go.
        screen.band = band;
        // Runs even when a test never made a band, in which case band is null.
        screen.close();
        DbTestSupport.release(app, user);
    }

    private static String today(String hhmm) {
        // The current instant is formatted in the user's zone, so the prefix matches the zone that
        // DbTestSupport.at is expected to read the string back in.
        return DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd") + " " + hhmm;
    }

    private static String yesterday(String hhmm) {
        return daysAgo(1, hhmm);
    }

    private static String daysAgo(int days, String hhmm) {
        String day = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMMdd");
        // getNextOrPreDay works on the yyyyMMdd value read as an int, and a negative offset steps
        // back that many days, across month ends as well.
        return DateConvertUtils.getNextOrPreDay(Integer.parseInt(day), -days) + " " + hhmm;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen's data loaded before it starts, as the app has them from its last run. */
    private void loadData() throws Exception {
        // The callback body is empty because the tests read the singleton's lists later, not the
        // lists passed to it.
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(app,
                new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
                    @Override
                    public void onDatasQuerySuccesful(List<SportDayInfo> sport, List<SleepDayInfo> sleep,
                            List<CheckAllInfo> timeLine, List<UVDayInfo> uv) {
                    }
                });
        // The query completes asynchronously, so the looper must run before the activity is built.
        settle(300);
    }

    /** A band bound earlier, advertising, with Bluetooth on; the app starts and links to it. */
    private void startWithBand() throws Exception {
        // Bluetooth has to be on before the band is built and the screen started, or the screen
        // would not link to it.
        StandInBand.phoneBluetoothOn();
        band = new StandInBand(MAC);
        loadData();
        // The profile and the first sync follow two seconds after the link.
        activity = screen.startWithBand(app, band).activity;
    }

    private void start() throws Exception {
        loadData();
        activity = screen.start().activity;
    }

    /**
     * kcal is stored unscaled; the steps page divides the day's total by 10 before showing it.
     */
    private static SportInfo minute(String time, int type, int steps, int meters, int kcal) {
        SportInfo info = new SportInfo();
        info.setTime(at(time));
        info.setSportType(type);
        info.setSteps(steps);
        info.setMeters(meters);
        info.setkCalories(kcal);
        return info;
    }

    private static void sleepMinutes(List<SleepInfo> list, String start, int count, int type) {
        for (int i = 0; i < count; i++) {
            SleepInfo info = new SleepInfo();
            // at() counts in seconds, so adding i * 60 places each record one minute after the
            // last, giving count consecutive minutes of one sleep type.
            info.setTime(at(start) + i * 60);
            info.setSleepType(type);
            list.add(info);
        }
    }

    private <T> T last(List<T> list) {
        // Throws on an empty list, so a test that calls this fails at once when no day was
        // aggregated.
        return list.get(list.size() - 1);
    }

    @Test
    public void pagesShowTodaysStepsSleepGoalAndTimeline() throws Exception {
        List<SportInfo> sport = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Minutes 00:10 through 00:39, type 1, which the timeline lists as walking.
            sport.add(minute(today(String.format("00:%02d", 10 + i)), 1, 100, 70, 40));
        }
        for (int i = 0; i < 10; i++) {
            // Minutes 00:45 through 00:54, type 2, which the timeline lists as running.
            sport.add(minute(today(String.format("00:%02d", 45 + i)), 2, 160, 150, 90));
        }
        SportAllDB.getInstance(app).udpteSportSet(sport, null);
        List<SleepInfo> sleep = new ArrayList<>();
        // Type 1 gives the deep minutes and type 2 the light ones: 30 deep here, then 30 + 60
        // light.
        sleepMinutes(sleep, yesterday("23:00"), 30, 1);
        sleepMinutes(sleep, yesterday("23:30"), 30, 2);
        // awake from 00:00 to 00:04
        sleepMinutes(sleep, today("00:05"), 60, 2);
        new SleepAllDB(app).insertSleepInfoList(sleep, null);
        // Earlier days come in after today's, so the DB holds them after today's rows.
        List<SportInfo> earlierSport = new ArrayList<>();
        earlierSport.add(minute(yesterday("10:00"), 1, 1600, 1100, 500));
        earlierSport.add(minute(daysAgo(3, "10:00"), 1, 1200, 800, 400));
        SportAllDB.getInstance(app).udpteSportSet(earlierSport, null);
        List<SleepInfo> earlierSleep = new ArrayList<>();
        sleepMinutes(earlierSleep, daysAgo(3, "23:00"), 200, 1);
        new SleepAllDB(app).insertSleepInfoList(earlierSleep, null);
        SetGoalInfo goal = new SetGoalInfo();
        goal.setGoalSteps(8000);
        GoalStepDB.getIntance(app).insertData(goal);
        // The inserts finish asynchronously; without this the screen could start before the rows
        // exist.
        settle(300);

        start();

        // Steps page: 30 walk minutes of 100 steps and 10 run minutes of 160 steps.
        SportDayInfo day = last(HealthDatasManagerUtils.getInstance().getSportDayInfoList());
        // 30 × 100 + 10 × 160 = 3000 + 1600 = 4600; yesterday's 1600 steps must not be counted,
        // which shows the last day in the list is today even though its rows were written first.
        assertEquals(4600, day.getDay_steps());
        assertEquals("4600", text(R.id.main_step));
        // 30 × 70 + 10 × 150 = 3600 metres, shown in km with two decimals as 3.60.
        assertEquals("3.60", text(R.id.main_distance));
        assertEquals(app.getString(R.string.unit_km), text(R.id.main_distance_unit));
        String kcal = String.format(Locale.US, "%.1f", day.getDay_kCalories() / 10f);
        assertEquals(app.getString(R.string.main_sport_circle_cal_and_unit, kcal), text(R.id.main_cal));
        assertEquals(FoodAndSleepQualityNoteUtils.covertFoodFromKcal(app, day.getDay_kCalories() / 10f),
                text(R.id.main_sport_note));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, day.getStep_duration()).toString(),
                text(R.id.main_walk_time));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, day.getRun_duration()).toString(),
                text(R.id.main_run_time));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, 0).toString(),
                text(R.id.main_cyding_time));
        // The ring and the goal line take the goal of GoalStepDB: 4600 of 8000.
        assertEquals(57, ((CircleProgressBar) activity.findViewById(R.id.circle_sport)).getProgress());
        assertEquals(app.getString(R.string.main_fragment_target, 8000), text(R.id.mainfragment_target));

        // Sleep page: 30 deep and 90 light minutes with 5 awake, ending today.
        SleepDayInfo night = last(HealthDatasManagerUtils.getInstance().getSleepDayInfoList());
        // The night that ends today: deep from 23:00 to 23:29, light from 23:30 to 23:59, and then
        // 60 more light minutes from 00:05, with the five minutes from 00:00 counted as awake.
        assertEquals(30, night.getDeepDuration());
        assertEquals(90, night.getLightDuration());
        assertEquals(TextSpannableUtils.CreateMainSleepCircleValueForm(app, night.getDaySleeps()).toString(),
                text(R.id.main_sleep_time));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, 90).toString(),
                text(R.id.main_light_sleep_time));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, 30).toString(),
                text(R.id.main_deep_sleep_time));
        assertEquals(TextSpannableUtils.CreateMainSleepDetailValueForm(app, night.getAwakeTime()).toString(),
                text(R.id.main_awake_time));
        assertEquals(app.getString(R.string.sleep_quality_normal), text(R.id.main_sleep_quality));

        // The dots follow the pages.
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        DotView dots = activity.findViewById(R.id.main_dot);
        // One dot per page, with the first page selected after start.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(1);
        // The page change and the dot update settle on the looper before the check.
        settle(300);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // The timeline lists today's walk and run and last night's sleep.
        ListView timeline = activity.findViewById(R.id.sliding_content);
        List<String> styles = new ArrayList<>();
        // Rows are inflated straight from the adapter, so the check does not depend on which rows
        // the ListView has laid out.
        for (int i = 0; i < timeline.getAdapter().getCount(); i++) {
            View row = timeline.getAdapter().getView(i, null, timeline);
            styles.add(((TextView) row.findViewById(R.id.time_line_style)).getText().toString());
        }
        assertTrue(styles.contains(app.getString(R.string.time_line_walk)));
        assertTrue(styles.contains(app.getString(R.string.time_line_run)));
        assertTrue(styles.contains(app.getString(R.string.time_line_sleep)));
    }

    private PullToRefreshListView page(String tag) {
        // The pull-to-refresh lists are found by tag because each page's view carries a tag, such
        // as SportView, and not a layout id.
        return (PullToRefreshListView) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    @Test
    public void pullWhileConnectedSyncsTheBandsNewMinutes() throws Exception {
        startWithBand();
        // The band's minutes are added after the link, so only a sync can bring them in: 500 + 520
        // = 1020 steps afterwards.
        assertEquals("0", text(R.id.main_step));
        band.addSportMinute(at(today("00:20")), 1, 500, 300, 50);
        band.addSportMinute(at(today("00:21")), 1, 520, 310, 52);

        MainScreen.pullDown(page("SportView"));
        // Five seconds of looper time cover the band exchange and the redraw of the page.
        settle(5000);

        assertEquals("1020", text(R.id.main_step));
        // The refresh header must close again once the sync ends.
        assertFalse(page("SportView").isPullRefreshing());
    }

    @Test
    public void backFromTheHomeKeySyncsTheBandsNewMinutes() throws Exception {
        startWithBand();
        band.addSportMinute(at(today("00:20")), 1, 500, 300, 50);

        // The home key: the system closes its dialogs with reason "homekey", then the screen stops.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle(1000);
        screen.back();
        settle(5000);

        assertEquals("500", text(R.id.main_step));
    }

    @Test
    public void pullWhileDisconnectedScansForTheStoredBandAndReconnects() throws Exception {
        // Bluetooth is off when the app starts, so the bound band stays unlinked.
        DbTestSupport.storeKeyPair(app);
        StandInBand.phoneBluetoothOn();
        // Bluetooth is disabled after phoneBluetoothOn, so the band advertises while the phone
        // cannot link to it at start.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        band = new StandInBand(MAC).advertise();
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND, true);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.MAC, MAC);
        start();
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // After Bluetooth comes back on, three seconds pass with no link, so the reconnect comes
        // from the pull and not from the adapter turning on.
        settle(3000);
        assertFalse(band.isConnected());

        MainScreen.pullDown(page("SportView"));
        settle(5000);

        assertTrue(band.isConnected());
    }

    @Test
    public void uvTestSavesAndShowsTheHighestCorrectedLevel() throws Exception {
        // Set before start, so the screen reads it as it starts up.
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.UVSTATE_LEATHER, true);
        startWithBand();
        band.addUVReading(3, 100, 200);
        band.addUVReading(6, 300, 200);
        band.addUVReading(4, 100, 100);
        // runUVTest is expected to return with the band's test already ended.
        screen.runUVTest();

        assertFalse(band.isUVTesting());
        // The expected level is computed with the same parser call, from the level 6 reading with
        // its 300 / 200 ratio, so the test does not restate the correction formula.
        int expected = BandDataParse.getInstance(app).getUVLevelWithDPU(6, 300f / 200f, 101);
        final List<List<UVDayInfo>> days = new ArrayList<>();
        // The query result arrives through the listener, so it is collected into a list that the
        // looper run below fills.
        UVDB.getIntance(app).quertUVDayInfo(new DBListener<List<UVDayInfo>>() {
            @Override
            public void restult(List<UVDayInfo> result) {
                days.add(result);
            }
        });
        settle(200);
        List<UVInfo> readings = last(days.get(0)).getListInfos();
        // Three readings go in and only one is stored, the one the expected level comes from.
        assertEquals(1, readings.size());
        assertEquals(expected, readings.get(0).getLevel());
        assertEquals(String.valueOf(expected), text(R.id.main_uv_level));
    }

    private void confirmDialog() throws Exception {
        // Takes the most recent dialog, so it must be called right after the tap that opens the
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        settle(1000);
    }

    @Test
    public void leftDrawerShowsTheBandAndItsRowsReachIt() throws Exception {
        startWithBand();
        assertEquals(app.getString(R.string.left_fragment_band_connect), text(R.id.left_bluetooth_connect_stye));
        // The connected drawer reads the band's power as a percentage and its firmware version.
        assertEquals(app.getString(R.string.notification_power, "80%"), text(R.id.left_bluetooth_battery_number));
        assertEquals("V1.0.0", text(R.id.left_fragment_versinonumber_tv));

        screen.tap(R.id.left_fragment_find_band_layout);
        // Each tap on the find row sends one find command to the band.
        assertEquals(1, band.getFindCount());

        screen.tap(R.id.left_fragment_relieve_bind_bt);
        confirmDialog();
        // Added to the second in confirmDialog, so the unbind can drop the link and clear
        // IS_BIND_BAND before the checks.
        settle(2000);
        assertFalse(band.isConnected());
        assertFalse(SharedPreferencesUtils.getSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND));
        // After unbinding, the same button shows the unbound label.
        assertEquals(app.getString(R.string.left_fragment_relieve_unbind), text(R.id.left_fragment_relieve_bind_bt));
    }

    @Test
    public void restoreDropsTheLinkAndTheDrawerShowsTheBandUnlinked() throws Exception {
        startWithBand();
        screen.tap(R.id.left_fragment_restore_rlay);
        confirmDialog();
        settle(2000);

        // Exactly one restore command reaches the band, after which the link drops and every
        // drawer field goes back to its unlinked text.
        assertEquals(1, band.getRestoreCount());
        assertFalse(band.isConnected());
        assertEquals(app.getString(R.string.left_fragment_band_disconnect), text(R.id.left_bluetooth_connect_stye));
        assertEquals(app.getString(R.string.left_fragment_cannot_battery), text(R.id.left_bluetooth_battery_number));
        assertEquals("---", text(R.id.left_fragment_versinonumber_tv));
        assertEquals(app.getString(R.string.left_fragment_relieve_unbind), text(R.id.left_fragment_relieve_bind_bt));
        assertEquals(app.getString(R.string.left_fragment_resotre_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftDrawerShowsCharging() throws Exception {
        band = null;
        StandInBand.phoneBluetoothOn();
        band = new StandInBand(MAC).advertise();
        // 50 % with the charging flag set; the drawer is expected to show the charging text in
        // place of a percentage.
        band.setPower(50, true);
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND, true);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.MAC, MAC);
        start();
        // This test links only through the start, with no startWithBand, so a long looper run lets
        // the link and the power report arrive.
        settle(12000);
        assertEquals(app.getString(R.string.left_fragment_charging), text(R.id.left_bluetooth_battery_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.left_bluetooth_battary_charging).getVisibility());
    }

    @Test
    public void rightDrawerShowsTheProfileNameAndOpensItsScreens() throws Exception {
        DbTestSupport.storeKeyPair(app);
        UseInfoData profile = new UseInfoData();
        profile.setUserName("Robin");
        profile.setAge((byte) 30);
        profile.setHeight((byte) 175);
        profile.setWeight(70);
        // The profile is written before start, so the right drawer reads the name at launch.
        UseInfoDB.getInstance(app).udapterNewData(profile);
        settle(300);
        start();

        assertEquals("Robin", text(R.id.fragment_right_username_tv));
        int[] rows = {R.id.right_fragment_personal_info, R.id.right_fragment_set_target,
                R.id.right_fragment_premiss_set, R.id.right_fragment_about};
        // Paired with rows by index: the i-th row must open the i-th screen, and tap returns the
        // intent it started.
        Class<?>[] screens = {PersonalInfoActivity.class, SetTargetActivity.class, PremissActivity.class,
                AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), screen.tap(rows[i]).getComponent().getClassName());
        }
    }

    @Test
    public void swipingRightOnTheFirstPageOpensTheLeftDrawer() throws Exception {
        start();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        long t = SystemClock.uptimeMillis();
        // Starts near the left edge and drags right to x = 300 in steps of 10, a swipe with no
        // earlier page to move to.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 200, 0));
        for (int x = 50; x <= 300; x += 10) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 200, 0));
        // The drawer slides in frame by frame.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames, 20 ms apart, give the drawer 800 ms to finish opening; drawing each frame
        // drives the drawer's animation.
        for (int i = 0; i < 40; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.main_content_drawer_layout);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        // The pager must stay on its first page, so the swipe went to the drawer and not to the
        // pages.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void goalShareShowsAtLeastOnePercentAndAtMostAHundred() throws Exception {
        List<SportInfo> sport = new ArrayList<>();
        sport.add(minute(today("00:10"), 1, 50, 30, 20));
        SportAllDB.getInstance(app).udpteSportSet(sport, null);
        settle(300);
        start();
        // 50 of the default 10000 steps is 0 % in whole numbers.
        assertEquals(app.getString(R.string.time_line_step_precent) + "1%", text(R.id.mainfragment_step_percent));

        // The pause and resume around the new record make the screen read the DB again when it
        // resumes.
        screen.controller.pause();
        sport.clear();
        sport.add(minute(today("00:20"), 2, 12000, 9000, 900));
        SportAllDB.getInstance(app).udpteSportSet(sport, null);
        settle(300);
        screen.controller.resume();
        settle(1000);
        // 50 + 12000 = 12050 steps, 120.5 % of the goal, capped at 100 %.
        assertEquals(app.getString(R.string.time_line_step_precent) + "100%", text(R.id.mainfragment_step_percent));
    }
}
