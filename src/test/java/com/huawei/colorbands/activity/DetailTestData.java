package com.huawei.colorbands.activity;

import static com.huawei.colorbands.db.DbTestSupport.at;
import static com.huawei.colorbands.db.DbTestSupport.drain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.db.abs.UVDB;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.SleepInfo;
import com.huawei.colorbands.db.info.SportInfo;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.zenvaza.baseadpter.entity.UVInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What the detail, month and share tests share: band records written through the DB classes and
 * loaded as the main screen loads them, the chart's drawn bars, and an app to share with.
 */
public class DetailTestData {

    /**
     * A fresh user, fresh DB singletons and this test's own preferences (the helper keeps the
     * store it first saw, with an earlier test's step target), so each test reads only its own
     * records.
     */
    public static Context freshUser(String user) {
        Context context = RuntimeEnvironment.getApplication();
        DbTestSupport.useUser(context, user);
        return context;
    }

    /** yyyyMMdd of today moved by the given days and months. */
    public static String day(int addDays, int addMonths, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, addMonths);
        if (dayOfMonth > 0) {
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        calendar.add(Calendar.DAY_OF_MONTH, addDays);
        return DateConvertUtils.convertUTCToUser(calendar.getTimeInMillis(), "yyyyMMdd");
    }

    private static void minutes(List<SportInfo> list, String start, int count, int type, int steps, int meters, int kcal) {
        for (int i = 0; i < count; i++) {
            SportInfo info = new SportInfo();
            info.setTime(at(start) + i * 60);
            info.setSportType(type);
            info.setSteps(steps);
            info.setMeters(meters);
            info.setkCalories(kcal);
            list.add(info);
        }
    }

    /**
     * One day of the band: a 10-minute walk at 08:00 (walkSteps a minute, 15 m, 1.0 kcal), 3
     * minutes of cycling at 12:00 (100 m, 1.5 kcal) and a 5-minute run at 18:00 (runSteps a
     * minute, 30 m, 2.0 kcal).
     */
    public static void sportDay(Context context, String day, int walkSteps, int runSteps) throws Exception {
        List<SportInfo> list = new ArrayList<>();
        minutes(list, day + " 08:00", 10, 1, walkSteps, 15, 10);
        minutes(list, day + " 12:00", 3, 3, 0, 100, 15);
        minutes(list, day + " 18:00", 5, 2, runSteps, 30, 20);
        SportAllDB.getInstance(context).udpteSportSet(list, null);
        drain();
    }

    private static void sleep(List<SleepInfo> list, String start, int count, int type) {
        for (int i = 0; i < count; i++) {
            SleepInfo info = new SleepInfo();
            info.setTime(at(start) + i * 60);
            info.setSleepType(type);
            list.add(info);
        }
    }

    /**
     * The night that ends on the given day: deep from 23:00 the evening before, light from 00:00,
     * awake 01:00 to 01:09, light again 01:10 to 01:39.
     */
    public static void night(Context context, String day, int deepMinutes) throws Exception {
        List<SleepInfo> list = new ArrayList<>();
        String evening = DateConvertUtils.getNextOrPreDay(Integer.parseInt(day), -1);
        sleep(list, evening + " 23:00", deepMinutes, 1);
        sleep(list, day + " 00:00", 60, 2);
        sleep(list, day + " 01:10", 30, 2);
        SleepAllDB.getInstance(context).insertSleepInfoList(list, null);
        drain();
    }

    public static void uv(Context context, int time, int level) throws Exception {
        UVInfo info = new UVInfo();
        info.setTime(time);
        info.setLevel(level);
        UVDB.getIntance(context).insertUVInfo(info, new DBListener<Long>() {
            @Override
            public void restult(Long result) {
            }
        });
        drain();
    }

    /** Loads the lists as the main screen does before it opens the detail pages. */
    public static void load(Context context) throws Exception {
        final boolean[] done = new boolean[1];
        HealthDatasManagerUtils.getInstance().queryDatasFromDB(context, new HealthDatasManagerUtils.ISleepSportDatasCallBack() {
            @Override
            public void onDatasQuerySuccesful(List a, List b, List c, List d) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 10 && !done[0]; i++) {
            drain();
        }
        if (!done[0]) {
            throw new AssertionError("lists not loaded");
        }
    }

    /** A rectangle the chart drew, with the colour it drew it in. */
    public static class Bar {
        public final float left, top, right, bottom;
        public final int color;

        Bar(float left, float top, float right, float bottom, int color) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.color = color;
        }
    }

    /**
     * Lets the chart's rise animation run out, then returns the rectangles (and circles, as their
     * bounds) of its last frame.
     */
    public static List<Bar> bars(View chart) {
        chart.layout(0, 0, 720, 400);
        final List<Bar> bars = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars.add(new Bar(left, top, right, bottom, paint.getColor()));
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                bars.add(new Bar(cx - radius, cy - radius, cx + radius, cy + radius, paint.getColor()));
            }
        };
        for (int i = 0; i < 40; i++) {
            bars.clear();
            chart.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        bars.clear();
        chart.draw(canvas);
        return bars;
    }

    public static List<Bar> barsOf(List<Bar> bars, int color) {
        List<Bar> found = new ArrayList<>();
        for (Bar bar : bars) {
            if (bar.color == color) {
                found.add(bar);
            }
        }
        return found;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Installs an app; with takesPictures it also has an activity for sent PNG pictures. */
    public static void installApp(String pkg, boolean takesPictures) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        if (takesPictures) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = pkg;
            resolve.activityInfo.name = pkg + ".Share";
            resolve.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(pkg), resolve);
        }
    }

    /**
     * Runs the share's background work in line, as soon as it is started. FileProvider keeps the
     * files folder of the first test that used it; each test has its own.
     */
    public static void shareInLine() {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    /** The 2 s the share screens wait for the card's share state to be laid out. */
    public static void waitForShare() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Picks an installed app on a share screen and lets the share run; returns what was started.
     */
    public static Intent shareWith(Activity screen, int targetId, String pkg) {
        installApp(pkg, true);
        shareInLine();
        screen.findViewById(targetId).performClick();
        waitForShare();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The send intent goes to the app with the card's picture, offered through our provider. */
    public static void assertSharesThePicture(Intent sent, String pkg) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(pkg, sent.getPackage());
        assertEquals("image/png", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.huawei.colorbands.file/files/share.png", uri.toString());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share.png");
        assertTrue(picture.length() > 0);
    }

    public static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
