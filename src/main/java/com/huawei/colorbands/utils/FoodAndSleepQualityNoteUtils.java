package com.huawei.colorbands.utils;

import android.content.Context;

import com.huawei.colorbands.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Notes shown next to the day's figures: the food the burnt kcal equal, the sleep quality from
 * the deep-sleep share, and the UV level's rating and advice.
 */
public class FoodAndSleepQualityNoteUtils {
    /** kcal of one apple, one bowl of rice and one hamburger. */
    private static final float KCAL_APPLE = 52f;
    private static final float KCAL_RICE = 232f;
    private static final float KCAL_BURGER = 540f;
    /** Deep sleep below this share of the night (in %) is bad; from NICE_DEEP_PERCENT on it is nice. */
    private static final int NORMAL_DEEP_PERCENT = 15;
    private static final int NICE_DEEP_PERCENT = 25;

    /**
     * The kcal as a count of the largest food they reach at least once: apples, bowls of rice or
     * hamburgers, with one decimal.
     */
    public static String covertFoodFromKcal(Context context, float kcal) {
        DecimalFormat format = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        if (kcal >= KCAL_BURGER) {
            return context.getString(R.string.food_note_burger, format.format(kcal / KCAL_BURGER));
        } else if (kcal >= KCAL_RICE) {
            return context.getString(R.string.food_note_rice, format.format(kcal / KCAL_RICE));
        }
        return context.getString(R.string.food_note_apple, format.format(kcal / KCAL_APPLE));
    }

    /** The advice that goes with getSleepQuality for the same night. */
    public static String getSleepQualityNote(Context context, int deepMinutes, int totalMinutes) {
        switch (sleepQualityRes(deepMinutes, totalMinutes)) {
            case R.string.sleep_quality_nice:
                return context.getString(R.string.sleep_quality_note_nice);
            case R.string.sleep_quality_normal:
                return context.getString(R.string.sleep_quality_note_normal);
            default:
                return context.getString(R.string.sleep_quality_note_bad);
        }
    }

    /**
     * One of R.string.sleep_quality_bad, _normal and _nice, from the deep-sleep share of the
     * total. A total of 0 or less is bad.
     */
    public static String getSleepQuality(Context context, int deepMinutes, int totalMinutes) {
        return context.getString(sleepQualityRes(deepMinutes, totalMinutes));
    }

    private static int sleepQualityRes(int deepMinutes, int totalMinutes) {
        if (totalMinutes <= 0) {
            return R.string.sleep_quality_bad;
        }
        int deepPercent = deepMinutes * 100 / totalMinutes;
        if (deepPercent >= NICE_DEEP_PERCENT) {
            return R.string.sleep_quality_nice;
        } else if (deepPercent >= NORMAL_DEEP_PERCENT) {
            return R.string.sleep_quality_normal;
        }
        return R.string.sleep_quality_bad;
    }

    /** The UV index band: low (0–2), moderate (3–5), high (6–7), very high (8–10), extreme (11+). */
    public static String getUVLevelQuality(Context context, float level) {
        return context.getResources().getStringArray(R.array.uv_level_quality)[uvBand(level)];
    }

    /** How soon unprotected skin burns at this UV level. */
    public static String getUVLevelRate(Context context, float level) {
        return context.getResources().getStringArray(R.array.uv_level_rate)[uvBand(level)];
    }

    /** What to wear or do at this UV level. */
    public static String getUVLevelProtectNote(Context context, float level) {
        return context.getResources().getStringArray(R.array.uv_level_protect_note)[uvBand(level)];
    }

    private static int uvBand(float level) {
        if (level < 3) {
            return 0;
        } else if (level < 6) {
            return 1;
        } else if (level < 8) {
            return 2;
        } else if (level < 11) {
            return 3;
        }
        return 4;
    }
}
