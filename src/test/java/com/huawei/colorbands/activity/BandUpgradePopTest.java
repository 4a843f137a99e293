/*
 * Robolectric tests drive the upgrade pop-up against a StandInBand: a full transfer started from
 * the main screen's drawer, a transfer whose link drops halfway, and the drawn fill of the
 * progress button. Each test taps the button through tapUpdate with real touch events, then runs
 * the main looper one task at a time so the progress can be read between steps of the transfer.
 * setUp grants the Bluetooth permission and turns phone Bluetooth on before any screen or service
 * starts. tearDown passes the service field to MainScreen.stop, and only the tests that link a
 * band directly set that field.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.service.BandService;
import com.huawei.colorbands.standin.StandInBand;
import com.huawei.colorbands.view.ButtonProgressView;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandUpgradePopTest {
    private Application app;
    /**
     * Set by the tests that link a band through MainScreen.linkedService; the drawer test leaves
     * it unset.
     */
    private ServiceController<BandService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DbTestSupport.ownPreferences();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        StandInBand.phoneBluetoothOn();
    }

    @After
    public void tearDown() {
        MainScreen.stop(service);
    }

    /**
     * Reads the whole img.img asset into memory. It is the image the band must receive byte for
     * byte, and its length fixes how many progress steps to expect.
     */
    private static byte[] asset() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("img.img");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Shows the screen and taps "Update now" as a finger does. */
    private ButtonProgressView tapUpdate(BandUpgradePop pop) {
        View decor = pop.getWindow().getDecorView();
        // Draws the whole window once into an off-screen bitmap of the same size, as a shown
        // screen is drawn before a finger reaches it.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        ButtonProgressView button = (ButtonProgressView) pop.findViewById(R.id.upgrade_pop_progress);
        long t = SystemClock.uptimeMillis();
        // The centre of the button in its own coordinates, because the events go straight to the
        // button and not through the window.
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time as the ACTION_DOWN and 50 ms later, so the two events form one short tap.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return button;
    }

    @Test
    public void drawerOffersTheUpgradeWhichSendsTheWholeImageWithProgressAndShowsTheNewVersion() throws Exception {
        DbTestSupport.useUser(app, "upgradeUser");
        StandInBand mainBand = new StandInBand("C0:11:22:33:44:CC");
        // The band reports 1.5.8, older than the V1.6.0 the test expects at the end, so the drawer
        // shows its new-version row.
        mainBand.setVersion("1.5.8");
        MainScreen screen = new MainScreen(app).startWithBand(app, mainBand);
        try {
            assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.left_fragment_new_version_layout).getVisibility());
            Intent intent = screen.tap(R.id.left_fragment_upgrade_rlay);
            assertEquals(BandUpgradePop.class.getName(), intent.getComponent().getClassName());
            // Builds the pop-up from the intent the drawer started; getInstance must then return
            // this very activity.
            BandUpgradePop pop = Robolectric.buildActivity(BandUpgradePop.class, intent).setup().get();
            assertSame(pop, BandUpgradePop.getInstance());
            ButtonProgressView button = tapUpdate(pop);

            TextView versionTv = (TextView) pop.findViewById(R.id.upgrade_pop_version_tv);
            String offered = versionTv.getText().toString();
            List<Integer> progress = new ArrayList<Integer>();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // Runs tasks until the version text changes from the offered one. The cap of 20000
            // tasks stops a stalled transfer from hanging the test, and the asserts below then
            // fail. Only changed values are recorded, so the list holds each distinct progress
            // value once, in order.
            for (int i = 0; i < 20000 && offered.equals(versionTv.getText().toString()); i++) {
                looper.runOneTask();
                if (progress.isEmpty() || progress.get(progress.size() - 1) != button.getProgress()) {
                    progress.add(button.getProgress());
                }
            }
            assertArrayEquals(asset(), mainBand.getUpgradeImage());
            // One step per 16-byte block, rising to 100.
            assertEquals((asset().length + 15) / 16, progress.size() - 1);
            assertEquals(100, (int) progress.get(progress.size() - 1));
            assertEquals("Band updated to V1.6.0", versionTv.getText().toString());
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean notice = false;
            for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                // The notification is matched by its id alone.
                notice |= sbn.getId() == 527;
            }
            assertTrue(notice);

            // The drawer takes the new version while the screen shows the end; then it closes.
            MainScreen.settle(1000);
            pop.finish();
            // Going back to the main screen lets its drawer show the version the band now reports.
            screen.back();
            assertEquals("V1.6.0", ((TextView) screen.activity.findViewById(R.id.left_fragment_versinonumber_tv)).getText().toString());
            assertEquals(View.GONE, screen.activity.findViewById(R.id.left_fragment_new_version_layout).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the screen and the named user never carry over
            // into another test.
            screen.close();
            DbTestSupport.release(app, "upgradeUser");
        }
    }

    @Test
    public void lostLinkFailsTheUpgradeAndCountsIt() throws Exception {
        StandInBand band = new StandInBand("C0:11:22:33:44:99");
        // Links the band through the service without the main screen. The stored version below
        // stands in for the band's reported one.
        service = MainScreen.linkedService(band);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.VERSION, "1.5.8");
        ActivityController<BandUpgradePop> controller = Robolectric.buildActivity(BandUpgradePop.class).setup();
        BandUpgradePop pop = controller.get();
        ButtonProgressView button = tapUpdate(pop);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs tasks until the transfer is halfway, so the link drops in the middle of it.
        while (button.getProgress() < 50) {
            looper.runOneTask();
        }
        band.dropLink();
        // idle runs what the drop posted. Moving the clock on by UPGRADE_TIMEOUT then lets any
        // timeout the pop-up scheduled fire.
        looper.idle();
        looper.idleFor(java.time.Duration.ofMillis(BandUpgradePop.UPGRADE_TIMEOUT));

        assertEquals(app.getString(R.string.upgrade_pop_failed),
                ((TextView) pop.findViewById(R.id.upgrade_pop_version_tv)).getText().toString());
        // A failed transfer must leave the stored version as it was and add exactly one to the
        // failure count.
        assertEquals("1.5.8", SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.VERSION));
        assertEquals(1, SharedPreferencesUtils.getFailedCount(app));
        controller.destroy();
        // Destroying the activity clears the static instance that getInstance returns.
        assertNull(BandUpgradePop.getInstance());
    }

    @Test
    public void upgradeBarFillsTheShareOfTheButtonThatTheProgressSays() throws Exception {
        StandInBand band = new StandInBand("C0:11:22:33:44:98");
        service = MainScreen.linkedService(band);
        SharedPreferencesUtils.setSharedStringData(app, SharedPreferencesUtils.VERSION, "1.5.8");
        BandUpgradePop pop = Robolectric.buildActivity(BandUpgradePop.class).setup().get();
        ButtonProgressView button = tapUpdate(pop);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (button.getProgress() < 90) {
            looper.runOneTask();
        }
        final List<RectF> rects = new ArrayList<RectF>();
        // A canvas that records every rounded rectangle the button draws. The RectF is copied
        // because the view may reuse the one it passes.
        button.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(new RectF(rect));
            }
        });
        // The outline, then the fill over it.
        int width = button.getWidth();
        // For a 600 px button at progress 90, the fill must end at 600 * 90 / 100 = 540 px, within
        // 600 * 0.03 = 18 px.
        assertEquals(width * button.getProgress() / 100f, rects.get(1).right, width * 0.03f);
    }
}
