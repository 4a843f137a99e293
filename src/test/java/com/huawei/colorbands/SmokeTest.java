/*
 * Checks that the app's R and the base module's R give app_name the same id, and that the string
 * resolves to "Band" in the test run.
 */
package com.huawei.colorbands;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void pinnedIds() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(com.zenvaza.basecomm.R.string.app_name, R.string.app_name);
        assertEquals("Band", c.getString(com.zenvaza.basecomm.R.string.app_name));
    }
}
