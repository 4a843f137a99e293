/*
 * Checks that countDay counts calendar days, not 24-hour spans, across a clock change.
 */
package com.zenvaza.basecomm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class DateConvertUtilsTest {

    @Test
    public void daysAcrossTheSpringChangeAreCountedWhole() {
        TimeZone zone = TimeZone.getDefault();
        // In this zone the spring clock change falls between the two noons, so they are 47 hours
        // apart. countDay must still give three days, counting both ends. The default zone is
        // process-wide, so it is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long start = DateConvertUtils.convertUserToUTCMill("20240309 12:00", "yyyyMMdd HH:mm");
            long end = DateConvertUtils.convertUserToUTCMill("20240311 12:00", "yyyyMMdd HH:mm");
            assertEquals(3, DateConvertUtils.countDay(start, end));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
