package com.huawei.colorbands.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.huawei.colorbands.R;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UVChooseActivityTest {

    @Test
    public void sensorChoiceIsKept() {
        UVChooseActivity act = Robolectric.buildActivity(UVChooseActivity.class).setup().get();
        assertTrue(((RadioButton) act.findViewById(R.id.uv_choose_plastic_rb)).isChecked());

        act.findViewById(R.id.uv_choose_leather_rb).performClick();
        assertTrue(SharedPreferencesUtils.getSharedBooleanData(act, SharedPreferencesUtils.UVSTATE_LEATHER));

        UVChooseActivity again = Robolectric.buildActivity(UVChooseActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.uv_choose_leather_rb)).isChecked());
        again.findViewById(R.id.uv_choose_plastic_rb).performClick();
        assertFalse(SharedPreferencesUtils.getSharedBooleanData(again, SharedPreferencesUtils.UVSTATE_LEATHER));
    }
}
