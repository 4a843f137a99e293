package com.zenvaza.basecomm.util;

import android.content.Context;

import java.util.Locale;

/**
 * Locale helpers of the base module.
 */
public class CommonUtils {

    /**
     * True when the app's texts show in Chinese, that is, the configured language is "zh".
     */
    public static boolean isChinaFont(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
    }
}
