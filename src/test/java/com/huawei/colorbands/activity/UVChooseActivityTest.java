/*
 * Runs one flow through the UV sensor choice. From the main screen's drawer it opens the chooser,
 * which starts on plastic, switches to leather and goes back. It then checks that a new chooser
 * still shows leather and that the next UV test reports a level computed for the leather sensor.
 * The main screen runs against a band object with one queued UV reading. The finally block closes
 * the screen and releases the user even when an assertion fails.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.huawei.colorbands.standin.StandInBand;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.bluetooth.service.BandDataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class UVChooseActivityTest {

    @Test
    public void choiceFromTheDrawerIsKeptAndUsedByTheNextUVTest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DbTestSupport.useUser(app, "uvChooseUser");
        // The reminder flag is set before the main screen starts, so the screen reads it as true.
        SharedPreferencesUtils.setSharedBooleanData(app, SharedPreferencesUtils.IS_NEED_REMIND, true);
        // Bluetooth is switched on before the band is attached, and startWithBand uses the band
        // built below.
        StandInBand.phoneBluetoothOn();
        StandInBand band = new StandInBand("C0:11:22:33:44:AA");
        // Queues the reading that runUVTest later receives; its first value, 6, is the UV level
        // used in the final check.
        band.addUVReading(6, 300, 200);
        MainScreen screen = new MainScreen(app).startWithBand(app, band);
        try {
            // tap returns the intent the drawer item fired, and the chooser is built from it.
            Intent intent = screen.tap(R.id.left_fragment_uv_test);
            UVChooseActivity act = Robolectric.buildActivity(UVChooseActivity.class, intent).setup().get();
            assertTrue(((RadioButton) act.findViewById(R.id.uv_choose_plastic_rb)).isChecked());
            act.findViewById(R.id.uv_choose_leather_rb).performClick();
            act.findViewById(R.id.uv_choose_back).performClick();
            // The back control finishes the chooser, so the choice has to be stored by then and
            // not kept only in the activity.
            assertTrue(act.isFinishing());
            screen.back();
            assertEquals(app.getString(R.string.left_fragment_uv_test_note),
                    ((TextView) screen.activity.findViewById(R.id.left_fragment_uv_test_tv)).getText().toString());
            // A second chooser, built without any intent, shows leather, so the choice outlived
            // the first activity.
            assertTrue(((RadioButton) Robolectric.buildActivity(UVChooseActivity.class).setup().get()
                    .findViewById(R.id.uv_choose_leather_rb)).isChecked());

            screen.runUVTest();
            // runUVTest returns only after the band's UV test has ended.
            assertFalse(band.isUVTesting());
            // Level 6 under leather is 9 outside; under plastic it would be 8.
            assertEquals(String.valueOf(BandDataParse.getInstance(app).getUVLevelWithDPU(6, 1.5f, BandDataParse.SENSOR_LEATHER)),
                    ((TextView) screen.activity.findViewById(R.id.main_uv_level)).getText().toString());
        } finally {
            screen.close();
            // Released after close so the screen no longer holds the user's data when it is
            // dropped.
            DbTestSupport.release(app, "uvChooseUser");
        }
    }
}
