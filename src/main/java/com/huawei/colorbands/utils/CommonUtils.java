/*
 * Collects static helpers around one piece of shared state. The helpers read the installed version
 * name, debounce clicks through a static timestamp, print a byte as unsigned, and pick a bundled
 * HTML asset URL for the notice and user agreement pages from a language and country. The two URL
 * methods walk the same kind of case-insensitive language chain and fall back to the English page.
 * They differ in their Chinese mappings.
 */
package com.huawei.colorbands.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 公共工具类
 */
public class CommonUtils {
    /**
     * Time in milliseconds of the last click that was let through. It is shared by every caller of
     * isFastDoubleClick, so clicks on different views debounce each other.
     */
    private static long lastClickTime;


    /**
     * The private constructor means the class is used only through its static methods.
     */
    private CommonUtils() {
    }

    /**
     * 获取应用版本
     *
     * @return 返回应用版本号
     */
    public static String getAPPVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // The "V" prefix yields strings like "V1.2.3", the same leading-letter shape that
            // APPUpgradeManager.isHasNewBandVersion drops with substring(1).
            versionName = "V" + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null when the package lookup fails, so callers receive null rather than an
        // exception.
        return versionName;
    }

    /**
     * 防重复点击
     *
     * @return
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 500 ms of the last accepted one counts as a double click and leaves
        // lastClickTime unchanged. A gap of zero or less, for example two calls in the same
        // millisecond or a clock set backwards, is treated as a normal click.
        if (0 < timeD && timeD < 500) {
            return true;
        }
        // Only accepted clicks update the timestamp. For example, clicks at 1000, 1300 and 1600 ms
        // give false, true and false, because 1300 and 1600 are both measured from 1000.
        lastClickTime = time;
        return false;
    }


    public static String getByteString(byte value) {
        StringBuilder mData = new StringBuilder();

        // Widening the byte to int keeps its sign, so negative values are shifted by 256 to print
        // the unsigned value. For example, (byte) 0xFF, which is -1, becomes "255", and 127 stays
        // "127".
        int realValue = value;
        if (realValue < 0) {
            realValue += 256;
        }
        mData.append(realValue);
        return mData.toString();
    }

    /**
     * Maps a language code, plus the country code for Chinese, to the bundled notice page URL.
     * Comparisons are case-insensitive, and a null argument fails every check, so null or any
     * unlisted language gets the English page.
     */
    public static String getNotifyLicense(String language, String country) {
        String url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_en.html";
        if ("ar".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_ar.html";
        } else if ("bg".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_bg.html";

        } else if ("cs".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_cs.html";
        } else if ("da".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_da.html";
        } else if ("de".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_de.html";
        } else if ("el".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_el.html";
        } else if ("en".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_en.html";
        } else if ("es".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_es.html";
        } else if ("et".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_et.html";
        } else if ("fa".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_fa.html";
        } else if ("fi".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_fi.html";
        } else if ("fr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_fr.html";
        } else if ("hr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_hr.html";
        } else if ("hu".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_hu.html";
        } else if ("it".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_it.html";
        } else if ("lt".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_lt.html";
        } else if ("lv".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_lv.html";
        } else if ("mk".equalsIgnoreCase(language)) {
            // For mk and nl the file suffix is not the language code, so renaming those assets
            // means changing these two branches.
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_Mac.html";
        } else if ("nb".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_nb.html";
        } else if ("nl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_Dut.html";
        } else if ("pl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_pl.html";
        } else if ("pt".equalsIgnoreCase(language)) {
            // Country is consulted only for zh, so pt with any country, BR included, gets the
            // pt-rPT page.
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_pt-rPT.html";
        } else if ("ro".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_ro.html";
        } else if ("ru".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_ru.html";
        } else if ("sk".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_sk.html";
        } else if ("sl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_sl.html";
        } else if ("sr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_sr.html";
        } else if ("sv".equalsIgnoreCase(language)) {
            url = "file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_sv.html";
        } else if ("zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country)) {
            url = "file:////android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_zh-CN.html";
        } else if ("zh".equalsIgnoreCase(language) && "hk".equalsIgnoreCase(country)) {
            url = "file:////android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_zh-HK.html";
        } else if ("zh".equalsIgnoreCase(language) && "mo".equalsIgnoreCase(country)) {
            url = "file:////android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_zh-CN.html";
        } else if ("zh".equalsIgnoreCase(language) && "tw".equalsIgnoreCase(country)) {
            url = "file:////android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_zh-CN.html";
        }
        // Whether the asset exists is not checked, so a listed language whose file is absent still
        // gets its URL.
        return url;
    }

    /**
     * 获取 用户协议
     */
    public static String getUserAgreement(String language, String country) {
        // Uses the same language chain and English fallback as getNotifyLicense, but points into
        // the userAgreement asset folder.
        String url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_en.html";
        if ("ar".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_ar.html";
        } else if ("bg".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_bg.html";

        } else if ("cs".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_cs.html";
        } else if ("da".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_da.html";
        } else if ("de".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_de.html";
        } else if ("el".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_el.html";
        } else if ("en".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_en.html";
        } else if ("es".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_es.html";
        } else if ("et".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_et.html";
        } else if ("fa".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_fa.html";
        } else if ("fi".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_fi.html";
        } else if ("fr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_fr.html";
        } else if ("hr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_hr.html";
        } else if ("hu".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_hu.html";
        } else if ("it".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_it.html";
        } else if ("lt".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_lt.html";
        } else if ("lv".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_lv.html";
        } else if ("mk".equalsIgnoreCase(language)) {
            // mk and nl again use the Mac and Dut suffixes rather than their language codes.
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_Mac.html";
        } else if ("nb".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_nb.html";
        } else if ("nl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_Dut.html";
        } else if ("pl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_pl.html";
        } else if ("pt".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_pt-rPT.html";
        } else if ("ro".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_ro.html";
        } else if ("ru".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_ru.html";
        } else if ("sk".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_sk.html";
        } else if ("sl".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_sl.html";
        } else if ("sr".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_sr.html";
        } else if ("sv".equalsIgnoreCase(language)) {
            url = "file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_sv.html";
        } else if ("zh".equalsIgnoreCase(language) && "cn".equalsIgnoreCase(country)) {
            url = "file:////android_asset/userAgreement/HuaweiUserAgreementAndroid_zh-CN.html";
        } else if ("zh".equalsIgnoreCase(language) && "hk".equalsIgnoreCase(country)) {
            url = "file:////android_asset/userAgreement/HuaweiUserAgreementAndroid_zh-HK.html";
        } else if ("zh".equalsIgnoreCase(language) && "mo".equalsIgnoreCase(country)) {
            url = "file:////android_asset/userAgreement/HuaweiUserAgreementAndroid_zh-HK.html";
        } else if ("zh".equalsIgnoreCase(language) && "tw".equalsIgnoreCase(country)) {
            url = "file:////android_asset/userAgreement/HuaweiUserAgreementAndroid_zh-HK.html";
        }
        return url;
    }

}
