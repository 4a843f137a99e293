/*
 * Stores app settings in the application's default SharedPreferences through static typed getters
 * and setters, and keeps per-device OTA failure counters on top of them. Every accessor first
 * makes sure the shared preferences handle exists. It then reads with a fixed default (0, 0L, 0f,
 * false or null) or writes with a synchronous commit. The four OTA helpers share one pattern: read
 * the stored MAC, decrypt it when it is longer than a plain MAC using keys held under RANDOM_A and
 * RANDOM_C, and use the result as the prefix of the counter key.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharedPreferencesUtils {
    /**
     * Set on the first call from any accessor and then reused for the life of the process, so the
     * Context passed to later calls is not consulted again.
     */
    private static SharedPreferences sp;

    //SharedPreferences键
    public static String IS_BIND_BAND = "isBindBand";
    public static String DIALOG_BAND_VERSION = "dialogBandVersion";
    public static String IS_FIRST_TIME_LAUNCH="isFirstTimeLaunch";
    public static String ALARM_TIME="alarmTime";
    public static String ALARM = "alarm";
    public static String LAST_SYN_TIME = "lastSynTime";
    public static String LAST_SYN_TPYE = "lastSynType";

    public static String USERID = "userid";
    public static String TMEP_USERID = "tempUserId";

    public static String MAC = "mac";//连接的设备的MAC
    public static String SPORT_TARGET_STEP = "band_sport_target_step";//连接的设备运动步数目标
    public static String SPORT_TARGET_CAL = "band_sport_target_cal";//连接的设备运动卡路里目标
    public static String TOTAL_STEP_TODAY = "total_step_today";//总步数


    public static String VERSION = "version";
    /**
     * Used as a suffix rather than a key on its own: the OTA helpers append it to the current MAC,
     * giving one failure counter per device.
     */
    public static String OTA_FAILED_COUNT = "otaFailCount";
    public static String POWER = "power";
    public static String UVSTATE_LEATHER = "uvstate_leather";
    public static String IS_CHARGING = "isCharging";
    public static String LAW_STYPE = "law_stype";
    public static String DST_TIME_ZONE = "dstTimeZone";//夏令时

    public static String HW_CLOUD_ID = "hw_cloud_id";

    public static String IS_NO_JUMP_SERVICE_REGION = "isNoJumpServiceRegion";
    public static String IS_JUMP_AGREEMENT_ACTIVITY="isNeedAgreement";
    public static String IS_JUMP_PERSONALINFOSET_ACTIVITY="isNeedPersonalInfoSet";
    public static String IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY="isNeedAgreementNotify";
    public static String IS_GO_BACKGROUND="is_gobackground";
    public static String IS_NEED_REMIND="is_need_remind";

    public static String SCAN_AND_NO_CONNECT_COUNT = "scanAndNoConnectedCount";
    public static String IS_REBOOT = "is_reboot";
    public static String SERVICE_BAND_VERSION = "service_band_version";
    public static String SERVICE_BAND_UPGRADE_NOTE = "service_band_note";
    public static String IS_START_NOTIFY = "is_start_notify";
    /**
     * RANDOM_A and RANDOM_C hold hex strings that the OTA helpers convert to bytes for the AESCBC
     * step that yields the RSA private key.
     */
    public static String RANDOM_A = "random_a";
    public static String RANDOM_B = "random_b";
    public static String RANDOM_C = "random_c";
    public static String RANDOM_D = "random_d";
    public static String RANDOM_E = "random_e";

    public static String IS_UPGRADE_DB = "upgradedb";

    /**
     * The null check turns repeated calls into no-ops, so whichever context arrives first decides
     * the preferences file used.
     */
    private static void init(Context context) {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * commit() writes before returning, and its boolean result is ignored, so callers never learn
     * of a failed write.
     */
    public static void setSharedIntData(Context context, String key, int data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putInt(key, data).commit();
    }

    public static int getSharedIntData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        // A key that was never written reads as 0, which the OTA counter treats as a fresh start.
        return (sp.getInt(key, 0));
    }

    public static void setSharedLongData(Context context, String key, long data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putLong(key, data).commit();
    }

    public static long getSharedLongData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        return (sp.getLong(key, 0));
    }

    /**
     * Same body as setSharedLongData on the same key space, so a value stored through either
     * spelling is visible to both.
     */
    public static void setSharedlongData(Context context, String key, long data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putLong(key, data).commit();
    }

    public static long getSharedlongData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        return (sp.getLong(key, 0));
    }

    public static void setSharedFloatData(Context context, String key,
                                          float data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putFloat(key, data).commit();
    }

    public static Float getSharedFloatData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        return (sp.getFloat(key, 0));
    }

    public static void setSharedBooleanData(Context context, String key, boolean data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putBoolean(key, data).commit();
    }

    public static Boolean getSharedBooleanData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        return (sp.getBoolean(key, false));
    }

    /**
     * Android treats putString with a null value as removing the key, so passing null deletes the
     * entry while an empty string stores one.
     */
    public static void setSharedStringData(Context context, String key,
                                           String data) {
        if (sp == null) {
            init(context);
        }
        sp.edit().putString(key, data).commit();
    }

    public static String getSharedStringData(Context context, String key) {
        if (sp == null) {
            init(context);
        }
        return (sp.getString(key, null));
    }

    /**
     * Resets the binding state after a device is unbound; any exception is printed and swallowed,
     * so steps that ran before it stay applied.
     */
    public static void clearWhileDisbind(Context mContext) {
        try {
            setSharedBooleanData(mContext, IS_BIND_BAND, false);
            // MAC becomes an empty string while VERSION is removed through the null value; the OTA
            // helpers then see an empty MAC and skip decryption.
            SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.MAC, "");
            SharedPreferencesUtils.setSharedStringData(mContext, SharedPreferencesUtils.VERSION, null);
            SharedPreferencesUtils.setSharedIntData(mContext, SharedPreferencesUtils.POWER, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read-modify-write of the current device's counter. If reading the keys or decrypting the MAC
     * throws, the exception is printed and the counter stays unchanged.
     */
    public static void addOTAFailedCount(Context mContext) {
        try {
            String sharemac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            // A colon-form MAC such as AA:BB:CC:DD:EE:FF is exactly 17 characters, so only longer
            // stored values are treated as encrypted; empty, null or 17-character values are used
            // as they stand.
            if (!TextUtils.isEmpty(sharemac) && sharemac.length() > 17) {
                String a = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_A);
                String c = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
                byte[] aByte = ConvertUtils.hexStringToByteArray(a);
                byte[] cByte = ConvertUtils.hexStringToByteArray(c);
                byte[] key = RandomFunction.getRandomNumber(mContext);
                // The AES step takes the RANDOM_A bytes, the bytes from
                // RandomFunction.getRandomNumber and the RANDOM_C bytes; TDSUtil parses its output
                // as a PKCS#8 RSA private key and uses it to decrypt the Base64 MAC text.
                byte[] privateKey = AESCBC.getInstance().decrypt(aByte, key, cByte);
                sharemac = TDSUtil.getInstance().decrypt(sharemac, privateKey, "UTF-8");
            }
            // The counter key is the MAC plus the suffix, for example
            // AA:BB:CC:DD:EE:FFotaFailCount; an empty MAC gives plain otaFailCount and a null MAC
            // gives nullotaFailCount through string concatenation.
            String otaFailCount = sharemac + SharedPreferencesUtils.OTA_FAILED_COUNT;
            int failedCount = SharedPreferencesUtils.getSharedIntData(mContext, otaFailCount);
            // A missing counter reads as 0, so the first failure for a device stores 1.
            SharedPreferencesUtils.setSharedIntData(mContext, otaFailCount, failedCount + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception yields 0, which looks the same as a device that has never failed.
     */
    public static int getFailedCount(Context mContext) {
        try {
            String sharemac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            if (!TextUtils.isEmpty(sharemac) && sharemac.length() > 17) {
                String a = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_A);
                String c = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
                byte[] aByte = ConvertUtils.hexStringToByteArray(a);
                byte[] cByte = ConvertUtils.hexStringToByteArray(c);
                byte[] key = RandomFunction.getRandomNumber(mContext);
                byte[] privateKey = AESCBC.getInstance().decrypt(aByte, key, cByte);
                sharemac = TDSUtil.getInstance().decrypt(sharemac, privateKey, "UTF-8");

            }
            String otaFailCount = sharemac + SharedPreferencesUtils.OTA_FAILED_COUNT;
            return SharedPreferencesUtils.getSharedIntData(mContext, otaFailCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes 0 rather than removing the key; it resolves the key the same way as the other
     * helpers, so it must see the same stored MAC to reset the same counter.
     */
    public static void clearOTAFailedCount(Context mContext) {
        try {
            String sharemac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            if (!TextUtils.isEmpty(sharemac) && sharemac.length() > 17) {
                String a = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_A);
                String c = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
                byte[] aByte = ConvertUtils.hexStringToByteArray(a);
                byte[] cByte = ConvertUtils.hexStringToByteArray(c);
                byte[] key = RandomFunction.getRandomNumber(mContext);
                byte[] privateKey = AESCBC.getInstance().decrypt(aByte, key, cByte);
                sharemac = TDSUtil.getInstance().decrypt(sharemac, privateKey, "UTF-8");
            }
            String otaFailCount = sharemac + SharedPreferencesUtils.OTA_FAILED_COUNT;
            SharedPreferencesUtils.setSharedIntData(mContext, otaFailCount, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An exception during key resolution falls through to false.
     */
    public static boolean isOTAFailedCountOutOfLimit(Context mContext) {
        try {
            String sharemac = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.MAC);
            if (!TextUtils.isEmpty(sharemac) && sharemac.length() > 17) {
                String a = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_A);
                String c = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
                byte[] aByte = ConvertUtils.hexStringToByteArray(a);
                byte[] cByte = ConvertUtils.hexStringToByteArray(c);
                byte[] key = RandomFunction.getRandomNumber(mContext);
                byte[] privateKey = AESCBC.getInstance().decrypt(aByte, key, cByte);
                sharemac = TDSUtil.getInstance().decrypt(sharemac, privateKey, "UTF-8");
            }
            String otaFailCount = sharemac + SharedPreferencesUtils.OTA_FAILED_COUNT;
            int failedCount = SharedPreferencesUtils.getSharedIntData(mContext, otaFailCount);
            // Strictly greater than 2: after two addOTAFailedCount calls the count is 2 and this
            // returns false; after the third it is 3 and returns true.
            if (failedCount > 2) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
