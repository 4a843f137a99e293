package com.huawei.colorbands.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.huawei.colorbands.R;

/**
 * Builds the value texts of the main, detail and share screens: numbers at full size with their
 * units drawn smaller.
 */
public class TextSpannableUtils {
    private static final float MAIN_UNIT_SIZE = 0.5f;
    private static final float DETAIL_UNIT_SIZE = 0.6f;

    /** Minutes as "7h 5min" with small units, for the detail rows of the main pages. */
    public static CharSequence CreateMainSleepDetailValueForm(Context context, int minutes) {
        return hourMinuteForm(context, minutes, DETAIL_UNIT_SIZE);
    }

    /** Minutes as "7h 5min" with small units, for the centre of the main sleep ring. */
    public static CharSequence CreateMainSleepCircleValueForm(Context context, int minutes) {
        return hourMinuteForm(context, minutes, MAIN_UNIT_SIZE);
    }

    /** Minutes as "7h 5min" with small units, for the centre of the detail sleep ring. */
    public static CharSequence CreateDetailSleepCircleValueForm(Context context, int minutes) {
        return hourMinuteForm(context, minutes, MAIN_UNIT_SIZE);
    }

    /** Minutes as "7h 5min" with small units, for the sport rows of the detail page. */
    public static CharSequence CreateDetailSportTimeValueForm(Context context, int minutes) {
        return hourMinuteForm(context, minutes, DETAIL_UNIT_SIZE);
    }

    /** A value followed by its unit drawn smaller. */
    public static CharSequence createDetailValueForm(Context context, String value, String unit) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(value);
        appendUnit(builder, unit, DETAIL_UNIT_SIZE);
        return builder;
    }

    /** The day of a time in ms, in the user's zone, as yyyy/MM/dd. */
    public static String CreateDetailViewDateStringForm(Context context, long millis) {
        return DateConvertUtils.convertUTCToUser(millis, context.getString(R.string.date_form_day));
    }

    /** The day and time of a UV reading in ms, in the user's zone. */
    public static String CreateDetailUVViewDateStringForm(Context context, long millis) {
        return DateConvertUtils.convertUTCToUser(millis, context.getString(R.string.date_form_day_time));
    }

    /** Minutes as plain "7h 5min" text, for the month chart. */
    public static String CreateSleepViewValueForm(Context context, int minutes) {
        return hourMinuteForm(context, minutes, 1f).toString();
    }

    /**
     * Below an hour only minutes are shown ("45min"); from an hour on, hours and minutes ("2h 0min").
     * Negative values count as 0.
     */
    private static CharSequence hourMinuteForm(Context context, int minutes, float unitSize) {
        if (minutes < 0) {
            minutes = 0;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (minutes >= 60) {
            builder.append(String.valueOf(minutes / 60));
            appendUnit(builder, context.getString(R.string.unit_hour), unitSize);
            builder.append(" ");
        }
        builder.append(String.valueOf(minutes % 60));
        appendUnit(builder, context.getString(R.string.unit_mimuter), unitSize);
        return builder;
    }

    private static void appendUnit(SpannableStringBuilder builder, String unit, float size) {
        int start = builder.length();
        builder.append(unit);
        if (size != 1f) {
            builder.setSpan(new RelativeSizeSpan(size), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
