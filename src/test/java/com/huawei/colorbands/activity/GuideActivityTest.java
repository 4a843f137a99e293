/*
 * Drives the first-run guide under Robolectric, from its permission request through the
 * notification-access dialog and on to the guide screens that follow.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private GuideActivity act;

    @Before
    public void setUp() {
        // Runs before buildActivity, so the guide's own startup already sees what
        // DbTestSupport.ownPreferences prepares.
        DbTestSupport.ownPreferences();
        // setup() takes the activity through create, start and resume, so the permission request
        // already exists when each test begins.
        act = Robolectric.buildActivity(GuideActivity.class).setup().get();
    }

    @Test
    public void asksForThePermissionsThenOffersNotificationAccess() {
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // containsAll lets the request carry more permissions than the two checked here, in any
        // order.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE")));

        // Every permission is denied, so the dialog is expected to appear whatever the user
        // answered.
        act.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.notify_ok_bt).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(act).getNextStartedActivity().getAction());
        // The same OK click that opens the settings screen also has to dismiss the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void nextLeadsToBackgroundRunningAndOnToTheConnectGuide() {
        act.findViewById(R.id.next).performClick();
        assertEquals(PremissInitActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());

        // Robolectric only records the started intent, so the next screen is built by hand to
        // carry the flow on.
        PremissInitActivity init = Robolectric.buildActivity(PremissInitActivity.class).setup().get();
        init.findViewById(R.id.premiss_next).performClick();
        assertEquals(ConnectGuideActivity.class.getName(),
                shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertTrue(init.isFinishing());
    }
}
