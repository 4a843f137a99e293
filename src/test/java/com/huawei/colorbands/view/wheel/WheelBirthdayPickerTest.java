/*
 * Checks that the picker keeps the day wheel within the month's length. Starting on the last day
 * of January, turning the month wheel to February in a leap year gives day 29, and one more year
 * gives 28.
 */
package com.huawei.colorbands.view.wheel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelBirthdayPickerTest {

    @Test
    public void dayWheelFollowsTheLengthOfTheMonth() {
        Context c = RuntimeEnvironment.getApplication();
        WheelView year = new WheelView(c);
        WheelView month = new WheelView(c);
        WheelView day = new WheelView(c);
        // The picker reads its time back from the three wheels, so turning a wheel directly
        // changes what getTime returns.
        WheelBirthdayPicker picker = new WheelBirthdayPicker(year, month, day);
        picker.initDateTimePicker("2000", "01", "31");
        assertEquals("2000/01/31", picker.getTime());

        month.setCurrentItem(1);
        assertEquals("leap February", "2000/02/29", picker.getTime());
        year.setCurrentItem(year.getCurrentItem() + 1);
        assertEquals("2001/02/28", picker.getTime());
    }
}
