package com.huawei.colorbands.db;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.colorbands.db.abs.SettingNoteDB;
import com.huawei.colorbands.db.clipher.SQLMMHelper;
import com.huawei.colorbands.db.imp.SleepAllDB;
import com.huawei.colorbands.db.imp.SportAllDB;
import com.huawei.colorbands.db.info.SettingNoteInfo;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * What the data-layer tests share: a user of their own, waiting for the DB executor, and the key
 * pair that the first start stores.
 */
public class DbTestSupport {

    /**
     * This test's own preferences: the helper keeps the store it first saw in a static field, so
     * the app's start wrote into an earlier test's store; it writes again into this test's.
     */
    public static void ownPreferences() {
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "sp", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Binds the preferences to this test's store and the DAOs to this test's user (and so to a
     * fresh database file); the singletons that keep an earlier test's context or data start anew.
     */
    public static void useUser(Context context, String userId) {
        ownPreferences();
        ReflectionHelpers.setStaticField(SportAllDB.class, "instance", null);
        ReflectionHelpers.setStaticField(SleepAllDB.class, "instance", null);
        ReflectionHelpers.setStaticField(HealthDatasManagerUtils.class, "instance", null);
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

    /** The reminder settings as SettingNoteDB reads them back, after what is queued before. */
    public static SettingNoteInfo storedNotes(Context context) throws Exception {
        final List<SettingNoteInfo> read = new ArrayList<>();
        SettingNoteDB.getIntance(context).quert(new DBListener<SettingNoteInfo>() {
            @Override
            public void restult(SettingNoteInfo result) {
                read.add(result);
            }
        });
        drain();
        return read.get(0);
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

    /** A user of the test's own for each test, released after it. */
    public static class User extends ExternalResource {
        private final String userId;
        public Context context;

        public User(String userId) {
            this.userId = userId;
        }

        @Override
        protected void before() {
            context = RuntimeEnvironment.getApplication();
            useUser(context, userId);
        }

        @Override
        protected void after() {
            release(context, userId);
        }
    }

    /**
     * Local time between 12:00 and 13:00 for the test (the zone moved by whole hours), so that
     * "today" and the hour do not change under a test run near midnight.
     */
    public static class Noon extends ExternalResource {
        private TimeZone zone;

        @Override
        protected void before() {
            zone = TimeZone.getDefault();
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", 12 - utcHour)));
        }

        @Override
        protected void after() {
            TimeZone.setDefault(zone);
        }
    }
}
