package com.huawei.colorbands.db;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.colorbands.db.clipher.SQLMMHelper;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

/**
 * What the data-layer tests share: a user of their own, waiting for the DB executor, and the key
 * pair that the first start stores.
 */
public class DbTestSupport {

    /** Binds the DAOs to this test's user (and so to a fresh database file). */
    public static void useUser(Context context, String userId) {
        SQLMMHelper.getInstant(context, userId).release();
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.USERID, userId);
    }

    public static void release(Context context, String userId) {
        SQLMMHelper.getInstant(context, userId).release();
    }

    /** Lets the DB executor finish its queue, then runs what it posted to the main thread. */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            MyScheduledExecutorService.getService().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Seconds of the given local time, "yyyyMMdd HH:mm". */
    public static int at(String time) {
        return (int) (DateConvertUtils.convertUserToUTCMill(time, "yyyyMMdd HH:mm") / 1000);
    }

    /** The RSA key pair as the first start stores it (random_a..e). */
    public static void storeKeyPair(Context context) throws Exception {
        KeyPair keyPair = TDSUtil.getInstance().generateRSAKeyPair(2048);
        SecureRandom random = new SecureRandom();
        byte[] d = (Long.toString(System.currentTimeMillis()) + "AW6").getBytes("utf-8");
        byte[] e = new byte[16];
        byte[] c = new byte[16];
        random.nextBytes(e);
        random.nextBytes(c);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.RANDOM_D, ConvertUtils.byteArrayTohexString(d));
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.RANDOM_E, ConvertUtils.byteArrayTohexString(e));
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.RANDOM_C, ConvertUtils.byteArrayTohexString(c));
        byte[] key = RandomFunction.setRandomNumber(context, d, e);
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.RANDOM_A,
                ConvertUtils.byteArrayTohexString(AESCBC.getInstance().encrypt(keyPair.getPrivate().getEncoded(), key, c)));
        SharedPreferencesUtils.setSharedStringData(context, SharedPreferencesUtils.RANDOM_B,
                ConvertUtils.byteArrayTohexString(AESCBC.getInstance().encrypt(keyPair.getPublic().getEncoded(), key, c)));
    }
}
