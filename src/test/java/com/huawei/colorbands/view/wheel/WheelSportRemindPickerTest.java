package com.huawei.colorbands.view.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WheelSportRemindPickerTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void afternoonHourBeforeABoundUnderAQuarterPastStaysSelected() {
        // Bound 17:10 in the afternoon (flag 3): the hour wheel runs 12..16.
        WheelView hour = new WheelView(c);
        WheelSportRemindPicker picker = new WheelSportRemindPicker(hour, new WheelView(c), 3, 17, 10);
        picker.initDateTimePicker(16, 30);
        assertEquals("16:30", picker.getTimeString());
        // Set to the same time again, on the wheels that now run round.
        picker.initDateTimePicker(16, 30);
        assertEquals("16:30", picker.getTimeString());
    }

    @Test
    public void minuteIsKeptWhenTheHourAfterABoundPastAQuarterToIsChosen() {
        // Bounds 03:50 (flag 2) and 15:50 (flag 4): the hour after starts at minute 5.
        int[][] cases = {{2, 3, 5}, {4, 15, 17}};
        for (int[] cs : cases) {
            WheelView hour = new WheelView(c);
            WheelSportRemindPicker picker = new WheelSportRemindPicker(hour, new WheelView(c), cs[0], cs[1], 50);
            picker.initDateTimePicker(cs[2], 30);
            hour.setCurrentItem(0);
            assertEquals(String.format(Locale.US, "%02d:30", cs[1] + 1), picker.getTimeString());
        }
    }
}
