/*
 * Tests what the launcher screen does on a first start and on a later one. launch builds the
 * activity from a launcher intent. It then alternates between the database executor and the main
 * looper until their chained work is done, and moves the clock 5 seconds for the delayed jump. The
 * first test puts a plain database at the app's database path and expects it moved to the files
 * directory with its rows. It also expects an RSA key pair stored encrypted in preferences and the
 * agreement screen opened. The second test launches twice and expects the same stored key and the
 * main screen once the agreement flag is set.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.huawei.colorbands.db.MyScheduledExecutorService;
import com.huawei.colorbands.db.TableUtils;
import com.huawei.colorbands.db.DbTestSupport;
import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test so that both tests start from the preferences DbTestSupport
        // provides, including the key entries checked below.
        DbTestSupport.ownPreferences();
    }

    private WelcomeActivity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeActivity.class);
        WelcomeActivity act = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // DB work runs on the DB thread and answers on the main thread: run both until quiet,
        // then let the delayed jump come
        for (int i = 0; i < 20; i++) {
            // Blocking on an empty task waits for the DB executor to reach it; the following idle
            // then runs the main-thread replies, and 20 rounds allow for chains of such hand-offs.
            MyScheduledExecutorService.getService().submit(new Runnable() {
                public void run() {
                }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moves the looper's clock 5 seconds so any posted delayed start of the next screen runs
        // before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return act;
    }

    /**
     * Reads a preference holding a hex string and returns its bytes; the RANDOM_A, RANDOM_B and
     * RANDOM_C entries are read this way.
     */
    private static byte[] hex(String key) {
        return ConvertUtils.hexStringToByteArray(SharedPreferencesUtils.getSharedStringData(
                RuntimeEnvironment.getApplication(), key));
    }

    @Test
    public void firstStartStoresTheKeyPairMovesTheDbAndOpensTheAgreement() throws Exception {
        // a plain database left by an older version, with a goal in it
        TableUtils t = TableUtils.getInstance();
        // Named after TMEP_USERID under the app's database directory, where WelcomeActivity looks
        // for a database to move.
        File plain = app.getDatabasePath(SharedPreferencesUtils.TMEP_USERID + ".db");
        plain.getParentFile().mkdirs();
        // The sqlcipher library creates the file, and CreatTables gives it the app's own tables so
        // the moved copy can be queried by the same names.
        net.sqlcipher.database.SQLiteDatabase old =
                net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(plain.getPath(), "", null);
        t.CreatTables(old);
        // A single goal row of 12000 is the marker that must survive the move.
        old.execSQL("insert into " + t.TABLE_GOAL_STEP_DATA + " (" + t.GOAL_SPORT_STEP + ") values (12000)");
        old.close();

        WelcomeActivity act = launch();

        assertFalse(plain.exists());
        // Opened read-only with the platform's own SQLite classes at the files-directory path, so
        // the file must now be there and readable by them.
        SQLiteDatabase moved = SQLiteDatabase.openDatabase(new File(app.getFilesDir(),
                SharedPreferencesUtils.TMEP_USERID + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = moved.rawQuery("select " + t.GOAL_SPORT_STEP + " from " + t.TABLE_GOAL_STEP_DATA, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(12000, cursor.getInt(0));
        cursor.close();
        moved.close();

        // A and B are the two halves of one RSA pair, sealed with the key derived from D and E
        byte[] w0 = RandomFunction.getRandomNumber(app);
        byte[] iv = hex(SharedPreferencesUtils.RANDOM_C);
        // Each decrypted half is parsed by TDSUtil, and the casts fail if it does not yield an RSA
        // key of the expected kind.
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) TDSUtil.getInstance().getPrivateKey(
                AESCBC.getInstance().decrypt(hex(SharedPreferencesUtils.RANDOM_A), w0, iv));
        RSAPublicKey pub = (RSAPublicKey) TDSUtil.getInstance().getPublicKey(
                AESCBC.getInstance().decrypt(hex(SharedPreferencesUtils.RANDOM_B), w0, iv));
        // A shared modulus shows that the two keys belong to one pair; the bit length pins the key
        // size at 2048.
        assertEquals(pub.getModulus(), priv.getModulus());
        assertEquals(2048, pub.getModulus().bitLength());

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    @Test
    public void laterStartKeepsTheKeysAndOpensTheMainScreen() throws Exception {
        // The first launch creates and stores the keys, and its RANDOM_A value is kept to compare
        // after the second launch.
        launch();
        String keyA = SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.RANDOM_A);
        // With this flag set, the second launch goes to the main screen instead of the agreement.
        SharedPreferencesUtils.setSharedBooleanData(app,
                SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY, true);

        WelcomeActivity act = launch();

        // An unchanged RANDOM_A shows that the second start reused the stored keys and made no new
        // ones.
        assertEquals(keyA, SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.RANDOM_A));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
