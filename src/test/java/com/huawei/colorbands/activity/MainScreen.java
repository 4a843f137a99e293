package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.view.CircleProgressBar;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * The main screen as the app runs it, for the reminder, notice and UV tests: BandService bound,
 * optionally a bound stand-in band advertising, which the screen links to.
 */
public class MainScreen {
    public final BandService service;
    public StandInBand band;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    public MainScreen(Application app) {
        service = Robolectric.buildService(BandService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class),
                service.onBind(new Intent(app, BandService.class)));
    }

    /** BandService as the app starts it, linked to the given band. */
    public static ServiceController<BandService> linkedService(StandInBand band) {
        ServiceController<BandService> service = Robolectric.buildService(BandService.class).create();
        BandService.BandServiceBinder binder = (BandService.BandServiceBinder) service.get().onBind(new Intent());
        assertTrue(binder.connect(band.getDevice()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, binder.getConnectionState());
        return service;
    }

    /** As when the app's process ends: the link and its service go. */
    public static void stop(ServiceController<BandService> service) {
        if (service != null) {
            BandService.isDisconnect = true;
            service.destroy();
        }
    }

    /** Lets the DB executor and the main looper run for the given time. */
    public static void settle(int millis) throws Exception {
        for (int t = 0; t < millis; t += 250) {
            DbTestSupport.drain();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** A finger pulls the list down far past its header and lets go. */
    public static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 1000; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /** A band bound earlier and advertising; the screen starts and links to it. */
    public MainScreen startWithBand(Application app, StandInBand band) throws Exception {
        this.band = band;
        DbTestSupport.storeKeyPair(app);
        band.advertise();
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_BIND_BAND, true);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.MAC, band.getAddress());
        start();
        for (int t = 0; t < 12000 && !band.isConnected(); t += 500) {
            settle(500);
        }
        assertTrue(band.isConnected());
        settle(4000);
        return this;
    }

    public MainScreen start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(1000);
        return this;
    }

    /** Taps the UV ring on the third page; the band tests until the countdown, run as the ring is drawn, ends. */
    public void runUVTest() throws Exception {
        ((ViewPager) activity.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        settle(300);
        CircleProgressBar ring = activity.findViewById(R.id.circle_uv);
        ring.performClick();
        settle(300);
        assertTrue(band.isUVTesting());
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 300 && band.isUVTesting(); i++) {
            ring.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        settle(1000);
    }

    /** Taps a row of a drawer and returns the screen it starts. */
    public Intent tap(int id) throws Exception {
        // Two taps within half a second count as one.
        Thread.sleep(600);
        activity.findViewById(id).performClick();
        settle(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The main screen comes back after a screen on top of it has closed. */
    public void back() throws Exception {
        controller.pause().stop().restart().resume();
        settle(1000);
    }

    public void close() {
        if (band != null) {
            band.stopAdvertising();
            band.dropLink();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        BandService.isDisconnect = true;
        service.onDestroy();
    }
}
